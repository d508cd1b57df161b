/*
 * Callbacks for a view that receives a list of users or an error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface SimpleMemberMvpView extends MvpView {
    void showUsers(List<User> results);

    void showError(Throwable e);
}
