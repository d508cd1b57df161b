/*
 * Lists and deletes the scheduled posts of a channel through AccountManager and mirrors them in a
 * SchedulePostMvpView. Each request defers its AccountManager call to the io scheduler, delivers
 * the outcome on the main thread, and is stored in the inherited mSubscriptions map under its own
 * key. Issuing a request of the same kind again unsubscribes the pending one first. onUserEvent
 * forwards schedule changes announced as SchedulePostEvent objects, with their channel id, so the
 * view can apply changes made elsewhere. Every result and event is dropped when no view is
 * attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SchedulePostEvent;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.ui.mvpview.SchedulePostMvpView;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class SchedulePostPresenter extends BasePresenter<SchedulePostMvpView> {
    private static final String TAG = SchedulePostPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    /**
     * Keys into mSubscriptions; each holds at most one live subscription.
     */
    public static final String SUB_LIST_SCHEDULE = "list_schedule";
    public static final String SUB_DELETE_SCHEDULE = "delete_schedule";

    @Inject
    public SchedulePostPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Does nothing without a view. The full list from listSchedulePost(channelId) goes to
     * showPosts, and failures are logged and passed to showError.
     */
    public void listSchedule(final int channelId) {
        if (!isViewAttached()) return;

        // Cancelling an earlier listing keeps an older, slower response from replacing the newer
        // one in the view.
        Subscription previous = mSubscriptions.get(SUB_LIST_SCHEDULE);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_LIST_SCHEDULE);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<List<SchedulePost>>>() {
            @Override
            public Observable<List<SchedulePost>> call() {
                return mAccountManager.listSchedulePost(channelId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<SchedulePost>>() {
            @Override
            public void call(List<SchedulePost> posts) {
                if (isViewAttached()) {
                    getMvpView().showPosts(posts);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "listSchedulePost() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_LIST_SCHEDULE, subscription);
    }

    /**
     * cronjobId identifies the scheduled post. Because there is one key for all deletes, a second
     * call cancels any delete still pending, and the first result never reaches the view.
     */
    public void deleteSchedulePost(final int cronjobId) {
        if (!isViewAttached()) return;

        Subscription previous = mSubscriptions.get(SUB_DELETE_SCHEDULE);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_SCHEDULE);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteSchedulePost(cronjobId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The Boolean is ignored; any emission makes the view remove the entry for the
                // captured cronjobId.
                if (isViewAttached()) {
                    getMvpView().onSchedulePostDelete(cronjobId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "deleteSchedulePost() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_DELETE_SCHEDULE, subscription);
    }

    /**
     * EventBus calls this on the main thread because of ThreadMode.MAIN. action must be non-null
     * for the String switch. "set" passes the event's schedulePost and "delete" passes its
     * cronjobId, each with the event's channelId and without filtering by channel here; other
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(SchedulePostEvent event) {
        String action = event.action();

        switch (action) {
            case "set":
                if (isViewAttached()) {
                    getMvpView().updatePost(event.channelId(), event.schedulePost());
                }
                break;
            case "delete":
                if (isViewAttached()) {
                    getMvpView().deletePost(event.channelId(), event.cronjobId());
                }
                break;
        }
    }
}
