/*
 * Callbacks for a view that receives a User, empty and error states, an invalidate request, and
 * notice that a snooze schedule was set.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

public interface ScheduleSnoozeMvpView extends MvpView {

    void onGetUser(User result);

    void showEmpty();

    void showError(Throwable e);

    void invalidate();

    void onSetScheduleSnoozeSuccess();

}
