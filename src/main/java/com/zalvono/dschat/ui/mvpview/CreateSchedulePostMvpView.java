/*
 * View callbacks for composing or editing a scheduled post, with user and hashtag suggestions and
 * completion notices.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface CreateSchedulePostMvpView extends MvpView {
    void showEmpty();

    void showError(Throwable e);

    void showUsers(List<User> users);

    void showHashtags(List<String> hashtags);

    void editSticker(Sticker sticker);

    void editSuccess();

    /**
     * Identifies the deleted post by two int ids, whereas createSuccess returns only the new int
     * post id.
     */
    void onDeleteSchedulePost(int channelId, int postId);

    void showIsChannelEncrypted(Boolean isEncrypted);

    void createSuccess(int postId);
}
