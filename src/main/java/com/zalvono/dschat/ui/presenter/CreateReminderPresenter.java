/*
 * Reads, sets and deletes the reminder time of one post for the reminder screen. Each of the three
 * operations calls the account manager on an io thread and delivers its result on the main thread.
 * Each is stored in the inherited subscription map under its own key, so a repeated call cancels
 * only its own earlier run. Deletion reports only failures directly; the view learns of a removed
 * reminder through the PostEvent handler.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.CreateReminderMvpView;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CreateReminderPresenter extends BasePresenter<CreateReminderMvpView> {
    private static final String TAG = CreateReminderPresenter.class.getSimpleName();

    /**
     * Private keys into the subscription map. The delete key also serves as the PostEvent action
     * that onUserEvent matches.
     */
    private static final String SUB_GET_REMINDER = "get_reminder";
    private static final String SUB_SET_REMINDER = "set_reminder";
    private static final String SUB_DELETE_REMINDER = "delete_reminder";
    private final AccountManager mAccountManager;

    @Inject
    CreateReminderPresenter(AccountManager accountManager) {
        this.mAccountManager = accountManager;
    }

    public void getReminder(final long postId) {
        if(!isViewAttached()) {return;}
        // The variable first holds the earlier run, which is cancelled and removed, and is then
        // reused for the new subscription stored at the end.
        Subscription task = mSubscriptions.get(SUB_GET_REMINDER);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_GET_REMINDER);
        }

        task = Observable.defer(new Func0<Observable<Long>>() {
            @Override
            public Observable<Long> call() {
                // Deferred so the lookup runs on the io thread set by subscribeOn. Whatever Long
                // it emits is passed straight to the view.
                return mAccountManager.getReminder(postId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long remindAt) {
                        if(isViewAttached()) {
                            getMvpView().onGetRemindAt(remindAt);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "getReminder() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        // Stored so that a later getReminder call can cancel this one.
        mSubscriptions.put(SUB_GET_REMINDER, task);
    }

    /**
     * remindTimeMilliSecs goes to the account manager as given.
     */
    public void setReminder(final long postId, final long remindTimeMilliSecs) {
        if(!isViewAttached()) {return;}
        Subscription task = mSubscriptions.get(SUB_SET_REMINDER);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_SET_REMINDER);
        }

        task = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.setReminder(postId, remindTimeMilliSecs);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // The view is told of success for each emitted value, and the Boolean itself
                    // is not inspected here.
                    @Override
                    public void call(Boolean isSuccess) {
                        if(isViewAttached()) {
                            getMvpView().onSetReminderSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "setReminder() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_SET_REMINDER, task);
    }

    public void deleteReminder(final long postId) {
        if(!isViewAttached()) {return;}
        Subscription task = mSubscriptions.get(SUB_DELETE_REMINDER);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_REMINDER);
        }

        task = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteReminder(postId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // A successful deletion does not touch the view here. The view update comes
                    // from onUserEvent when a matching PostEvent arrives.
                    @Override
                    public void call(Boolean isSuccess) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteReminder() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_DELETE_REMINDER, task);
    }

    /**
     * EventBus delivers each PostEvent on the main thread. A null action throws
     * NullPointerException from the string switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PostEvent event) {
        String action = event.action();
        Post post = event.post();

        switch (action) {
            // Matches the action string delete_reminder, which is the same value as the delete
            // task key, so changing that constant changes which events are handled. Other actions
            // are ignored.
            case SUB_DELETE_REMINDER:
                if(isViewAttached()) {
                    getMvpView().onDeleteReminder(post);
                }
                break;
            default:
                break;
        }
    }
}
