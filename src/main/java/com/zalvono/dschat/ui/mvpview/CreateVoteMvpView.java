/*
 * View callbacks reporting vote creation success or a failure Throwable.
 */
package com.zalvono.dschat.ui.mvpview;

public interface CreateVoteMvpView extends MvpView {
    void showError(Throwable e);

    void createVoteSuccess();
}
