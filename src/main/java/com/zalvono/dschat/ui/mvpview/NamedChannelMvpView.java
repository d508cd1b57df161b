/*
 * View callbacks listing channels with the current User, and reporting a join with an int id.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface NamedChannelMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void joinSuccess(int id);

    void showSelf(User user);

    void showChannels(List<Channel> channels);
}
