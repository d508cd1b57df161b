/*
 * Main-screen callbacks: logout success, errors, ApiException auth errors, title, update check,
 * entering a channel, and jump calls taking a communicate type, a channel id and a parent or post
 * id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.model.Post;

public interface MainMvpView extends MvpView{
    void logoutSuccess();

    void showError(Throwable e);

    void showTitle(String title);

    void checkBeforeJump(int communicateType, long channelId, long parentId);

    void jump(int communicateType, long channelId, long postId);

    void checkBeforeJumpSuccess(Post post);

    void showAuthError(ApiException e);

    void checkIsNeedToUpdateApp();

    void enterChannel(int channelId);
}
