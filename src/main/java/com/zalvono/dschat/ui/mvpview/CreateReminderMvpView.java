/*
 * View callbacks for reminder setup: success, deletion with its Post, the remindAt long value, and
 * errors.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

public interface CreateReminderMvpView extends MvpView {
    void onSetReminderSuccess();

    void onDeleteReminder(Post post);

    void onGetRemindAt(long remindAt);

    void showError(Throwable e);
}
