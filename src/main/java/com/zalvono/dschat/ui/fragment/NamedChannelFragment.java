/*
 * Dialog fragment that lists channels, filters them by typed text, and lets the user join or
 * create one. The host context must implement Callbacks (checked in onAttach), and injection in
 * onCreate supplies the adapter and presenter before onCreateView binds views and attaches the
 * presenter. Each onResume fetches channels and starts observing channels and the current user;
 * the presenter answers through showChannels and showSelf, where privileges decide the create menu
 * and public-channel visibility. Selecting, joining or creating a channel all end the same way:
 * the id goes to the host, the progress dialog hides and the fragment dismisses.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.NamedAdapter;
import com.zalvono.dschat.ui.mvpview.NamedChannelMvpView;
import com.zalvono.dschat.ui.presenter.NamedChannelPresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class NamedChannelFragment extends BaseDialogFragment
        implements NamedChannelMvpView, NamedAdapter.Callbacks, NamedCreateFragment.Callbacks {
    private static final String TAG = NamedChannelFragment.class.getSimpleName();

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;
    @Inject NamedAdapter mAdapter;
    @Inject NamedChannelPresenter mPresenter;

    private ProgressDialog mProgressDialog;

    /**
     * Implemented by the hosting context; receives the chosen channel id whether it was selected,
     * joined or newly created.
     */
    public interface Callbacks {
        void onSelectChannel(int channelId);
    }

    /**
     * Passing userId through the arguments bundle, not a constructor, keeps it available when the
     * framework re-creates the fragment.
     */
    public static NamedChannelFragment newInstance(int userId) {
        NamedChannelFragment fragment = new NamedChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Callbacks mCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time rather than later, when joinSuccess, onSelectChannel or
        // onCreateNamed would call into mCallbacks.
        if (!(context instanceof Callbacks)) {
            throw new ClassCastException(context.toString() + " must implement " +
                    TAG + ".Callbacks");
        }
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, and injection here makes mAdapter and
        // mPresenter non-null before onCreateView uses them.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_available_channel, container, false);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        // Navigation icon acts like a hardware back press
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending both the down and the up event through the root view gives the dialog's
                // key handling a complete back press.
                View rootView = view.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                R.drawable.divider));
        // Registers this fragment with the adapter so taps on list items call back into
        // onSelectChannel and onJoinNamed.
        mAdapter.bind(this);

        mProgressDialog = new ProgressDialog(getContext());
        // Back cancels the wait but an outside touch does not; cancelling asks the presenter to
        // cancel the "joinNamed" request started in onJoinNamed.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPresenter.cancel("joinNamed");
            }
        });

        WidgetUtil.addTextClearButton(mFilterView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the fragment returns to the
        // foreground.
        mPresenter.fetchChannels();
        mPresenter.observeChannels();
        mPresenter.observeUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching before unbinding keeps presenter callbacks from reaching views about to be
        // nulled, and dismissing the progress dialog keeps its window from outliving the
        // fragment's views.
        mPresenter.detachView();
        if (mProgressDialog != null) mProgressDialog.dismiss();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED,
            value = R.id.filter)
    public void afterFilterChanged(Editable s) {
        String key = s.toString();
        mAdapter.keywordChange(key);
    }

    @Override
    public void showChannels(List<Channel> channels) {
        // Skips the update while the adapter has not been injected yet.
        if (mAdapter != null) {
            mAdapter.addAll(channels);
        }
    }

    @Override
    public void showSelf(User user) {
        // showSelf can run more than once because observeUser starts on every resume, so the menu
        // is cleared before inflating to avoid a duplicate create item.
        if (user.hasPrivilege("channel_create")) {
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.menu_available_channel);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.create) create();
                    return true;
                }
            });
        }
        // Public channels need both privileges; a user with channel_join but not channel_public
        // gets false.
        boolean canShowPublic = user.hasPrivilege("channel_join") &&
                user.hasPrivilege("channel_public");
        mAdapter.showPublic(canShowPublic);
    }

    @Override
    public void joinSuccess(int channelId) {
        mCallbacks.onSelectChannel(channelId);
        // hide rather than dismiss keeps the same progress dialog reusable for another join; it is
        // dismissed only in onDestroyView.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void showEmpty() {
        // An empty result or an error only stops the spinner; the dialog stays open so the user
        // can try again.
        mProgressDialog.hide();
    }

    @Override
    public void showError(Throwable e) {
        mProgressDialog.hide();
    }

    @Override
    public void onSelectChannel(int channelId) {
        mCallbacks.onSelectChannel(channelId);
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void onJoinNamed(int channelId) {
        // Starts the request first, then shows the spinner; the outcome arrives later through
        // joinSuccess, showEmpty or showError.
        mPresenter.joinNamed(channelId);
        mProgressDialog.show();
    }

    @Override
    public void onCreateNamed(int channelId) {
        mCallbacks.onSelectChannel(channelId);
        mProgressDialog.hide();
        dismiss();
    }

    private void create() {
        NamedCreateFragment fragment = NamedCreateFragment.newInstance();
        // Using the child fragment manager nests the create dialog under this fragment's
        // lifecycle.
        fragment.show(getChildFragmentManager(), NamedCreateFragment.class.getSimpleName());
    }
}
