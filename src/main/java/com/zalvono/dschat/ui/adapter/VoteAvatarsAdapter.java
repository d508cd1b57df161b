/*
 * Shows up to six voters of one vote choice as small avatars with initials. Each bind looks up the
 * voter with AccountManager.queryMember on an io thread and fills the cell on the main thread. The
 * Subscription is kept on the holder, so a recycled cell drops the lookup for the voter it showed
 * before. Avatars are loaded through Glide with AvatarLoader into an AvatarTarget colored by user.
 * Tapping a cell reports that voter's id through Callbacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.ChatUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class VoteAvatarsAdapter extends RecyclerView.Adapter<VoteAvatarsAdapter.ViewHolder> {

    /**
     * These fields are set by the constructor and can also be set again by field injection.
     */
    @Inject Fragment mFragment;
    @Inject AccountManager mAccountManager;
    @Inject PreferencesHelper mPreferencesHelper;
    private Callbacks mCallbacks;
    private VoteChoice mVoteChoice;

    @Inject
    public VoteAvatarsAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    public void setVoteChoice(VoteChoice voteChoice) {
        mVoteChoice = voteChoice;
        notifyDataSetChanged();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        if (mVoteChoice == null) {
            return 0;
        } else {
            int size = mVoteChoice.voters().size();
            // Caps the list at six cells: a choice with 9 voters shows 6, and VoteAdapter shows
            // its more icon for the rest.
            return size > 6 ? 6 : size;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_user, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Cells follow the voters list in order, so the position is the index of this cell's
        // voter.
        int userId = mVoteChoice.voters().get(position);

        // Cancels the lookup still running for this holder's previous voter, so a late result
        // can't overwrite the new voter's cell.
        if (holder.subscription != null) {
            holder.subscription.unsubscribe();
        }
        // defer postpones the queryMember call until subscription, so the query runs on the io
        // scheduler chosen by subscribeOn and not on the binding thread.
        holder.subscription = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                return mAccountManager.queryMember(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<User>() {
              @Override
              public void call(User user) {
                  // A missing user leaves the cell showing whatever it held before.
                  if (user == null) {
                      return;
                  }

                  String name = ChatUtil.displayUserName(user);

                  // Bots get no initial. Other users get the first character of their display name
                  // in upper case, so a display name starting with "m" shows "M".
                  if (TextUtils.equals(user.type(), "bot")) {
                      holder.initialView.setText("");
                  } else {
                      String initial = name.substring(0, 1);
                      holder.initialView.setText(initial.toUpperCase());
                  }

                  showAvatar(user, holder); // always show avatar in small size
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  // A failed lookup leaves the row as it was, like an unknown user.
              }
          });
    }

    private void showAvatar(User user, ViewHolder holder) {
        if (user.isBot() && user.isSynoBot()) {
            holder.avatarView.setImageResource(R.drawable.synobot_mini);
        } else {
            // The current user's avatar always uses the same fixed color; every other user uses
            // their own avatarColor.
            String color = user.userId() == mPreferencesHelper.getMyUserId() ? "#3D82D1" : user.avatarColor();
            AvatarTarget target = new AvatarTarget(holder.avatarLayout, color);
            AvatarLoader.AvatarModel avatarModel = new AvatarLoader.AvatarModel(user, "S"); // always S size
            // Glide.with(mFragment) ties the request to the fragment's lifecycle. SOURCE caches
            // the unprocessed image on disk, and dontAnimate shows the image without a fade.
            Glide.with(mFragment).using(new AvatarLoader(mAccountManager)).load(avatarModel).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(target);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.avatar_layout) View avatarLayout;
        @Bind(R.id.avatar) CircleImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        /**
         * Lookup currently filling this cell; replaced on every bind.
         */
        Subscription subscription;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.avatar_layout)
        void onClick() {
            int position = getAdapterPosition();
            if (mCallbacks != null && position != RecyclerView.NO_POSITION) {
                // The position indexes voters directly, because the cells are the first six voters
                // in order.
                mCallbacks.onAvatarClick(mVoteChoice.voters().get(position));
            }
        }
    }

    public interface Callbacks {
        void onAvatarClick(int userId);
    }
}
