/*
 * Callbacks for a settings view: show a User, report logout success, or report a general error or
 * a preference error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

public interface SettingMvpView extends MvpView {

    void showUser(User user);

    void logoutSuccess();

    void showError(Throwable e);

    void showPreferenceError();

}
