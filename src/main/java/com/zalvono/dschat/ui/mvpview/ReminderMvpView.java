/*
 * View callbacks for a reminder list of posts, with updates and deletions arriving as separate
 * calls.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

import java.util.List;

public interface ReminderMvpView extends MvpView {
    void showPosts(List<Post> posts);

    void showEmpty();

    void showError(Throwable e);

    void updatePost(Post post);

    /**
     * Takes a long id, while deletePost takes the whole Post.
     */
    void onReminderDelete(long id);

    void deletePost(Post post);
}
