/*
 * Callbacks for a bookmark tab that receives a Channel and a Boolean flag for unread threads.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;

public interface TabBookmarkMvpView extends MvpView {
    void showChannel(Channel channel);

    void showUnreadThreads(Boolean has);
}
