/*
 * Loads and deletes the reminder posts of a channel through AccountManager and keeps a
 * ReminderMvpView in step with them. Both requests run their AccountManager call on the io
 * scheduler and deliver results on the main thread. Each request is tracked in the inherited
 * mSubscriptions map under its own key, so a new request of the same kind cancels the pending one.
 * onUserEvent applies reminder changes announced as PostEvent objects to the view, so the list can
 * follow changes made elsewhere. Results, errors and events reach the view only while one is
 * attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.ReminderMvpView;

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

public class ReminderPresenter extends BasePresenter<ReminderMvpView> {
    private static final String TAG = ReminderPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    public static final String SUB_LIST_REMINDER = "list_reminder";
    public static final String SUB_DELETE_REMINDER = "delete_reminder";

    @Inject
    public ReminderPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * defer calls listReminder(channelId) lazily on the io thread. The whole list goes to
     * showPosts on the main thread, and failures are logged and passed to showError.
     */
    public void listReminders(final int channelId) {
        if (!isViewAttached()) return;

        // Cancelling first means a slower earlier listing for another channel cannot overwrite the
        // newer one in the view.
        Subscription previous = mSubscriptions.get(SUB_LIST_REMINDER);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_LIST_REMINDER);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                return mAccountManager.listReminder(channelId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<Post>>() {
            @Override
            public void call(List<Post> posts) {
                if (isViewAttached()) {
                    getMvpView().showPosts(posts);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "listReminder() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_LIST_REMINDER, subscription);
    }

    /**
     * Only one delete can be pending at a time: a second call, even for another postId, cancels
     * the first, whose result then never reaches the view.
     */
    public void deleteReminder(final long postId) {
        if (!isViewAttached()) return;

        Subscription previous = mSubscriptions.get(SUB_DELETE_REMINDER);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_REMINDER);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteReminder(postId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean b) {
                // The Boolean is not inspected; any emission reports the captured postId to
                // onReminderDelete.
                if (isViewAttached()) {
                    getMvpView().onReminderDelete(postId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "deleteReminder() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_DELETE_REMINDER, subscription);
    }

    /**
     * With ThreadMode.MAIN, EventBus delivers this on the main thread, so the view can be touched
     * directly. action must be non-null, because a switch on a String throws NullPointerException
     * for null. Actions other than the two cases below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PostEvent event) {
        String action = event.action();
        Post post = event.post();

        switch (action) {
            case "set_reminder":
                if (isViewAttached()) {
                    getMvpView().updatePost(post);
                }
                break;
            case "delete_reminder":
                if (isViewAttached()) {
                    getMvpView().deletePost(post);
                }
                break;
        }
    }
}
