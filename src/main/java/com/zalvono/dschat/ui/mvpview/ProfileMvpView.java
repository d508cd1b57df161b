/*
 * View callbacks that show a User or pass an int channel id once initiation succeeds.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

public interface ProfileMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showUser(User user);

    void initiateSuccess(int channelId);
}
