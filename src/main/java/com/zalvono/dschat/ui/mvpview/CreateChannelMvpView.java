/*
 * View callbacks for channel creation: users to pick from, the current User, and the new channel's
 * int id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface CreateChannelMvpView extends MvpView {
    void showError(Throwable e);

    void showSelf(User user);

    void showEmpty();

    void showUsers(List<User> users);

    void createSuccess(int channelId);

    void showNoPublicKeyUsers(List<User> users);
}
