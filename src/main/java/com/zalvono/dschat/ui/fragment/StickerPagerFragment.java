/*
 * Shows stickers in a paged grid with a row of category radio buttons: recent, then three fixed
 * categories. Checking a button asks the presenter for that category's stickers. The presenter
 * answers through showRecent or showStickers, which fill the pager adapter. Picking a sticker
 * comes back from the adapter as onSelectSticker, and the presenter is asked to create it. The
 * emoji button hands control to the parent fragment through Callbacks.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.adapter.StickerPagerAdapter;
import com.zalvono.dschat.ui.mvpview.StickerPagerMvpView;
import com.zalvono.dschat.ui.presenter.StickerPagerPresenter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import javax.inject.Inject;

public class StickerPagerFragment extends BaseFragment implements StickerPagerMvpView, StickerPagerAdapter.Callbacks {
    public static final String TAG = "StickerPagerFragment";

    @Inject StickerPagerPresenter mPresenter;
    @Inject StickerPagerAdapter mPagerAdapter;
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(R.id.pager) ViewPager mPager;
    @Bind(R.id.indicator) CirclePageIndicator mIndicator;

    @Bind(R.id.sticker) RadioGroup mStickerGroup;
    @Bind(R.id.sticker_recent) RadioButton mStickerRecentButton;
    @Bind(R.id.sticker1) RadioButton mDogButton;

    /**
     * Set only when the parent fragment implements Callbacks. Otherwise it stays null and
     * stickerClick does nothing.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void showEmoji();
    }

    public static StickerPagerFragment newInstance() {
        StickerPagerFragment fragment = new StickerPagerFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onCreateView reads mPresenter and mPagerAdapter.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_pager, container, false);
        ButterKnife.bind(this, view);

        // The presenter is attached before the recent button is checked below. That check can fire
        // onCheckStickerRecent, which calls mPresenter.loadRecent.
        mPresenter.attachView(this);
        mPagerAdapter.bind(this);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mPager);

        // hide the pager indicator until the adapter data first changes.
        mStickerRecentButton.setChecked(true);
        mIndicator.setVisibility(View.GONE);
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The observer removes itself on the first change, so the indicator is revealed
                // once and later updates cost nothing.
                mPagerAdapter.unregisterDataSetObserver(this);
                mIndicator.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof Callbacks) {
            mCallbacks = ((StickerPagerFragment.Callbacks) getParentFragment());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPreferencesHelper.setLastInEmojiPage(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.emoji_img)
    public void stickerClick() {
        if (mCallbacks != null) {
            mCallbacks.showEmoji();
        }
    }

    @OnCheckedChanged({ R.id.sticker_recent, R.id.sticker1, R.id.sticker2, R.id.sticker3 })
    void onCheckStickerRecent(CompoundButton button, boolean checked) {
        // A RadioGroup switch fires this for the button losing its check as well as the one
        // gaining it. Returning on false means only one load runs per selection.
        if (!checked) {
            return;
        }

        switch (button.getId()) {
            case R.id.sticker_recent:
                mPresenter.loadRecent();
                break;
            case R.id.sticker1:
                mPresenter.loadStickers(StickerPagerPresenter.CATEGORY_DOG);
                break;
            case R.id.sticker2:
                mPresenter.loadStickers(StickerPagerPresenter.CATEGORY_BUSINESS_MEN);
                break;
            case R.id.sticker3:
                mPresenter.loadStickers(StickerPagerPresenter.CATEGORY_BUSINESS_WOMEN);
                break;
        }
        // After a category switch, the indicator is moved back to the first page.
        mIndicator.setCurrentItem(0);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
    }

    @Override
    public void showRecent(List<Sticker> stickers) {
        // When there are no recent stickers, the recent button is hidden. Clicking the dog button
        // then checks it, and through onCheckStickerRecent that loads CATEGORY_DOG, so the pager
        // is not left empty.
        boolean show = (stickers != null && !stickers.isEmpty());
        int visibility = show ? View.VISIBLE : View.GONE;
        mStickerRecentButton.setVisibility(visibility);

        if (show) {
            mPagerAdapter.updateStickers(stickers);
        } else {
            mDogButton.performClick();
        }
    }

    @Override
    public void showStickers(List<Sticker> stickers) {
        mPagerAdapter.setStickers(stickers);
    }

    @Override
    public void onSelectSticker(Sticker sticker) {
        // The parent fragment, not this one, is handed to the presenter as the context for
        // creating the sticker.
        Fragment context = getParentFragment();
        mPresenter.createSticker(context, sticker);
        // The recent button is shown again because showRecent may have hidden it while the recent
        // list was empty.
        mStickerRecentButton.setVisibility(View.VISIBLE);
    }
}
