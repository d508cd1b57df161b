/*
 * Dagger module for the push scope that provides one fresh, empty list of notification values and
 * one notification helper built from the application context and the preferences helper. Because
 * both are scoped, everything injected within one push scope shares the same list and the same
 * helper.
 */
package com.zalvono.dschat.injection.module;

import android.content.Context;

import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.vo.chat.NotificationVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.PushScope;

import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

@Module
public class PushModule {
    @PushScope
    @Provides
    List<NotificationVo> provideNotifications() {
        return new ArrayList<NotificationVo>();
    }

    @PushScope
    @Provides
    NotificationHelper provideNotificationHelper(@ApplicationContext Context context, PreferencesHelper preferencesHelper){
        return new NotificationHelper(context,preferencesHelper);
    }
}
