/*
 * Each static helper enqueues an intent with its own action under the shared socket job id.
 * onHandleWork then gets the per-user component, injects AccountManager and calls the matching
 * socket method. Injection happens for each work item, not in onCreate, so a missing account stops
 * the service only when work arrives.
 */
package com.zalvono.dschat.data.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.injection.component.ServiceComponent;

import javax.inject.Inject;

/**
 * Activates, deactivates or disconnects the socket connection.
 */

public class SocketService extends BaseService {
  private static final String TAG = SocketService.class.getSimpleName();

  private static final String ACTION_DEACTIVATE = "deactivate";
  private static final String ACTION_ACTIVATE = "activate";
  private static final String ACTION_DISCONNECT = "disconnect";

  @Inject
  AccountManager mAccountManager;

  public static void activate(Context context) {
    Intent intent = new Intent(context, SocketService.class);
    intent.setAction(ACTION_ACTIVATE);
    // All three actions use one job id, so they queue into the same job.
    enqueueWork(context, SocketService.class, JobID.SocketService_JobID, intent);
  }

  public static void deactivate(Context context) {
    Intent intent = new Intent(context, SocketService.class);
    intent.setAction(ACTION_DEACTIVATE);
    enqueueWork(context, SocketService.class, JobID.SocketService_JobID, intent);
  }

  public static void disconnect(Context context) {
    Intent intent = new Intent(context, SocketService.class);
    intent.setAction(ACTION_DISCONNECT);
    enqueueWork(context, SocketService.class, JobID.SocketService_JobID, intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    // Intents without an action are dropped before any injection.
    if (intent == null || intent.getAction() == null) {
      return;
    }

    ServiceComponent component = getServiceComponent();
    if (component == null) {
      // With no stored account the work item is dropped and the service is asked to stop.
      stopSelf();
      return;
    }
    // getServiceComponent caches the component, so later work items reuse it and only set the
    // field again.
    component.inject(this);

    switch (intent.getAction()) {
      case ACTION_DEACTIVATE:
        mAccountManager.deactivateSocketIO();
        break;
      case ACTION_ACTIVATE:
        mAccountManager.activateSocketIO();
        break;
      case ACTION_DISCONNECT:
        mAccountManager.disconnectSocketIO();
        break;
      default:
        break;
    }
  }
}
