/*
 * View callbacks for listing chat bots and for bot setup, which hands back a Channel.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface ChatBotMvpView extends MvpView {
    void showError(Throwable e);

    void initChatBotSuccess(Channel channel);

    /**
     * The second list holds Integer values that are passed with the User list.
     */
    void showVisibleChatBots(List<User> users, List<Integer> supportSSLUser);

    void showEmpty();
}
