package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;

import java.util.List;

/**
 * Comment overview callbacks. Posts arrive grouped as nested lists, with their channel.
 */
public interface CommentsMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showBubble();

    void showAllPosts(List<List<Post>> posts, Channel channel);

    void setComment(Post comment);

    void unSubscribeSuccess();

    void refreshIfNecessary(long targetId);

    void unPinSuccess(Post post);

    void pinSuccess(Post post);

    /**
     * Here channelId is a long, whereas the deletePost callbacks take an int.
     */
    void isPostExist(boolean exist, long channelId, long postId);

    void updatePost(Post post);

    void deletePost(int channelId, long postId);

    void allowEncryption(boolean allow);
}
