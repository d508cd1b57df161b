/*
 * Base for job-intent services that need the per-user injection component. getServiceComponent
 * builds it lazily. It uses the app's current user component, or creates one from the account
 * stored in preferences when the app has none, then extends it with a ServiceModule for this
 * service. It returns null when no account is stored.
 */
package com.zalvono.dschat.data.service;

import android.support.v4.app.SafeJobIntentService;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.ServiceComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.module.UserModule;

abstract public class BaseService extends SafeJobIntentService {

  private ServiceComponent mServiceComponent;

  public ServiceComponent getServiceComponent() {
    if (mServiceComponent == null) {
      App app = App.getInstance(this);
      UserComponent userComponent = app.getUserComponent();
      if (userComponent == null) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(getBaseContext(), new Gson());
        MyAccount account = preferencesHelper.getAccount();
        if (account != null) {
          userComponent = app.createUserComponent(new UserModule(this, account));
        }
      }

      if (userComponent != null) {
        // The component is cached only once it is built, so a null result is retried on the next
        // call.
        mServiceComponent = userComponent.plus(new ServiceModule(this));
      }
    }

    return mServiceComponent;
  }
}
