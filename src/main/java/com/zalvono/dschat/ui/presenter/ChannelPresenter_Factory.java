/*
 * Dagger factory for ChannelPresenter. It builds the presenter in two steps: the constructor takes
 * the Context, AccountManager and PreferencesHelper, then the NotificationHelper field is set
 * through ChannelPresenter_MembersInjector. The four providers are read again on every get(), so
 * each call makes a new presenter with whatever instances they return.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelPresenter_Factory implements Factory<ChannelPresenter> {

    private final Provider<Context> contextProvider;

    private final Provider<AccountManager> accountManagerProvider;

    private final Provider<PreferencesHelper> preferencesHelperProvider;

    private final Provider<NotificationHelper> notificationHelperProvider;

    public ChannelPresenter_Factory(Provider<Context> contextProvider,
                                    Provider<AccountManager> accountManagerProvider,
                                    Provider<PreferencesHelper> preferencesHelperProvider,
                                    Provider<NotificationHelper> notificationHelperProvider) {

        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.preferencesHelperProvider = preferencesHelperProvider;
        this.notificationHelperProvider = notificationHelperProvider;
    }

    @Override
    public ChannelPresenter get() {
        return provideInstance(contextProvider, accountManagerProvider, preferencesHelperProvider, notificationHelperProvider);
    }

    public static ChannelPresenter provideInstance(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider, Provider<NotificationHelper> notificationHelperProvider) {
        // Construction must come first, because field injection needs an instance to write into;
        // between these two lines the notification helper field is not yet set.
        ChannelPresenter instance = new ChannelPresenter(contextProvider.get(), accountManagerProvider.get(), preferencesHelperProvider.get());
        ChannelPresenter_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        return instance;
    }

    public static ChannelPresenter_Factory create(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferencesHelperProvider, Provider<NotificationHelper> notificationHelperProvider) {
        return new ChannelPresenter_Factory(contextProvider, accountManagerProvider, preferencesHelperProvider, notificationHelperProvider);
    }

    /**
     * Creates the presenter from ready instances but skips field injection, so notificationHelper
     * stays unset unless the caller uses injectNotificationHelper afterwards.
     */
    public static ChannelPresenter newChannelPresenter(Context context, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        return new ChannelPresenter(context, accountManager, preferencesHelper);
    }
}
