/*
 * Sets the NotificationHelper field on an existing ChannelPresenter. injectMembers reads the
 * provider on each call, while the static injectNotificationHelper lets ChannelPresenter_Factory
 * set the field right after it calls the constructor.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.local.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelPresenter_MembersInjector implements MembersInjector<ChannelPresenter> {

    private final Provider<NotificationHelper> notificationHelperProvider;

    public ChannelPresenter_MembersInjector(Provider<NotificationHelper> notificationHelperProvider) {
        this.notificationHelperProvider = notificationHelperProvider;
    }

    public static MembersInjector<ChannelPresenter> create(Provider<NotificationHelper> notificationHelperProvider) {
        return new ChannelPresenter_MembersInjector(notificationHelperProvider);
    }

    @Override
    public void injectMembers(ChannelPresenter instance) {
        injectNotificationHelper(instance, notificationHelperProvider.get());
    }

    /**
     * Assigns the field directly, so ChannelPresenter must keep notificationHelper visible within
     * this package for this to compile.
     */
    public static void injectNotificationHelper(ChannelPresenter instance, NotificationHelper notificationHelper) {
        instance.notificationHelper = notificationHelper;
    }
}
