/*
 * Reports errors as Throwable, a status as Exception, and login success.
 */
package com.zalvono.dschat.ui.mvpview;

public interface PrefInfoMvpView extends MvpView {
    void showError(Throwable e);

    void showStatus(Exception e);

    void loginSuccess();
}
