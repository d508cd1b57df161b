/*
 * Relay service callback that reacts when a server's real URL changes. It copies the stored
 * cookies from the old URL to the new one and resets the socket connection. If the app is in the
 * foreground, it also posts a connecting event and asks SyncService to reconnect. Fields are
 * injected in onCreate from a per-user component built the same way as in BaseService. Without a
 * stored account the service stops itself.
 */
package com.zalvono.dschat.data.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.event.RelinkEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.SynoSharedPrefsCookiePersistor;
import com.zalvono.dschat.injection.component.ServiceComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayService;

import java.net.URL;
import java.util.List;

import javax.inject.Inject;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class ConnectivityService extends RelayService {
  private static final String TAG = ConnectivityService.class.getSimpleName();

  private ServiceComponent mServiceComponent;

  @Inject
  OkHttpClient okHttpClient;
  @Inject
  SocketHelper mSocketHelper;

  @Override
  public void onCreate() {
    super.onCreate();
    // With no stored account there is no component, so the fields stay unset and the service
    // stops.
    ServiceComponent component = getServiceComponent();
    if (component == null) {
      stopSelf();
    } else {
      component.inject(this);
    }
  }

  @Override
  public void onConnectivityChanged(
      String serverId, RelayRecord oldRelay, RelayRecord newRelay) {
    // Each missing argument or URL ends the callback after logging, with nothing changed.
    if (TextUtils.isEmpty(serverId)) {
      Log.e(TAG, "serverId is empty");
      return;
    }
    if (oldRelay == null) {
      Log.e(TAG, "oldRecord == null");
      return;
    }
    if (newRelay == null) {
      Log.e(TAG, "newRecord == null");
      return;
    }

    Context context = this.getApplicationContext();
    if (context == null) {
      throw new IllegalArgumentException("context = null");
    }

    // The context is set before the relay records are asked for their real URLs.
    SyHttpClient.setContext(context);

    URL oldUrl = oldRelay.getRealURL();
    if (oldUrl == null) {
      Log.e(TAG, "oldURL == null");
      return;
    }

    URL newUrl = newRelay.getRealURL();
    if (newUrl == null) {
      Log.e(TAG, "newURL == null");
      return;
    }

    // An unchanged URL leaves cookies and socket alone. Only a change runs the steps below.
    if (!newUrl.equals(oldUrl)) {
      // Copy cookie
      try {
        // A new jar over a persistor built from the context reads and writes the stored cookies. A
        // cookie saved for the old URL is saved again under the new one.
        PersistentCookieJar cookieJar = new PersistentCookieJar(
            new SetCookieCache(), new SynoSharedPrefsCookiePersistor(context));
        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.get(oldUrl));
        cookieJar.saveFromResponse(HttpUrl.get(newUrl), cookies);
      } catch (Exception e) {
        // A failed copy is only logged. The socket reset and reconnect still run.
        Log.e(TAG, "save cookie failed: ", e);
      }

      // The socket is reset whatever the app's state. The relink event and reconnect happen only
      // while the app is in the foreground.
      mSocketHelper.resetSocketIO();
      App app = App.getInstance(context);
      if (app.isForeground()) {
        EventBus.getDefault().post(RelinkEvent.connecting());
        SyncService.reconnect(context);
      }
    }
  }

  /**
   * Same lazy build as BaseService.getServiceComponent, needed here because this class extends
   * RelayService. Returns null when no account is stored, and the component is cached only once
   * built.
   */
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
        mServiceComponent = userComponent.plus(new ServiceModule(this));
      }
    }

    return mServiceComponent;
  }
}
