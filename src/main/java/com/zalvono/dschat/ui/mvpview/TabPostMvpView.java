/*
 * Single callback for a post tab that receives the Channel to show.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;

public interface TabPostMvpView extends MvpView {
    void showChannel(Channel channel);
}
