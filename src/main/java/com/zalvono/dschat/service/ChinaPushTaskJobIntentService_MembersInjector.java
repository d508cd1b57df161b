/*
 * Implements Dagger's MembersInjector for ChinaPushTaskJobIntentService: it keeps four providers
 * and, in injectMembers, first fills the four fields inherited from PushJobIntentService through
 * that class's injector, then sets this class's own preferencesHelper and gson. The static inject
 * methods set one field each, for callers that inject fields one at a time.
 */
package com.zalvono.dschat.service;

import com.google.gson.Gson;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.service.PushJobIntentService_MembersInjector;
import com.zalvono.dschat.data.vo.chat.NotificationVo;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

public final class ChinaPushTaskJobIntentService_MembersInjector
        implements MembersInjector<ChinaPushTaskJobIntentService> {
    /**
     * The first two providers serve both the inherited fields and this class's fields; the last
     * two serve inherited fields only.
     */
    private final Provider<PreferencesHelper> preferencesHelperProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<List<NotificationVo>> notificationsProvider;
    private final Provider<NotificationHelper> notificationHelperProvider;

    public ChinaPushTaskJobIntentService_MembersInjector(
            Provider<PreferencesHelper> preferencesHelperProvider,
            Provider<Gson> gsonProvider,
            Provider<List<NotificationVo>> notificationsProvider,
            Provider<NotificationHelper> notificationHelperProvider) {

        this.preferencesHelperProvider = preferencesHelperProvider;
        this.gsonProvider = gsonProvider;
        this.notificationsProvider = notificationsProvider;
        this.notificationHelperProvider = notificationHelperProvider;
    }

    /**
     * Factory equivalent to the constructor.
     */
    public static MembersInjector<ChinaPushTaskJobIntentService> create(
            Provider<PreferencesHelper> preferencesHelperProvider,
            Provider<Gson> gsonProvider,
            Provider<List<NotificationVo>> notificationsProvider,
            Provider<NotificationHelper> notificationHelperProvider) {
        return new ChinaPushTaskJobIntentService_MembersInjector(
                preferencesHelperProvider, gsonProvider, notificationsProvider, notificationHelperProvider);
    }

    @Override
    public void injectMembers(ChinaPushTaskJobIntentService instance) {
        // Fails fast, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited fields are set first, using the superclass's own injector methods, so the
        // superclass rules for those fields stay in one place.
        PushJobIntentService_MembersInjector.injectPreferencesHelper(instance, preferencesHelperProvider.get());
        PushJobIntentService_MembersInjector.injectGson(instance, gsonProvider.get());
        PushJobIntentService_MembersInjector.injectNotifications(instance, notificationsProvider.get());
        PushJobIntentService_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        // get() is called again, so if the provider is unscoped the subclass field and the
        // inherited field can hold different PreferencesHelper instances; the same holds for gson.
        instance.preferencesHelper = preferencesHelperProvider.get();
        instance.gson = gsonProvider.get();
    }

    /**
     * Sets only this class's field, leaving the inherited one untouched.
     */
    public static void injectPreferencesHelper(
            ChinaPushTaskJobIntentService instance, PreferencesHelper preferencesHelper) {
        instance.preferencesHelper = preferencesHelper;
    }

    public static void injectGson(
            ChinaPushTaskJobIntentService instance, Gson gson) {
        instance.gson = gson;
    }
}
