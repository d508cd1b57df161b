/*
 * View callbacks for a post list that can update one Post or delete one by channel and post id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

import java.util.List;

public interface MentionMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showPosts(List<Post> posts);

    void updatePost(Post post);

    void deletePost(int channelId, long postId);
}
