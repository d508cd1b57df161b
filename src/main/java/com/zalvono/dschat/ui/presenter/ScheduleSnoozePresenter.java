/*
 * Reads a member record and saves a snooze schedule through AccountManager for a
 * ScheduleSnoozeMvpView. Both jobs subscribe on the io scheduler and deliver on the main thread.
 * Each is stored in the inherited mSubscriptions map under its own key, so repeating a job cancels
 * its pending run. Neither job needs an attached view to start; only the callbacks check for one.
 * onSnoozeEvent tells the view to redraw when a schedule update is announced.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ScheduleSnoozeMvpView;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ScheduleSnoozePresenter extends BasePresenter<ScheduleSnoozeMvpView> {
    private static final String TAG = ScheduleSnoozePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    public static final String SUB_QUERY_USER = "queryUser";
    public static final String SUB_SET_SCHEDULE_SNOOZE = "setScheduleSnooze";

    @Inject
    public ScheduleSnoozePresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * A failed lookup is only logged and the view is not told. A successful User goes to onGetUser
     * when a view is attached.
     */
    public void queryUser(final int userId) {
        Subscription previous = mSubscriptions.get(SUB_QUERY_USER);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_USER);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                return mAccountManager.queryMember(userId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                if (isViewAttached()) {
                    getMvpView().onGetUser(user);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "queryMember() failed: ", throwable);
            }
        });

        mSubscriptions.put(SUB_QUERY_USER, subscription);
    }

    /**
     * enable, snoozeScheduleStart and snoozeScheduleEnd are passed to AccountManager unchanged,
     * with no range check here. Success calls onSetScheduleSnoozeSuccess and failure reaches
     * showError, each only while a view is attached.
     */
    public void setScheduleSnooze(boolean enable, int snoozeScheduleStart, int snoozeScheduleEnd) {
        Subscription previous = mSubscriptions.get(SUB_SET_SCHEDULE_SNOOZE);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_SET_SCHEDULE_SNOOZE);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.setScheduleSnooze(enable, snoozeScheduleStart, snoozeScheduleEnd);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (isViewAttached()) {
                    getMvpView().onSetScheduleSnoozeSuccess();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "setScheduleSnooze() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_SET_SCHEDULE_SNOOZE, subscription);
    }

    /**
     * Delivered on the main thread by EventBus. Only "update_schedule" is handled, by invalidating
     * the view; other actions are ignored, and a null action throws from the String switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnoozeEvent(SnoozeEvent event) {
        String action = event.action();

        switch (action) {
            case "update_schedule":
                if (isViewAttached()) {
                    getMvpView().invalidate();
                }
                break;
        }
    }
}
