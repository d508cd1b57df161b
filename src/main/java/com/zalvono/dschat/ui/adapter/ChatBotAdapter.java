/*
 * Lists chat bots filtered by a substring of their name. Bots whose ids are in the blocked set are
 * marked as not subscribed, and a tap on such a bot asks for confirmation before the Callbacks
 * open it. mOriginalValues holds the full source; addAll(), remove() and reset() change it and
 * then rerun filter() with the last input. filter() builds the new shown list, diffs it against
 * mUsers with DiffCallback and dispatches the changes, which reach the two-argument
 * onBindViewHolder as Bundles of changed fields. mShownBlockedIds records the blocked set that the
 * shown rows were last diffed against, so the next diff can detect a change in blocked state.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatBotAdapter extends RecyclerView.Adapter<ChatBotAdapter.ViewHolder> {
    private static final String TAG = ChatBotAdapter.class.getSimpleName();

    private static final String KEY_AVATAR_COLOR = "avatarColor";
    private static final String KEY_AVATAR_VERSION = "avatarVersion";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NICKNAME = "nickname";

    private AccountManager mAccountManager;
    private RequestManager mRequestManager;
    private PreferencesHelper mPreferencesHelper;

    /**
     * Ids of bots that are not subscribed; bind shows the description label for them, and a tap on
     * the name asks before init.
     */
    private Set<Integer> mBlockedIds;
    private Set<Integer> mShownBlockedIds;
    private List<User> mUsers;
    /**
     * Full, unfiltered source list; as a CopyOnWriteArrayList its iterator walks a snapshot, so
     * Observable.from is not disturbed by changes made while it iterates.
     */
    private List<User> mOriginalValues;

    /**
     * Last filter text, reused by addAll, remove and reset so a refresh keeps the current filter;
     * it is null until filter() first runs.
     */
    private String mInput;

    private Callbacks mCallbacks;

    @Inject
    public ChatBotAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mRequestManager = Glide.with(fragment);
        mPreferencesHelper = preferencesHelper;

        mOriginalValues = new CopyOnWriteArrayList<>();
        mBlockedIds = new HashSet<>();
        mShownBlockedIds = new HashSet<>();
        mUsers = new ArrayList<>();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Replaces both the source list and the blocked ids, then refilters. The diff compares the new
     * blocked set with mShownBlockedIds, so rows whose blocked state flipped are rebound.
     */
    public void addAll(Collection<User> chatBots, List<Integer> blockedIds) {
        mOriginalValues.clear();
        mOriginalValues.addAll(chatBots);

        mBlockedIds.clear();
        mBlockedIds.addAll(blockedIds);

        filter(mInput);
    }

    /**
     * A null filter is treated as empty. Bots with an empty name() are always dropped, even with
     * no filter. The diff is computed on the main thread against mUsers just before it is
     * replaced.
     */
    public void filter(String filterText) {
        mInput = filterText == null ? "" : filterText;

        Observable
            .from(mOriginalValues)
            .filter(new Func1<User, Boolean>() {
                @Override
                public Boolean call(User item) {
                    String name = item.name();

                    if (TextUtils.isEmpty(name)) {
                        return false;
                    }

                    if (TextUtils.isEmpty(mInput)) {
                        return true;
                    } else if (name.toLowerCase().contains(mInput.toLowerCase())) {
                        return true;
                    }
                    return false;
                }
            })
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Func1<List<User>, Pair<List<User>, DiffUtil.DiffResult>>() {
                @Override
                public Pair<List<User>, DiffUtil.DiffResult> call(List<User> users) {
                    DiffCallback callback = new DiffCallback(mUsers, users);
                    // Moves are not detected, so a bot that changes position shows up as a removal
                    // plus an insertion.
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, false);
                    // Stored together with the diff, so the next diff compares blocked state
                    // against the set these rows are drawn with.
                    mShownBlockedIds = callback.newBlockedIds;
                    return new Pair<>(users, result);
                }
            })
            .subscribe(new Action1<Pair<List<User>, DiffUtil.DiffResult>>() {
                @Override
                public void call(Pair<List<User>, DiffUtil.DiffResult> pair) {
                    List<User> users = pair.first;
                    DiffUtil.DiffResult result = pair.second;

                    // When nothing was shown before, a full notify replaces the diff, which would
                    // hold only insertions.
                    boolean firstTime = mUsers.isEmpty();
                    mUsers.clear();
                    mUsers.addAll(users);

                    if (firstTime) {
                        notifyDataSetChanged();
                    } else {
                        result.dispatchUpdatesTo(ChatBotAdapter.this);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    Log.e(TAG, "filter() failed: ", t);
                }
            });
    }

    /**
     * removeAll matches by User.equals; the refilter then removes the matching rows from the shown
     * list.
     */
    public void remove(List<User> chatbots) {
        mOriginalValues.removeAll(chatbots);

        filter(mInput);
    }

    /**
     * Clears the source but not mBlockedIds. The refilter then drops every shown row, through the
     * diff when rows were showing.
     */
    public void reset() {
        mOriginalValues.clear();

        filter(mInput);
    }

    /**
     * Returns the adapter's own list, not a copy; it is cleared and refilled on every filter
     * result.
     */
    public List<User> getUsers() {
        return mUsers;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatbot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mUsers.get(position);
        String username = user.username();
        String nickname = user.nickname();

        // The shown name prefers username, while the initial prefers nickname: username "helper"
        // with nickname "Bob" shows "helper" with the initial "B".
        String name = displayName(username, nickname);
        holder.nameView.setText(name);
        showInitial(holder, username, nickname);
        showAvatar(user, holder);

        // Chatbot that is not subscribed.
        if (mBlockedIds.contains(user.userId())) {
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // The Bundles come from DiffCallback.getChangePayload and hold only the changed fields.
        // They are merged in order, so later values win.
        if (payloads != null && !payloads.isEmpty()) {
            User user = mUsers.get(position);

            Bundle bundle = new Bundle();
            for (Object payload : payloads) {
                bundle.putAll((Bundle) payload);
            }
            // KEY_NICKNAME has no case of its own, because getChangePayload always puts it
            // together with KEY_USERNAME, and that case reads both.
            for (String key : bundle.keySet()) {
                switch (key) {
                    case KEY_AVATAR_COLOR:
                    case KEY_AVATAR_VERSION: {
                        // Colour and version are read from the current user in mUsers, not from
                        // the bundle; mUsers already holds the new list when the diff is
                        // dispatched.
                        showAvatar(user, holder);
                        break;
                    }
                    case KEY_USERNAME: {
                        String username = bundle.getString(KEY_USERNAME, "");
                        String nickname = bundle.getString(KEY_NICKNAME, "");
                        String name = displayName(username, nickname);

                        holder.nameView.setText(name);
                        showInitial(holder, username, nickname);
                        if (mBlockedIds.contains(user.userId())) {
                            holder.descView.setVisibility(View.VISIBLE);
                        } else {
                            holder.descView.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }
        } else {
            // An empty payload list, as happens for a null change payload, goes through super to
            // the full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.desc) TextView descView;
        @Bind(R.id.info) ImageView infoView;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.info)
        public void clickChatBotInfo() {
            // NO_POSITION appears while the row is being removed or updates are pending, and then
            // the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            User user = mUsers.get(position);
            boolean blocked = mBlockedIds.contains(user.userId());

            mCallbacks.showChatBotInfo(user, blocked);
        }

        @OnClick(R.id.name_layout)
        public void clickChatBotName(LinearLayout view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            User user = mUsers.get(position);

            // Bots that are not subscribed need confirmation; the dialog's OK button calls the
            // same initChatBot.
            if (!mBlockedIds.contains(user.userId())) {
                mCallbacks.initChatBot(user);
            } else {
                // Confirm dialog.
                showConfirm(view.getContext(), user);
            }
        }
    }

    /**
     * Uses the first character of nickname, or else of username, upper-cased; with both empty the
     * view keeps its previous text.
     */
    private void showInitial(ViewHolder holder, String username, String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            holder.initialView.setText(nickname.substring(0, 1).toUpperCase());
        } else if (!TextUtils.isEmpty(username)) {
            holder.initialView.setText(username.substring(0, 1).toUpperCase());
        }
    }

    /**
     * The current user always gets a fixed colour, whatever avatarColor() says. If the colour
     * cannot be parsed, Color.parseColor throws, neither the placeholder nor the avatar load is
     * applied, and the image is cleared.
     */
    private void showAvatar(User user, ViewHolder viewHolder) {
        String color;
        if (user.userId() == mPreferencesHelper.getMyUserId()) {
            color = "#3D82D1";
        } else {
            color = user.avatarColor();
        }
        // The target gets the raw colour string; only the placeholder uses the parsed, upper-cased
        // value.
        AvatarTarget avatarTarget = new AvatarTarget(viewHolder.avatarLayout, color);
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");

        try {
            int colorInt = Color.parseColor(color.toUpperCase());
            ColorDrawable placeholder = new ColorDrawable(colorInt);
            viewHolder.avatarView.setImageDrawable(placeholder);
            // The load is overridden to a square 40 dp converted to pixels, so the image is sized
            // for the avatar view.
            int size = (int) PixelUtil.convertDpToPixel(40, viewHolder.avatarView.getContext());

            mRequestManager
                    .using(new AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .override(size, size)
                    .into(avatarTarget);
        } catch (IllegalArgumentException e) {
            // Do not show image.
            viewHolder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Username wins when it has text; otherwise nickname is returned as it is, even when empty or
     * null.
     */
    private String displayName(String username, String nickname) {
        if (!TextUtils.isEmpty(username)) {
            return username;
        } else {
            return nickname;
        }
    }

    private void showConfirm(final Context context, final User chatBot) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String name = chatBot.name();
        final Resources res = context.getResources();
        // Puts the bot's name in place of the [_SUBST_1_] marker in the resource text; the same
        // name is the dialog title.
        final String message = res.getString(R.string.resubscribe_chatbot)
                .replace("[_SUBST_1_]", String.valueOf(name));
        builder.setTitle(name);
        builder.setMessage(message)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallbacks.initChatBot(chatBot);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Copies both lists, so clearing and refilling mUsers cannot change a diff in progress. Rows
     * are the same bot when userId matches. Contents are equal when the five shown fields and the
     * blocked state match.
     */
    class DiffCallback extends DiffUtil.Callback {
        private List<User> oldUsers;
        private List<User> newUsers;
        /**
         * Blocked set that the old rows were drawn with, copied from mShownBlockedIds.
         */
        private Set<Integer> oldBlockedIds;
        /**
         * Blocked set for the new rows; filter() stores it back into mShownBlockedIds after the
         * diff.
         */
        private Set<Integer> newBlockedIds;

        DiffCallback(List<User> oldUsers, List<User> newUsers) {
            this.oldUsers = new ArrayList<>(oldUsers);
            this.newUsers = new ArrayList<>(newUsers);
            this.oldBlockedIds = new HashSet<>(mShownBlockedIds);
            this.newBlockedIds = new HashSet<>(mBlockedIds);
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
            User oldUser = oldUsers.get(oldItemPosition);
            User newUser = newUsers.get(newItemPosition);
            // Identity is userId alone, so a renamed bot stays the same row and is updated instead
            // of being removed and inserted.
            return oldUser.userId() == newUser.userId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            User oldUser = oldUsers.get(oldItemPosition);
            User newUser = newUsers.get(newItemPosition);

            return new EqualsBuilder()
                    .append(oldUser.userId(), newUser.userId())
                    .append(oldUser.username(), newUser.username())
                    .append(oldUser.nickname(), newUser.nickname())
                    .append(oldUser.avatarColor(), newUser.avatarColor())
                    .append(oldUser.avatarVersion(), newUser.avatarVersion())
                    .append(oldBlockedIds.contains(oldUser.userId()), newBlockedIds.contains(newUser.userId()))
                    .isEquals();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            User oldUser = oldUsers.get(oldItemPosition);
            User newUser = newUsers.get(newItemPosition);

            if (oldBlockedIds.contains(oldUser.userId()) != newBlockedIds.contains(newUser.userId())) {
                // A full rebind also refreshes the not-subscribed label.
                return null;
            }

            Bundle bundle = new Bundle();

            String oldUsername = oldUser.username();
            String oldNickname = oldUser.nickname();
            String newUsername = newUser.username();
            String newNickname = newUser.nickname();
            boolean nameChanged = !TextUtils.equals(oldUsername, newUsername) ||
                                  !TextUtils.equals(oldNickname, newNickname);
            // Both names go in together, because the partial bind works out the display name and
            // the initial from the pair.
            if (nameChanged) {
                bundle.putString(KEY_USERNAME, newUsername);
                bundle.putString(KEY_NICKNAME, newNickname);
            }

            if (!TextUtils.equals(oldUser.avatarColor(), newUser.avatarColor())) {
                bundle.putString(KEY_AVATAR_COLOR, newUser.avatarColor());
            }
            if (oldUser.avatarVersion() != newUser.avatarVersion()) {
                bundle.putLong(KEY_AVATAR_VERSION, newUser.avatarVersion());
            }

            return bundle;
        }
    }

    /**
     * initChatBot is called right away for subscribed bots, and only after the confirm dialog for
     * blocked ones.
     */
    public interface Callbacks {
        void initChatBot(User chatBot);
        void showChatBotInfo(User chatBot, boolean blocked);
    }
}
