/*
 * Callbacks for a snooze settings view that signals only empty, error or invalidate states.
 */
package com.zalvono.dschat.ui.mvpview;

public interface SnoozeSettingMvpView extends MvpView {

    void showEmpty();

    void showError(Throwable e);

    void invalidate();

}
