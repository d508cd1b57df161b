/*
 * Login view callbacks; getUserName receives a String rather than returning one.
 */
package com.zalvono.dschat.ui.mvpview;

public interface LoginMvpView extends MvpView {
    void getUserName(String user);

    void showError(Throwable e);

    void showSuccess();
}
