/*
 * View callbacks delivering a User list, an empty state, or an error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface NamedInviteMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showUsers(List<User> users);
}
