/*
 * Shows a searchable RecyclerView list that mixes users and conversations, and tracks which users
 * are ticked. Callers load data with addAll and change the view with filter,
 * setShowDisabledUserOnly, select and unSelect. Each of these ends in filter, which runs
 * mOriginalValues through four predicates into a new list, diffs it against mItems with
 * DiffCallback and dispatches the changes. mCheckedUsers holds the ticked user ids; it drives both
 * the selected flag on User objects and which conversations survive filtering. Small changes reach
 * the three-argument onBindViewHolder as Bundle payloads, and row clicks are reported to the
 * hosting fragment through Callbacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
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
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Conversation;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.widget.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AnonymousAdapter extends RecyclerView.Adapter<AnonymousAdapter.ViewHolder> {

    private static final String TAG = AnonymousAdapter.class.getSimpleName();
    /**
     * Bundle keys shared by getChangePayload, which writes them, and the partial onBindViewHolder,
     * which switches on them; renaming one side alone makes that change fall through the default
     * case and never reach the view.
     */
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PUBLIC_KEY = "publicKey";
    private static final String KEY_AVATAR_COLOR = "avatarColor";
    private static final String KEY_AVATAR_VERSION = "avatarVersion";
    private static final String KEY_SELECTED = "selected";

    /**
     * Set only when the fragment passed to the constructor implements Callbacks, so every use
     * checks for null first.
     */
    private Callbacks mCallbacks;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    private List<Anonymous> mItems; // Filtered list
    private List<Anonymous> mOriginalValues; // Original list
    private boolean mIsShowDisabledOnly = false;
    /**
     * Last text and encryption flag given to filter. They are kept so that addAll, selection
     * changes and clicks can re-run the same filter with the same settings.
     */
    private String mInput;
    private boolean mEncrypt;
    private RequestManager mRequestManager;
    /**
     * Ids of ticked users. It outlives addAll, so restoreInvitedUsers can mark newly loaded User
     * objects that match it.
     */
    private Set<Integer> mCheckedUsers; // User id set

    /**
     * Glide is bound to the fragment, so avatar loads follow that fragment's lifecycle.
     */
    @Inject
    public AnonymousAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mRequestManager = Glide.with(fragment);
        mPreferencesHelper = preferencesHelper;
        mOriginalValues = new ArrayList<>();
        mCheckedUsers = new HashSet<>();

        mItems = new ArrayList<>();
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    /**
     * Replaces the set with a copy of the given ids; a null argument keeps the current set. It
     * only takes effect on User flags at the next addAll, through restoreInvitedUsers.
     */
    public void setSavedCheckedUser(Set<Integer> checkedUser) {
        if (checkedUser != null) {
            mCheckedUsers = new HashSet<>(checkedUser);
        }
    }

    /**
     * Re-filters only when the flag actually changes. The call passes false for encryption, so it
     * also turns the encryption filter off and stores false in mEncrypt.
     */
    public void setShowDisabledUserOnly(boolean b) {
        boolean original = mIsShowDisabledOnly;
        mIsShowDisabledOnly = b;

        // If original and new value are not the same, reset the filter.
        if (original != mIsShowDisabledOnly) {
            filter(mInput, false);
        }
    }

    /**
     * Selection is restored before filtering so that the User objects copied into mItems already
     * carry their selected flag when they are bound.
     */
    public void addAll(List<Anonymous> items) {
        mOriginalValues.clear();
        mOriginalValues.addAll(items);
        restoreInvitedUsers();
        filter(mInput, mEncrypt);
    }

    /**
     * Clears every ticked id, then unticks only rows currently in mItems, each through a
     * KEY_SELECTED payload so the partial bind changes just the checked state. It does not re-run
     * filter.
     */
    public void unSelectAllUsers() {
        mCheckedUsers.clear();
        for (int i = 0; i < mItems.size(); i++) {
            User user = null;
            if (mItems.get(i) instanceof User) {
                user = (User) mItems.get(i);
            }
            if (user != null && user.selected()) {
                user.selected(false);
                Bundle bundle = new Bundle();
                bundle.putBoolean(KEY_SELECTED, false);
                notifyItemChanged(i, bundle);
            }
        }
    }

    /**
     * Marks the previously checked users as selected and reports them to the callbacks.
     */
    private void restoreInvitedUsers() {
        if (mCallbacks == null) {
            return;
        }

        // The chain has no scheduler, so it runs synchronously on the calling thread. toList emits
        // exactly once, so the callback is called even when no user matches, with an empty list.
        Observable.from(mOriginalValues)
                .filter(new Func1<Anonymous, Boolean>() {
                    @Override
                    public Boolean call(Anonymous anonymous) {
                        return anonymous instanceof User; // Filter out Conversation objects
                    }
                })
                .map(new Func1<Anonymous, User>() {
                    @Override
                    public User call(Anonymous anonymous) {
                        return (User) anonymous;
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        // Matching is by id, so a freshly loaded User object picks up a selection
                        // made on an earlier object for the same user.
                        return mCheckedUsers.contains(user.userId());
                    }
                })
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        user.selected(true);
                    }
                })
                .toList()
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(final List<User> selectedUsers) {
                        if (mCallbacks != null) {
                            mCallbacks.onRestoreInvitedUsers(selectedUsers);
                        }
                    }
                });
    }

    /**
     * A null input is stored as "". Because every string contains "", an empty input lets every
     * item pass the text predicate.
     */
    public void filter(String input, boolean encrypt) {
        if (input == null) {
            input = "";
        }
        mInput = input;
        mEncrypt = encrypt;

        // The four predicates run on the calling thread. observeOn then moves the diff and the
        // swap of mItems onto the main thread, which RecyclerView requires for both.
        Observable.from(mOriginalValues)
                .filter(new Func1<Anonymous, Boolean>() {
                    @Override
                    public Boolean call(Anonymous anonymous) {
                        // Filter by encryption
                        if (mEncrypt && anonymous instanceof User) {
                            return !TextUtils.isEmpty(((User)anonymous).publicKey()); // User should have public key
                        } else if (anonymous instanceof Conversation) {
                            Conversation conversation = (Conversation) anonymous;
                            // Don't filter disabled conversation;
                            // otherwise there will be no disabled conversations when mEncrypt is true.
                            if (!conversation.isDisabled() && mEncrypt != conversation.isEncrypted()) {
                                return false;
                            }
                        }

                        return true;
                    }
                })
                .filter(new Func1<Anonymous, Boolean>() {
                    @Override
                    public Boolean call(Anonymous anonymous) {
                        // Filter by disabled
                        if (anonymous instanceof Conversation) {
                            Conversation conversation = (Conversation) anonymous;
                            return mIsShowDisabledOnly == conversation.isDisabled();
                        } else { // Users are shown only when not showing disabled conversations only.
                            return !mIsShowDisabledOnly;
                        }
                    }
                })
                .filter(new Func1<Anonymous, Boolean>() {
                    @Override
                    public Boolean call(Anonymous model) {
                        // Keep only conversations that contain all selected users and some other users
                        if (mCheckedUsers.isEmpty()) return true;
                        if (model instanceof Conversation) {
                            Conversation conversation = (Conversation) model;
                            // Builds the conversation's member ids minus my own id. toList always
                            // emits one list, so the empty default is only a fallback.
                            List<Integer> userIdList = Observable.from(conversation.users())
                                            .filter(new Func1<User, Boolean>() {
                                                @Override
                                                public Boolean call(User user) {
                                                    return user.userId() != mPreferencesHelper.getMyUserId();
                                                }
                                            })
                                            .map(new Func1<User, Integer>() {
                                                @Override
                                                public Integer call(User user) {
                                                    return user.userId();
                                                }
                                            })
                                            .toList()
                                            .toBlocking()
                                            .firstOrDefault(Collections.<Integer>emptyList());

                            for (Integer userId : mCheckedUsers) {
                                if (!userIdList.contains(userId)) return false;
                            }
                            if (mCheckedUsers.containsAll(userIdList)) return false;
                        }

                        return true;
                    }
                })
                .filter(new Func1<Anonymous, Boolean>() {
                    @Override
                    public Boolean call(Anonymous anonymousModel) {
                        // Filter by user input
                        if (anonymousModel instanceof User) {
                            User user = (User) anonymousModel;
                            String nickname = user.nickname();
                            if (TextUtils.isEmpty(mInput)) {
                                return true;
                            } else if (!TextUtils.isEmpty(nickname) &&
                                    nickname.toLowerCase().contains(mInput.toLowerCase())) {
                                return true;
                            }

                            String username = user.username();
                            if (!TextUtils.isEmpty(username) &&
                                    username.toLowerCase().contains(mInput.toLowerCase())) {
                                return true;
                            }
                        }
                        return anonymousModel.toString().toLowerCase().contains(mInput.toLowerCase());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<Anonymous>, Pair<List<Anonymous>, DiffUtil.DiffResult>>() {
                    @Override
                    public Pair<List<Anonymous>, DiffUtil.DiffResult> call(List<Anonymous> newItems) {
                        List<Anonymous> items = new ArrayList<Anonymous>();

                        // Disabled users are removed here and not in the predicates above, so they
                        // never appear as standalone rows. They can still be shown through a
                        // disabled conversation in onBindViewHolder.
                        for (Anonymous anonymous : newItems) {
                            if (anonymous instanceof User && ((User) anonymous).isDisabled()) {
                                continue;
                            }
                            items.add(anonymous);
                        }

                        // The diff is computed on the main thread against mItems as it is when
                        // this runs, with move detection off. DiffCallback copies both lists, so the later
                        // clear and refill of mItems do not affect it.
                        final DiffUtil.DiffResult diffResult =
                                DiffUtil.calculateDiff(new DiffCallback(mItems, items), false);

                        return new Pair<> (items, diffResult);
                    }
                })
                .subscribe(new Action1<Pair<List<Anonymous>, DiffUtil.DiffResult>>() {
                    @Override
                    public void call(Pair<List<Anonymous>, DiffUtil.DiffResult> pair) {
                        List<Anonymous> items = pair.first;
                        DiffUtil.DiffResult diffResult = pair.second;

                        // Update and display the new data.
                        mItems.clear();
                        mItems.addAll(items);

                        diffResult.dispatchUpdatesTo(AnonymousAdapter.this);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from any predicate or the diff end up here and are only logged;
                        // mItems is left as it was.
                        Log.e(TAG, "filter() failed: ", throwable);
                    }
                });
    }

    public void select(User user) {
        setUserSelected(user, true);
    }

    public void unSelect(User user) {
        setUserSelected(user, false);

    }

    /**
     * Adds or removes the id first, so the filter call at the end sees the new set. The list
     * lookup relies on User.equals, and the passed object replaces the matching entry, so
     * mOriginalValues holds the object whose flag was just set.
     */
    private void setUserSelected(User user, boolean status) {
        if (status) {
            mCheckedUsers.add(user.userId());
        } else {
            mCheckedUsers.remove(user.userId());
        }
        if (mOriginalValues.contains(user)) {
            user.selected(status);

            int index = mOriginalValues.indexOf(user);
            mOriginalValues.set(index, user);
        }
        // The visible row is updated right away by payload, before filter re-evaluates which
        // conversations match the new set.
        setCheckboxStatus(user, status);
        filter(mInput, mEncrypt);
    }

    /**
     * Sends only a KEY_SELECTED payload, so the partial bind toggles the checked state without
     * rebinding name, description or avatar. Users not in mItems are skipped.
     */
    public void setCheckboxStatus(User user, boolean status) {
        if (mItems.contains(user)) {
            int index = mItems.indexOf(user);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_SELECTED, status);
            notifyItemChanged(index, bundle);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Full bind, used on first display and whenever no payload comes with the update.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Anonymous anonymous = mItems.get(position);

        boolean isEncrypted = false; // For disabled conversation

        // A disabled conversation with a single disabled user is shown as that user.
        if (anonymous instanceof Conversation) {
            Conversation conversation = (Conversation) anonymous;

            // A disabled conversation with exactly one disabled member is drawn as that user. It
            // keeps the conversation's encryption flag, which only affects the icon and the
            // description line.
            if (conversation.isDisabled()) {
                List<User> users = conversation.getDisabledUsers();
                if (users.size() == 1) { // Disabled channel
                    anonymous = users.get(0);
                    isEncrypted = conversation.isEncrypted();
                }
            }
        }

        if (anonymous instanceof User) { // Render user.
            User user = (User) anonymous;

            String username = user.username();
            String nickname = user.nickname();
            boolean isChecked = user.selected();
            holder.userLayout.setChecked(isChecked);

            // The initial comes from the nickname, or from the username when the nickname is
            // empty.
            if (!TextUtils.isEmpty(nickname)) {
                String initial = nickname.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
            }
            else {
                String initial = username.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
            }

            // Generate display name
            String displayName = user.displayName();
            if (user.isDisabled()) {
                // The italic span covers the whole display name, from 0 to its length.
                SpannableString sb = new SpannableString(displayName);
                StyleSpan i = new StyleSpan(Typeface.ITALIC);
                sb.setSpan(i, 0, sb.length(), 0);
                holder.nameView.setText(sb);
            } else {
                holder.nameView.setText(displayName);
            }

            // Can't select myself
            final int myUserId = mPreferencesHelper.getMyUserId();
            // The checkbox is hidden on the own user's row, matching the click handler's refusal
            // to select that row, and on every row in disabled-only mode.
            if (mIsShowDisabledOnly || user.userId() == myUserId) {
                holder.selectBox.setVisibility(View.GONE);
            } else {
                holder.selectBox.setVisibility(View.VISIBLE);
            }

            // Set small icons
            int smallIconRes = isEncrypted ? R.drawable.bt_empty_mini : 0;
            holder.descView.setCompoundDrawablesWithIntrinsicBounds(
                    smallIconRes, 0, 0, 0);

            // Show detail information
            if (user.isDisabled()) {
                // A disabled user only shows whether its conversation was encrypted.
                holder.descView.setVisibility(isEncrypted ? View.VISIBLE : View.GONE);
                holder.descView.setText(R.string.encrypted_conversation);
            } else if (TextUtils.isEmpty(user.publicKey())) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(R.string.passphrase_configured);
            }

            showAvatar(user, holder);
        } else if (anonymous instanceof Conversation) { // Render channel.
            // Conversation rows get the group portrait, no initial, no checkbox and no
            // description.
            Conversation conversation = (Conversation) anonymous;
            holder.nameView.setText(conversation.toString());
            holder.initialView.setText("");
            holder.selectBox.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.drawable.portrait_group);
            holder.descView.setVisibility(View.GONE);
        }

    }

    /**
     * Partial bind. All payload Bundles, merged in order, apply only to user rows; conversation
     * rows are left as they are. A null or empty payload list falls back to a full bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            // Payloads are merged in arrival order, so a later Bundle overrides an earlier value
            // for the same key.
            Anonymous anonymous = mItems.get(position);
            if (anonymous instanceof User) {
                User user = (User) anonymous;
                Bundle diffBundle = new Bundle();
                for (Object payload : payloads) {
                    diffBundle.putAll((Bundle) payload);
                }
                String displayName = user.displayName();

                for (String key : diffBundle.keySet()) {
                    switch (key) {
                        // getChangePayload always writes KEY_NICKNAME together with KEY_USERNAME,
                        // so this case handles both names and KEY_NICKNAME itself lands in the
                        // default case. The strings read here are the new item's values as stored
                        // in the payload, and the display name is taken from the current User
                        // object.
                        case KEY_USERNAME:
                            String oldUsername = diffBundle.getString(KEY_USERNAME, "");
                            String oldNickname = diffBundle.getString(KEY_NICKNAME, "");

                            if (!TextUtils.isEmpty(oldNickname)) {
                                String initial = oldNickname.substring(0, 1);
                                holder.initialView.setText(initial.toUpperCase());
                            }
                            else {
                                String initial = oldUsername.substring(0, 1);
                                holder.initialView.setText(initial.toUpperCase());
                            }

                            holder.nameView.setText(displayName);
                            break;
                        case KEY_PUBLIC_KEY:
                            String oldPublicKey = diffBundle.getString(KEY_PUBLIC_KEY);
                            if (TextUtils.isEmpty(oldPublicKey)) {
                                holder.descView.setVisibility(View.GONE);
                            } else {
                                holder.descView.setVisibility(View.VISIBLE);
                                holder.descView.setText(R.string.passphrase_configured);
                            }
                            break;
                        // Either avatar change reloads the whole avatar from the current user, so
                        // a payload carrying both keys loads it twice.
                        case KEY_AVATAR_COLOR:
                        case KEY_AVATAR_VERSION:
                            showAvatar(user, holder);
                            break;
                        case KEY_SELECTED:
                            boolean selectBox = diffBundle.getBoolean(KEY_SELECTED);
                            holder.userLayout.setChecked(selectBox);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Shared by the full and partial bind so both draw avatars the same way.
     */
    private void showAvatar(User user, ViewHolder holder) {
        // Get avatar and set it.
        String avatarColor;
        // The own user always gets this fixed color instead of its stored avatarColor.
        if (user.userId() == mPreferencesHelper.getMyUserId()) {
            avatarColor = "#3D82D1";
        } else {
            avatarColor = user.avatarColor();
        }

        AvatarTarget target = new AvatarTarget(holder.avatarLayout, avatarColor);
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
        // Color.parseColor throws IllegalArgumentException for a string it cannot read. In that
        // case neither placeholder nor image is set, and the view is cleared.
        try {
            int color = Color.parseColor(avatarColor.toUpperCase());

            ColorDrawable placeholder = new ColorDrawable(color);
            holder.avatarView.setImageDrawable(placeholder);
            // Requests the image at 40dp converted to pixels, and uses the color drawable both
            // while loading and on error.
            int avatarSize = (int) PixelUtil.convertDpToPixel(40, holder.avatarView.getContext());
            mRequestManager.using(new AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .override(avatarSize, avatarSize)
                    .into(target);
        } catch (IllegalArgumentException e) {
            // Do not load avatar when failed to parse color for placeholder.
            Glide.clear(target);
            holder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Implemented by the hosting fragment. The adapter reports clicks and restored selections
     * through it and otherwise leaves the decision to the fragment.
     */
    public interface Callbacks {
        void onSelectConversation(Conversation conversation);
        void onSelectUser(User user);
        void onRemoveUser(User user);
        void onRestoreInvitedUsers(List<User> user);
    }

    /**
     * A RecyclerView ViewHolder for rendering {@link Anonymous} items.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.desc) TextView descView;
        @Bind(R.id.select) CheckBox selectBox;
        @Bind(R.id.user_layout) CheckableRelativeLayout userLayout;


        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Row click handler. It reads the clicked item from mItems at the holder's current adapter
         * position.
         */
        @OnClick(R.id.user_layout)
        public void selectUser(CheckableRelativeLayout view) {
            int pos = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the layout is pending, so
            // the click is ignored then.
            if (pos == RecyclerView.NO_POSITION) return;

            Anonymous anonymous = mItems.get(pos);
            if (anonymous instanceof User) {
                User user = (User) anonymous;

                // Can't select myself
                final int myUserId = mPreferencesHelper.getMyUserId();
                if (user.userId() == myUserId) {
                    return;
                }

                // The checked state is read from the row layout and passed to the callbacks. This
                // branch leaves mCheckedUsers and the flags unchanged.
                boolean isChecked = view.isChecked();
                if (mCallbacks != null) {
                    if (isChecked) {
                        mCallbacks.onSelectUser(user);
                    } else {
                        mCallbacks.onRemoveUser(user);
                    }
                }

            } else if (anonymous instanceof Conversation) {
                Conversation conversation = (Conversation) anonymous;

                // A disabled conversation is only reported. An enabled one first ticks its other
                // members in mCheckedUsers and mOriginalValues and updates any visible rows by
                // payload, then is reported. Both branches end with a re-filter.
                if (conversation.isDisabled()) {
                    if (mCallbacks != null) {
                        mCallbacks.onSelectConversation(conversation);
                    }
                } else {
                    // Selecting an enabled conversation selects all of its other members.
                    for (User singleUser : conversation.users()) {
                        if (singleUser.userId() == mPreferencesHelper.getMyUserId()) {
                            continue;
                        }
                        // Lookups use User.equals. A member not loaded in mOriginalValues is not
                        // ticked but can still have its visible row updated below.
                        int index = mOriginalValues.indexOf(singleUser);
                        if (index >= 0) {
                            singleUser.selected(true);
                            mCheckedUsers.add(singleUser.userId());
                            mOriginalValues.set(index, singleUser);
                        }
                        index = mItems.indexOf(singleUser);
                        if (index >= 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(KEY_SELECTED, true);
                            notifyItemChanged(index, bundle);
                        }
                    }
                    if (mCallbacks != null) {
                        mCallbacks.onSelectConversation(conversation);
                    }

                }
                filter(mInput, mEncrypt);
            }
        }
    }

    /**
     * Compares two snapshots for DiffUtil. Items match by identity: users by id, conversations by
     * equals, and a user never matches a conversation.
     */
    class DiffCallback extends DiffUtil.Callback {

        private List<Anonymous> oldAnonymousList;
        private List<Anonymous> newAnonymousList;

        DiffCallback(List<Anonymous> oldAnonymousList, List<Anonymous> newAnonymousList) {
            // Copies both lists so that the later clear and refill of mItems cannot change the old
            // list during or after the diff.
            this.oldAnonymousList = new ArrayList<Anonymous>(oldAnonymousList);
            this.newAnonymousList = new ArrayList<Anonymous>(newAnonymousList);
        }

        @Override
        public int getOldListSize() {
            return oldAnonymousList.size();
        }

        @Override
        public int getNewListSize() {
            return newAnonymousList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Anonymous oldItem = oldAnonymousList.get(oldItemPosition);
            Anonymous newItem = newAnonymousList.get(newItemPosition);

            if (oldItem instanceof User && newItem instanceof User) {
                User oldUser = (User) oldItem;
                User newUser = (User) newItem;

                return oldUser.userId() == newUser.userId();
            } else if (oldItem instanceof Conversation && newItem instanceof Conversation) {
                Conversation oldConversation = (Conversation) oldItem;
                Conversation newConversation = (Conversation) newItem;

                return oldConversation.equals(newConversation);
            }

            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Anonymous oldItem = oldAnonymousList.get(oldItemPosition);
            Anonymous newItem = newAnonymousList.get(newItemPosition);

            if (oldItem instanceof User && newItem instanceof User) {
                User oldUser = (User) oldItem;
                User newUser = (User) newItem;

                // Compares exactly the fields the row displays plus the selected flag. A change in
                // any other field is not reported and leaves the row as it was.
                return new EqualsBuilder()
                        .append(oldUser.userId(), newUser.userId())
                        .append(oldUser.username(), newUser.username())
                        .append(oldUser.nickname(), newUser.nickname())
                        .append(oldUser.publicKey(), newUser.publicKey())
                        .append(oldUser.avatarColor(), newUser.avatarColor())
                        .append(oldUser.avatarVersion(), newUser.avatarVersion())
                        .append(oldUser.selected(), newUser.selected())
                        .isEquals();
            } else if (oldItem instanceof Conversation && newItem instanceof Conversation) {
                Conversation oldConversation = (Conversation) oldItem;
                Conversation newConversation = (Conversation) newItem;

                return oldConversation.equals(newConversation);
            }

            return false;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Anonymous oldItem = oldAnonymousList.get(oldItemPosition);
            Anonymous newItem = newAnonymousList.get(newItemPosition);

            // Builds a Bundle holding only the changed fields under the keys the partial bind
            // reads. Example: if only selected goes from false to true, the Bundle holds just
            // KEY_SELECTED=true, and the bind toggles the checkbox state alone.
            Bundle diffBundle = new Bundle();
            if (oldItem instanceof User && newItem instanceof User) {
                User oldUser = (User) oldItem;
                User newUser = (User) newItem;

                String oldUsername = oldUser.username();
                String oldNickname = oldUser.nickname();
                String newUsername = newUser.username();
                String newNickname = newUser.nickname();

                // Both names are written whenever either one changes, so the partial bind always
                // has both when it recomputes the initial.
                if (!TextUtils.equals(oldUsername, newUsername)
                        || !TextUtils.equals(oldNickname, newNickname)) {
                    diffBundle.putString(KEY_USERNAME, newUsername);
                    diffBundle.putString(KEY_NICKNAME, newNickname);
                }

                if (!TextUtils.equals(oldUser.publicKey(), newUser.publicKey())) {
                    diffBundle.putString(KEY_PUBLIC_KEY, newUser.publicKey());
                }

                if (!TextUtils.equals(oldUser.avatarColor(), newUser.avatarColor())) {
                    diffBundle.putString(KEY_AVATAR_COLOR, newUser.avatarColor());
                }

                if (oldUser.avatarVersion() != newUser.avatarVersion()) {
                    diffBundle.putLong(KEY_AVATAR_VERSION, newUser.avatarVersion());
                }

                if (oldUser.selected() != newUser.selected()) {
                    diffBundle.putBoolean(KEY_SELECTED, newUser.selected());
                }

                return diffBundle;
            }

            // For conversations this falls back to the base DiffUtil callback, which supplies no
            // payload, so changed conversation rows get a full bind.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }



    }
}
