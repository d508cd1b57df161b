/*
 * URL-list view callbacks: show posts, an error or empty state, update a post, or delete one by
 * position and id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

import java.util.List;

public interface UrlMvpView extends MvpView{
    void showPosts(List<Post> data);

    void showError(Throwable e);

    void showEmpty();

    void updatePost(Post post);

    void deletePost(int position, long postId);
}
