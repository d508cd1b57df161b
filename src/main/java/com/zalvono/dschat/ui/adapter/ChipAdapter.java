/*
 * Renders chips as rows of the item_chip layout, where each chip is either a hashtag or an emoji
 * reaction. The constructor reads the current user's id once. getView compares that id with a
 * hashtag's owner, or with a reaction's voters, to choose the highlighted style. A reaction image
 * comes from a bundled emoji resource when the sticker name is set, and otherwise from a Glide
 * request through StickerLoader. Rows are recycled through a ViewHolder stored as the view tag, so
 * each of the two chip branches sets the visibility of both the hashtag text and the emoji layout.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Chip;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.util.StickerLoader;

import java.util.Locale;

public class ChipAdapter extends ArrayAdapter<Chip> {

    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    private RequestManager mRequestManager;
    /**
     * Read only in the constructor, so a user id that changes later is not seen by this adapter.
     */
    private int mMyUserId;

    public ChipAdapter(Context context, AccountManager accountManager, PreferencesHelper preferencesHelper,
                       RequestManager requestManager) {
        // The resource id 0 is never used, because getView inflates item_chip itself.
        super(context, 0);
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mRequestManager = requestManager;
        mMyUserId = mPreferencesHelper.getMyUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder saved in
        // the tag is reused, which avoids repeating the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chip, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Chip chip = getItem(position);
        if (chip instanceof Hashtag) {
            Hashtag hashtag = (Hashtag) chip;
            // For example, a hashtag value of news is shown as #news.
            viewHolder.hashtagView.setText(String.format("#%s", hashtag.hashtag()));
            // The user's own hashtags get chip_my_bg, and everyone else's get chip_bg.
            viewHolder.hashtagView.setBackgroundResource(hashtag.userId() == mMyUserId ?
                    R.drawable.chip_my_bg : R.drawable.chip_bg);
            viewHolder.hashtagView.setVisibility(View.VISIBLE);
            viewHolder.emojiLayout.setVisibility(View.GONE);
        } else if (chip instanceof Reaction) {
            Reaction reaction = (Reaction) chip;
            // A null or empty voter list hides the emoji layout. The hashtag view is also hidden
            // below, so such a reaction shows neither part.
            if (reaction.userIds() != null && !reaction.userIds().isEmpty()) {
                int count = reaction.userIds().size();
                // The vote count is the number of user ids. For example, three voters display 3,
                // with digits formatted for the device's default locale.
                viewHolder.voteView.setText(String.format(Locale.getDefault(), "%d", count));
                String stickerName = reaction.stickerName();
                int stickerId = reaction.stickerId();
                if (!TextUtils.isEmpty(stickerName)) {
                    // Cancels any Glide request still attached to this recycled ImageView, so an
                    // earlier sticker load cannot replace the emoji resource set next.
                    Glide.clear(viewHolder.emojiView);
                    int resId = EmojiOne.emojiResId(stickerName);
                    // A positive id means the name matched a bundled emoji. Otherwise the drawable
                    // is cleared so the recycled view does not keep the previous image.
                    if (resId > 0) {
                        viewHolder.emojiView.setImageResource(resId);
                    } else {
                        viewHolder.emojiView.setImageDrawable(null);
                    }
                } else {
                    StickerLoader.StickerModel stickerModel = new StickerLoader.StickerModel(stickerId, "1x");
                    // Loads through a StickerLoader built from the AccountManager, and keeps the
                    // fetched source data in the disk cache. On failure the view shows a
                    // transparent color. Because Glide ties the request to the view, a later load
                    // into the same view takes its place.
                    mRequestManager.using(new StickerLoader(mAccountManager))
                            .from(StickerLoader.StickerModel.class)
                            .load(stickerModel)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(android.R.color.transparent)
                            .into(viewHolder.emojiView);
                }
                // When the current user is among the voters, the chip gets the own-chip background
                // and blue count text. Otherwise it gets the default background and the primary
                // font color.
                if (reaction.userIds().contains(mMyUserId)) {
                    viewHolder.emojiLayout.setBackgroundResource(R.drawable.chip_my_bg);
                    viewHolder.voteView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlue));
                } else {
                    viewHolder.emojiLayout.setBackgroundResource(R.drawable.chip_bg);
                    viewHolder.voteView.setTextColor(ContextCompat.getColor(getContext(), R.color.fontPrimary));
                }
                viewHolder.emojiLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.emojiLayout.setVisibility(View.GONE);
            }
            viewHolder.hashtagView.setVisibility(View.GONE);
        }
        return convertView;

    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, and the holder lives as the
     * row view's tag.
     */
    class ViewHolder {
        @Bind(R.id.hashtag) TextView hashtagView;
        @Bind(R.id.emoji_layout) LinearLayout emojiLayout;
        @Bind(R.id.emoji) ImageView emojiView;
        @Bind(R.id.vote) TextView voteView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
