/*
 * View callbacks for editing a vote: showing its Post, success, or failure.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

public interface EditVoteMvpView extends MvpView {
    void showPost(Post post);

    void showError(Throwable e);

    void editVoteSuccess();
}
