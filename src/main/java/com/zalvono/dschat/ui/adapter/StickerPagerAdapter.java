/*
 * Pages a sticker list for a ViewPager, six stickers per page, each page a three-column GridView
 * backed by its own StickerAdapter. setStickers slices the list into per-page sublists in mRef and
 * notifies. Because getItemPosition returns POSITION_NONE, every notify makes the pager rebuild
 * all pages. updateStickers replaces the list outright when its members differ by equals. When the
 * members are the same, it copies the new positions onto the existing stickers off the main
 * thread, then calls setStickers on the main thread. Grid taps go to the Callbacks given to bind,
 * if any.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.widget.EmojiQuickAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class StickerPagerAdapter extends PagerAdapter {
    private static final String TAG = StickerPagerAdapter.class.getSimpleName();

    /**
     * Six per page with three columns gives two rows per page.
     */
    private static final int STICKER_PER_PAGE = 6;
    private static final int NUM_COLUMNS_STICKER = 3;

    private Context mContext;
    private AccountManager mAccountManager;
    private List<Sticker> mStickers;
    /**
     * Each page is a subList view over mStickers, not a copy, so the list passed to setStickers
     * must not be resized afterwards.
     */
    private List<List<Sticker>> mRef;
    private Callbacks mCallbacks;
    private RequestManager mRequestManager;
    /**
     * Pending position merge from updateStickers; it is cancelled on the next update so an older
     * result can't overwrite newer stickers.
     */
    private Subscription mMergeSubscription;

    @Inject
    public StickerPagerAdapter(Context context, Fragment fragment, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
        // One Glide manager tied to the fragment, shared by every page's StickerAdapter.
        mRequestManager = Glide.with(fragment);
        mRef = new ArrayList<>();
    }

    /**
     * Until this is called, mCallbacks is null and taps are ignored.
     */
    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setStickers(List<Sticker> stickers) {
        mStickers = stickers;
        mRef.clear();
        // E.g. 14 stickers give the ranges [0,6), [6,12) and [12,14), three pages; an empty list
        // gives zero pages.
        for (int i = 0, len = stickers.size(); i < len; i += STICKER_PER_PAGE) {
            List<Sticker> stickerList = stickers.subList(i, Math.min(i + STICKER_PER_PAGE, len));
            mRef.add(stickerList);
        }
        notifyDataSetChanged();
    }

    public void updateStickers(final List<Sticker> stickers) {
        if (mMergeSubscription != null) {
            mMergeSubscription.unsubscribe();
        }
        // First call: there is nothing to merge with.
        if (mStickers == null) {
            setStickers(stickers);
            return;
        }

        Set<Sticker> originalStickers = new HashSet<>(mStickers);
        Set<Sticker> updatedStickers = new HashSet<>(stickers);

        // Any difference in membership means a full replace; only an identical set goes through
        // the merge below.
        if (!originalStickers.equals(updatedStickers)) {
            setStickers(stickers);
            return;
        }

        // Each current sticker is rebuilt from its equal match in the new list, taking only that
        // match's position. Order follows mStickers, not the new list.
        mMergeSubscription = Observable.from(mStickers)
                .map(new Func1<Sticker, Sticker>() {
                    @Override
                    public Sticker call(Sticker oldSticker) {
                        if (stickers.contains(oldSticker)) {
                            int index = stickers.indexOf(oldSticker);
                            Sticker newSticker = stickers.get(index);
                            return oldSticker.newBuilder()
                                    .position(newSticker.position())
                                    .build();
                        } else {
                            return oldSticker;
                        }
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Sticker>>() {
                    @Override
                    public void call(List<Sticker> stickers) {
                        setStickers(stickers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the pages keep their previous stickers.
                        Log.e(TAG, "updateStickers() failed: ", throwable);
                    }
                });
    }

    @Override
    public int getCount() {
        return mRef.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View layout = LayoutInflater.from(mContext).inflate(
                R.layout.fragment_sticker, container, false);
        GridView gridView = (GridView)layout.findViewById(R.id.grid_view);
        // Each page gets a fresh StickerAdapter that shares this adapter's request manager.
        final StickerAdapter adapter = new StickerAdapter(mContext, mAccountManager, mRequestManager);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sticker sticker = adapter.getItem(position);
                if (sticker == null) {
                    return;
                }

                if (mCallbacks != null) {
                    mCallbacks.onSelectSticker(sticker);
                }
            }
        });
        gridView.setAdapter(adapter);

        // A position past the current pages produces an empty grid page instead of throwing.
        if (position < mRef.size()) {
            List<Sticker> stickerList = mRef.get(position);
            gridView.setNumColumns(NUM_COLUMNS_STICKER);
            adapter.clear();
            // The one-argument addAll is used, so only this page's stickers whose position() is 0
            // are shown.
            adapter.addAll(stickerList);
            adapter.notifyDataSetChanged();
        }

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout that instantiateItem returned and added.
        container.removeView((View)object);
    }

    /**
     * Gathers variants of the selected sticker from the full list: those with the same id when it
     * supports skins, otherwise those with the same name. They are shown in a popup anchored at
     * view; choosing one forwards it to the callbacks and dismisses the popup. Nothing is shown
     * when no sticker matches.
     */
    private void showSticker(View view, final Sticker selected) {

        List<Sticker> stickers = Observable.from(mStickers)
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
                .toBlocking()
                .firstOrDefault(Collections.<Sticker>emptyList());
        if (stickers.isEmpty()) {
            return;
        }

        EmojiQuickAction quickAction = new EmojiQuickAction(mContext, stickers);
        quickAction.setOnItemClickListener(new EmojiQuickAction.OnItemClickListener() {
            @Override
            public void onItemClick(EmojiQuickAction quickAction, int position, Sticker sticker) {
                if (mCallbacks != null) {
                    mCallbacks.onSelectSticker(sticker);
                }

                quickAction.dismiss();
            }
        });
        quickAction.show(view);

    }

    @Override
    public int getItemPosition(Object object) {
        // Since sticker content may change, we reset data by pop all pages then push all
        return POSITION_NONE;
    }

    /**
     * Receives the sticker chosen from a grid or from the popup.
     */
    public interface Callbacks {
        void onSelectSticker(Sticker sticker);
    }
}
