/*
 * View callbacks reporting either a failure or the added option string.
 */
package com.zalvono.dschat.ui.mvpview;

public interface AddVoteChoiceMvpView extends MvpView {
    void showError(Throwable e);

    void onAddOptionSuccess(String option);
}
