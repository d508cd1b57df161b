/*
 * Drawer view callbacks: show entries and the current user, report errors, an empty state or an
 * ApiException auth error, invalidate snooze, and set an unread flag.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface DrawerMvpView extends MvpView {

    void showDrawers(List<Drawer> channels);

    void showSelf(User self);

    void showError(Throwable e);

    void showEmpty();

    void invalidateSnooze();

    void showAuthError(ApiException e);

    void updateUnread(boolean hasUnread);

}
