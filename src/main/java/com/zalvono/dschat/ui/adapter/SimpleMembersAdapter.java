/*
 * Backs a list of chat users. Each row shows a one-letter initial, a name line that combines
 * username and nickname, and an avatar fetched through Glide. addAll replaces the whole user list
 * and notifies the list view, and getView reads from that list by position. Rows are recycled
 * through a ViewHolder kept in the view's tag. showAvatar picks a background colour, draws it at
 * once, then asks Glide for the real avatar with that colour as placeholder and error image; the
 * request is tied to the fragment's lifecycle.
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

public class SimpleMembersAdapter extends BaseAdapter {
    /**
     * Rows in display order, so an index here is the list position; it is only ever replaced as a
     * whole by addAll.
     */
    private List<User> mUsers;
    /**
     * Glide requests are scoped to this fragment's lifecycle.
     */
    private Fragment mFragment;
    private AccountManager mAccountManager;
    /**
     * Supplies the current user's id, which showAvatar compares against each row's user.
     */
    private PreferencesHelper mPreferencesHelper;

    /**
     * The list starts empty, so getCount is 0 until addAll is called.
     */
    @Inject
    public SimpleMembersAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mUsers = new ArrayList<>();
    }

    /**
     * Replaces rather than appends: the old rows are dropped first. The elements are copied into
     * the adapter's own list, so later changes to the caller's collection don't reach the view
     * until the next addAll.
     */
    public void addAll(Collection<User> users) {
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    /**
     * The id is just the position, so ids are not stable across calls to addAll.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates only when there is no recycled view; the parent supplies layout params, but
        // attachToRoot is false because the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_user,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User user = mUsers.get(position);
        String userName = user.username();
        String nickName = user.nickname();
        // The initial comes from the nickname when it has text, otherwise from the username; e.g.
        // username "alice" with nickname "bob" shows "B".
        if (!TextUtils.isEmpty(nickName)) {
            String initial = nickName.substring(0, 1);
            viewHolder.initialView.setText(initial.toUpperCase());
        } else {
            String initial = userName.substring(0, 1);
            viewHolder.initialView.setText(initial.toUpperCase());
        }

        String displayName = displayName(userName, nickName);
        viewHolder.nameView.setText(displayName);

        showAvatar(user, viewHolder);
        return convertView;
    }

    private void showAvatar(User user, ViewHolder viewHolder) {
        // The current user always gets one fixed colour, whatever avatarColor holds.
        String color = user.userId() == mPreferencesHelper.getMyUserId() ?
                "#3D82D1" : user.avatarColor();
        AvatarTarget target = new AvatarTarget(viewHolder.avatarLayout, color);
        // "S" is passed to AvatarLoader as given.
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");

        // If the colour string cannot be parsed, nothing below runs. No background is set and no
        // avatar is requested, so a recycled row's previous avatar is cleared instead.
        try {
            // The parsed colour is drawn immediately, so the row isn't blank while Glide fetches.
            int bgColor = Color.parseColor(color.toUpperCase());
            ColorDrawable colorDrawable = new ColorDrawable(bgColor);
            viewHolder.avatarView.setImageDrawable(colorDrawable);

            // The request is a 40dp square in pixels; e.g. at a density of 2 it is 80×80.
            int size = (int)PixelUtil.convertDpToPixel(40.0F,
                    viewHolder.avatarView.getContext());

            // using swaps in AvatarLoader built on the account manager, so the fetch goes through
            // it instead of Glide's default loader. The result is delivered to the AvatarTarget
            // over the avatar layout, not directly into the ImageView.
            Glide.with(mFragment)
                    .using(new AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(colorDrawable)
                    .error(colorDrawable)
                    .override(size, size)
                    .into(target);
        } catch (IllegalArgumentException e) {
            // Invalid color string
            Glide.clear(target);
            viewHolder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "". E.g. ("alice", "bob") gives "alice (bob)", and
     * ("alice", null) gives "alice".
     */
    private String displayName(String userName, String nickName) {
        return !TextUtils.isEmpty(nickName) ?
                String.format(Locale.getDefault(), "%s (%s)", userName, nickName) : userName;
    }

    /**
     * ButterKnife binds these five views once per inflated row, and recycled rows reuse them
     * through the tag.
     */
    class ViewHolder {
        @Bind(R.id.user_layout) CheckableRelativeLayout userLayout;
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
