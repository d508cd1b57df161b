/*
 * View callbacks that deliver user and channel results as separate lists, plus empty and error
 * states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface AdvancedSearchMvpView extends MvpView {
    void showEmpty();

    void showError(Throwable e);

    void showUsers(List<User> users);

    void showChannels(List<Channel> channels);
}
