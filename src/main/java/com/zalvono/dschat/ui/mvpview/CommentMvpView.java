/*
 * Comment-screen view contract extending MvpView, declaring callbacks for showing a channel, one
 * or many comments, users, subscribe results, hashtags, edits and deletions, input and encryption
 * toggles, stickers and outdated-comment maps.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;

import java.util.List;
import java.util.Map;

public interface CommentMvpView extends MvpView{
    void init();

    void showChannel(Channel channel);

    void showComment(Post post, boolean isFromWeb);

    void showComments(Post parentPost, List<Post> data);

    void showComments(List<Post> data);

    void scrollTo(Post post);

    void showEmpty();

    void showError(Throwable e);

    void showUsers(List<User> users);

    void subscribeSuccess();

    void unsubscribeSuccess();

    void onClickHashTag();

    void onHashtagDeleted();

    void updateComment(Post post);

    /**
     * Identifies a deleted comment by parent post, comment post and channel ids; the parent id is
     * an int, the others are long.
     */
    void deleteComment(int parentPostId, long commentPostId, long channelId);

    void showEditable(long parentPostId);

    void setInputEnabled(boolean isEnabled);

    void setMessageViewProperty();

    void onSelectAvatar(int parentPostId);

    void showOutDatedCommentsMap(Map<Long, Integer> outDatedCommentsMap);

    void deletePost(int position, long parentPostId);

    void allowEncryption(boolean isAllow);

    void createSticker(Sticker sticker);

    void showHashtags(List<String> hashtagList);
}
