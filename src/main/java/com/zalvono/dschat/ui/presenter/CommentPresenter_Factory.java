/*
 * Dagger factory for CommentPresenter, built the same way as the channel presenter. The
 * constructor gets the Context, AccountManager and PreferencesHelper, and then the
 * NotificationHelper field is filled by CommentPresenter_MembersInjector. No presenter is cached:
 * each get() reads all four providers and returns a new instance.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentPresenter_Factory implements Factory<CommentPresenter> {

    private final Provider<Context> contextProvider;

    private final Provider<AccountManager> accountManagerProvider;

    /**
     * Supplies the PreferencesHelper for the third constructor argument.
     */
    private final Provider<PreferencesHelper> preferenceHelperProvider;

    private final Provider<NotificationHelper> notificationHelperProvider;

    public CommentPresenter_Factory(Provider<Context> contextProvider,
                                    Provider<AccountManager> accountManagerProvider,
                                    Provider<PreferencesHelper> preferenceHelperProvider,
                                    Provider<NotificationHelper> notificationHelperProvider) {

        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.preferenceHelperProvider = preferenceHelperProvider;
        this.notificationHelperProvider = notificationHelperProvider;
    }

    @Override
    public CommentPresenter get() {
        return provideInstance(contextProvider, accountManagerProvider, preferenceHelperProvider, notificationHelperProvider);
    }

    public static CommentPresenter provideInstance(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferenceHelperProvider, Provider<NotificationHelper> notificationHelperProvider) {
        // The object is built before its field is injected; code that runs inside the constructor
        // therefore cannot rely on the notification helper.
        CommentPresenter instance = new CommentPresenter(contextProvider.get(), accountManagerProvider.get(), preferenceHelperProvider.get());
        CommentPresenter_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        return instance;
    }

    public static CommentPresenter_Factory create(Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider, Provider<PreferencesHelper> preferenceHelperProvider, Provider<NotificationHelper> notificationHelperProvider) {
        return new CommentPresenter_Factory(contextProvider, accountManagerProvider, preferenceHelperProvider, notificationHelperProvider);
    }

    /**
     * Builds from ready instances and leaves the notification helper unset, because no field
     * injection happens on this path.
     */
    public static CommentPresenter newCommentPresenter(Context context, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        return new CommentPresenter(context, accountManager, preferencesHelper);
    }
}
