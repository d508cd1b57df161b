/*
 * Job-intent service for work after a package update. If a channel id is stored, it removes the
 * id; when an account exists it then calls unpairAll, then pair, then a key exchange. It also
 * makes sure the passcode is stored encrypted. packageUpdate enqueues the work, onCreate injects
 * from the per-user component, and onHandleWork dispatches on the action. The key exchange runs on
 * SyncService's static exchange executor, under a lock on SyncService.class.
 */
package com.zalvono.dschat.data.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.SafeJobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.component.ServiceComponent;
import com.zalvono.dschat.injection.component.UserComponent;
import com.zalvono.dschat.injection.module.ServiceModule;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.sylib.passcode.PasscodeCommon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PackageUpdateJobIntentService extends SafeJobIntentService {
  public static final String ACTION_PACKAGE_UPDATE = "package_update";

  @Inject
  AccountManager mAccountManager;
  @Inject
  PreferencesHelper mPreferencesHelper;

  private String TAG = PackageUpdateJobIntentService.class.getSimpleName();

  private ServiceComponent mServiceComponent;

  public static void packageUpdate(Context context) {
    Intent intent = new Intent(context, PackageUpdateJobIntentService.class);
    intent.setAction(ACTION_PACKAGE_UPDATE);
    // Each call uses the same job id, so repeated calls queue into one job.
    enqueueWork(context, PackageUpdateJobIntentService.class, JobID.PackageUpdateService_JobID,
        intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // With no stored account there is no component and the service stops itself.
    // mPreferencesHelper then stays null, which the channel check below tests for.
    ServiceComponent component = getServiceComponent();
    if (component == null) {
      stopSelf();
    } else {
      component.inject(this);
    }
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    // Intents without an action are ignored, and an unknown action does nothing.
    if (TextUtils.isEmpty(intent.getAction())) {
      return;
    }
    switch (intent.getAction()) {
      case ACTION_PACKAGE_UPDATE:
        checkUpdateFromBaiduToXinge();
        // The passcode check runs whether or not the channel check found an id.
        checkPassCodeEncrypted();
        break;
      default:
        break;
    }
  }

  private void checkPassCodeEncrypted() {
    PasscodeCommon.makeSurePasscodeEncrypted(getApplicationContext());
  }

  private void checkUpdateFromBaiduToXinge() {
    // Null when the service was created without a component, so nothing was injected.
    if (null == mPreferencesHelper) {
      return;
    }
    // The id is removed before pairing, so pairing is tried once per stored id even if it then
    // fails.
    if (!TextUtils.isEmpty(mPreferencesHelper.getBaiduChannelId())) {
      mPreferencesHelper.removeBaiduChannelId();
      initPair();
    }
  }

  private void initPair() {
    // With no account there is nothing to pair. The channel id has already been removed at this
    // point.
    if (mPreferencesHelper.getAccount() == null) {
      return;
    }

    // pair is subscribed for each value unpairAll emits, and the value itself is ignored. Each
    // value pair emits starts a key exchange.
    mAccountManager.unpairAll()
        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> call(Boolean isRevoked) {
            return mAccountManager.pair();
          }
        })
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean isPaired) {
            Log.d(TAG, "initPair() success!");
            sasKeyExchange();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable error) {
            // A failure in either step is only logged, and no key exchange follows.
            Log.e(TAG, "initPair() failed: ", error);
          }
        });
  }

  private void sasKeyExchange() {
    // The lock on SyncService.class is held while reading or replacing
    // SyncService.exchangeService, and again while shutting it down.
    synchronized (SyncService.class) {
      if (SyncService.exchangeService.isShutdown()) {
        // A shut-down executor rejects new tasks, so a fresh single-thread one replaces it, for
        // example after an earlier successful exchange.
        SyncService.exchangeService = Executors.newSingleThreadExecutor();
      }
      final ExecutorService executor = SyncService.exchangeService;
      executor.execute(new Runnable() {
        @Override
        public void run() {
          mAccountManager.sasKeyExchange()
              .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean isExchanged) {
                  Log.d(TAG, "sasKeyExchange() success!");
                  synchronized (SyncService.class) {
                    // Success shuts the executor down, so the next exchange creates a new one
                    // above. After a failure it stays open and is reused.
                    executor.shutdownNow();
                  }
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                  Log.e(TAG, "sasKeyExchange() failed: ", error);
                }
              });
        }
      });
    }
  }

  /**
   * Same lazy build as BaseService.getServiceComponent, needed because this class extends
   * SafeJobIntentService directly.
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
