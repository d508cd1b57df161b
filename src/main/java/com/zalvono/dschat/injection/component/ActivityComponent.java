/*
 * Dagger subcomponent for activity-scoped objects, built from ActivityModule and created through
 * UserComponent.plus, so activities also see user-scoped and app-wide bindings. Each inject method
 * fills the @Inject members of one activity type.
 */
package com.zalvono.dschat.injection.component;

import com.zalvono.dschat.injection.module.ActivityModule;
import com.zalvono.dschat.injection.scope.ActivityScope;
import com.zalvono.dschat.ui.activity.CropActivity;
import com.zalvono.dschat.ui.activity.LoginActivity;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.activity.ScheduleSnoozeActivity;
import com.zalvono.dschat.ui.activity.SettingActivity;
import com.zalvono.dschat.ui.activity.ShareActivity;
import com.zalvono.dschat.ui.activity.SnoozeSettingActivity;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = ActivityModule.class)
public interface ActivityComponent {
    /**
     * Call this before using injected fields; Dagger picks the overload by static type, so a
     * subclass's own fields need a method of their own.
     */
    void inject(MainActivity mainActivity);
    void inject(LoginActivity loginActivity);
    void inject(CropActivity cropActivity);
    void inject(ShareActivity shareActivity);
    void inject(SettingActivity settingActivity);
    void inject(SnoozeSettingActivity snoozeSettingActivity);
    void inject(ScheduleSnoozeActivity scheduleSnoozeActivity);
}
