/*
 * View callbacks for channel management outcomes: close and archive success, errors, and showing
 * the Channel alongside the User passed as self.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

public interface ChannelManageMvpView extends MvpView {
    void showError(Throwable e);

    void closeChannelSuccess();

    void archiveChannelSuccess();

    void showChannelAndSelf(Channel channel, User self);
}
