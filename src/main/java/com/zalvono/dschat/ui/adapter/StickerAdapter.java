/*
 * Grid adapter for one page of stickers and emoji. addAll keeps the full list and hands the base
 * ArrayAdapter only the items to show. getView draws named emoji from bundled drawables looked up
 * by name, and loads everything else through Glide with EmojiLoader. Two view types keep emoji and
 * sticker layouts from being recycled into each other, which lets getView choose the layout from
 * the item at inflation time.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.util.EmojiLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class StickerAdapter extends ArrayAdapter<Sticker> {
    private AccountManager mAccountManager;
    private List<Sticker> mStickers;
    /**
     * The caller's Glide manager, so every request here follows the caller's lifecycle.
     */
    private RequestManager mRequestManager;

    public StickerAdapter(Context context, AccountManager accountManager, RequestManager requestManager) {
        // The resource id is 0 because getView inflates its own layouts.
        super(context, 0);
        mAccountManager = accountManager;
        mRequestManager = requestManager;
        mStickers = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Sticker sticker = getItem(position);
        // Type 0 is emoji and type 1 is sticker, within the 2 declared by getViewTypeCount, so the
        // list recycles only rows with the same layout.
        return (sticker.isEmoji()) ? 0 : 1;
    }

    @Override
    public void addAll(@NonNull Collection<? extends Sticker> collection) {
        // This form treats the list as not recent, so only items at position 0 are shown.
        addAll(collection, false);
    }

    /**
     * Keeps a copy of every sticker in mStickers. When isRecent is true, all items go to the base
     * adapter; otherwise only those whose position() is 0. E.g. positions [0, 1, 0] show two
     * items, or all three when isRecent. The base addAll appends, so callers clear first to
     * replace the contents.
     */
    public void addAll(@NonNull Collection<? extends Sticker> collection, final boolean isRecent) {
        mStickers = new ArrayList<>(collection);
        super.addAll(Observable.from(mStickers)
                .filter(new Func1<Sticker, Boolean>() {
                    @Override
                    public Boolean call(Sticker sticker) {
                        return isRecent || sticker.position() == 0;
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Sticker>emptyList())
        );
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Sticker sticker = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            // The layout is chosen from this item only when inflating; reuse stays correct because
            // getItemViewType separates the two types.
            int layoutId = sticker.isEmoji() ? R.layout.item_emoji : R.layout.item_sticker;
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (sticker.isEmoji()) {
            // Both holder fields are @Nullable because each layout contains only one of the two
            // views; the null check skips binding when the view is absent.
            if (viewHolder.emojiView != null) {
                showEmoji(sticker, viewHolder.emojiView);
            }
        } else {
            if (viewHolder.stickerView != null) {
                // "2x" is passed to EmojiLoader as given.
                EmojiLoader.EmojiModel model = new EmojiLoader.EmojiModel(sticker.stickerId(),
                        "2x");
                mRequestManager.using(new EmojiLoader(mAccountManager))
                        .load(model)
                        .error(android.R.color.transparent)
                        .into(viewHolder.stickerView);
            }
        }

        return convertView;
    }

    private void showEmoji(Sticker sticker, ImageView imageView) {
        if (sticker != null) {
            String name = sticker.name();
            int id = sticker.stickerId();
            // Named emoji come from bundled drawables; a resId of 0 or less means no match, and
            // the view is left as it is.
            if (!TextUtils.isEmpty(name)) {
                @DrawableRes int resId = EmojiOne.emojiResId(name);
                if (resId > 0) {
                    imageView.setImageResource(resId);
                }
            } else {
                // Unnamed emoji are fetched by id, with "4x" passed as given.
                EmojiLoader.EmojiModel model = new EmojiLoader.EmojiModel(id,
                        "4x");
                mRequestManager.using(new EmojiLoader(mAccountManager))
                        .load(model)
                        .error(android.R.color.transparent)
                        .into(imageView);
            }
        }
    }

    class ViewHolder {
        @Nullable
        @Bind(R.id.sticker) ImageView stickerView;

        @Nullable
        @Bind(R.id.emoji) ImageView emojiView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
