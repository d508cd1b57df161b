/*
 * Shows an emoji picker dialog for a single post. Radio buttons ask the presenter for recent
 * stickers or one category of stickers, and the presenter answers through showRecent or
 * showStickers, which fill the grid adapter. A tap on a cell, or a pick from the long-press
 * variant popup, sends a reaction through the presenter. When the presenter reports it through
 * setPostEmoji, the fragment notifies its parent fragment or host activity via Callbacks and
 * dismisses itself. Injection in onCreate comes before view binding and presenter attachment in
 * onCreateView, which onDestroyView undoes.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.adapter.EmojiAdapter;
import com.zalvono.dschat.ui.mvpview.EmojiMvpView;
import com.zalvono.dschat.ui.presenter.EmojiPresenter;
import com.zalvono.dschat.widget.EmojiQuickAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class EmojiFragment extends BaseDialogFragment implements EmojiMvpView {
    /**
     * Used only to build the ClassCastException message in onAttach.
     */
    private static final String TAG = "EmojiFragment";

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.grid_view) GridView mGridView;
    @Bind(R.id.emoji) RadioGroup mEmojiGroup;
    @Bind(R.id.emoji_recent) RadioButton mEmojiRecentButton;
    @Bind(R.id.emojione1) RadioButton mPeopleButton;

    @Inject PreferencesHelper mPreferencesHelper;
    @Inject EmojiPresenter mPresenter;
    @Inject EmojiAdapter mAdapter;

    /**
     * Holds the list last passed to showStickers, not a copy. showSticker searches it for the
     * variants of a long-pressed sticker.
     */
    private List<Sticker> mOriginalValues = new ArrayList<>();
    /**
     * Read from the arguments in onCreate. It stays 0 when no arguments were set.
     */
    private long mPostId;
    private Callbacks mCallbacks;

    /**
     * The post id goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated from its saved state.
     */
    public static EmojiFragment newInstance(long postId) {
        EmojiFragment fragment = new EmojiFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("postId", postId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment takes precedence: when there is one, only it is checked, and the host
        // context is checked only when there is none. A missing implementation fails at attach
        // time instead of at the first onUpdatePost call.
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            if (fragment instanceof Callbacks) {
                mCallbacks = (Callbacks) fragment;
            } else {
                throw new ClassCastException(fragment.toString()
                        + " must implement " + TAG + ".Callbacks");
            }
        } else {
            if (context instanceof Callbacks) {
                mCallbacks = (Callbacks) context;
            } else {
                throw new ClassCastException(context.toString()
                        + " must implement " + TAG + ".Callbacks");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called here rather
        // than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mPostId = bundle.getLong("postId");
        }

        // Injection must happen before onCreateView, which uses mPresenter and mAdapter straight
        // away.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a Back key down and up pair through the root view, so whatever handles
                // Back there runs, instead of calling dismiss directly.
                View v = view.getRootView();
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Sticker sticker = mAdapter.getItem(position);
                setReaction(sticker);
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so the recent list shows no
                // variant popup.
                if (mAdapter.isRecent()) {
                    // no skin for recent
                    return false;
                }
                Sticker selected = mAdapter.getItem(position);
                if (selected == null) {
                    return false;
                }

                showSticker(view, selected);
                return true;
            }
        });

        mGridView.setAdapter(mAdapter);
        // The listeners are already attached by ButterKnife.bind. If the button was unchecked,
        // checking it fires onCheckEmojiRecent, which starts the first load through loadRecent.
        mEmojiRecentButton.setChecked(true);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void showRecent(List<Sticker> stickers) {
        // When a null or empty recent list arrives, the Recent button is hidden and the People
        // button is clicked instead. That click checks it and fires onCheckEmojiOnePeople, which
        // loads CATEGORY_PEOPLE, so the grid never stays on an empty recent tab.
        if (stickers == null || stickers.isEmpty()) {
            mEmojiRecentButton.setVisibility(View.GONE);
        } else {
            mEmojiRecentButton.setVisibility(View.VISIBLE);
        }

        if (mEmojiRecentButton.getVisibility() == View.VISIBLE) {
            showStickers(stickers, true);
        } else {
            mPeopleButton.performClick();
        }
    }

    @Override
    public void showStickers(List<Sticker> stickers) {
        showStickers(stickers, false);
    }

    /**
     * The isRecent flag is read back by the long-press handler to suppress the variant popup. The
     * adapter is set on the grid again after its contents change.
     */
    public void showStickers(List<Sticker> stickers, boolean isRecent) {
        mAdapter.setIsRecent(isRecent);

        mOriginalValues = stickers;

        mAdapter.addAll(stickers);
        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void setPostEmoji(long postId, Reaction reaction) {
        mCallbacks.onUpdatePost(postId);
        dismiss();
    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void showEmpty() {

    }

    /**
     * A sticker that supports skins matches the entries that share its stickerId, and any other
     * sticker matches by equal name. Observable.from over an in-memory list runs synchronously
     * under toBlocking, and toList emits exactly one list, possibly empty. When that list is
     * empty, no popup is shown.
     */
    private void showSticker(View view, final Sticker selected) {
        List<Sticker> list = Observable.from(mOriginalValues)
                .filter(new Func1<Sticker, Boolean>() {
                    @Override
                    public Boolean call(Sticker sticker) {
                        if (selected.supportSkin()) {
                            return sticker.stickerId() == selected.stickerId();
                        } else {
                            return TextUtils.equals(selected.name(), sticker.name());
                        }

                    }
                })
                .toList()
                .toBlocking().firstOrDefault(Collections.<Sticker>emptyList());

        if (list.isEmpty()) {
            return;
        }

        // The popup is anchored at the long-pressed cell. Picking an entry there sends a reaction
        // exactly as a tap on the grid does.
        EmojiQuickAction action = new EmojiQuickAction(getContext(), list);
        action.setOnItemClickListener(new EmojiQuickAction.OnItemClickListener() {
            @Override
            public void onItemClick(EmojiQuickAction action, int position, Sticker sticker) {
                setReaction(sticker);
            }
        });
        action.show(view);
    }

    /**
     * A null sticker from adapter.getItem is ignored. Otherwise the reaction goes out with the
     * user id from preferences, and the Recent button is revealed again, since showRecent hides it
     * when the recent list is empty.
     */
    private void setReaction(Sticker sticker) {
        if (sticker != null) {
            int userId = mPreferencesHelper.getMyUserId();
            mPresenter.setReaction(mPostId, sticker, userId);

            mEmojiRecentButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inside a RadioGroup, switching buttons fires unchecked on the old one and checked on the new
     * one. The early return means each switch issues only one load, for the newly checked button.
     */
    @OnCheckedChanged(R.id.emoji_recent) void onCheckEmojiRecent(boolean checked) {
        if (!checked) return;

        mPresenter.loadRecent();
    }

    @OnCheckedChanged(R.id.emojione1) void onCheckEmojiOnePeople(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_PEOPLE);
    }

    @OnCheckedChanged(R.id.emojione2) void onCheckEmojiOneNature(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_NATURE);
    }

    @OnCheckedChanged(R.id.emojione3) void onCheckEmojiOneFood(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_FOOD);
    }

    @OnCheckedChanged(R.id.emojione4) void onCheckEmojiOneActivity(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_ACTIVITY);
    }

    @OnCheckedChanged(R.id.emojione5) void onCheckEmojiOneTravel(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_TRAVEL);
    }

    @OnCheckedChanged(R.id.emojione6) void onCheckEmojiOneObjects(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_OBJECTS);
    }

    @OnCheckedChanged(R.id.emojione7) void onCheckEmojiOneSymbols(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_SYMBOLS);
    }

    @OnCheckedChanged(R.id.emojione8) void onCheckEmojiOneFlags(boolean checked) {
        if (!checked) return;

        mPresenter.loadStickers(EmojiOne.CATEGORY_FLAGS);
    }

    /**
     * Implemented by the parent fragment or, when there is none, the host activity, as enforced in
     * onAttach. onUpdatePost receives the id of the post whose reaction was just set.
     */
    public interface Callbacks {
        void onUpdatePost(long postId);
    }
}
