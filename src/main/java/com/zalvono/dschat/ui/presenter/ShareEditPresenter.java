/*
 * Drives a share-and-edit screen. Each public method starts an RxJava chain that runs
 * AccountManager work off the caller's thread and hands the results to the attached
 * ShareEditMvpView on the main thread. Every chain except the one in checkLinkBeforeUpload is kept
 * in the inherited mSubscriptions map under a SUB_ key. Calling the same method again unsubscribes
 * and replaces the earlier chain under that key. If checkLinkBeforeUpload gets error 105 or 119,
 * it calls login with the saved account, which stores a new sid and then reports loginSuccess.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.mvpview.ShareEditMvpView;
import com.zalvono.dschat.util.ChatUtil;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.opengraph.OpenGraph;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareEditPresenter extends BasePresenter<ShareEditMvpView> {

    /**
     * These are keys into mSubscriptions, and each key holds at most one live chain. Two methods
     * sharing a value would cancel each other's work.
     */
    public static final String SUB_QUERY_CHANNELS = "queryChannels";

    public static final String SUB_OBSERVE_MEMBERS = "observeMembers";

    public static final String SUB_FETCH_OG = "fetchOG";

    public static final String SUB_CREATE_POST = "createPost";

    public static final String SUB_LOGIN = "login";

    /**
     * Only observeDBChannel uses this key.
     */
    public static final String SUB_INIT = "init";

    private static final String TAG = ShareEditPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    private final PreferencesHelper mPreferencesHelper;

    private final Context mContext;

    /**
     * mContext is only read in observeMembers, where ChatUtil.atMention needs it.
     */
    @Inject
    public ShareEditPresenter(@ApplicationContext Context context, AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mContext = context;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Returns at once when no view is attached, so nothing is scheduled. Errors are only logged,
     * so on failure the view receives nothing.
     */
    public void queryChannelOrDefault(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        // Cancelling the earlier query ensures only the latest channelId can reach showChannel.
        Subscription subscription = mSubscriptions.get(SUB_QUERY_CHANNELS);
        if(subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_CHANNELS);
        }

        // defer postpones the AccountManager call until subscription. The call therefore runs on
        // the io scheduler chosen by subscribeOn, not on the caller's thread.
        subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannelOrDefault(channelId);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Channel>() {
            @Override
            public void call(Channel channel) {
                // The view may have detached while the query was running.
                if(isViewAttached()){
                    getMvpView().showChannel(channel);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "init() failed: ", throwable);
            }
        });

        mSubscriptions.put(SUB_QUERY_CHANNELS, subscription);
    }

    /**
     * showChannel is called for every channel the stream emits until this subscription is replaced
     * or cancelled.
     */
    public void observeDBChannel(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        // This stream is stored under SUB_INIT, so calling observeDBChannel again cancels the
        // earlier channel observer.
        Subscription subscription = mSubscriptions.get(SUB_INIT);
        if(subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_INIT);
        }

        subscription = Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.observeDBChannel(channelId);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Channel>() {
                @Override
                public void call(Channel channel) {
                    if(isViewAttached()){
                        getMvpView().showChannel(channel);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "init() failed: ", throwable);
                }
            });

        mSubscriptions.put(SUB_INIT, subscription);
    }

    /**
     * Loads the channel and replaces it with a user list for the view. The list is built from the
     * first list observeHumans emits, reordered by channel membership, then passed through
     * ChatUtil.atMention.
     */
    public void observeMembers(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
        if(subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
        }

        subscription = Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.queryChannel(channelId);
                }
            })
            .map(new Func1<Channel, List<User>>() {
                @Override
                public List<User> call(Channel channel) {
                    // toBlocking waits on the io thread for the first emitted list. If the stream
                    // completes without emitting, an empty list is used instead.
                    List<User> users = mAccountManager.observeHumans()
                        .toBlocking()
                        .firstOrDefault(Collections.<User>emptyList());

                    // If the channel is null, the list keeps the order observeHumans gave it.
                    if (channel != null) {
                        users = ChatUtil.moveChannelMemberForward(users, channel);
                        users = ChatUtil.atMention(mContext, users, channel);
                    }

                    return users;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<User>>() {
                @Override
                public void call(List<User> users) {
                    if(isViewAttached()){
                        getMvpView().showAllUsers(users);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "observeMembers() failed: ", throwable);
                }
            });

        mSubscriptions.put(SUB_OBSERVE_MEMBERS, subscription);
    }

    /**
     * Only ApiException failures reach showError. Every other failure is just logged.
     */
    public void fetchOpenGraph(final String url) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_FETCH_OG);
        if(subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_OG);
        }

        subscription = Observable.defer(new Func0<Observable<OpenGraph>>() {
                @Override
                public Observable<OpenGraph> call() {
                    return mAccountManager.fetchOpenGraph(url);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<OpenGraph>() {
                @Override
                public void call(OpenGraph openGraph) {
                    if (isViewAttached()) {
                        getMvpView().showOpenGraph(openGraph);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "fetchOpenGraph() failed: ", throwable);
                    if (throwable instanceof ApiException && isViewAttached()) {
                        getMvpView().showError(throwable);
                    }
                }
            });

        mSubscriptions.put(SUB_FETCH_OG, subscription);
    }

    /**
     * Runs checkLink, loads the channel, creates a local temporary post, then sends that post to
     * the server. An error at any step skips the remaining steps and goes to showError.
     */
    public void createPost(final int channelId, final String message, final String type) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CREATE_POST);
        if(subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_POST);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call() {
                    return mAccountManager.checkLink();
                }
            })
            .flatMap(new Func1<Boolean, Observable<Channel>>() {
                @Override
                public Observable<Channel> call(Boolean aBoolean) {
                    return mAccountManager.queryChannel(channelId);
                }
            })
            .flatMap(new Func1<Channel, Observable<Post>>() {
                @Override
                public Observable<Post> call(Channel channel) {
                    // Posting to an encrypted channel without a private key fails the chain with
                    // NoKeyPairException before any temporary post is created. Unencrypted
                    // channels skip this check.
                    if (channel.encrypted()) {
                        // Posting to an encrypted channel requires the private key.
                        SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
                        if (SyKeyPair.noPrivateKey(keyPair)) {
                            return Observable.error(new NoKeyPairException(keyPair));
                        }
                    }
                    return mAccountManager.createTempPost(channelId, message, type);
                }
            })
            .flatMap(new Func1<Post, Observable<Post>>() {
                @Override
                public Observable<Post> call(Post post) {
                    return mAccountManager.createServerPost(post);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    // Only a post whose state is Post.CREATED triggers createPostSuccess. Posts
                    // emitted in any other state are ignored.
                    if(isViewAttached() && post.state() == Post.CREATED){
                        getMvpView().createPostSuccess();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "createPost() failed: ", throwable);
                    if(isViewAttached()){
                        getMvpView().showError(throwable);
                    }
                }
            });

        mSubscriptions.put(SUB_CREATE_POST, subscription);
    }

    /**
     * This chain is not kept in mSubscriptions, so repeated calls run side by side and none
     * cancels another.
     */
    public void checkLinkBeforeUpload() {
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.checkLink();
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                // upload is requested only for a true result. A false result produces no callback.
                if(isViewAttached() && success){
                    getMvpView().upload();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (!isViewAttached()) {
                    return;
                }
                // An ApiException with error 105 or 119 starts a re-login with the saved account
                // instead of showing an error. For example, error 119 with a saved account calls
                // login(myAccount), and with no saved account nothing is shown. All other failures
                // go to showError.
                if(throwable instanceof ApiException
                    && (((ApiException) throwable).getError() == 105 || ((ApiException) throwable).getError() == 119)){

                    MyAccount myAccount = mPreferencesHelper.getAccount();
                    if(myAccount != null) {
                        login(myAccount);  // re-login
                    }

                } else {
                    getMvpView().showError(throwable);
                }
            }
        });
    }

    /**
     * Chains three server calls: fetchEncrypt supplies the cipher data that login uses, and the
     * sid login returns is saved before userLogin is subscribed.
     */
    public void login(final MyAccount myAccount) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_LOGIN);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_LOGIN);
        }

        subscription = Observable.defer(new Func0<Observable<EncryptVo.CipherDataVo>>() {
                @Override
                public Observable<EncryptVo.CipherDataVo> call() {
                    return mAccountManager.fetchEncrypt();
                }
            })
            .flatMap(new Func1<EncryptVo.CipherDataVo, Observable<LoginVo.SidVo>>() {
                @Override
                public Observable<LoginVo.SidVo> call(EncryptVo.CipherDataVo cipherDataVo) {
                    return mAccountManager.login(myAccount, cipherDataVo);
                }
            })
            .flatMap(new Func1<LoginVo.SidVo, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(LoginVo.SidVo sidVo) {
                    // The sid is written to preferences before userLogin is requested, so any
                    // later read of the stored sid sees the new value.
                    String sid = sidVo.sid;
                    mPreferencesHelper.putSid(sid);
                    return mAccountManager.userLogin();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // The account is saved even if the view has already detached, and the Boolean
                    // from userLogin is not checked.
                    mPreferencesHelper.setAccount(myAccount);
                    if (isViewAttached()) {
                        getMvpView().loginSuccess();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "login() failed: ", throwable);
                    if (isViewAttached()) {
                        getMvpView().showError(throwable);
                    }
                }
            });

        mSubscriptions.put(SUB_LOGIN, subscription);
    }
}
