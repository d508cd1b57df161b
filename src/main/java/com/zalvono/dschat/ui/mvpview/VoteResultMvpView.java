/*
 * Callbacks for a vote result view that receives the vote Post or an error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

public interface VoteResultMvpView extends MvpView {
    void showPost(Post vote);

    void showError(Throwable e);
}
