/*
 * Shows up to three vote choices, each with its count and a progress bar. Once the vote is closed,
 * it sorts the choices by count and marks each shown row with a first, second or third place icon.
 * setVote() must be called before the list is laid out, since getItemCount and bind both read
 * mVote. For a closed vote, setVote also fills mRankings, which bind reads by position in step
 * with voteChoices().
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelVoteAdapter extends RecyclerView.Adapter<ChannelVoteAdapter.ViewHolder> {

    private static final int MAX_CHOICE_COUNT = 3;
    private Vote mVote;
    /**
     * Rank for each choice in sorted order; choices with tied counts share the rank of the first
     * of them.
     */
    private List<Integer> mRankings = new ArrayList<>();

    public ChannelVoteAdapter() {
    }

    public void setVote(Vote vote) {
        mVote = vote;
        mRankings.clear();

        if (mVote.isClose()) {
            // Sorts the list that voteChoices() returns in place, highest count first, because t1
            // and voteChoice are swapped in the comparison.
            Collections.sort(mVote.voteChoices(), new Comparator<VoteChoice>() {
                public int compare(VoteChoice voteChoice, VoteChoice t1) {
                    return Integer.compare(t1.count(), voteChoice.count());
                }
            });

            List<VoteChoice> voteChoices = mVote.voteChoices();
            // Competition ranking: counts 5, 5, 3, 2 give ranks 1, 1, 3, 4, because a tie copies
            // the previous rank and a new count takes its index plus one. The rank at index i is
            // never above i + 1, so the three shown rows only get ranks 1 to 3.
            mRankings.add(1);
            for (int i = 1; i < voteChoices.size(); i++) {
                if (voteChoices.get(i).count() == voteChoices.get(i - 1).count()) {
                    mRankings.add(mRankings.get(i - 1));
                } else {
                    mRankings.add(i + 1);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the rows at MAX_CHOICE_COUNT: with five choices only the first three, the top three
        // when closed, are bound.
        return mVote.voteChoices().size() > MAX_CHOICE_COUNT ?
                MAX_CHOICE_COUNT : mVote.voteChoices().size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel_vote_choice, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VoteChoice choice = mVote.voteChoices().get(position);
        holder.nameView.setText(choice.text());
        holder.numberView.setText(String.valueOf(choice.count()));
        // Every bar uses the same maximum from the vote, so bar lengths compare across rows.
        holder.progressView.setMax(mVote.getMaxVoteCount());
        holder.progressView.setProgress(choice.count());
        if (mVote.isClose()) {
            // Ranks here are always 1, 2 or 3 (see setVote), so each case sets the icon and makes
            // it visible.
            switch (mRankings.get(position)) {
                case 1:
                    holder.rankingIcon.setImageResource(R.drawable.bt_first_place);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.rankingIcon.setImageResource(R.drawable.bt_second_place);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.rankingIcon.setImageResource(R.drawable.bt_third_place);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            holder.rankingIcon.setVisibility(View.GONE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.number) TextView numberView;
        @Bind(R.id.ranking_icon) ImageView rankingIcon;
        @Bind(R.id.progress) ProgressBar progressView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
