/*
 * View callbacks listing hashtag strings and attaching a Hashtag object to a post by its long id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Hashtag;

import java.util.List;

public interface HashtagMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showHashtags(List<String> hashtags);

    void setPostHashtag(long postId, Hashtag hashtag);
}
