/*
 * View callbacks reporting channel promotion success or a failure Throwable.
 */
package com.zalvono.dschat.ui.mvpview;

public interface PromoteChannelMvpView extends MvpView {
    void showError(Throwable e);

    void promoteSuccess();
}
