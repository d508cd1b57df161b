/*
 * Shows a grid of stickers, drawing bundled emoji from local resources and other stickers through
 * a remote loader. addAll filters the incoming list by the recent flag and replaces the adapter's
 * own list. getView reuses row views through a tagged holder and hands each sticker to showEmoji,
 * which picks the local or remote path.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.util.EmojiLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

/**
 * Counts and items come from mStickers rather than from the base adapter's own storage.
 */
public class EmojiAdapter extends ArrayAdapter<Sticker> {
    private static final String TAG = EmojiAdapter.class.getSimpleName();

    private AccountManager mAccountManager;
    private RequestManager mRequestManager;
    private List<Sticker> mStickers;
    /**
     * Read when addAll runs, so it has to be set before the stickers are added for the filter to
     * use it.
     */
    private boolean mIsRecent = false;

    @Inject
    public EmojiAdapter(Context context, Fragment fragment, AccountManager accountManager) {
        // Resource 0 is passed because getView inflates its own layout.
        super(context, 0);
        mAccountManager = accountManager;
        // One request manager tied to the fragment serves every remote emoji load.
        mRequestManager = Glide.with(fragment);
        mStickers = new ArrayList<>();
    }

    public void setIsRecent(boolean isRecent) {
        mIsRecent = isRecent;
    }

    public boolean isRecent() {
        return mIsRecent;
    }

    /**
     * When not in recent mode, only stickers at position 0 are kept: positions 0, 3 and 0 leave
     * two stickers. In recent mode every sticker is kept.
     */
    public void addAll(List<Sticker> stickers) {
        List<Sticker> newStickers = Observable.from(stickers)
            .filter(new Func1<Sticker, Boolean>() {
                @Override
                public Boolean call(Sticker sticker) {
                    if (mIsRecent) {
                        return true;
                    } else {
                        return sticker.position() == 0;
                    }
                }
            })
            .toList()
            .toBlocking()
            .firstOrDefault(Collections.<Sticker>emptyList());

        mStickers.clear();
        mStickers.addAll(newStickers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStickers.size();
    }

    @Override
    public Sticker getItem(int position) {
        return mStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position, so it changes when the list is replaced.
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // The holder is created once per inflated view and read back from the tag when the view is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_emoji, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        showEmoji(mStickers.get(position), holder);
        return convertView;
    }

    private void showEmoji(Sticker sticker, ViewHolder holder) {
        // A null sticker returns early, leaving whatever image the reused view last had.
        if (sticker == null) {
            return;
        }

        String unicode = sticker.name();
        int stickerId = sticker.stickerId();
        // A non-empty name is looked up as a bundled emoji resource, and a name with no resource
        // (id not above 0) clears the image. Stickers without a name load remotely by id at "4x", with
        // a transparent image on error.
        if (!TextUtils.isEmpty(unicode)) {
            // Cancels any remote load still aimed at this reused view, so it cannot later
            // overwrite the local image.
            Glide.clear(holder.emojiView);
            int resId = EmojiOne.emojiResId(unicode);
            if (resId > 0) {
                holder.emojiView.setImageResource(resId);
            } else {
                holder.emojiView.setImageDrawable(null);
            }
        } else {
            EmojiLoader.EmojiModel model = new EmojiLoader.EmojiModel(stickerId, "4x");
            mRequestManager.using(new EmojiLoader(mAccountManager))
                    .load(model)
                    .error(android.R.color.transparent)
                    .into(holder.emojiView);
        }
    }

    class ViewHolder {
        @Bind(R.id.emoji) ImageView emojiView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
