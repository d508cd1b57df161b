/*
 * View callbacks for loading a User to edit and reporting success.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

public interface ProfileEditMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showUser(User user);

    void success();
}
