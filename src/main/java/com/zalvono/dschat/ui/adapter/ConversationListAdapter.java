/*
 * Backs a selectable, sticky-header list of chat channels and users for picking recipients. addAll
 * builds a master list of channels followed by users who are neither the current user nor the
 * other party of an existing one-to-one channel. updateChannels then filters that master list by
 * the anonymous switch and the search keyword into the shown list. Selection lives in a separate
 * set, so it survives refiltering, and selection changes reach rows as partial-bind payloads that
 * touch only the checkbox. The mOnBind flag keeps checkbox changes made during binding from being
 * taken as user taps, and Callbacks reports selection changes and member-list requests.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.PixelUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.UserViewHolder>
    implements StickyRecyclerHeadersAdapter<ConversationListAdapter.HeaderHolder> {
    /**
     * Bundle key for the selection payload that add and remove send and the payload bind reads.
     */
    private static final String KEY_SELECTED = "selected";
    private static final String TAG = ConversationListAdapter.class.getSimpleName();

    private Fragment mFragment;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    /**
     * Rows currently shown: the members of mOrigRecipients that pass the anonymous and keyword
     * filters, in the same order.
     */
    private List<Recipient> mRecipients;
    /**
     * Unfiltered recipients from the last addAll, with channels first and then the remaining
     * users.
     */
    private List<Recipient> mOrigRecipients;
    /**
     * Checked recipients, kept apart from the row lists so a row that is filtered out and shown
     * again is still checked.
     */
    private Set<Recipient> mSelectedRecipients;
    private Callbacks mCallbacks;
    /**
     * True while a row is being bound, so onCheckChange ignores setChecked calls made by binding
     * rather than by the user.
     */
    private boolean mOnBind;
    /**
     * When false, anonymous channels and every user entry are hidden.
     */
    private boolean mShowAnonymous = true;
    /**
     * Search text; null or empty means no keyword filtering.
     */
    private String mKeyword;

    /**
     * Receives selection changes and member-list requests; each call is skipped while no callbacks
     * are bound.
     */
    public interface Callbacks {
        void onSelectRecipient(Recipient recipient);

        void onRemoveRecipient(Recipient recipient);

        void onShowMembers(int channelId, boolean isSelected);
    }

    @Inject
    public ConversationListAdapter(Fragment fragment, AccountManager accountManager,
                                   PreferencesHelper preferencesHelper) {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mRecipients = new ArrayList<>();
        mOrigRecipients = new ArrayList<>();
        mSelectedRecipients = new HashSet<>();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Empties the master list, the shown rows and the selection together, so no selection remains
     * for rows that are gone.
     */
    public void clear() {
        mOrigRecipients.clear();
        mRecipients.clear();
        mSelectedRecipients.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> users, final Collection<Channel> channels) {
        final int myUserId = mPreferencesHelper.getMyUserId();

        // Users who already share a one-to-one channel with me
        final List<Integer> invitedUserIds = Observable.from(channels)
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        // Only non-bot channels with exactly two users count as one-to-one.
                        return !channel.isSynoBot() && channel.users().size() == 2;
                    }
                })
                .map(new Func1<Channel, Integer>() {
                    @Override
                    public Integer call(Channel channel) {
                        // Takes the first user who is not me; a channel where neither entry
                        // differs from my id yields null.
                        for (User user : channel.users()) {
                            if (user.userId() != myUserId) {
                                return user.userId();
                            }
                        }
                        return null;
                    }
                })
                .toList().toBlocking()
                .firstOrDefault(new ArrayList<Integer>());

        // Filter out oneself and users who already share a one-to-one channel with me
        List<User> newUsers = Observable.from(users)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user.userId() != myUserId;
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        for (int unreplyId : invitedUserIds) {
                            if (user.userId() == unreplyId) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(new ArrayList<User>());

        // Example: my id 5, a channel with users 5 and 9, and users 5, 9 and 12 leave the channels
        // plus user 12, in that order.
        mOrigRecipients.clear();
        mOrigRecipients.addAll(channels);
        mOrigRecipients.addAll(newUsers);

        // Rebuilds the shown rows from the new master list using the current keyword and anonymous
        // switch.
        updateChannels();
    }

    public List<Recipient> getRecipients() {
        return mRecipients;
    }

    /**
     * Set.add returns false for an already checked recipient, so a duplicate add neither notifies
     * nor calls back. The bundle payload makes the adapter rebind only this row's checkbox.
     */
    public void add(Recipient recipient) {
        if (mSelectedRecipients.add(recipient)) {
            int position = mRecipients.indexOf(recipient);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_SELECTED, true);
            notifyItemChanged(position, bundle);

            if (mCallbacks != null) {
                mCallbacks.onSelectRecipient(recipient);
            }
        }
    }

    /**
     * Mirrors add: only a recipient that was actually checked triggers the payload rebind and
     * onRemoveRecipient.
     */
    public void remove(Recipient recipient) {
        if (mSelectedRecipients.remove(recipient)) {
            int position = mRecipients.indexOf(recipient);
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_SELECTED, false);
            notifyItemChanged(position, bundle);

            if (mCallbacks != null) {
                mCallbacks.onRemoveRecipient(recipient);
            }
        }
    }

    /**
     * Refilters from the master list each time, so a shorter keyword brings back rows that a
     * longer one hid.
     */
    public void keywordChange(String keyword) {
        mKeyword = keyword;
        updateChannels();
    }

    public void showAnonymous(boolean showAnonymous) {
        mShowAnonymous = showAnonymous;
        updateChannels();
    }

    /**
     * Runs both filters over mOrigRecipients, then swaps the result into mRecipients on the
     * main-thread scheduler and does a full notify.
     */
    private void updateChannels() {
        Observable
            .from(mOrigRecipients)
            .filter(new Func1<Recipient, Boolean>() {
                @Override
                public Boolean call(Recipient recipient) {
                    if (recipient instanceof Channel) {
                        Channel channel = (Channel) recipient;
                        // With the switch off, only channels of type "anonymous" are dropped;
                        // every other channel stays.
                        return mShowAnonymous || !"anonymous".equals(channel.type());
                    } else if (recipient instanceof User) {
                        // Users follow the switch alone, so turning it off hides every user entry.
                        return mShowAnonymous;
                    }

                    // Any other Recipient type always passes.
                    return true;
                }
            })
            .filter(new Func1<Recipient, Boolean>() {
                @Override
                public Boolean call(Recipient recipient) {
                    if (TextUtils.isEmpty(mKeyword)) {
                        return true;
                    }

                    // Channels match on recipientName; users match on nickname, or on username
                    // when the nickname is empty.
                    String name = recipient.recipientName();
                    if (recipient instanceof User) {
                        User user = (User) recipient;
                        name = !TextUtils.isEmpty(user.nickname()) ?
                            user.nickname() : user.username();
                    }
                    // Case-insensitive substring match in the default locale: keyword "an" matches
                    // nickname "Anna".
                    return name.toLowerCase().contains(mKeyword.toLowerCase());
                }
            })
            .toList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Recipient>>() {
                @Override
                public void call(List<Recipient> channels) {
                    // The list is refilled in place, so the object returned by getRecipients stays
                    // the same and sees the new rows.
                    mRecipients.clear();
                    mRecipients.addAll(channels);
                    notifyDataSetChanged();
                }
            });
    }

    @Override
    public int getItemCount() {
        return mRecipients.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Every user maps to header id 1 and every channel to -1, so the users form one header
        // group separate from the channels.
        Recipient recipient = mRecipients.get(position);
        if (recipient instanceof User) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_conversation_head, parent, false);
        return new HeaderHolder(view);
    }

    /**
     * Headers show only what the inflated layout holds; nothing is bound per position.
     */
    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {

    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position, List<Object> payloads) {
        mOnBind = true;

        // A non-empty payload list means a selection change from add or remove; only the last
        // bundle is read because it holds the latest state.
        if (payloads != null && !payloads.isEmpty()) {
            Bundle bundle = (Bundle) payloads.get(payloads.size() - 1);
            boolean isSelected = bundle.getBoolean(KEY_SELECTED);
            holder.checkBox.setChecked(isSelected);
            // Reset here because this path skips the full bind, which is where the flag is
            // otherwise cleared.
            mOnBind = false;
        } else {
            // With no payload, the default implementation falls through to the two-argument full
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        mOnBind = true;

        Recipient recipient = mRecipients.get(position);
        if (recipient instanceof Channel) {
            Channel channel = (Channel) recipient;
            String name = channel.displayName();
            int totalMemberCount = channel.totalMemberCount();
            // Set while mOnBind is true, so the listener does not treat this as a tap.
            holder.checkBox.setChecked(mSelectedRecipients.contains(channel));

            // Bot channels show only the type icon and the name, with no avatar or count.
            if (channel.isSynoBot()) {
                holder.avatarLayout.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.VISIBLE);
                holder.splitLine.setVisibility(View.GONE);
                holder.nameView.setText(name);
                holder.typeView.setImageResource(R.drawable.bt_myspace);
            } else if (channel.users().size() == 2) {
                holder.avatarLayout.setVisibility(View.VISIBLE);
                holder.numberView.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.GONE);

                int myUserId = mPreferencesHelper.getMyUserId();
                for (User user : channel.users()) {
                    if (user.userId() != myUserId) {
                        String username = user.username();
                        String nickname = user.nickname();
                        if (!TextUtils.isEmpty(nickname)) {
                            // The first character, upper-cased, becomes the avatar initial.
                            String initial = nickname.substring(0, 1);
                            holder.initialView.setText(initial.toUpperCase());
                            holder.nameView.setText(nickname);
                        } else {
                            String initial = username.substring(0, 1);
                            holder.initialView.setText(initial.toUpperCase());
                            holder.nameView.setText(username);
                        }

                        showAvatar(user, holder);
                        break;
                    }
                }
            } else {
                holder.avatarLayout.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);
                holder.typeView.setVisibility(View.GONE);
                holder.splitLine.setVisibility(View.VISIBLE);
                holder.nameView.setText(String.format(Locale.getDefault(), "%s (%d)", name, totalMemberCount));
                holder.numberView.setText(String.valueOf(channel.users().size()));
            }
        } else if (recipient instanceof User) {
            User user = (User) recipient;
            holder.avatarLayout.setVisibility(View.VISIBLE);
            holder.numberView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
            holder.splitLine.setVisibility(View.GONE);

            String username = user.username();
            String nickname = user.nickname();

            // Profile Name
            if (!TextUtils.isEmpty(nickname)) {
                String initial = nickname.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
                holder.nameView.setText(nickname);
            } else if (!TextUtils.isEmpty(username)) {
                String initial = username.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
                holder.nameView.setText(username);
            }

            // DS User Avatar
            showAvatar(user, holder);
        }

        // Cleared last, so listener events fired by the setChecked above are ignored.
        mOnBind = false;
    }

    private void showAvatar(User user, UserViewHolder holder) {
        int myUserId = mPreferencesHelper.getMyUserId();
        // My own avatar always uses #3D82D1; others use their stored avatarColor.
        String colorStr = user.userId() == myUserId ? "#3D82D1" : user.avatarColor();

        // Target
        AvatarTarget target = new AvatarTarget(holder.avatarLayout, colorStr);

        // Model
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
        ColorDrawable drawable = null;
        try {
            // If parseColor rejects the string, there is no color placeholder for this bind.
            int color = Color.parseColor(colorStr.toUpperCase());
            drawable = new ColorDrawable(color);
        } catch (IllegalArgumentException e) {
            // wrong color format
        }
        // Set before the request, so a reused row shows this user's color, or nothing, rather than
        // the previous row's image.
        holder.avatarView.setImageDrawable(drawable);
        // Requests a square image whose side is 40dp converted to pixels for this screen.
        int size = (int) PixelUtil.convertDpToPixel(
                40.0F, holder.avatarView.getContext());
        // The load is tied to the fragment, and the image goes into an AvatarTarget built with the
        // row's avatar layout and color rather than straight into the ImageView.
        Glide.with(mFragment)
                .using(new AvatarLoader(mAccountManager))
                .load(model)
                .placeholder(drawable)
                .error(drawable)
                .override(size, size)
                .into(target);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.check) CheckBox checkBox;
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.number) TextView numberView;
        @Bind(R.id.type) ImageView typeView;
        @Bind(R.id.split_line) View splitLine;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A tap on the row or its type icon opens the member list only for non-bot channels with
         * more than two members, passing the channel id and whether it is checked.
         */
        @OnClick({R.id.container, R.id.type})
        public void onItemClick() {
            if (mCallbacks == null) {
                return;
            }

            // NO_POSITION means the holder has no current adapter position, for example while a
            // data change is pending, so the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Recipient recipient = mRecipients.get(position);
            if (recipient instanceof Channel) {
                Channel channel = (Channel) recipient;
                if (!channel.isSynoBot() && channel.members().size() > 2) {
                    mCallbacks.onShowMembers(channel.channelId(),
                            mSelectedRecipients.contains(channel));
                }
            }
        }

        @OnCheckedChanged(R.id.check)
        public void onCheckChange(boolean isChecked) {
            // Ignores check changes made by onBindViewHolder.
            if (mOnBind) {
                return;
            }

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Recipient recipient = mRecipients.get(position);
            // add and remove notify and call back only when the selection set actually changes.
            if (isChecked) {
                add(recipient);
            } else {
                remove(recipient);
            }

        }
    }

    /**
     * Header rows have no bound fields.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
