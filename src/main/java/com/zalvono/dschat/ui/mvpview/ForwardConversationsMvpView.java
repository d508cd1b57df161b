/*
 * View callbacks that show users and channels, the current User, and a Recipient to remove.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface ForwardConversationsMvpView extends MvpView {
    void showError(Throwable e);

    void showSelf(User user);

    /**
     * Users and channels come as two separate lists in one call.
     */
    void showChannels(List<User> users, List<Channel> channels);

    void removeRecipient(Recipient recipient);
}
