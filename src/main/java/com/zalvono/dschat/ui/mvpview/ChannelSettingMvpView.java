/*
 * View callbacks for channel settings: loading the Channel with a User and its ChannelPreference,
 * plus success notices for saving and chat-bot unsubscription.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.User;

public interface ChannelSettingMvpView extends MvpView {
    void showError(Throwable e);

    void showChannel(Channel channel, User user);

    void showPreference(ChannelPreference channelPreference);

    void unsubscribeChatBotSuccess();

    void saveSuccess();

    /**
     * These notices take no arguments, so any channel context must come from state the view
     * already holds.
     */
    void disjoin();

    void onChannelClosed();
}
