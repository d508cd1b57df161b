/*
 * Shows a searchable list of chat users in a RecyclerView, with optional multi-select, passphrase
 * notes and warning marks for users flagged as broken. Callers load the full list with addAll.
 * Each data change or new search text runs filter, which narrows the full list, diffs it against
 * the shown list and dispatches the changes. Selection lives in two places: the selected flag on
 * each User, and a set of checked user ids that survives reloads and reapplies the flag after each
 * filter run. Row taps go to the bound Callbacks, and which callback runs depends on whether
 * select mode is on.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {
    private static final String TAG = MembersAdapter.class.getSimpleName();

    /**
     * Keys of the Bundle payloads built by DiffCallback and unSelect and read by the partial
     * onBindViewHolder.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR_COLOR = "avatarColor";
    private static final String KEY_AVATAR_VERSION = "avatarVersion";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_PUBLIC_KEY = "publicKey";

    /**
     * Receives user actions from row taps; onRestoreInvitedUsers receives the visible list after
     * every filter run.
     */
    public interface Callbacks {
        void onShowUserProfile(User user);

        void onSelectUser(User user);

        void onRemoveUser(User user);

        void onRescueUser(User user);

        void onRestoreInvitedUsers(List<User> users);
    }

    private RequestManager mRequestManager;
    /**
     * Users currently shown, in display order; adapter positions index this list, and filter
     * replaces its contents in place, so the instance never changes.
     */
    private List<User> mUsers;
    /**
     * The full unfiltered set of users; being a copy-on-write list, the filter pipeline iterates a
     * snapshot even if the list is changed during that pass.
     */
    private List<User> mOriginalValues;

    /**
     * Starts true; when on, rows show check boxes and taps toggle selection, and when off, taps
     * open profiles or rescue broken users.
     */
    private boolean mIsShowSelect = true;
    private boolean mShowPassCodeInfo;
    @Nullable
    private Callbacks mCallbacks;

    /**
     * Ids of users drawn with an exclamation mark in non-select mode, whose taps go to
     * onRescueUser.
     */
    private Set<Integer> mBrokenUserIds;

    // for filtering
    private String mInput;
    /**
     * Last encrypt flag, reused by every refilter, so removals and reloads keep hiding users
     * without a public key.
     */
    private boolean mEncrypt;

    private Set<Integer> mCheckedUsers; // for restoring checked users
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;

    @Inject
    public MembersAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        // Glide.with(fragment) ties the avatar requests to the fragment's lifecycle.
        mRequestManager = Glide.with(fragment);
        mPreferencesHelper = preferencesHelper;
        mOriginalValues = new CopyOnWriteArrayList<>();
        mUsers = new ArrayList<>();
        mBrokenUserIds = new HashSet<>();
        mCheckedUsers = new HashSet<>();
    }

    /**
     * Passing null detaches the callbacks; taps are then ignored and filter skips the restore
     * call.
     */
    public void bind(@Nullable Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Replaces the checked-id set with a copy, and null keeps the current set; nothing is redrawn
     * here, so the ids reach the User flags on the next filter run.
     */
    public void setSavedCheckedUser(Set<Integer> checkedUsers) {
        if (checkedUsers != null) {
            mCheckedUsers = new HashSet<>(checkedUsers);
        }
    }

    /**
     * Replaces the full list rather than appending to it, then refilters with the current search
     * text and encrypt flag.
     */
    public void addAll(Collection<User> users) {
        mOriginalValues.clear();
        mOriginalValues.addAll(users);
        filter(mInput, mEncrypt);
    }

    /**
     * Null is ignored; otherwise the set is replaced and every row is rebound so the exclamation
     * marks update.
     */
    public void setBrokenUsers(List<Integer> brokenUserIds) {
        if (brokenUserIds != null) {
            mBrokenUserIds = new HashSet<>(brokenUserIds);
            notifyDataSetChanged();
        }
    }

    /**
     * Always clears the encrypt flag, so an earlier filter(input, true) stops hiding users without
     * a key.
     */
    public void filter(String input) {
        filter(input, false);
    }

    /**
     * Runs synchronously on the calling thread, since no scheduler is applied, so the list is
     * already updated when this returns. Null input is stored as empty, which matches every user.
     */
    public void filter(String input, boolean encrypt) {
        mInput = input == null ? "" : input;
        mEncrypt = encrypt;

        Observable.from(mOriginalValues)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        // Users without a public key are dropped only while encrypt is on.
                        if (!mEncrypt) {
                            return true;
                        }
                        return !TextUtils.isEmpty(user.publicKey());
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        // Matching is a case-insensitive substring test on the nickname, then the
                        // username; for example, input "IM" keeps a user named "kim" and also one
                        // nicknamed "Kimmy".
                        if (TextUtils.isEmpty(mInput)) {
                            return true;
                        }

                        String nickname = user.nickname();
                        if (!TextUtils.isEmpty(nickname) && nickname.toLowerCase().contains(mInput.toLowerCase())) {
                            return true;
                        }

                        String username = user.username();
                        if (!TextUtils.isEmpty(username) && username.toLowerCase().contains(mInput.toLowerCase())) {
                            return true;
                        }

                        return false;
                    }
                })
                .toList()
                .map(new Func1<List<User>, Pair<List<User>, DiffUtil.DiffResult>>() {
                    @Override
                    public Pair<List<User>, DiffUtil.DiffResult> call(List<User> users) {
                        // DiffCallback copies both lists; this matters because mUsers is cleared
                        // and refilled below, before dispatchUpdatesTo asks about the old
                        // positions.
                        DiffCallback callback = new DiffCallback(mUsers, users);
                        // Moves are not detected, so a user whose position changes is reported as
                        // a removal plus an insertion.
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback, false /* detectMoves */);
                        return new Pair<>(users, diffResult);
                    }
                })
                .subscribe(new Action1<Pair<List<User>, DiffUtil.DiffResult>>() {
                    @Override
                    public void call(Pair<List<User>, DiffUtil.DiffResult> listDiffResultPair) {
                        List<User> newUsers = listDiffResultPair.first;
                        DiffUtil.DiffResult diffResult = listDiffResultPair.second;

                        mUsers.clear();
                        mUsers.addAll(newUsers);

                        // Reapplies saved checks to users that are back in view; this loop only
                        // sets flags and never clears them, so unchecking goes through unSelect or
                        // a tap.
                        Set<Integer> tempSet = new HashSet<>(mCheckedUsers);
                        for (User user : newUsers) {
                            if (tempSet.contains(user.userId())) {
                                user.selected(true);
                            }
                        }

                        // inform detected changes to the update adapter.
                        diffResult.dispatchUpdatesTo(MembersAdapter.this);

                        if (mCallbacks != null)
                            mCallbacks.onRestoreInvitedUsers(mUsers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "filter() failed: ", throwable);
                    }
                });
    }

    /**
     * Removal uses User equality; the ids also leave the checked set, so these users are not
     * reselected if they are added back.
     */
    public void remove(List<User> users) {
        mOriginalValues.removeAll(users);

        for (User user : users) {
            mCheckedUsers.remove(user.userId());
        }
        filter(mInput, mEncrypt);
    }

    /**
     * Keeps the search text and encrypt flag, so a later addAll is filtered the same way.
     */
    public void reset() {
        mOriginalValues.clear();
        mCheckedUsers.clear();
        filter(mInput, mEncrypt);
    }

    /**
     * Clears the flag and the checked id, sends a selection-only payload to the visible row, then
     * refilters. Each set call puts this instance in place of the equal entry in that list.
     */
    public void unSelect(User user) {
        user.selected(false);
        mCheckedUsers.remove(user.userId());
        if (mUsers.contains(user)) {
            int index = mUsers.indexOf(user);
            mUsers.set(index, user);

            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_SELECTED, false);
            notifyItemChanged(index, bundle);
        }
        if (mOriginalValues.contains(user)) {
            int index = mOriginalValues.indexOf(user);
            mOriginalValues.set(index, user);
        }
        filter(mInput, mEncrypt);
    }

    /**
     * Rebinds every row, because both check box and exclamation visibility depend on select mode.
     */
    public void showSelect(boolean isShowSelect) {
        mIsShowSelect = isShowSelect;
        notifyDataSetChanged();
    }

    /**
     * Reads only the visible list, so selected users hidden by the current filter are left out;
     * the result is empty when nothing is selected.
     */
    public List<User> getSelected() {
        return Observable.from(mUsers)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user.selected();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<User>emptyList());
    }

    /**
     * Returns the live list, not a copy; changing it bypasses change notifications.
     */
    public List<User> getUsers() {
        return mUsers;
    }

    public void setShowPassCodeInfo(boolean show) {
        mShowPassCodeInfo = show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public MembersAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = mUsers.get(position);

        String username = user.username();
        String nickname = user.nickname();
        boolean selected = user.selected();

        holder.userLayout.setChecked(selected);

        // The initial is the first character of the nickname, or else of the username, so a user
        // with an empty nickname needs a non-empty username here.
        if (!TextUtils.isEmpty(nickname)) {
            String first = nickname.substring(0, 1);
            holder.initialView.setText(first.toUpperCase());
        } else {
            String first = username.substring(0, 1);
            holder.initialView.setText(first.toUpperCase());
        }

        String displayName = displayName(username, nickname);
        holder.nameView.setText(displayName);

        int myUserId = mPreferencesHelper.getMyUserId();
        // The check box appears only in select mode, and never for the current user or a guest.
        if (mIsShowSelect && user.userId() != myUserId && !user.isGuest()) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }

        // The passphrase line appears only when enabled and the user has a public key.
        if (mShowPassCodeInfo) {
            if (TextUtils.isEmpty(user.publicKey())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(R.string.passphrase_configured);
            }
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        boolean showExclamation = false;
        // The mark is shown only outside select mode, where tapping a broken user goes to
        // onRescueUser.
        if (!mIsShowSelect && mBrokenUserIds.contains(user.userId())) {
            showExclamation = true;
        }
        holder.exclamationView.setVisibility(showExclamation ? View.VISIBLE : View.GONE);

        showAvatar(user, holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // All payloads are merged in order, so later values win. Keys present are applied one by
        // one, and anything without a payload falls back to a full bind.
        if (payloads != null && !payloads.isEmpty()) {
            User user = mUsers.get(position);
            Bundle bundle = new Bundle();
            for (Object payload : payloads) {
                bundle.putAll((Bundle) payload);
            }

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // KEY_NICKNAME has no case of its own, since DiffCallback always writes it
                // together with KEY_USERNAME and it is read there.
                switch (key) {
                    case KEY_USERNAME: {
                        // Names come from the payload, not from mUsers, defaulting to empty
                        // strings; the initial follows the same rule as the full bind.
                        String username = bundle.getString(KEY_USERNAME, "");
                        String nickname = bundle.getString(KEY_NICKNAME, "");
                        if (!TextUtils.isEmpty(nickname)) {
                            String first = nickname.substring(0, 1);
                            holder.initialView.setText(first.toUpperCase());
                        } else {
                            String first = username.substring(0, 1);
                            holder.initialView.setText(first.toUpperCase());
                        }

                        String displayName = displayName(username, nickname);
                        holder.nameView.setText(displayName);
                        break;
                    }

                    case KEY_PUBLIC_KEY: {
                        String publicKey = bundle.getString(KEY_PUBLIC_KEY);
                        // Also checks mShowPassCodeInfo at bind time, matching the full bind.
                        if (!mShowPassCodeInfo || TextUtils.isEmpty(publicKey)) {
                            holder.descView.setVisibility(View.GONE);
                        } else {
                            holder.descView.setVisibility(View.VISIBLE);
                            holder.descView.setText(R.string.passphrase_configured);
                        }
                        break;
                    }

                    // Redraws from the current User rather than the payload; when both keys are
                    // present the avatar loads twice.
                    case KEY_AVATAR_COLOR:
                    case KEY_AVATAR_VERSION: {
                        showAvatar(user, holder);
                        break;
                    }

                    case KEY_SELECTED: {
                        boolean selected = bundle.getBoolean(KEY_SELECTED);
                        holder.userLayout.setChecked(selected);
                        break;
                    }
                }
            }
        } else {
            // With no payloads, the base class forwards to the two-argument onBindViewHolder for a
            // full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void showAvatar(final User user, final ViewHolder holder) {
        String color;
        // The current user always gets this fixed color instead of their own avatarColor.
        if (user.userId() == mPreferencesHelper.getMyUserId()) {
            color = "#3D82D1";
        } else {
            color = user.avatarColor();
        }

        // Target and model are built before the color is parsed, so the catch below can clear this
        // same target.
        AvatarTarget avatarTarget = new AvatarTarget(holder.avatarLayout, color);
        AvatarLoader.AvatarModel avatarModel = new AvatarLoader.AvatarModel(user, "S");

        // Color.parseColor throws IllegalArgumentException for an unparsable string. In that case
        // neither the placeholder nor the avatar request is applied, and the avatar is cleared.
        try {
            // The same drawable serves as placeholder and error image, so a failed load still
            // leaves the plain color showing.
            int bgColor = Color.parseColor(color.toUpperCase());
            ColorDrawable placeholderDrawable = new ColorDrawable(bgColor);
            holder.avatarView.setImageDrawable(placeholderDrawable);

            // Requests are sized to a 40dp square converted to pixels.
            final int size = (int) PixelUtil.convertDpToPixel(40f, holder.avatarView.getContext());
            // Each load goes through an AvatarLoader built with the account manager, which fetches
            // the AvatarModel.
            mRequestManager.using(new AvatarLoader(mAccountManager))
                    .load(avatarModel)
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .override(size, size)
                    .into(avatarTarget);
        } catch (IllegalArgumentException ex) {
            // unparsable color string
            Glide.clear(avatarTarget);
            holder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Example: username "kim" with nickname "Kimmy" gives "kim (Kimmy)"; a null or empty nickname
     * gives just "kim".
     */
    private String displayName(String username, String nickname) {
        return !TextUtils.isEmpty(nickname) ?
                String.format(Locale.getDefault(), "%s (%s)", username, nickname) :
                username;
    }

    /**
     * Items are matched by userId. Contents compare userId, names, public key, avatar color and
     * version, and selection.
     */
    class DiffCallback extends DiffUtil.Callback {

        private List<User> oldUsers;
        private List<User> newUsers;

        DiffCallback(List<User> oldUsers, List<User> newUsers) {
            // Snapshots, so later changes to mUsers cannot shift the positions DiffUtil reads.
            this.oldUsers = new ArrayList<>(oldUsers);
            this.newUsers = new ArrayList<>(newUsers);
        }

        @Override
        public int getOldListSize() {
            return oldUsers.size();
        }

        @Override
        public int getNewListSize() {
            return newUsers.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The same userId means the same row, so changes to other fields become in-place
            // updates rather than a remove and insert.
            return oldUsers.get(oldItemPosition).userId() == newUsers.get(newItemPosition).userId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final User oldUser = oldUsers.get(oldItemPosition);
            final User newUser = newUsers.get(newItemPosition);

            // Any difference here makes DiffUtil call getChangePayload for a partial bind.
            return new EqualsBuilder()
                    .append(oldUser.userId(), newUser.userId())
                    .append(oldUser.username(), newUser.username())
                    .append(oldUser.nickname(), newUser.nickname())
                    .append(oldUser.publicKey(), newUser.publicKey())
                    .append(oldUser.avatarColor(), newUser.avatarColor())
                    .append(oldUser.avatarVersion(), newUser.avatarVersion())
                    .append(oldUser.selected(), newUser.selected())
                    .isEquals();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            final User oldUser = oldUsers.get(oldItemPosition);
            final User newUser = newUsers.get(newItemPosition);

            Bundle bundle = new Bundle();

            String oldUsername = oldUser.username();
            String oldNickname = oldUser.nickname();
            String username = newUser.username();
            String nickname = newUser.nickname();
            // Username and nickname are always sent together, because the initial and the display
            // name need both.
            if (!TextUtils.equals(oldUsername, username) || !TextUtils.equals(oldNickname, nickname)) {
                bundle.putString(KEY_USERNAME, username);
                bundle.putString(KEY_NICKNAME, nickname);
            }

            if (!TextUtils.equals(oldUser.publicKey(), newUser.publicKey())) {
                bundle.putString(KEY_PUBLIC_KEY, newUser.publicKey());
            }

            if (!TextUtils.equals(oldUser.avatarColor(), newUser.avatarColor())) {
                bundle.putString(KEY_AVATAR_COLOR, newUser.avatarColor());
            }
            // Stored as a long, though the bind only checks whether the key is present.
            if (oldUser.avatarVersion() != newUser.avatarVersion()) {
                bundle.putLong(KEY_AVATAR_VERSION, newUser.avatarVersion());
            }
            if (oldUser.selected() != newUser.selected()) {
                bundle.putBoolean(KEY_SELECTED, newUser.selected());
            }

            return bundle;
        }
    }

    /**
     * Holds the item_user views, bound by ButterKnife in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.user_layout)
        CheckableRelativeLayout userLayout;
        @Bind(R.id.avatar_layout)
        FrameLayout avatarLayout;
        @Bind(R.id.avatar)
        ImageView avatarView;
        @Bind(R.id.initial)
        TextView initialView;
        @Bind(R.id.exclamation)
        ImageView exclamationView;
        @Bind(R.id.select)
        CheckBox selectBox;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.desc)
        TextView descView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The position comes from the adapter, so it indexes mUsers as already updated even
         * before the next layout pass runs.
         */
        @OnClick(R.id.user_layout)
        public void selectUser(CheckableRelativeLayout userLayout) {
            // NO_POSITION comes up for a row that is being removed, or that is not yet placed
            // after a change; such taps are dropped.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final User user = mUsers.get(position);
            // With no callbacks bound, taps do nothing.
            if (mCallbacks == null || user == null) {
                return;
            }

            // check if it's me
            boolean isMe = mPreferencesHelper.getMyUserId() == user.userId();
            // Tapping your own row always opens your profile, even in select mode.
            if (isMe) {
                mCallbacks.onShowUserProfile(user);
                return;
            }
            if (mIsShowSelect) {
                // The layout's checked state after the click decides the result, and the id set is
                // updated so the check returns after the next filter.
                boolean isSelected = userLayout.isChecked();
                user.selected(isSelected);
                mUsers.set(position, user);

                if (isSelected) {
                    mCheckedUsers.add(user.userId());
                    mCallbacks.onSelectUser(user);
                } else {
                    mCheckedUsers.remove(user.userId());
                    mCallbacks.onRemoveUser(user);
                }
            } else {
                // Outside select mode, broken users go to rescue instead of the profile.
                if (mBrokenUserIds.contains(user.userId())) {
                    mCallbacks.onRescueUser(user);
                } else {
                    mCallbacks.onShowUserProfile(user);
                }
            }
        }
    }
}
