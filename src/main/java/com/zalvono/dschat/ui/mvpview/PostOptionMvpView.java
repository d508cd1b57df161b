/*
 * View callbacks that load a single Post and its Channel separately, plus empty and error states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;

public interface PostOptionMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showPost(Post post);

    void showChannel(Channel channel);
}
