/*
 * Callbacks for a view that receives a list of Drawer objects or an error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Drawer;

import java.util.List;

public interface ShareChannelMvpView extends MvpView {
    void showDrawers(List<Drawer> results);

    void showError(Throwable e);
}
