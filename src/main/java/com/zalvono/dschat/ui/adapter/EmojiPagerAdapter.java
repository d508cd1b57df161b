/*
 * Shows stickers in a ViewPager as pages of up to 15, each page a 5-column grid with its own
 * StickerAdapter. setEmojis splits the list into mRef pages and, outside recent mode, pages only
 * stickers whose position() is 0. The full list stays in mStickers for the long-press quick
 * action, which lists every sticker sharing the pressed one's id or name. updateEmojis rebuilds at
 * once when the set of stickers changes; otherwise it copies the new positions onto the current
 * stickers off the main thread and rebuilds only if no newer update began meanwhile. setIsRecent
 * must come before setEmojis, which reads the flag while filtering.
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EmojiPagerAdapter extends PagerAdapter {
    private static final String TAG = EmojiPagerAdapter.class.getSimpleName();

    public interface Callbacks {
        void onSelectSticker(Sticker sticker);
    }

    private static final int NUM_COLUMNS_EMOJI = 5;
    private static final int EMOJI_PER_PAGE = 15;

    private Callbacks mCallbacks;

    private Context mContext;
    private boolean mIsRecent = false;
    private AccountManager mAccountManager;
    private RequestManager mRequestManager;
    /**
     * One list per page, each a subList view of the filtered list built in setEmojis; getCount is
     * its size.
     */
    private List<List<Sticker>> mRef;
    /**
     * The unfiltered list last given to setEmojis; null until then, which sends updateEmojis down
     * the full rebuild path.
     */
    private List<Sticker> mStickers;
    /**
     * Incremented by every setEmojis and by the position-only path of updateEmojis; an
     * asynchronous result is applied only if the token it captured is still current.
     */
    private int mUpdateToken = 0;

    @Inject
    public EmojiPagerAdapter(Context context, Fragment fragment,
                             AccountManager manager) {
        mContext = context;
        mAccountManager = manager;
        mRequestManager = Glide.with(fragment);
        mRef = new ArrayList<>();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setEmojis(List<Sticker> stickers) {
        mUpdateToken++;
        mStickers = stickers;
        mRef.clear();

        // toList emits one list synchronously, empty when there are no stickers, so mRef then
        // stays empty and getCount is 0.
        List<Sticker> filtered = Observable.from(stickers)
                .filter(new Func1<Sticker, Boolean>() {
                    @Override
                    public Boolean call(Sticker sticker) {
                        // In recent mode every sticker is kept; otherwise only those with
                        // position() 0 get a grid cell.
                        return mIsRecent ? true : 0 == sticker.position();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Sticker>emptyList());
        int size = filtered.size();
        // Cuts the filtered list into slices of EMOJI_PER_PAGE; e.g. 32 stickers give slices 0-15,
        // 15-30 and 30-32, so three pages of 15, 15 and 2.
        for (int i = 0; i < size; i += EMOJI_PER_PAGE) {
            List<Sticker> page = filtered.subList(i, Math.min(i + EMOJI_PER_PAGE, size));
            mRef.add(page);
        }

        notifyDataSetChanged();
    }

    public void setIsRecent(boolean isRecent) {
        mIsRecent = isRecent;
    }

    public boolean isRecent() {
        return mIsRecent;
    }

    public void updateEmojis(final List<Sticker> emojis) {
        // Nothing has been shown yet, so there is nothing to merge positions into.
        if (null == mStickers) {
            setEmojis(emojis);
            return;
        }

        Set<Sticker> orig = new HashSet<>(mStickers);
        Set<Sticker> diff = new HashSet<>(emojis);

        // Compared as sets under Sticker.equals, so order and duplicates are ignored; any added or
        // removed sticker triggers a full rebuild.
        if (!orig.equals(diff)) {
            setEmojis(emojis);
            return;
        }

        // Just update positions
        final int token = ++mUpdateToken;
        // The token is taken before the work moves to the io thread, so a setEmojis or
        // updateEmojis call that runs before the result lands makes this result stale.
        Observable.from(mStickers)
                .map(new Func1<Sticker, Sticker>() {
                    @Override
                    public Sticker call(Sticker stickerWithoutPosition) {
                        // Each current sticker takes the position of its first equal element in
                        // emojis and keeps its place in mStickers order; one with no match passes
                        // through unchanged.
                        if (emojis.contains(stickerWithoutPosition)) {
                            int idx = emojis.indexOf(stickerWithoutPosition);
                            Sticker sticker = emojis.get(idx);
                            return stickerWithoutPosition.newBuilder()
                                    .position(sticker.position())
                                    .build();
                        }
                        return stickerWithoutPosition;
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Sticker>>() {
                    @Override
                    public void call(List<Sticker> stickersWithPositions) {
                        // A newer update has begun since this one started; applying this list
                        // would overwrite it.
                        if (token != mUpdateToken) {
                            return;
                        }
                        setEmojis(stickersWithPositions);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "updateEmojis() failed: ", error);
                    }
                });
    }

    @Override
    public int getCount() {
        return mRef.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layoutView = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_sticker, container, false);
        // "container" must not be null, false = attachToRoot, to avoid conflict

        // Set up GridView
        GridView gridView = (GridView) layoutView.findViewById(R.id.grid_view);
        // Each page gets its own StickerAdapter; the click listeners below read items from it, not
        // from mRef.
        final StickerAdapter adapter = new StickerAdapter(mContext,
                mAccountManager, mRequestManager);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int
                    position, long id) {
                Sticker sticker = adapter.getItem(position);
                if (null == sticker) {
                    return;
                }

                if (null != mCallbacks) {
                    mCallbacks.onSelectSticker(sticker);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning false in recent mode leaves the long press unconsumed and shows no
                // quick action.
                if (mIsRecent) {
                    return false;
                }

                Sticker sticker = adapter.getItem(position);
                if (null == sticker) {
                    return false;
                }

                showSticker(view, sticker);
                return true;
            }
        });
        gridView.setAdapter(adapter);

        // A position past the current pages gets an empty grid.
        if (position < mRef.size()) {
            List<Sticker> stickers = mRef.get(position);
            gridView.setNumColumns(NUM_COLUMNS_EMOJI);
            adapter.clear();
            adapter.addAll(stickers, mIsRecent);
            adapter.notifyDataSetChanged();
        }

        // The page view is added here and removed by destroyItem; isViewFromObject matches by
        // identity because the returned key is the view itself.
        container.addView(layoutView);

        return layoutView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void showSticker(View view, final Sticker selected) {
        // Collects synchronously every sticker in the full mStickers list that matches the pressed
        // one, including stickers filtered off the pages; with no match nothing is shown.
        List<Sticker> list = Observable.from(mStickers)
                .filter(new Func1<Sticker, Boolean>() {
                    @Override
                    public Boolean call(Sticker sticker) {
                        // Skin-capable stickers match by stickerId, others by name;
                        // TextUtils.equals also treats two null names as equal.
                        if (selected.supportSkin()) {
                            return sticker.stickerId() == selected.stickerId();
                        }

                        return TextUtils.equals(selected.name(), sticker.name());
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Sticker>emptyList());

        if (list.isEmpty()) {
            return;
        }

        EmojiQuickAction quickAction = new EmojiQuickAction(mContext, list);
        quickAction.setOnItemClickListener(
                new EmojiQuickAction.OnItemClickListener() {
                    @Override
                    public void onItemClick(EmojiQuickAction source,
                                            int position, Sticker sticker) {
                        if (null != mCallbacks) {
                            mCallbacks.onSelectSticker(sticker);
                        }

                        // A pick is forwarded before the popup closes, and the popup closes even
                        // without callbacks.
                        source.dismiss();
                    }
                });

        quickAction.show(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so pages built from the old mRef are never reused.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
