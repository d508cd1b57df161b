/*
 * Shows each choice of a vote as a row with a check box, its text, its count and an animated bar,
 * plus a strip of voter avatars when the vote isn't anonymous. setVote keeps the vote shown
 * before, so each bind animates a bar from the choice's old share to its new one. Shares are
 * measured against the choice with the most votes. Ticking or unticking a box changes the vote
 * model for the current user, calls onVote and rebinds every row. Tapping a row or an avatar
 * passes that choice's voters to onShowUsers.
 */
package com.zalvono.dschat.ui.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;

import java.util.List;

import javax.inject.Inject;

public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.ViewHolder> {

    private Fragment mFragment;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;
    private Callbacks mCallbacks;
    private Vote mVote;
    /**
     * Vote shown before the latest setVote; bars start their animation from its shares.
     */
    private Vote mPreviousVote;
    /**
     * Read once in the constructor and never reassigned, so later changes to the stored user id
     * don't reach this adapter.
     */
    private int mMyUserId;
    /**
     * True only while onBindViewHolder is running, so onVoteChange can ignore the checked-change
     * event that setChecked fires during a bind.
     */
    private boolean mOnBind;

    @Inject
    public VoteAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mFragment = fragment;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mMyUserId = preferencesHelper.getMyUserId();
    }

    public void setVote(Vote vote) {
        // On the first call there is no old vote, so the new vote serves as both and each bar
        // animates from its current share to that same share.
        mPreviousVote = mVote == null ? vote : mVote;
        mVote = vote;
        notifyDataSetChanged();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        if (mVote == null) {
            return 0;
        } else {
            return mVote.voteChoices().size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_option, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VoteAdapter.ViewHolder holder, int position) {
        // mVote is non-null here, since getItemCount returns 0 while it is null and so no row is
        // bound.
        final VoteChoice voteChoice = mVote.voteChoices().get(position);
        int previousPercent = 0;
        int currentPercent = 0;

        mOnBind = true;
        holder.checkBoxView.setChecked(voteChoice.voters().contains(mMyUserId));
        holder.nameView.setText(voteChoice.text());
        holder.numberView.setText(String.valueOf(voteChoice.count()));
        // Bar values are percentages of the most-voted choice's count, not of all votes cast.
        holder.progressView.setMax(100);

        // The old vote may have fewer choices; rows past its end animate up from 0.
        if (position < mPreviousVote.voteChoices().size()) {
            VoteChoice previousChoice = mPreviousVote.voteChoices().get(position);
            if (mPreviousVote.getMaxVoteCount() != 0) {
                // Integer division rounds down: a choice with 3 votes when the top choice has 4
                // gives 300 / 4 = 75. A maximum of 0 leaves the share at 0 instead of dividing by
                // zero.
                previousPercent = (previousChoice.count() * 100) / mPreviousVote.getMaxVoteCount();
            }
        }

        if (mVote.getMaxVoteCount() != 0) {
            currentPercent = (voteChoice.count() * 100) / mVote.getMaxVoteCount();
        }

        // Animates the bar's progress property from the old share to the new one over 300 ms at
        // constant speed.
        ObjectAnimator animation = ObjectAnimator.ofInt(holder.progressView, "progress", previousPercent, currentPercent);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        if (mVote.options().isAnonymous()) {
            holder.usersLayout.setVisibility(View.GONE);
        } else {
            holder.usersLayout.setVisibility(View.VISIBLE);
            // Each bind builds a new avatars adapter that holds only this row's choice.
            VoteAvatarsAdapter avatarsAdapter = new VoteAvatarsAdapter(mFragment, mAccountManager, mPreferencesHelper);
            avatarsAdapter.bind(new VoteAvatarsAdapter.Callbacks() {
                @Override
                public void onAvatarClick(int userId) {
                    // click anyone, show all users
                    showUsers(voteChoice.voters());
                }
            });
            avatarsAdapter.setVoteChoice(voteChoice);
            holder.recyclerView.setAdapter(avatarsAdapter);
            // The avatars adapter shows at most 6 voters, so the more icon appears only when some
            // voters are left out.
            if (voteChoice.voters().size() > 6) {
                holder.userMore.setVisibility(View.VISIBLE);
            } else {
                holder.userMore.setVisibility(View.GONE);
            }
        }

        // Cleared only after every view is set, so any listener fired by the calls above is
        // ignored.
        mOnBind = false;
    }

    private void showUsers(List<Integer> voters) {
        // Nothing is reported when no callback is bound or when the choice has no voters.
        if (mCallbacks != null && voters.size() > 0) {
            mCallbacks.onShowUsers(voters);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.number) TextView numberView;
        @Bind(R.id.check_box) CheckBox checkBoxView;
        @Bind(R.id.progress) ProgressBar progressView;

        @Bind(R.id.users_layout) View usersLayout;
        @Bind(R.id.recycler_view) RecyclerView recyclerView;
        @Bind(R.id.user_more) ImageView userMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            final Context context = nameView.getContext();

            // Puts vote_user_space pixels to the right of each avatar. The decoration is added
            // here, once per holder, so binding the row again does not add more spacing.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private int space = context.getResources().getDimensionPixelSize(R.dimen.vote_user_space);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.right = space;
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }

        @OnCheckedChanged(R.id.check_box)
        void onVoteChange(boolean isChecked) {
            if (mOnBind) {
                return;
            }

            // Returns early while the holder has no adapter position, for example during a pending
            // layout change.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (isChecked) {
                // The adapter position is used as the choice index in the vote model.
                mVote.voteFor(mMyUserId, position);
            } else {
                mVote.unVotefor(mMyUserId, position);
            }

            if (mCallbacks != null) {
                mCallbacks.onVote();
            }
            // Rebinds every row, not just this one, because one changed count can change the
            // maximum that every bar is scaled against.
            notifyItemRangeChanged(0, mVote.voteChoices().size());
        }

        @OnClick(R.id.info_root_layout)
        void onShowUsers() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping the row shows all voters of that choice, the same list an avatar tap shows.
            VoteChoice voteChoice = mVote.voteChoices().get(position);
            showUsers(voteChoice.voters());
        }
    }

    public interface Callbacks {
        void onShowUsers(List<Integer> voters);
        void onVote();
    }
}
