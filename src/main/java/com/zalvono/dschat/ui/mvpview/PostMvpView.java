/*
 * Post-list callbacks: show posts, the latest post, users, an error or empty state; update or
 * delete a post, report unpin success, and toggle encryption permission.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface PostMvpView extends MvpView{
    void showPosts(List<Post> data);

    void showError(Throwable e);

    void showEmpty();

    void showLatest(Post post);

    void updatePost(Post post);

    void showUsers(List<User> data);

    void unPinSuccess();

    void deletePost(int pos, long postId);

    void allowEncryption(boolean isAllow);
}
