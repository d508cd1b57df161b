/*
 * Backs the scheduled-post composer: it streams mention candidates and the channel's encryption
 * flag, streams the channel's hashtags, and creates, edits and deletes scheduled posts identified
 * by a cronjob id. init starts the two streams as separate tasks. The three write operations each
 * run once on an io thread and report to the view on the main thread. Every task sits in the
 * inherited subscription map under its own key, so starting a task again cancels only its own
 * earlier run. EventBus handlers forward sticker picks and schedule deletions to the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SchedulePostEvent;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.fragment.CreateSchedulePostFragment;
import com.zalvono.dschat.ui.mvpview.CreateSchedulePostMvpView;
import com.zalvono.dschat.util.ChatUtil;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class CreateSchedulePostPresenter extends BasePresenter<CreateSchedulePostMvpView> {
    private static final String TAG = CreateSchedulePostPresenter.class.getSimpleName();

    /**
     * Keys into the subscription map, one per task. The create and edit keys differ, so an edit
     * does not cancel a pending create.
     */
    public static final String SUB_OBSERVE_USER = "observe_user";
    public static final String SUB_OBSERVE_HASH_TAG = "observe_hash_tag";
    public static final String SUB_SET_CREATE_POST = "createSchedulePost";
    public static final String SUB_SET_EDIT_POST = "editSchedulePost";
    public static final String SUB_DELETE_SCHEDULE = "delete_schedule";

    private final Context mContext;
    private final AccountManager mAccountManager;

    @Inject
    public CreateSchedulePostPresenter(@ApplicationContext Context context, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
    }

    /**
     * Only init checks for an attached view; the two private stream methods it calls rely on that
     * check having been made.
     */
    public void init(final int channelId) {
        if(!isViewAttached()) {return;}
        // The two streams start independently, so an error in one does not stop the other.
        observeUsers(channelId);
        observeHashTag(channelId);
    }

    private void observeUsers(final int channelId) {
        Subscription task = mSubscriptions.get(SUB_OBSERVE_USER);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_USER);
        }

        // combineLatest waits until both the user list and the channel have emitted, then emits
        // again whenever either one changes, so later channel updates also refresh the view. If
        // the channel query completes without emitting, the combined stream completes and nothing
        // is shown.
        task = Observable.combineLatest(Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeHumans();
            }
        }), Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannel(channelId);
            }
        }), new Func2<List<User>, Channel, Pair<List<User>, Channel>>() {
            @Override
            public Pair<List<User>, Channel> call(List<User> users, Channel channel) {
                // A null channel, if the query emits one, skips the reordering and mention steps,
                // and the list is sent as it came.
                if(channel != null) {
                    users = ChatUtil.moveChannelMemberForward(users, channel);
                    users = ChatUtil.atMention(mContext, users, channel);
                }
                return new Pair<>(users, channel);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<List<User>, Channel>>() {
                    // Users and the encryption flag are shown separately, so a null on one side
                    // does not block the other.
                    @Override
                    public void call(Pair<List<User>, Channel> pair) {
                        if(isViewAttached()) {
                            if (pair.first != null) {
                                getMvpView().showUsers(pair.first);
                            }
                            if (pair.second != null) {
                                getMvpView().showIsChannelEncrypted(pair.second.encrypted());
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failure in either source ends the combined stream; calling init again
                        // restarts both tasks.
                        Log.e(TAG, "observeUsers() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        // Stored after subscribing, replacing the entry removed above.
        mSubscriptions.put(SUB_OBSERVE_USER, task);
    }

    private void observeHashTag(final int channelId) {
        Subscription task = mSubscriptions.get(SUB_OBSERVE_HASH_TAG);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_HASH_TAG);
        }

        // Runs as its own task, independent of the user stream, and passes each hashtag list to
        // the view on the main thread.
        task = Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                return mAccountManager.observeDBChannelHashtags(channelId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> tags) {
                        if (isViewAttached()) {
                            getMvpView().showHashtags(tags);
                        }
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_HASH_TAG, task);
    }

    /**
     * threadId, text and sendAt go to the account manager as given. The emitted Integer is handed
     * to the view as the new job's cronjob id.
     */
    public void createSchedulePost(final int channelId, final long threadId, final String text, final long sendAt) {
        if(!isViewAttached()) {return;}
        Subscription task = mSubscriptions.get(SUB_SET_CREATE_POST);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_SET_CREATE_POST);
        }

        // Deferred so the account manager call starts on the io thread at subscription time.
        task = Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                return mAccountManager.createSchedulePost(channelId, threadId, text, sendAt);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer cronjobId) {
                        if(isViewAttached()) {
                            getMvpView().createSuccess(cronjobId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "createSchedulePost() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_SET_CREATE_POST, task);
    }

    /**
     * Replaces the text and send time of the scheduled job cronjobId. The emitted Boolean is not
     * read, so each emission reports editSuccess.
     */
    public void editSchedulePost(final int cronjobId, final String text, final long sendAt) {
        if(!isViewAttached()) {return;}
        Subscription task = mSubscriptions.get(SUB_SET_EDIT_POST);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_SET_EDIT_POST);
        }

        task = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.editSchedulePost(cronjobId, text, sendAt);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        if(isViewAttached()) {
                            getMvpView().editSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "editSchedulePost() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_SET_EDIT_POST, task);
    }

    public void deleteSchedulePost(final long cronjobId) {
        if(!isViewAttached()) {return;}
        Subscription task = mSubscriptions.get(SUB_DELETE_SCHEDULE);
        if(task != null) {
            task.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_SCHEDULE);
        }

        // Deferred so the delete request runs on io. Success does nothing here; the view's
        // deletion callback is driven by the delete case in onUserEvent.
        task = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteSchedulePost(cronjobId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteSchedulePost() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_DELETE_SCHEDULE, task);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerEvent(StickerEvent event) {
        String action = event.action();
        Fragment caller = event.caller();
        Sticker sticker = event.sticker();
        // A null action throws NullPointerException from the string switch, and only create is
        // handled.
        switch (action) {
            case "create":
                // Unlike the post composer, this one sends the sticker to editSticker, and only
                // for events from a CreateSchedulePostFragment; a null caller fails instanceof.
                if (caller instanceof CreateSchedulePostFragment && isViewAttached()) {
                    getMvpView().editSticker(sticker);
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every SchedulePostEvent, and only the delete
     * action is acted upon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(SchedulePostEvent event) {
        String action = event.action();

        switch (action) {
            case "delete":
                if(isViewAttached()) {
                    // Passes the channel and cronjob ids carried by the event. Every delete event
                    // reaches an attached view, whichever channel it came from.
                    getMvpView().onDeleteSchedulePost(event.channelId(), event.cronjobId());
                }
                break;
            default:
                break;
        }
    }
}
