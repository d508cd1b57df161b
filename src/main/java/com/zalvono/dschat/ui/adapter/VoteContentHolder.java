/*
 * Holds the views of one vote entry, which ButterKnife fills from the given view, and attaches a
 * click listener built from that view's context to the nested option list.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.widget.RecyclerViewClickListener;

public class VoteContentHolder {
    @Bind(R.id.vote_part)
    View voteLayout;

    @Bind(R.id.vote_title)
    TextView voteTitleView;

    @Bind(R.id.vote_info)
    TextView voteInfoView;

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.vote)
    TextView voteView;

    @Bind(R.id.more)
    ImageView moreView;

    @Bind(R.id.more_options)
    TextView moreOptionsView;

    @Bind(R.id.vote_is_deleted)
    TextView voteDeleted;

    RecyclerViewClickListener recyclerViewClickListener;

    public VoteContentHolder(View view) {
        // Binding must come first because recyclerView is null until ButterKnife assigns it, so
        // adding the touch listener earlier would throw.
        ButterKnife.bind(this, view);
        recyclerViewClickListener = new RecyclerViewClickListener(view.getContext());
        recyclerView.addOnItemTouchListener(recyclerViewClickListener);
    }
}
