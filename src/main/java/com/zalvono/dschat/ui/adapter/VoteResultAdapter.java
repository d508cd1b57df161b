/*
 * Shows a vote's choices as ranked result rows. setVote sorts the vote's choice list in place by
 * descending count and computes a parallel mRankings list, so adapter positions, rankings and
 * choices share one order. Binding picks a medal icon or a number and fills a progress bar scaled
 * by getMaxVoteCount. Unless the vote is anonymous, binding also fills a horizontal avatar strip.
 * Taps on a row or an avatar pass that choice's voter ids to the bound Callbacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class VoteResultAdapter extends RecyclerView.Adapter<VoteResultAdapter.ViewHolder> {
    private Vote mVote;
    /**
     * One entry per choice, aligned by index with the sorted choices and rebuilt by each setVote.
     */
    private List<Integer> mRankings = new ArrayList<>();
    private Callbacks mCallbacks;
    /**
     * mFragment, mAccountManager and mPreferencesHelper are not used directly here; they are
     * handed to each avatar adapter created in onBindViewHolder.
     */
    private Fragment mFragment;
    private AccountManager mAccountManager;
    private PreferencesHelper mPreferencesHelper;

    @Inject
    public VoteResultAdapter(Fragment newFragment,
                             AccountManager newAccountManager,
                             PreferencesHelper preferencesHelper) {
        mFragment = newFragment;
        mAccountManager = newAccountManager;
        mPreferencesHelper = preferencesHelper;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ranking_icon)
        ImageView rankingIcon;

        @Bind(R.id.ranking)
        TextView rankingView;

        @Bind(R.id.name)
        TextView nameView;

        @Bind(R.id.number)
        TextView numberView;

        @Bind(R.id.progress)
        ProgressBar progressView;

        @Bind(R.id.users_layout)
        View usersLayout;

        @Bind(R.id.recycler_view)
        RecyclerView recyclerView;

        @Bind(R.id.user_more)
        ImageView userMore;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            Context context = nameView.getContext();

            // Gives each avatar right spacing of vote_user_space pixels. It is added in the
            // constructor, so it runs once per holder and recycling does not stack decorations.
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

        @OnClick(R.id.info_root_layout)
        void onShowUsers() {
            // The adapter position indexes the sorted choices, which matches the order used for
            // mRankings.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            VoteChoice vc = mVote.voteChoices().get(position);
            showUsers(vc.voters());
        }
    }

    public void setVote(Vote vote) {
        mVote = vote;
        mRankings.clear();

        // Sorts in place the list that voteChoices() returns; onShowUsers and onBindViewHolder
        // rely on later calls yielding that same order. Comparing rhs to lhs gives descending
        // counts.
        Collections.sort(mVote.voteChoices(), new Comparator<VoteChoice>() {
            @Override
            public int compare(VoteChoice lhs, VoteChoice rhs) {
                return Integer.compare(rhs.count(), lhs.count());
            }
        });

        List<VoteChoice> voteChoices = mVote.voteChoices();

        // Choices with equal counts share the same ranking
        mRankings.add(Integer.valueOf(1));
        // Competition ranking: a tie copies the previous rank, and the next distinct count takes
        // its 1-based position. For example, counts 5, 5, 3, 3, 1 give 1, 1, 3, 3, 5. An empty
        // choice list still leaves one entry, which no position reads.
        for (int i=1; i<voteChoices.size(); i++) {
            int count = voteChoices.get(i).count();
            if (count == voteChoices.get(i-1).count()) {
                mRankings.add(mRankings.get(i-1));
            } else {
                mRankings.add(i+1);
            }
        }

        notifyDataSetChanged();
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setVote has been called.
        if (mVote == null) {
            return 0;
        }
        return mVote.voteChoices().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_vote_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VoteChoice voteChoice = mVote.voteChoices().get(position);
        int ranking = mRankings.get(position);

        // Ranks 1 to 3 show a medal drawable and hide the number; higher ranks show the number
        // instead. Both visibilities are set in every branch because holders are recycled.
        switch (mRankings.get(position)) {
            case 1:
                holder.rankingIcon.setImageResource(R.drawable.bt_first_place);
                holder.rankingIcon.setVisibility(View.VISIBLE);
                holder.rankingView.setVisibility(View.GONE);
                break;

            case 2:
                holder.rankingIcon.setImageResource(R.drawable.bt_second_place);
                holder.rankingIcon.setVisibility(View.VISIBLE);
                holder.rankingView.setVisibility(View.GONE);
                break;

            case 3:
                holder.rankingIcon.setImageResource(R.drawable.bt_third_place);
                holder.rankingIcon.setVisibility(View.VISIBLE);
                holder.rankingView.setVisibility(View.GONE);
                break;

            default:
                holder.rankingView.setText(String.valueOf(ranking));
                holder.rankingIcon.setVisibility(View.GONE);
                holder.rankingView.setVisibility(View.VISIBLE);
                break;
        }
        holder.nameView.setText(voteChoice.text());
        holder.numberView.setText(String.valueOf(voteChoice.count()));

        holder.progressView.setMax(100);

        // Integer percentage, truncated. For example, count 3 with getMaxVoteCount 7 gives 300 / 7
        // = 42. A zero divisor leaves the bar empty instead of throwing.
        int progress = 0;
        if (mVote.getMaxVoteCount() != 0) {
            progress = 100 * voteChoice.count() / mVote.getMaxVoteCount();
        }
        holder.progressView.setProgress(progress);

        if (mVote.options().isAnonymous()) {
            holder.usersLayout.setVisibility(View.GONE);
        } else {
            holder.usersLayout.setVisibility(View.VISIBLE);
            // A new avatar adapter per bind, capturing this row's choice so that avatar taps
            // report its voters.
            VoteAvatarsAdapter adapter =
                    new VoteAvatarsAdapter(mFragment, mAccountManager, mPreferencesHelper);
            adapter.bind(new VoteAvatarsAdapter.Callbacks() {
                @Override
                public void onAvatarClick(int position) {
                    showUsers(voteChoice.voters());
                }
            });
            adapter.setVoteChoice(voteChoice);
            holder.recyclerView.setAdapter(adapter);

            // Seven or more voters show the more indicator.
            if (voteChoice.voters().size() > 6) {
                holder.userMore.setVisibility(View.VISIBLE);
            } else {
                holder.userMore.setVisibility(View.GONE);
            }
        }
    }

    private void showUsers(List<Integer> userIds) {
        // Nothing is reported without a bound callback or for a choice with no voters.
        if (mCallbacks == null || userIds.size() <= 0) {
            return;
        }
        mCallbacks.onShowUsers(userIds);
    }

    public interface Callbacks {
        void onShowUsers(List<Integer> userIds);
    }
}
