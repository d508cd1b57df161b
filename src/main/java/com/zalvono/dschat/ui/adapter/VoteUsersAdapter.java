/*
 * Supplies a list widget with one row per user, showing an initial, a display name and a colored
 * avatar. addAll swaps in a new set of users, and getView inflates or reuses a row, keeping its
 * views in a ViewHolder stored as the row's tag. showAvatar first paints the avatar a solid color,
 * then asks Glide, tied to the fragment, to load the picture through AvatarLoader, with that color
 * as the fallback.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.widget.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class VoteUsersAdapter extends BaseAdapter{

    /**
     * Rows in display order; only addAll changes this list.
     */
    private List<User> mUsers;
    private Fragment mFragment;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;

    @Inject
    public VoteUsersAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper)
    {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mUsers = new ArrayList<>();
    }

    /**
     * Replaces the rows rather than appending, because the list is cleared first, so an empty
     * collection empties the widget; notifyDataSetChanged then makes it redraw.
     */
    public void addAll(Collection<User> users)
    {
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids do not follow a user when addAll reorders the
        // rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means there is nothing to recycle; otherwise the holder is read back from
        // the tag, which skips the view lookups.
        if (view == null)
        {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_simple_user, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        User user = mUsers.get(i);

        String username = user.username();
        String nickname = user.nickname();

        // The nickname's first letter wins; if the nickname is null or empty, the username's first
        // letter is used, so the username must then be non-empty. E.g. nickname "bo" shows "B".
        if (!TextUtils.isEmpty(nickname)) {
            String initial = nickname.substring(0, 1);
            holder.initialView.setText(initial.toUpperCase());
        } else {
            String initial = username.substring(0, 1);
            holder.initialView.setText(initial.toUpperCase());
        }

        String displayName = displayName(username, nickname);
        holder.nameView.setText(displayName);

        showAvatar(user, holder);

        return view;
    }

    /**
     * Only the signed-in user, matched against the stored id, gets the fixed color; every other
     * user gets the color from their own record.
     */
    private void showAvatar(final User currentUser, final ViewHolder holder) {
        String avatarColor;
        if (currentUser.userId() == mPreferencesHelper.getMyUserId()) {
            avatarColor = "#3D82D1";
        } else {
            avatarColor = currentUser.avatarColor();
        }

        AvatarTarget avatarTarget = new AvatarTarget(holder.avatarLayout, avatarColor);
        AvatarLoader.AvatarModel avatarModel = new AvatarLoader.AvatarModel(currentUser, "S");

        // If parseColor rejects the color, neither the background nor the image load is started,
        // so the previous avatar of a recycled row is cleared instead.
        try {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
            // sends control to the catch below.
            int color = Color.parseColor(avatarColor.toUpperCase());
            ColorDrawable avatarDrawable = new ColorDrawable(color);
            holder.avatarView.setImageDrawable(avatarDrawable);

            // 40 dp in pixels, truncated to int and used for both width and height, so Glide
            // decodes at the avatar's size.
            int imageSize = (int) PixelUtil.convertDpToPixel(40, holder.avatarView.getContext());

            // The same color drawable is both placeholder and error image, so a failed load still
            // leaves the row showing its color.
            Glide.with(mFragment)
                    .using(new AvatarLoader(mAccountManager))
                    .load(avatarModel)
                    .placeholder(avatarDrawable)
                    .error(avatarDrawable)
                    .override(imageSize, imageSize)
                    .into(avatarTarget);
        } catch (IllegalArgumentException ignore) {
            // unparseable color: clear any avatar left from a recycled row
            Glide.clear(holder.avatarLayout);
            holder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Gives the username alone, or "username (nickname)" when a nickname is present; e.g. "ann"
     * and "Annie" give "ann (Annie)", while "ann" and "" give "ann".
     */
    private String displayName(String username, String nickname) {
        String displayName = username;

        if (!TextUtils.isEmpty(nickname))
            displayName = String.format(Locale.getDefault(), "%s (%s)", username, nickname);

        return displayName;
    }

    /**
     * Row views, bound once by ButterKnife when the row is inflated and reused through the view
     * tag.
     */
    class ViewHolder{

        @Bind(R.id.avatar_layout)           FrameLayout avatarLayout;
        @Bind(R.id.avatar)                  ImageView avatarView;
        @Bind(R.id.initial)                 TextView initialView;
        @Bind(R.id.name)                    TextView nameView;
        @Bind(R.id.user_layout)             CheckableRelativeLayout userLayout;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
