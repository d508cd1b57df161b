/*
 * Shows an emoji picker made of a pager with a page indicator, a row of category buttons, a
 * recent-emoji button, a delete key and an optional sticker button. Checking a category asks the
 * presenter to load it, and the presenter answers through showRecent or showStickers, which fill
 * the pager adapter. A pick in the adapter comes back through onSelectSticker and is handed to the
 * presenter together with the parent fragment. Delete and sticker presses go to a Callbacks host,
 * taken from the activity or else the parent fragment, and are dropped when neither implements it.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.adapter.EmojiPagerAdapter;
import com.zalvono.dschat.ui.mvpview.EmojiPagerMvpView;
import com.zalvono.dschat.ui.presenter.EmojiPagerPresenter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import javax.inject.Inject;

public class EmojiPagerFragment extends BaseFragment implements EmojiPagerMvpView, EmojiPagerAdapter.Callbacks {

    @Inject EmojiPagerPresenter mPresenter;
    @Inject EmojiPagerAdapter mPagerAdapter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.indicator) CirclePageIndicator mIndicator;
    @Bind(R.id.emoji_recent) RadioButton mEmojiRecentButton;
    @Bind(R.id.emojione1) RadioButton mPeopleButton;
    @Bind(R.id.sticker_img) ImageView mStickerButton;

    /**
     * Stays null when neither the context nor the parent fragment implements Callbacks, which is
     * why every use checks for null.
     */
    private Callbacks mCallbacks;

    public final static String TAG = EmojiPagerFragment.class.getSimpleName();

    public EmojiPagerFragment() {
        super();
    }

    public static EmojiPagerFragment newInstance() {
        EmojiPagerFragment fragment = new EmojiPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity takes precedence when both it and the parent fragment implement Callbacks.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the presenter, adapter and preferences helper, which onCreateView uses
        // right away.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji_pager, container, false);
        ButterKnife.bind(this, view);
        // The presenter must be attached before the recent button is checked below.
        // ButterKnife.bind has already set the checked listeners, so checking the button runs
        // onCheckEmojiRecent, which calls loadRecent on the presenter.
        mPresenter.attachView(this);
        mPagerAdapter.bind(this);
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mPager);
        // If the button starts unchecked in the layout, this fires the checked listener and loads
        // the recent emojis as the first set of pages.
        mEmojiRecentButton.setChecked(true);
        mIndicator.setVisibility(View.GONE);
        // The indicator stays hidden until the adapter first reports a data change. This observer
        // then shows it and unregisters itself, so it acts only once per created view.
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mPagerAdapter.unregisterDataSetObserver(this);
                mIndicator.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the emoji page as the last page shown each time the fragment starts.
        mPreferencesHelper.setLastInEmojiPage(true);

        Fragment fragment = getParentFragment();
        // The sticker button is made visible only under these two parents; under any other host it
        // keeps the visibility from the layout.
        if(fragment instanceof ChannelFragment ||
                fragment instanceof CommentFragment) {
            mStickerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching before unbind stops the presenter from calling back into views that unbind is
        // about to clear.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.sticker_img)
    public void stickerClick() {

        if(mCallbacks != null) {
            mCallbacks.showSticker();
        }
    }

    @OnCheckedChanged({R.id.emoji_recent, R.id.emojione1, R.id.emojione2, R.id.emojione3, R.id.emojione4,
            R.id.emojione5, R.id.emojione6, R.id.emojione7, R.id.emojione8})
    void onCheckEmojiRecent(CompoundButton button, boolean checked) {
        // Ignores uncheck events, so only the button that becomes checked starts a load.
        if (!checked) {
            return;
        }
        switch (button.getId()) {
            case R.id.emoji_recent:
                mPresenter.loadRecent();
                break;
            case R.id.emojione1:
                mPresenter.loadStickers(EmojiOne.CATEGORY_PEOPLE);
                break;
            case R.id.emojione2:
                mPresenter.loadStickers(EmojiOne.CATEGORY_NATURE);
                break;
            case R.id.emojione3:
                mPresenter.loadStickers(EmojiOne.CATEGORY_FOOD);
                break;
            case R.id.emojione4:
                mPresenter.loadStickers(EmojiOne.CATEGORY_ACTIVITY);
                break;
            case R.id.emojione5:
                mPresenter.loadStickers(EmojiOne.CATEGORY_TRAVEL);
                break;
            case R.id.emojione6:
                mPresenter.loadStickers(EmojiOne.CATEGORY_OBJECTS);
                break;
            case R.id.emojione7:
                mPresenter.loadStickers(EmojiOne.CATEGORY_SYMBOLS);
                break;
            case R.id.emojione8:
                mPresenter.loadStickers(EmojiOne.CATEGORY_FLAGS);
                break;
        }
        // Every new selection moves the indicator back to the first page.
        mIndicator.setCurrentItem(0);
    }

    @OnClick(R.id.emoji_delete)
    void onEmojiDelete() {
        if(mCallbacks != null) {
            mCallbacks.deleteEmoji();
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void showRecent(List<Sticker> stickers) {
        // A null or empty list counts as having no recent emojis. For example, an empty list hides
        // the recent button and clicks the people button, which checks it and loads the people
        // category instead.
        int visibility = (stickers == null || stickers.isEmpty()) ? View.GONE : View.VISIBLE;
        mEmojiRecentButton.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The recent flag is set before the data goes in, and showStickers does the same with
            // false.
            mPagerAdapter.setIsRecent(true);
            mPagerAdapter.updateEmojis(stickers);
        } else {
            mPeopleButton.performClick();
        }
    }

    @Override
    public void showStickers(List<Sticker> stickers) {
        mPagerAdapter.setIsRecent(false);
        mPagerAdapter.setEmojis(stickers);
    }

    @Override
    public void onSelectSticker(Sticker sticker) {
        Fragment fragment = getParentFragment();
        // getParentFragment returns null when this fragment is hosted directly by an activity, so
        // the presenter may receive null here.
        mPresenter.createSticker(fragment, sticker);
        // Shows the recent button again in case showRecent hid it for an empty list.
        mEmojiRecentButton.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the hosting activity or parent fragment to receive sticker-panel and delete
     * requests.
     */
    public interface Callbacks {
        void showSticker();
        void deleteEmoji();
    }
}
