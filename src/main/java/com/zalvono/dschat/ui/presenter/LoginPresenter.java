/*
 * Drives the login screen: it looks up a guest user name for an email, and it links an account by
 * running a chain of server calls on an IO thread before handing off to a pairing service. Each
 * flow keeps its Rx subscription in mSubscriptions under a fixed key, so starting a flow again
 * first cancels its earlier run. The link chain clears caches and cookies, checks API versions,
 * logs in, stores the session id, loads users, ACL, channels, stickers, admin settings and snooze,
 * and then opens the socket. Only after all of that is the account saved and pairing started.
 * Pairing results come back as LinkEvent on the event bus and are shown on the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.exception.BetaException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.SynoSharedPrefsCookiePersistor;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.mvpview.LoginMvpView;

import io.socket.client.Socket;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<LoginMvpView> {
    private static final String TAG = LoginPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions; each key holds at most one live subscription for its flow.
     */
    public static final String SUB_QUERY_GUEST = "query_guest";
    public static final String SUB_LINK = "link";
    public static final String SUB_PAIR = "pair";

    private final Context mContext;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    private final ApiManager mApiManager;

    @Inject LoginPresenter(@ApplicationContext Context context,
                              AccountManager accountManager,
                              PreferencesHelper preferencesHelper,
                              ApiManager apiManager) {
        mContext = context;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mApiManager = apiManager;
    }

    public void queryGuestAccount(final String email) {
        // With no view attached nothing is requested, since there would be nowhere to report the
        // result.
        if (!isViewAttached()) return;

        // Cancels an earlier lookup so a late reply for an older email cannot overwrite the newer
        // result.
        Subscription prevSubscription = mSubscriptions.get(SUB_QUERY_GUEST);
        if (prevSubscription != null) {
            prevSubscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_GUEST);
        }
        // defer delays the account manager call until subscription, so it runs on the IO scheduler
        // set below rather than on the caller's thread.
        Subscription subscription = Observable.defer(new Func0<Observable<String>>() {
            @Override public Observable<String> call() {
                return mAccountManager.queryGuestAccount(email);
            }
        })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<String>() {
                @Override public void call(String username) {
                    // The view may have detached while the request ran; the result is then
                    // dropped.
                    if (isViewAttached()) {
                        getMvpView().getUserName(username);
                    }
                }
            }, new Action1<Throwable>() {
                @Override public void call(final Throwable e) {
                    Log.e(TAG, "queryGuestAccount() failed: ", e);
                    if (isViewAttached()) {
                        getMvpView().showError(e);
                    }
                }
            });
        mSubscriptions.put(SUB_QUERY_GUEST, subscription);
    }

    public void link(final Context context, final MyAccount myAccount) {
        if (!isViewAttached()) return;

        Subscription oldSub = mSubscriptions.get(SUB_LINK);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_LINK);
        }
        // disconnect socket.io first
        mAccountManager.disconnectSocketIO();

        // Clearing the database, image disk cache and cookies inside defer runs it on the IO
        // thread, and only when the chain is subscribed; Glide's clearDiskCache must not run on
        // the main thread.
        Subscription subscription = Observable.defer(new Func0<Observable<EncryptVo.CipherDataVo>>() {
            @Override public Observable<EncryptVo.CipherDataVo> call() {
                // clear cache data
                mAccountManager.clearDb();
                Glide.get(mContext).clearDiskCache();
                // clear all cookies
                PersistentCookieJar cookieJar = new PersistentCookieJar(new SynoSharedPrefsCookiePersistor(context));
                // Cookies are persisted through the given context's preferences; clearing them
                // drops any earlier session before the new login.
                cookieJar.clear();
                // check beta api first
                Api api = mApiManager.get("SYNO.Chat.Sticker");
                // A missing sticker API ends the chain with NOT_INSTALL, and a max version below 2
                // (e.g. 1) ends it with BETA; both reach the error handler below, which clears
                // preferences.
                if (api == null) {
                    return Observable.error(new BetaException(BetaException.NOT_INSTALL));
                } else if (api.maxVersion < 2) {
                    return Observable.error(new BetaException(BetaException.BETA));
                }

                // The cipher data fetched here is handed to login in the next step.
                return mAccountManager.fetchEncrypt();
            }
        }).flatMap(new Func1<EncryptVo.CipherDataVo, Observable<LoginVo.SidVo>>() {
            @Override public Observable<LoginVo.SidVo> call(EncryptVo.CipherDataVo cipherDataVo) {
                return mAccountManager.login(myAccount, cipherDataVo);
            }
        }).flatMap(new Func1<LoginVo.SidVo, Observable<Boolean>>() {
            @Override public Observable<Boolean> call(LoginVo.SidVo sidVo) {
                String sid = sidVo.sid;
                // The session id is saved before userLogin and the fetches after it are made.
                mPreferencesHelper.putSid(sid);

                return mAccountManager.userLogin();
            }
        }).flatMap(new Func1<Boolean, Observable<List<User>>>() {
            @Override public Observable<List<User>> call(Boolean result) {
                return mAccountManager.fetchUsers();
            }
        }).flatMap(new Func1<List<User>, Observable<HashMap<String,Boolean>>>() {
            @Override public Observable<HashMap<String,Boolean>> call(List<User> users) {
                // check if acl api is available
                if (mApiManager.support("SYNO.Chat.Misc", 1)) {
                    return mAccountManager.fetchAcl();
                } else {
                    return Observable.just(null);
                }
            }
        }).flatMap(new Func1<HashMap<String,Boolean>, Observable<List<Channel>>>() {
            @Override public Observable<List<Channel>> call(HashMap<String,Boolean> aclRules) {
                return mAccountManager.fetchChannels();
            }
        }).flatMap(new Func1<List<Channel>, Observable<List<Sticker>>>() {
            @Override public Observable<List<Sticker>> call(List<Channel> channels) {
                // store the synobot channel id
                Observable.from(channels)
                    .filter(new Func1<Channel, Boolean>() {
                        @Override public Boolean call(Channel channel) {
                            return TextUtils.equals(channel.type(), "synobot");
                        }
                    })
                    .take(1)
                    .subscribe(new Action1<Channel>() {
                        @Override public void call(Channel channel) {
                            mPreferencesHelper.putMySpaceChannelId(channel.channelId());
                            mPreferencesHelper.putEnteredChannelId(channel.channelId());
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            Log.e(TAG, "find synobot failed: ", throwable);
                        }
                    });

                return mAccountManager.fetchStickers();
            }
        }).flatMap(new Func1<List<Sticker>, Observable<Boolean>>() {
            @Override public Observable<Boolean> call(List<Sticker> stickers) {
                // Admin settings are fetched against the account's own base URL.
                HttpUrl baseUrl = myAccount.baseUrl;
                return mAccountManager.fetchAdminSetting(baseUrl);
            }
        }).flatMap(new Func1<Boolean, Observable<Long>>() {
            @Override public Observable<Long> call(Boolean result) {
                return mAccountManager.getSnooze();
            }
        }).flatMap(new Func1<Long, Observable<Socket>>() {
            @Override public Observable<Socket> call(Long snooze) {
                // The socket is the last step, and its emission is what triggers the success
                // handler below.
                return mAccountManager.socketIO();
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Socket>() {
            @Override public void call(Socket socket) {
                // The account is saved only after every step has succeeded; pairing then runs in
                // SyncService and reports back through LinkEvent.
                mPreferencesHelper.setAccount(myAccount);
                pair();
            }
        }, new Action1<Throwable>() {
            @Override public void call(final Throwable e) {
                Log.e(TAG, "link() failed: ", e);
                // Any failure in the chain, including the beta check, wipes preferences such as
                // the session id and channel ids stored by earlier steps.
                mPreferencesHelper.clear();
                if (isViewAttached()) {
                    getMvpView().showError(e);
                }
            }
        });
        // Kept so a later link() or disconnect() can cancel this run.
        mSubscriptions.put(SUB_LINK, subscription);
    }

    public void pair() {
        // Starts pairing with the application context; its outcome arrives later as a LinkEvent.
        SyncService.initPair(mContext);
    }

    public void disconnect() {
        // Cancels a running link chain before closing the socket; the entry stays in
        // mSubscriptions until the next link() replaces it.
        Subscription subscription = mSubscriptions.get(SUB_LINK);
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mAccountManager.disconnectSocketIO();
    }

    /**
     * Delivered on the main thread, so the view is called on the UI thread; actions other than
     * "success" and "error" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkEvent(LinkEvent event) {
        if (!isViewAttached()) return;

        switch (event.action) {
            case "success":
                getMvpView().showSuccess();
                break;
            case "error":
                getMvpView().showError(event.exception);
                break;
        }
    }
}
