/*
 * Dagger subcomponent in PushScope that builds objects from PushModule and fills the injectable
 * members of push services and the notification helper. Each inject method is an overload; Dagger
 * picks one by argument type and sets that class's @Inject fields and methods.
 */
package com.zalvono.dschat.injection.component;

import com.zalvono.dschat.data.service.PushJobIntentService;
import com.zalvono.dschat.injection.module.PushModule;
import com.zalvono.dschat.injection.scope.PushScope;
import com.zalvono.dschat.service.BaiduTaskIntentService;
import com.zalvono.dschat.service.ChinaPushTaskIntentService;
import com.zalvono.dschat.service.ChinaPushTaskJobIntentService;
import com.zalvono.dschat.util.PushNotificationUtils;

import dagger.Subcomponent;

@PushScope
@Subcomponent(modules = PushModule.class)
public interface PushComponent {
    void inject(PushNotificationUtils pushNotificationUtils);
    void inject(PushJobIntentService pushJobIntentService);
    void inject(BaiduTaskIntentService baiduTaskIntentService);
    void inject(ChinaPushTaskIntentService chinaPushTaskIntentService);
    void inject(ChinaPushTaskJobIntentService chinaPushTaskJobIntentService);
}
