/*
 * Besides loading, empty and error states, these callbacks cover thread subscription, pinning,
 * single-post updates and deletion, and an encryption flag. Presenters can push these incremental
 * changes after the first showPosts call.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;

import java.util.List;
import java.util.Map;

/**
 * Comment overview callbacks. Posts arrive grouped as nested lists, one per thread.
 */
public interface CommentsMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showBubble();

    /**
     * Both maps take Long keys to Integer values and are passed alongside the nested post lists.
     */
    void showPosts(Map<Long, Integer> outMap, Map<Long, Integer> unreadThreadMap, List<List<Post>> posts);

    void addNewComment(Post comment);

    void setContainDeletedThreads(boolean containDeletedThreads);

    void subscribeSuccess();

    void viewAllThreads();

    void viewChannelAllThreadsSuccess();

    void viewSingleThread(Channel mainChannel, long threadId);

    void unSubscribeSuccess();

    void refreshIfNecessary(long targetId);

    void unPinSuccess(Post post);

    void pinSuccess(Post post);

    void isPostExist(boolean exist, long channelId, long postId);

    void updatePost(Post post);

    /**
     * Uses an int channel id, whereas isPostExist takes a long one.
     */
    void deletePost(int channelId, long postId);

    void allowEncryption(boolean allow);
}
