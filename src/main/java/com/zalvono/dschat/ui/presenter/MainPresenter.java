/*
 * Turns event-bus messages about links, passphrases, guest access, posts, authentication and
 * disabled users into calls on the attached main view. It also runs two background RxJava jobs:
 * entering the stored channel, and checking that a post can be jumped to. Each job reaches
 * AccountManager on the IO scheduler and delivers its result on the Android main thread. Jobs are
 * kept in the inherited mSubscriptions map under a string key, so starting a job again cancels and
 * replaces the earlier one. Most handlers check isViewAttached before touching the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.AuthEvent;
import com.zalvono.dschat.data.event.GuestEvent;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.event.PassphraseEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.UserEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.HttpsRequiredException;
import com.zalvono.dschat.data.exception.UserDisabledException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.MainMvpView;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainPresenter extends BasePresenter<MainMvpView> {
    /**
     * Key for the jump-check job in mSubscriptions; unlike the enter-channel key below, it is
     * public.
     */
    public static final String SUB_CHECK_JUMP = "checkJump";
    private static final String TAG = MainPresenter.class.getSimpleName();
    /**
     * Key for the enter-channel job; at most one such job is held under it at a time.
     */
    private static final String SUB_ENTER_CHANNEL = "enterChannel";
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    /**
     * Built through injection; both collaborators are held for the presenter's lifetime and are
     * only read when a job or handler runs.
     */
    @Inject
    public MainPresenter(AccountManager accountManager,
                         PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Enters the channel whose ID is stored in preferences as a fire-and-forget job: the Boolean
     * result is discarded and failures are only logged, so the view never hears the outcome.
     */
    private void enterChosenChannel() {
        // With no view attached, nothing starts and nothing is stored under the key.
        if (!isViewAttached()) {
            return;
        }
        // A still-running earlier request is cancelled and dropped, so two enter requests never
        // overlap and the map keeps one handle per key.
        Subscription oldSubscriber = mSubscriptions.get(SUB_ENTER_CHANNEL);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_ENTER_CHANNEL);
        }
        // defer postpones reading the stored channel ID until subscription. The ID is therefore
        // read on the IO thread and reflects preferences at that moment, not when the chain was
        // built.
        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                int channelId = mPreferencesHelper.getEnteredChannelId();
                return mAccountManager.enterChannel(channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "enterChosenChannel() failed: ", throwable);
                    }
                });
        // Stored so that the next call can cancel it.
        mSubscriptions.put(SUB_ENTER_CHANNEL, subscription);
    }

    /**
     * Checks that the user belongs to channelId and that the post given by threadId and postId
     * exists, before the view jumps to it.
     */
    public void checkBeforeJump(final int channelId, final long postId, final long threadId) {
        if (!isViewAttached()) {
            return;
        }
        // A second jump check cancels the first, so only the latest target can reach the view.
        Subscription oldSubscriber = mSubscriptions.get(SUB_CHECK_JUMP);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_JUMP);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.fetchChannel(channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Post>>() {
            @Override
            public Observable<Post> call(Channel channel) {
                // A missing channel and an unjoined channel are treated alike. The chain fails
                // with a 401 ApiException, the post is never fetched, and the error callback below
                // shows the failure.
                if (channel == null || !channel.isJoined()) {
                    ApiException error = new ApiException("SYNO.Chat.Channel", 401,
                            "user not in channel");
                    return Observable.error(error);
                } else {
                    return mAccountManager.fetchPost(channelId, threadId, postId);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        // The view may have detached while the fetch ran on the IO thread.
                        if (!isViewAttached()) {
                            return;
                        }
                        // A null post is not treated as success. It is reported as a 402
                        // ApiException through showError, the same view call a failed fetch uses.
                        if (post == null) {
                            getMvpView().showError(new ApiException("SYNO.Chat.Post",
                                    402, "post not found"));
                        } else {
                            getMvpView().checkBeforeJumpSuccess(post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, " checkBeforeJump() failed: ", throwable);
                        // Errors are always logged but are only shown while a view is attached.
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_CHECK_JUMP, subscription);
    }

    /**
     * Delivered on the main thread, so the view can be called directly; the attach check comes
     * before the switch, so no action reaches a detached view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LinkEvent event) {
        if (!isViewAttached()) {
            return;
        }
        // For example, "success" starts enterChosenChannel, "enter" makes the view open
        // event.channelId, and any unlisted action is ignored.
        switch (event.action) {
            case "success":
                enterChosenChannel();
                break;
            case "error":
                getMvpView().showError(event.exception);
                break;
            case "enter":
                int channelId = event.channelId;
                getMvpView().enterChannel(channelId);
                break;
            case "check_version":
                getMvpView().checkIsNeedToUpdateApp();
                break;
            default:
                break;
        }
    }

    /**
     * Warns when passphrase use is allowed over a base URL that is not HTTPS. With allow true and
     * an http base URL, the view shows HttpsRequiredException; an https URL, allow false or a null
     * base URL shows nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassphraseEvent(final PassphraseEvent event) {
        switch (event.action()) {
            case "allow":
                if (!isViewAttached()) {
                    return;
                }
                boolean allow = event.allow();
                HttpUrl host = mPreferencesHelper.getBaseUrl();
                if (host != null && !host.isHttps() && allow) {
                    getMvpView().showError(new HttpsRequiredException());
                }
                break;
        }
    }

    /**
     * On "enable", looks up the signed-in user by the stored user ID in the background, and shows
     * a 504 ApiException when guest access is off and that user is a guest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuestEvent(final GuestEvent event) {
        switch (event.action()) {
            case "enable":
                if (!isViewAttached()) {
                    return;
                }
                // This subscription is not stored under a key, so a later event does not cancel it
                // and each event runs its own query.
                Observable.defer(new Func0<Observable<User>>() {
                    @Override
                    public Observable<User> call() {
                        int myUserId = mPreferencesHelper.getMyUserId();
                        return mAccountManager.queryUser(myUserId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                // Both conditions must hold; if guest access is enabled or the
                                // user is not a guest, the view is left untouched.
                                if (!event.isEnable() && user.isGuest()) {
                                    getMvpView().showError(new ApiException("SYNO.Chat.User",
                                            504, "guest disabled"));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "onGuestEvent() failed: ", throwable);
                            }
                        });
                break;
        }
    }

    /**
     * Passes a "jump_channel" request on to the view with the channel, post and thread IDs, in
     * that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(final PostEvent event) {
        switch (event.action()) {
            case "jump_channel":
                if (!isViewAttached()) {
                    return;
                }
                getMvpView().checkBeforeJump(event.channelId(), event.postId(), event.threadId());
                break;
        }
    }

    /**
     * Authentication errors go to showAuthError rather than the generic showError used by the
     * other handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(final AuthEvent event) {
        switch (event.action) {
            case "error":
                if (!isViewAttached()) {
                    return;
                }
                getMvpView().showAuthError(event.exception);
                break;
        }
    }

    /**
     * A "disabled" event only matters here when it names the signed-in user; events for other
     * users or with no user are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(final UserEvent event) {
        switch (event.action()) {
            case "disabled":
                User user = event.user();
                if (isViewAttached() && user != null && user.userId() == mPreferencesHelper.getMyUserId()) {
                    getMvpView().showError(new UserDisabledException(user));
                }
                break;
        }
    }
}
