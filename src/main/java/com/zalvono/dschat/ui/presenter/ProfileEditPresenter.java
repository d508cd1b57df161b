/*
 * Loads and saves the user's profile for a profile edit screen. loadUser and setUser each keep at
 * most one running request in mSubscriptions, under SUB_LOAD_USER or SUB_SET_USER. A new call
 * cancels and drops the earlier request of its kind before starting its own. The AccountManager
 * call is deferred until subscription and runs on an io thread. Results come back on the main
 * thread and reach the view only if it is still attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ProfileEditMvpView;

import java.io.File;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ProfileEditPresenter extends BasePresenter<ProfileEditMvpView> {
    private static final String TAG = ProfileEditPresenter.class.getSimpleName();
    /**
     * Keys into mSubscriptions; each names the single slot for one kind of request.
     */
    public static final String SUB_LOAD_USER = "loadUser";
    public static final String SUB_SET_USER = "setUser";

    private final AccountManager mAccountManager;

    @Inject
    public ProfileEditPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(ProfileEditMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Does nothing when no view is attached, so it has to be called after attachView.
     */
    public void loadUser(final int userId) {
        if (isViewAttached()) {
            // Cancelling the earlier load stops its stale result from reaching the view after a
            // newer request has started.
            Subscription loadSubscription = mSubscriptions.get(SUB_LOAD_USER);
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                mSubscriptions.remove(SUB_LOAD_USER);
            }

            // defer delays queryMember until subscription, and subscribeOn(io) moves that call off
            // the main thread even though it is written after observeOn; observeOn delivers the
            // user and any error to the main thread.
            loadSubscription = Observable.defer(new Func0<Observable<User>>() {
                @Override
                public Observable<User> call() {
                    return mAccountManager.queryMember(userId);
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<User>() {
                @Override
                public void call(User user) {
                    // The view may have been detached while the query ran, so it is checked again
                    // before use.
                    if (isViewAttached()) {
                        getMvpView().showUser(user);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "loadUser() failed: ", throwable);

                    if (isViewAttached()) {
                        getMvpView().showError(throwable);
                    }
                }
            });

            mSubscriptions.put(SUB_LOAD_USER, loadSubscription);
        }
    }

    public void setUser(final String nickname, final String desc, final String email,
            final File avatar, final boolean removeAvatar) {
        if (isViewAttached()) {
            Subscription setSubscription = mSubscriptions.get(SUB_SET_USER);
            if (setSubscription != null) {
                setSubscription.unsubscribe();
                mSubscriptions.remove(SUB_SET_USER);
            }

            setSubscription = Observable.defer(new Func0<Observable<User>>() {
                @Override
                public Observable<User> call() {
                    // When removeAvatar is true the other branch is taken and the avatar file is
                    // ignored; otherwise setUser receives the avatar argument.
                    if (!removeAvatar) {
                        return mAccountManager.setUser(nickname, desc, email, avatar);
                    } else {
                        return mAccountManager.removeAvatar(nickname, desc, email, true);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<User>() {
                @Override
                public void call(User user) {
                    // Only the success signal reaches the view; the returned User is not used.
                    if (isViewAttached()) {
                        getMvpView().success();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "setUser() failed: ", throwable);

                    if (isViewAttached()) {
                        getMvpView().showError(throwable);
                    }
                }
            });

            mSubscriptions.put(SUB_SET_USER, setSubscription);
        }
    }
}
