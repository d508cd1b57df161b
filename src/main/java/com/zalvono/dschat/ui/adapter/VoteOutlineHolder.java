/*
 * Holds the layout, title and description views of a vote summary, which ButterKnife assigns from
 * the given view on construction.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class VoteOutlineHolder {
    @Bind(R.id.vote_layout)
    View voteLayout;

    @Bind(R.id.vote_title)
    TextView voteTitle;

    @Bind(R.id.vote_description)
    TextView voteDescription;

    public VoteOutlineHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
