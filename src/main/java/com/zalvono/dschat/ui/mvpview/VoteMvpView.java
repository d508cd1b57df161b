/*
 * Callbacks for a vote view: show the vote Post, report errors, and signal that the vote was
 * deleted or closed.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

public interface VoteMvpView extends MvpView {

    void showPost(Post vote);

    void showError(Throwable e);

    void onVoteDelete();

    void onVoteClose();

}
