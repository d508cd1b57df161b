/*
 * Lets a snooze view set a snooze through AccountManager and keeps the view in step with snooze
 * events. setSnooze runs the request on the io scheduler, replacing any request still in flight
 * under SUB_SET_SNOOZE, and reports the result or the error on the main thread. onSnoozeEvent
 * reacts to posted SnoozeEvents by asking the view to redraw, clearing the stored snooze first on
 * a timeout.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.SnoozeMvpView;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class SnoozePresenter extends BasePresenter<SnoozeMvpView> {
    private static final String TAG = SnoozePresenter.class.getSimpleName();
    public static final String SUB_SET_SNOOZE = "setSnooze";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public SnoozePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * setSuccess receives both the Long that AccountManager emits and the offset passed in here. A
     * second call before the first finishes unsubscribes the first, whose result is then never
     * delivered.
     */
    public void setSnooze(final long offset) {
        if (!isViewAttached()) return;

        // unsubscribe last
        Subscription subSetSnooze = mSubscriptions.get(SUB_SET_SNOOZE);
        if (subSetSnooze != null) {
            subSetSnooze.unsubscribe();
            mSubscriptions.remove(SUB_SET_SNOOZE);
        }

        subSetSnooze = Observable.defer(new Func0<Observable<Long>>() {
            @Override
            public Observable<Long> call() {
                return mAccountManager.setSnooze(offset);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long snooze) {
                        if (!isViewAttached()) return;
                        getMvpView().setSuccess(snooze, offset);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "setUserPreference() failed: ", e);
                        if (!isViewAttached()) return;
                        getMvpView().showError(e);
                    }
                });
        mSubscriptions.put(SUB_SET_SNOOZE, subSetSnooze);
    }

    /**
     * EventBus invokes this on the main thread for each posted SnoozeEvent while this object is
     * registered. Actions other than "update" and "timeout" are ignored, and a null action would
     * throw a NullPointerException in the string switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnoozeEvent(SnoozeEvent event) {
        switch (event.action()) {
            case "update":
                if (!isViewAttached()) return;
                getMvpView().invalidateSnooze();
                break;
            case "timeout":
                if (!isViewAttached()) return;
                // The stored snooze is reset to 0 before the view is invalidated, and only when a
                // view is attached. With no view, the stored value is left as it was.
                mPreferencesHelper.setSnooze(0L);
                getMvpView().invalidateSnooze();
                break;
        }
    }
}
