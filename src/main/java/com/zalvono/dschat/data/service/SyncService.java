/*
 * Runs background account sync work for the chat client. Static helpers build an Intent with one
 * of the ACTION_ constants and enqueue it, and onHandleWork injects dependencies and dispatches
 * the action to a private pipeline. Each pipeline chains AccountManager Observables with flatMap,
 * so a step runs only after the previous one emits, and any error skips the remaining steps and
 * goes to the error handler. Link checking falls back to a full relink on errors it does not
 * handle, and both paths end on success by enqueueing a data fetch and starting the push service.
 * The link-checked preference is cleared by reconnect and set again when a check succeeds or a
 * relink finishes, and key exchanges are serialized on a shared single-thread executor.
 */
package com.zalvono.dschat.data.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.GuestEvent;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.event.RelinkEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.BetaException;
import com.zalvono.dschat.data.exception.DbUuidException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.injection.component.ServiceComponent;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import io.socket.client.Socket;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SyncService extends BaseService {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Intent extra keys read back in onHandleWork for the reconnect action: RESET_SOCKET carries
     * the resetSocket flag and RETRY_TIMES the retry count.
     */
    public static final String RESET_SOCKET = "reset_socket";
    public static final String RETRY_TIMES = "retry_times";
    /**
     * Action strings set by the static helpers and matched by the switch in onHandleWork; an
     * action not listed in that switch is ignored.
     */
    public static final String ACTION_RECONNECT = "reconnect";
    public static final String ACTION_INIT_PAIR = "initPair";
    public static final String ACTION_PAIR = "pair";
    public static final String ACTION_FETCH_DATA = "fetch_data";
    public static final String ACTION_EXCHANGE_KEY = "exchange_key";

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Inject
    Context mContext;

    @Inject
    AccountManager mAccountManager;

    @Inject
    ApiManager mApiManager;

    /**
     * Shared by every instance and guarded by the SyncService class lock in sasKeyExchange, which
     * replaces it with a fresh executor once a successful exchange has shut it down.
     */
    public static ExecutorService exchangeService =
            Executors.newSingleThreadExecutor();

    /**
     * Every helper here enqueues with the same job id, 10113, and they differ only in the action
     * and extras they put on the Intent.
     */
    public static void initPair(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_INIT_PAIR);
        enqueueWork(context, SyncService.class, 10113, intent);
    }

    /**
     * Push token registered: unpair all, then pair again with the new token.
     */
    public static void init(Context context) {
        initPair(context);
    }

    /**
     * Unlike initPair, this action pairs without unpairing first.
     */
    public static void pair(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_PAIR);
        enqueueWork(context, SyncService.class, 10113, intent);
    }

    public static void reconnect(Context context) {
        reconnect(context, 0);
    }

    public static void reconnect(Context context, int retry) {
        reconnect(context, retry, false);
    }

    /**
     * retry counts how many delayed reconnects have already been tried after a ConnectException;
     * checkLink retries only while it is below 1, so a call starting at 0 gets exactly one extra
     * attempt.
     */
    public static void reconnect(Context context, int retry, boolean resetSocket) {
        // Mark the link as unchecked until the reconnect completes
        PreferencesHelper preferencesHelper = new PreferencesHelper(context, new Gson());
        preferencesHelper.setLinkChecked(false);

        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_RECONNECT);
        intent.putExtra(RETRY_TIMES, retry);
        intent.putExtra(RESET_SOCKET, resetSocket);
        enqueueWork(context, SyncService.class, 10113, intent);
    }

    public static void exchangeKeyWithSas(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_EXCHANGE_KEY);
        enqueueWork(context, SyncService.class, 10113, intent);
    }

    public static void fetchData(Context context) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_FETCH_DATA);
        enqueueWork(context, SyncService.class, 10113, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents without an action carry nothing to dispatch and are dropped before any injection
        // work.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        ServiceComponent serviceComponent = getServiceComponent();

        // Without a component the injected fields would stay null, so the service stops instead of
        // running the action.
        if (serviceComponent == null) {
            stopSelf();
            return;
        }

        // Injection runs for each work item before dispatch, so every pipeline below can rely on
        // the injected fields being set.
        serviceComponent.inject(this);

        switch (intent.getAction()) {
            case ACTION_INIT_PAIR:
                initPair();
                break;
            case ACTION_PAIR:
                pair();
                break;
            case ACTION_RECONNECT:
                checkLink(intent.getIntExtra(RETRY_TIMES, 0),
                        intent.getBooleanExtra(RESET_SOCKET, false));
                break;
            case ACTION_EXCHANGE_KEY:
                sasKeyExchange();
                break;
            case ACTION_FETCH_DATA:
                fetchData();
                break;
        }
    }

    /**
     * Init mechanism
     * unpair all first and re pair again
     */
    private void initPair() {
        MyAccount account = mPreferencesHelper.getAccount();
        if (account == null) {
            return;
        }

        // pair() is subscribed only after unpairAll emits, and sasKeyExchange is queued only when
        // both succeed; a failure in either step is only logged, with no retry.
        mAccountManager.unpairAll()
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return mAccountManager.pair();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        Log.d(TAG, "initPair() success!");
                        sasKeyExchange();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "initPair() failed: ", throwable);
                    }
                });
    }

    private void checkLink(final int retry, final boolean resetSocket) {
        MyAccount account = mPreferencesHelper.getAccount();
        if (account == null) {
            return;
        }

        // defer delays the queryAll call until subscription, so it runs on the io scheduler chosen
        // by subscribeOn below.
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return mAccountManager.queryAll();
            }
        })
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {

                        // The sticker API entry gates the link: a missing entry means NOT_INSTALL,
                        // and a maxVersion below 2 (for example 1) means BETA; either case posts a
                        // LinkEvent for listeners and then errors the chain into the handler
                        // below.
                        Api api = mApiManager.get("SYNO.Chat.Sticker");
                        if (api == null) {
                            BetaException exception = new BetaException(BetaException.NOT_INSTALL);
                            EventBus.getDefault().post(LinkEvent.exception(exception));
                            return Observable.error(exception);
                        }

                        if (api.maxVersion < 2) {
                            BetaException exception = new BetaException(BetaException.BETA);
                            EventBus.getDefault().post(LinkEvent.exception(exception));
                            return Observable.error(exception);
                        }

                        return mAccountManager.checkLink();
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Socket>>() {
                    @Override
                    public Observable<Socket> call(Boolean aBoolean) {
                        // The socket is rebuilt only when the caller asked for it; otherwise
                        // socketIO() is called without a reset.
                        if (resetSocket) {
                            mAccountManager.resetSocketIO();
                        }
                        return mAccountManager.socketIO();
                    }
                })
                .flatMap(new Func1<Socket, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Socket socket) {
                        return mAccountManager.userLogin();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Success marks the link checked and tells listeners. It then enqueues a
                        // separate fetch job through the static fetchData(Context), rather than
                        // calling the private fetchData directly.
                        mPreferencesHelper.setLinkChecked(true);
                        EventBus.getDefault().post(RelinkEvent.success());
                        fetchData(getApplicationContext());
                        new PushUtil(getApplicationContext()).startPushService();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "checkLink() failed: ", throwable);

                        // Worked trace: a ConnectException at retry 0 schedules reconnect with
                        // retry 1 after one second; a second ConnectException at retry 1 skips
                        // this branch and falls through to relink().
                        if (throwable instanceof ConnectException) {
                            if (retry < 1) {
                                Observable.just(retry)
                                        .delay(1, TimeUnit.SECONDS)
                                        .subscribe(new Action1<Integer>() {
                                            @Override
                                            public void call(Integer integer) {
                                                reconnect(getApplicationContext(),
                                                        retry + 1,
                                                        resetSocket);
                                            }
                                        });
                                return;
                            }
                        }
                        else if (throwable instanceof DbUuidException) {
                            // A database id mismatch is reported as a LinkEvent and ends here
                            // without relinking.
                            Log.d(TAG, "different dbUuid, force logout!");
                            LinkEvent event = LinkEvent
                                    .exception((DbUuidException) throwable);
                            EventBus.getDefault().post(event);
                            return;
                        }
                        else if (throwable instanceof ApiException) {
                            // Error 504 disables guest access through GuestEvent and stops; other
                            // ApiException codes fall through to relink().
                            if (((ApiException) throwable).getError() == 504) {
                                EventBus.getDefault().post(GuestEvent.disable());
                                return;
                            }
                        }

                        // Every error not returned from above, including a ConnectException once
                        // its retry is used up, reaches a full relink.
                        relink();
                    }
                });
    }

    /**
     * Performs a full login from scratch. queryAll, fetchEncrypt and login with the stored account
     * and cipher data run in order, the new sid is saved, the socket is rebuilt, and userLogin
     * completes the link. Unlike checkLink, it never retries.
     */
    public void relink() {
        // Relay records are cleared even when no account is stored, because this runs before the
        // null check.
        RelayUtil.clearAllRelayRecords();

        final MyAccount account = mPreferencesHelper.getAccount();
        if (account == null) {
            return;
        }

        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return mAccountManager.queryAll();
            }
        })
                .flatMap(new Func1<Void, Observable<EncryptVo.CipherDataVo>>() {
                    @Override
                    public Observable<EncryptVo.CipherDataVo> call(Void aVoid) {
                        return mAccountManager.fetchEncrypt();
                    }
                })
                .flatMap(new Func1<EncryptVo.CipherDataVo, Observable<LoginVo.SidVo>>() {
                    @Override
                    public Observable<LoginVo.SidVo> call(EncryptVo.CipherDataVo cipherDataVo) {
                        return mAccountManager.login(account, cipherDataVo);
                    }
                })
                .flatMap(new Func1<LoginVo.SidVo, Observable<Socket>>() {
                    @Override
                    public Observable<Socket> call(LoginVo.SidVo sidVo) {
                        String sid = sidVo.sid;
                        // The sid is saved before the socket is reset and reopened, and the reset
                        // here is unconditional, unlike checkLink where the resetSocket flag
                        // decides it.
                        mPreferencesHelper.putSid(sid);

                        mAccountManager.resetSocketIO();
                        return mAccountManager.socketIO();
                    }
                })
                .flatMap(new Func1<Socket, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Socket socket) {
                        return mAccountManager.userLogin();
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        mPreferencesHelper.setLinkChecked(true);
                        EventBus.getDefault().post(RelinkEvent.success());
                        fetchData(getApplicationContext());
                        new PushUtil(getApplicationContext()).startPushService();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "relink() failed: ", throwable);
                        // Failure still marks the link checked, so the flag cleared by reconnect
                        // is not left unset, and a RelinkEvent carries the error before the
                        // type-specific events below.
                        mPreferencesHelper.setLinkChecked(true);
                        EventBus.getDefault().post(RelinkEvent.exception(throwable));

                        if (throwable instanceof DbUuidException) {
                            Log.d(TAG, "different dbUuid, force logout!");
                            LinkEvent event = LinkEvent
                                    .exception((DbUuidException) throwable);
                            EventBus.getDefault().post(event);
                        }
                        else if (throwable instanceof ApiException) {
                            if (((ApiException) throwable).getError() == 504) {
                                EventBus.getDefault().post(GuestEvent.disable());
                            }
                        }
                    }
                });
    }

    /**
     * Each step ignores the previous result and only sequences the next fetch, so a failure
     * anywhere skips every later fetch. The channel id is read once up front and used for both the
     * member and the hashtag fetch.
     */
    private void fetchData() {
        final int channelId = mPreferencesHelper.getEnteredChannelId();
        Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.fetchUsers();
            }
        })
                .flatMap(new Func1<List<User>, Observable<HashMap<String, Boolean>>>() {
                    @Override
                    public Observable<HashMap<String, Boolean>> call(List<User> users) {
                        // When version 1 of the misc API is not supported, the ACL fetch is
                        // skipped and a null map is emitted so the chain still reaches
                        // fetchChannels.
                        if (mApiManager.support("SYNO.Chat.Misc", 1)) {
                            return mAccountManager.fetchAcl();
                        } else {
                            return Observable.just(null);
                        }
                    }
                })
                .flatMap(new Func1<HashMap<String, Boolean>, Observable<List<Channel>>>() {
                    @Override
                    public Observable<List<Channel>> call(
                            HashMap<String, Boolean> stringBooleanHashMap) {
                        return mAccountManager.fetchChannels();
                    }
                })
                .flatMap(new Func1<List<Channel>, Observable<Members>>() {
                    @Override
                    public Observable<Members> call(List<Channel> channels) {
                        return mAccountManager.fetchChannelMembers(channelId);
                    }
                })
                .flatMap(new Func1<Members, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call(Members members) {
                        return mAccountManager.fetchChannelHashtag(channelId);
                    }
                })
                .flatMap(new Func1<List<String>, Observable<List<Sticker>>>() {
                    @Override
                    public Observable<List<Sticker>> call(List<String> strings) {
                        return mAccountManager.fetchStickers();
                    }
                })
                .flatMap(new Func1<List<Sticker>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<Sticker> stickers) {
                        // The admin setting fetch takes the base URL stored in preferences at this
                        // point of the chain.
                        HttpUrl httpUrl = mPreferencesHelper.getBaseUrl();
                        return mAccountManager.fetchAdminSetting(httpUrl);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(Boolean aBoolean) {
                        return mAccountManager.getSnooze();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long snooze) {
                        Log.e(TAG, "fetchData() success: ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchData() failed: ", throwable);
                        // Only a 504 ApiException is acted on; other fetch errors are logged and
                        // nothing is posted.
                        if (throwable instanceof ApiException) {
                            if (((ApiException) throwable).getError() == 504) {
                                EventBus.getDefault().post(GuestEvent.disable());
                            }
                        }
                    }
                });
    }

    private void pair() {
        MyAccount account = mPreferencesHelper.getAccount();
        if (account == null) {
            return;
        }

        // toBlocking makes onHandleWork wait until pairing finishes, so this work item does not
        // return before the result handlers have run.
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.pair();
            }
        })
                .toBlocking()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        // A key exchange is queued only when no SAS share key is stored yet (null
                        // or empty), so re-pairing keeps an existing key.
                        if (TextUtils.isEmpty(mPreferencesHelper.getSasShareKey())) {
                            sasKeyExchange();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "pair() failed: ", throwable);
                    }
                });
    }

    /**
     * Submissions go to the shared single-thread executor under the class lock. This keeps the
     * shut-down check and replacement from interleaving with another caller or with the shutdown
     * in the success handler.
     */
    private void sasKeyExchange() {
        synchronized (SyncService.class) {
            // In this class the executor is shut down only by the success handler below, so this
            // check is true only after an earlier exchange succeeded.
            if (exchangeService.isShutdown()) {
                exchangeService = Executors.newSingleThreadExecutor();
            }

            // The executor is captured locally so the success handler shuts down the one this task
            // ran on, not a replacement created later.
            final ExecutorService executor = exchangeService;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    mAccountManager.sasKeyExchange().subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            Log.d(TAG, "sasKeyExchange() success!");
                            synchronized (SyncService.class) {
                                // shutdownNow also discards any exchanges still queued on this
                                // executor, and the next call to sasKeyExchange creates a new one.
                                // After a failure the executor stays open, so later calls queue
                                // behind it.
                                executor.shutdownNow();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "sasKeyExchange() failed: ", throwable);
                        }
                    });
                }
            });
        }
    }
}
