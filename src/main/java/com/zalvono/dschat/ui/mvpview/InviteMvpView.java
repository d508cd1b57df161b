/*
 * View callbacks for inviting to a channel: show the Channel and a User list, then report success,
 * emptiness, or errors.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface InviteMvpView extends MvpView {
    void showError(Throwable e);

    void showChannel(Channel channel);

    void showEmpty();

    void showUsers(List<User> users);

    void inviteSuccess();
}
