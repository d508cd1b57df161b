/*
 * Feeds a RecyclerView the mixed drawer rows held in mItems, each a Drawer whose viewType picks
 * its layout and how it is bound. addAll replaces the list as a whole, while setUser,
 * refreshSnooze and the invalidate methods rebind rows in place. Search mode, the entered channel,
 * the snooze state and the current user id are read from PreferencesHelper at bind time and not
 * stored here, so a refresh only needs the matching rows rebound. Each click is turned into one
 * Callbacks call from the tapped row and view id.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Rows of the navigation drawer: the signed-in user, search, section headers and channels, in the
 * order the presenter sorted them. Clicks go to the fragment through Callbacks.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.Holder> {

    /**
     * Implemented by the host fragment. onAdapterViewUpdated fires after each addAll, and the
     * other methods map to row and icon clicks in Holder.onClick.
     */
    public interface Callbacks {
        void onEnterProfile(int userId);
        void onEnterSearch();
        void onEnterSetting();
        void onEnterSnooze();
        void onEnterChannel(int channelId);
        void onCreateNamed();
        void onInviteAnonymous();
        void onEnterChatBot();
        void onAdapterViewUpdated();
    }

    private final Fragment mFragment;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    /**
     * Null when the fragment does not implement Callbacks, and then clicks and the update notice
     * are ignored.
     */
    private Callbacks mCallbacks;
    private final List<Drawer> mItems = new ArrayList<>();
    /**
     * When set, this replaces the user row's own item.
     */
    private User mUser;

    @Inject
    DrawerAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    public void addAll(List<Drawer> drawers) {
        // drawers must not be null. The list is replaced rather than merged, and the host is told
        // only after notifyDataSetChanged.
        mItems.clear();
        mItems.addAll(drawers);
        notifyDataSetChanged();
        if (mCallbacks != null) mCallbacks.onAdapterViewUpdated();
    }

    public void setUser(User user) {
        mUser = user;
        // The user row is rebound even when mUser is null, and then it falls back to its own item.
        invalidate(Drawer.DRAWER_USER);
    }

    public void refreshSnooze() {
        // The snooze state is read from preferences at bind time, so rebinding the user row is
        // enough.
        invalidate(Drawer.DRAWER_USER);
    }

    /** Rebinds every row of the given view type. */
    public void invalidate(int section) {
        // Each matching position is notified on its own, so only those rows rebind.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).viewType() == section) notifyItemChanged(i);
        }
    }

    /** Rebinds the channel rows, so the entered channel shows as selected. */
    public void invalidateChannel(int channelId) {
        for (int i = 0; i < mItems.size(); i++) {
            // Every channel row rebinds, because both the old and the new selected row need their
            // selected state redrawn.
            if (mItems.get(i) instanceof Channel) notifyItemChanged(i);
        }
    }

    /** Position of the first unread channel, or -1. */
    public int getFirstUnreadPosition() {
        // Checks each item's own viewType in list order. With unread channels at positions 5 and
        // 7, the result is 5.
        for (int i = 0; i < mItems.size(); i++) {
            int type = mItems.get(i).viewType();
            if (type == Drawer.DRAWER_UNREAD_CHANNEL || type == Drawer.DRAWER_UNREAD_SYNOBOT) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Drawer drawer = mItems.get(position);
        // All channels share one view type and layout whatever their own viewType, so their
        // holders can be reused across the drawer's channel sections.
        return drawer instanceof Channel ? Drawer.DRAWER_CHANNEL : drawer.viewType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case Drawer.DRAWER_USER: layout = R.layout.item_drawer_user; break;
            case Drawer.DRAWER_SEARCH: layout = R.layout.item_drawer_search; break;
            case Drawer.DRAWER_CHANNEL: layout = R.layout.item_drawer_channel; break;
            // Every other type, including all the section headers, uses the header layout.
            default: layout = R.layout.item_drawer_header; break;
        }
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Drawer drawer = mItems.get(position);
        // Switches on the item's own viewType. Any type not listed here, such as a channel's,
        // reaches default, where only Channel items are bound.
        switch (drawer.viewType()) {
            case Drawer.DRAWER_USER:
                bindUser(holder, mUser != null ? mUser : (User) drawer);
                break;
            case Drawer.DRAWER_SEARCH:
                holder.itemView.setSelected(mPreferencesHelper.isInSearch());
                break;
            case Drawer.DRAWER_UNREAD_HD:
                bindHeader(holder, R.string.unread, false);
                break;
            case Drawer.DRAWER_FAVORITE_HD:
                bindHeader(holder, R.string.favorite, false);
                break;
            case Drawer.DRAWER_CHANNEL_HD:
                bindHeader(holder, R.string.channel, true);
                break;
            case Drawer.DRAWER_ANONYMOUS_HD:
                bindHeader(holder, R.string.direct_message, true);
                break;
            case Drawer.DRAWER_CHATBOT_HD:
                bindHeader(holder, R.string.chatbot, false);
                break;
            default:
                if (drawer instanceof Channel) bindChannel(holder, (Channel) drawer);
                break;
        }
    }

    private void bindHeader(Holder holder, int titleResId, boolean canCreate) {
        holder.nameView.setText(titleResId);
        // Only the channel and direct message headers show the create icon. The others hide it
        // with GONE so it takes no space.
        holder.createView.setVisibility(canCreate ? View.VISIBLE : View.GONE);
    }

    private void bindUser(Holder holder, User user) {
        holder.nameView.setText(user.name());
        String name = user.name();
        // initialView may be absent from the layout. A null or empty name leaves it unchanged, and
        // "x-ray" shows "X".
        if (holder.initialView != null && name != null && !name.isEmpty()) {
            holder.initialView.setText(name.substring(0, 1).toUpperCase());
        }
        Glide.with(mFragment)
                .using(new AvatarLoader(mAccountManager))
                .load(new AvatarLoader.AvatarModel(user, "S"))
                .into(new AvatarTarget(holder.avatarLayout, AvatarUtil.MY_AVATAR_COLOR));
        // The row counts as snoozed when the stored snooze value is later than now or a schedule
        // snooze is on. A stored value of 0 counts as not snoozed unless a schedule is set.
        boolean snoozed = mPreferencesHelper.getSnooze() > System.currentTimeMillis()
                || mPreferencesHelper.isScheduleSnoozeEnable();
        holder.snoozeView.setSelected(snoozed);
    }

    private void bindChannel(Holder holder, Channel channel) {
        int icon;
        // The first test that matches picks the icon, so an encrypted private channel shows the
        // encrypted icon.
        if (channel.isSynoBot()) icon = R.drawable.bt_myspace;
        else if (channel.isChatBot()) icon = R.drawable.bt_bot;
        else if (channel.encrypted()) icon = R.drawable.bt_encrypt;
        else if ("private".equals(channel.type())) icon = R.drawable.bt_private;
        else if (channel.isConversation()) icon = R.drawable.bt_conversation;
        else icon = R.drawable.bt_public;
        holder.statusView.setImageResource(icon);
        holder.nameView.setText(ShareChannelAdapter.getChannelName(channel, mPreferencesHelper.getMyUserId()));
        // The name view's enabled state marks unread messages, and zero unread disables it.
        holder.nameView.setEnabled(channel.totalUnread() > 0);
        int badge = channel.getBadgeNumber();
        // A badge of 3 shows "3". Zero or less shows nothing and hides the view so it takes no
        // space.
        holder.numberView.setText(badge > 0 ? String.valueOf(badge) : "");
        holder.numberView.setVisibility(badge > 0 ? View.VISIBLE : View.GONE);
        holder.failedView.setVisibility(channel.hasFailedPost() ? View.VISIBLE : View.GONE);
        // While a search is active no channel row is selected, since the search row carries the
        // selection then.
        holder.itemView.setSelected(!mPreferencesHelper.isInSearch()
                && channel.channelId() == mPreferencesHelper.getEnteredChannelId());
    }

    /**
     * One holder class serves all four layouts, so any view whose id a layout lacks stays null.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View avatarLayout;
        ImageView statusView, snoozeView, createView, failedView;
        TextView nameView, initialView, numberView;

        Holder(View itemView) {
            super(itemView);
            avatarLayout = itemView.findViewById(R.id.avatar_layout);
            initialView = itemView.findViewById(R.id.initial);
            statusView = itemView.findViewById(R.id.status);
            snoozeView = itemView.findViewById(R.id.snooze);
            createView = itemView.findViewById(R.id.create);
            failedView = itemView.findViewById(R.id.failed);
            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            itemView.setOnClickListener(this);
            // Listeners go only on the icons this layout has. The row itself got its listener
            // above, so a tap anywhere else in it still arrives.
            for (View v : new View[]{snoozeView, createView, itemView.findViewById(R.id.setting)}) {
                if (v != null) v.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Drops the click when there is no host or the holder's position is no longer known.
            if (mCallbacks == null || position == RecyclerView.NO_POSITION) return;
            Drawer drawer = mItems.get(position);
            int id = v.getId();
            // Icon ids are checked before the row type, so tapping the snooze or setting icon does
            // not also trigger the row's own action.
            if (id == R.id.setting) {
                mCallbacks.onEnterSetting();
            } else if (id == R.id.snooze) {
                mCallbacks.onEnterSnooze();
            } else if (drawer instanceof Channel) {
                mCallbacks.onEnterChannel(((Channel) drawer).channelId());
            } else {
                switch (drawer.viewType()) {
                    case Drawer.DRAWER_USER:
                        mCallbacks.onEnterProfile(((User) drawer).userId());
                        break;
                    case Drawer.DRAWER_SEARCH:
                        mCallbacks.onEnterSearch();
                        break;
                    case Drawer.DRAWER_CHANNEL_HD:
                        // The channel and direct message headers react only to their create icon.
                        // A tap elsewhere on them, or on the unread and favorite headers, does
                        // nothing, while the chat bot header reacts to any tap.
                        if (id == R.id.create) mCallbacks.onCreateNamed();
                        break;
                    case Drawer.DRAWER_ANONYMOUS_HD:
                        if (id == R.id.create) mCallbacks.onInviteAnonymous();
                        break;
                    case Drawer.DRAWER_CHATBOT_HD:
                        mCallbacks.onEnterChatBot();
                        break;
                }
            }
        }
    }
}
