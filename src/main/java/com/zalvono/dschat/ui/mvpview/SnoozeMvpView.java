/*
 * Callbacks for a snooze view: setSuccess passes start and end times as longs, alongside empty,
 * error and invalidate signals.
 */
package com.zalvono.dschat.ui.mvpview;

public interface SnoozeMvpView extends MvpView {

    void showEmpty();

    void showError(Throwable e);

    void setSuccess(long startTime, long endTime);

    void invalidateSnooze();

}
