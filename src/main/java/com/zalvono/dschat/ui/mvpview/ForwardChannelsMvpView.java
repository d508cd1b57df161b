/*
 * View callbacks that show a Channel list, take one Channel to remove, and report errors.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;

import java.util.List;

public interface ForwardChannelsMvpView extends MvpView {
    void showError(Throwable e);

    void showChannels(List<Channel> channels);

    void removeChannel(Channel channel);
}
