/*
 * Channel-screen view contract extending MvpView. It declares how posts, typing users, thread and
 * outdated-comment maps, channel state, pins, deletions, input and encryption toggles, connection
 * status and hashtags are pushed to the view. Several callbacks come as overloads, so the caller
 * picks the variant by what it knows, such as a channel id or a fromNewest flag.
 */
package com.zalvono.dschat.ui.mvpview;

import android.util.Pair;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;

import java.util.List;
import java.util.Map;

public interface ChannelMvpView extends MvpView{
    void showPosts(List<Post> data);

    /**
     * Overload of showPosts that also passes a fromNewest flag.
     */
    void showPosts(List<Post> data, boolean fromNewest);

    void showPostsAndClear(List<Post> data);

    void showPostsIfNecessary(List<Post> data);

    void showUnreadThreadMap(Map<Long, Integer> unreadThreadMap);

    void scrollToEnd();

    void showEditable(long postId);

    void showError(Throwable e);

    void showEmpty();

    void showAllUsers(List<User> users);

    void showTyping(List<User> data);

    /**
     * Overload of showTyping that also passes a channel id.
     */
    void showTyping(int channelId, List<User> data);

    void showAnonymous(String title);

    void checkInputEnable();

    void showSelf(User self);

    void showChannelAndOutDatedCommentsMap(Channel channel, Map<Long, Integer> outDatedCommentsMap);

    void showPostNotExistDialog();

    void onFallBackToMySpace();

    void onGetChannelPreference(ChannelPreference preference);

    void onDisjoin();

    void onClose();

    void pinPostSuccess(Post post);

    void unpinPostSuccess(Post post);

    void enterChannel();

    void enterChannel(int channelId);

    void setMessageViewProperty();

    void selectAvatar(int postId);

    /**
     * Removes a post by list position plus post id; the id is a long here, while selectAvatar
     * takes an int post id.
     */
    void deletePost(int position, long postId);

    void updatePost(Post post);

    void allowEncryption(boolean isAllow);

    void createSticker(Sticker sticker);

    void setupPassphrase();

    void showPasscodePrompt();

    void setInputEnabled(boolean isEnable);

    void onPostDeleteByAdmin();

    void onHashtagDeleted();

    void showServerDBMigrateDialog();

    void checkCommentParentExist(long postId, long commentPostId);

    void viewAllThreads(Channel channel);

    void viewSingleThread(Channel channel, long parentPostId);

    void showComment(long postId, long parentPostId);

    void scrollTo(Post post);

    void showConnectStatus(int connectStatus, Throwable throwable);

    void showOutDatedCommentsMap(Map<Long, Integer> outDatedCommentsMap);

    void showCommentIfNecessary();

    void jumpTo(long postId);

    /**
     * isEncryptChannel is a boxed Boolean, so unlike the primitive flags here it can carry null.
     */
    void showConferenceSlashCommands(List<User> users, Boolean isEncryptChannel);

    void showHashtags(List<String> hashtagList);

    void selectHashtag(String hashtag);

    /**
     * Two Boolean flags travel in one android.util.Pair; this signature does not say what each one
     * means.
     */
    void setChatBotInputEnabled(Pair<Boolean, Boolean> pair);
}
