/*
 * View callbacks for a member list: the Channel with the current User, the members, and kick
 * success.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface MemberMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showChannel(Channel channel, User self);

    void showUsers(List<User> users);

    /**
     * Receives Integer ids rather than User objects.
     */
    void showBrokenUsers(List<Integer> ids);

    void kickSuccess();
}
