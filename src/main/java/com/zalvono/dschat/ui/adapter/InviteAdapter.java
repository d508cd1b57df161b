/*
 * Shows a list of users in a RecyclerView, each row with a name, an upper-cased initial and an
 * avatar loaded through Glide over a colour fill. mUsers is the one backing list: add, remove and
 * removeAll change it and notify on the calling thread. addAll filters and diffs on an io thread,
 * then swaps the contents in on the main thread. Tapping a row's remove button or avatar reports
 * that row's user through Callbacks, which must be set with bind first or the tap is dropped.
 */
package com.zalvono.dschat.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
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
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.ViewHolder> {

    private static final String TAG = InviteAdapter.class.getSimpleName();

    /**
     * Created with Glide.with(fragment), so avatar requests follow that fragment's lifecycle.
     */
    private RequestManager mRequestManager;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    /**
     * getItemCount and onBindViewHolder read this list, and every mutator sends notifications
     * matched to it. getUsers hands out this same instance, so changes made through it send no
     * notification.
     */
    private List<User> mUsers;

    /**
     * Null until bind is called; onUnselected checks for null before using it.
     */
    private Callbacks mCallbacks;

    @Inject
    public InviteAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;

        mRequestManager = Glide.with(fragment);

        mUsers = new ArrayList<>();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    /**
     * A user already present by equals is ignored; otherwise it is appended and announced at the
     * last index, e.g. with 3 users the new one is inserted at position 3.
     */
    public void add(User user) {
        if (mUsers.contains(user)) {
            return;
        }
        mUsers.add(user);
        notifyItemInserted(mUsers.size() - 1);
    }

    public void remove(User user) {
        if (!mUsers.contains(user)) {
            return;
        }
        // The index is read before removal, because indexOf can no longer find the user
        // afterwards.
        int position = mUsers.indexOf(user);
        mUsers.remove(user);

        // Removing the only remaining entry triggers a full refresh instead of a single removal;
        // otherwise, e.g. removing index 2 of 3 notifies removal of position 2.
        if (mUsers.size() == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    public void removeAll() {
        mUsers.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list rather than appending: users missing from the argument disappear.
     * The snapshot is taken on the calling thread, at call time, so the diff is measured against
     * what the adapter held then.
     */
    public void addAll(Collection<User> users) {
        final List<User> oldUsers = new ArrayList<>(mUsers);
        Observable.from(users)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        // The current user, matched by userId against the stored id, is dropped
                        // from the new list.
                        if (user.userId() == mPreferencesHelper.getMyUserId()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .toList()
                .map(new Func1<List<User>, Pair<List<User>, DiffUtil.DiffResult>>() {
                    @Override
                    public Pair<List<User>, DiffUtil.DiffResult> call(List<User> newUsers) {
                        // detectMoves is false, so a reordered user is reported as a removal plus
                        // an insertion.
                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldUsers, newUsers), false);
                        return new Pair<>(newUsers, result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<List<User>, DiffUtil.DiffResult>>() {
                    @Override
                    public void call(Pair<List<User>, DiffUtil.DiffResult> pair) {
                        List<User> users = pair.first;
                        DiffUtil.DiffResult result = pair.second;

                        // The contents must be replaced before dispatchUpdatesTo, so the notified
                        // positions match what getItemCount and onBindViewHolder see.
                        // If the list changed since the diff's snapshot, the diff no longer fits it.
                        boolean unchanged = mUsers.equals(oldUsers);
                        mUsers.clear();
                        mUsers.addAll(users);
                        if (unchanged) {
                            result.dispatchUpdatesTo(InviteAdapter.this);
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only a log entry is written; mUsers and the display stay as
                        // they were.
                        Log.e(TAG, "addAll() failed: ", throwable);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        User user = mUsers.get(i);
        String name = user.username();
        String nickName = user.nickname();
        holder.nameView.setText(name);
        // The initial comes from the nickname when it is non-empty, otherwise from the username,
        // which then must be non-empty for substring(0, 1).
        if (!TextUtils.isEmpty(nickName)) {
            String initial = nickName.substring(0, 1);
            holder.initialView.setText(initial.toUpperCase());
        } else {
            String initial = name.substring(0, 1);
            holder.initialView.setText(initial.toUpperCase());
        }

        showAvatar(user, holder);
    }

    private void showAvatar(User user, ViewHolder holder) {
        // The current user always gets the fixed colour, whatever their own avatarColor holds.
        String color = user.userId() == mPreferencesHelper.getMyUserId() ? "#3D82D1" : user.avatarColor();
        AvatarTarget target = new AvatarTarget(holder.avatarLayout, color);
        AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
        // An unparseable colour makes parseColor throw IllegalArgumentException. The catch then
        // clears the avatar left over from the recycled holder.
        try {
            int userColor = Color.parseColor(color.toUpperCase());
            ColorDrawable colorDrawable = new ColorDrawable(userColor);
            holder.avatarView.setImageDrawable(colorDrawable);
            // 40dp converted to pixels for this device, so the request asks Glide for a square
            // image of that size.
            int size = (int) PixelUtil.convertDpToPixel(40, holder.avatarView.getContext());
            AvatarLoader avatarLoader = new AvatarLoader(mAccountManager);
            // The colour fill serves as both placeholder and error image, so a failed load still
            // leaves the coloured circle behind the initial.
            mRequestManager.using(avatarLoader)
                    .load(model)
                    .placeholder(colorDrawable)
                    .error(colorDrawable)
                    .override(size, size)
                    .into(target);
        } catch (IllegalArgumentException ignore) {
            // Clearing the target cancels any request still pending for it from a previous bind of
            // this recycled holder.
            Glide.clear(target);
            holder.avatarView.setImageDrawable(null);
        }
    }

    /**
     * Both lists are copied so the diff, computed on the io thread, is not disturbed by later
     * changes to mUsers or to the new list.
     */
    class DiffCallback extends DiffUtil.Callback {

        private List<User> oldUsers;
        private List<User> newUsers;

        DiffCallback(List<User> oldUsers, List<User> newUsers) {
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
            User oldUser = oldUsers.get(oldItemPosition);
            User newUser = newUsers.get(newItemPosition);
            // Identity is the userId alone, so a user whose other fields changed is treated as the
            // same item and rebound rather than removed and reinserted.
            return oldUser.userId() == newUser.userId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            User oldUser = oldUsers.get(oldItemPosition);
            User newUser = newUsers.get(newItemPosition);
            // Only these six fields decide whether a row is rebound; a change in any other User
            // field does not refresh the row after addAll.
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(oldUser.userId(), newUser.userId());
            builder.append(oldUser.username(), newUser.username());
            builder.append(oldUser.nickname(), newUser.nickname());
            builder.append(oldUser.avatarColor(), newUser.avatarColor());
            builder.append(oldUser.avatarVersion(), newUser.avatarVersion());
            builder.append(oldUser.selected(), newUser.selected());
            return builder.isEquals();
        }
    }

    /**
     * Views are bound by ButterKnife in the constructor, and both click handlers lead to the same
     * unselect path.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.avatar_layout)
        FrameLayout avatarLayout;

        @Bind(R.id.avatar)
        ImageView avatarView;

        @Bind(R.id.initial)
        TextView initialView;

        @Bind(R.id.name)
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.remove_button)
        public void onClickRemove() {
            onUnselected();
        }

        @OnClick(R.id.avatar_layout)
        public void onClickAvatarLayout() {
            onUnselected();
        }

        private void onUnselected() {
            // Looks up the user at the holder's current adapter position; taps without one are ignored.
            int position = getAdapterPosition();
            // The size check also drops a tap whose position no longer fits the list.
            if (position == RecyclerView.NO_POSITION || position >= mUsers.size()) {
                return;
            }
            User user = mUsers.get(position);
            if (mCallbacks != null) {
                // The adapter only reports the user; it does not remove the row, so the host must
                // call remove if the row should go.
                mCallbacks.onUnselectUser(user);
            }
        }
    }

    /**
     * Implemented by the host to learn which user was tapped for unselecting; register it through
     * bind.
     */
    public interface Callbacks {

        void onUnselectUser(User user);
    }
}
