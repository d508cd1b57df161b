/*
 * Callbacks a channel search view implements to receive a Channel, matching posts, all users, or a
 * single updated Post, plus empty and error states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface SearchChannelMvpView extends MvpView {
    void showChannel(Channel channel);

    void showPosts(List<Post> posts);

    void showEmpty();

    void showError(Throwable e);

    void showAllUsers(List<User> results);

    void updatePost(Post post);
}
