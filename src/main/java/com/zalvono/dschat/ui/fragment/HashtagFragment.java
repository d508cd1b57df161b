/*
 * Shows a dialog for choosing a hashtag for one post in one channel, with a text field, a list of
 * the channel's hashtags and a Done menu item. The channel and post ids come from the arguments
 * set by newInstance, and once the activity exists the presenter is asked for the channel's
 * hashtags, which showHashtags adds to the adapter. Each edit strips a trailing newline, validates
 * the text, sets the state of Done and refilters the list, and picking a list entry fills the
 * field. Done sends a Hashtag built from the text and the user id to the presenter, and
 * setPostHashtag reports the post to the host and dismisses.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.ui.adapter.HashtagAdapter;
import com.zalvono.dschat.ui.mvpview.HashtagMvpView;
import com.zalvono.dschat.ui.presenter.HashtagPresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class HashtagFragment extends BaseDialogFragment implements HashtagMvpView, HashtagAdapter.Callbacks {
    private static final String TAG = HashtagFragment.class.getSimpleName();

    @Inject HashtagAdapter mAdapter;
    @Inject HashtagPresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.hashtag_input_Layout) TextInputLayout mHashtagInputLayout;
    @Bind(R.id.hashtag) EditText mHashtagText;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Both stay 0 when the fragment has no arguments.
     */
    private int mChannelId;
    private long mPostId;

    public interface Callbacks {
        void onUpdatePost(long postId);
    }

    private Callbacks mCallbacks;

    /**
     * The ids go into the arguments bundle so they survive the fragment being recreated, and
     * onCreate reads them back.
     */
    public static HashtagFragment newInstance(int channelId, long postId) {
        HashtagFragment hashtagFragment = new HashtagFragment();

        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        hashtagFragment.setArguments(args);

        return hashtagFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host is required here: the parent fragment if there is one, otherwise the context. A
        // host that does not implement Callbacks fails at once with ClassCastException, so
        // mCallbacks is non-null after attach.
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            if (!(fragment instanceof Callbacks))
                throw new ClassCastException(fragment.toString() + " must implement " + TAG + ".Callbacks");
            mCallbacks = (Callbacks) fragment;
        } else {
            if (!(context instanceof Callbacks))
                throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which is why it is set in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            this.mChannelId = args.getInt("channelId");
            this.mPostId = args.getLong("postId");
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hashtag, container, false);

        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is simulated as a down event followed by an up event on the root view, so
                // the navigation icon goes through the same Back handling as the hardware key.
                View contentView = v.getRootView();
                contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_hashtag);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.done) {
                    done();
                }

                // Every item click is reported as handled, including clicks on items other than
                // Done.
                return true;
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bind(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here, after onCreateView has set the adapter on the list, so hashtags passed to
        // showHashtags go straight into it.
        mPresenter.loadChannelHashtags(mChannelId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.hashtag, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable s) {
        //handle multi-line
        if (s.length() > 0 && (s.charAt(s.length() - 1) == '\n')) {
            s.delete(s.length() - 1, s.length());
        }

        String input = s.toString();
        boolean enable = false;

        // Done is enabled only for non-empty text that passes ChatUtil.validHashtag and contains
        // no space; valid empty text only clears the error.
        if (ChatUtil.validHashtag(input) && !input.contains(" ")) {
            if (TextUtils.isEmpty(input)) {
                mHashtagInputLayout.setError(null);
            } else {
                mHashtagInputLayout.setError(null);

                enable = true;
            }
        } else {
            mHashtagInputLayout.setError(getString(R.string.error_invalid_name));
        }

        MenuItem doneItem = mToolbar.getMenu().findItem(R.id.done);
        if (doneItem != null) {
            doneItem.setEnabled(enable);
        }

        // The list is cleared on every edit and refilled through filter only when the text enabled
        // Done, so invalid or empty text leaves the list empty.
        mAdapter.clearAll();
        if (enable) {
            mAdapter.filter(s.toString());
        }
    }

    @Override
    public void showHashtags(List<String> hashtags) {
        if (hashtags != null) {
            mAdapter.addAll(hashtags);
        }
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void setPostHashtag(long postId, Hashtag hashtag) {
        // No null check is needed because onAttach throws when no host implements Callbacks.
        mCallbacks.onUpdatePost(postId);

        dismiss();
    }

    @Override
    public void onSelectHashtag(String hashtag) {
        // Setting the text fires the text watcher, which re-runs afterInputChanged to validate the
        // text, set the state of Done and refilter the list.
        mHashtagText.setText(hashtag);
    }

    private void done() {
        String hashtagName = mHashtagText.getText().toString();

        // Empty text does nothing, and afterInputChanged also keeps Done disabled for it.
        if (TextUtils.isEmpty(hashtagName)) return;

        int myUserId = mPreferencesHelper.getMyUserId();

        Hashtag hashtag = new Hashtag.Builder()
                .hashtag(hashtagName)
                .userId(myUserId)
                .build();

        mPresenter.setHashtag(mPostId, hashtag);
    }

}
