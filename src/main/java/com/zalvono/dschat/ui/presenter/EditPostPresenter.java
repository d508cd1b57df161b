/*
 * Presenter for a screen that edits a chat post. It loads the post, the channel's user list and
 * hashtags into the view, saves or deletes either a post or a temp entry, and passes created
 * stickers to the view. Each request is an RxJava subscription kept in the inherited
 * mSubscriptions map under one of the SUB_ keys. Starting a request cancels the one already held
 * under the same key, so setPost and setTemp replace each other, as do deletePost and deleteTemp.
 * Every callback checks isViewAttached before touching the view, so results that arrive after
 * detach are dropped.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.fragment.EditPostFragment;
import com.zalvono.dschat.ui.mvpview.EditPostMvpView;
import com.zalvono.dschat.util.ChatUtil;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditPostPresenter extends BasePresenter<EditPostMvpView> {

    /**
     * Keys into the inherited subscription map; at most one subscription is kept per key.
     */
    public static final String SUB_INIT = "init";
    public static final String SUB_SET_POST = "setPost";
    public static final String SUB_DELETE_POST = "deletePost";

    /**
     * Application-scoped context, used only when ChatUtil.atMention builds the mention list.
     */
    private final Context mContext;
    private final AccountManager mAccountManager;

    @Inject
    public EditPostPresenter(@ApplicationContext Context context, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
    }

    /**
     * Builds one chain that runs its database work on the io scheduler and hops to the main thread
     * for each view update. The steps are: show the post, load and order the users, show
     * encryption and users, then show hashtags. Later emissions from observeHumans or the hashtag
     * source flow through the same steps and update the view again.
     */
    public void init(final int channelId, final long postId) {
        if (!isViewAttached()) return;

        {
            // Cancels an earlier init so two chains don't both write to the view; the braces keep
            // the local s out of the method's scope.
            Subscription s = mSubscriptions.get(SUB_INIT);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_INIT);
            }
        }

        // defer delays the query until subscription, so it runs on the io thread chosen by
        // subscribeOn below.
        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.queryPost(channelId, postId);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<Post, Post>() {
            @Override
            public Post call(Post item) {
                // The post is still passed on when the view is detached, so the chain goes on;
                // only the view update is skipped.
                if (!isViewAttached()) return item;

                // A null post is not shown, but it still reaches the next step and starts the user
                // query.
                if (item != null) {
                    getMvpView().showPost(item);
                }
                return item;
            }
        }).observeOn(Schedulers.io())
                .flatMap(new Func1<Post, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(Post post) {
                        return mAccountManager.observeHumans();
                    }
                })
                .map(new Func1<List<User>, Pair<Channel, List<User>>>() {
                    @Override
                    public Pair<Channel, List<User>> call(List<User> users) {
                        // Blocking read on the io thread; firstOrDefault(null) gives null if the
                        // channel query completes with no item. In that case the users keep their
                        // original order and the pair carries a null channel.
                        Channel channel = mAccountManager.queryChannel(channelId).toBlocking().firstOrDefault(null);
                        if (channel != null) {
                            // Channel members are moved forward first, and then the mention
                            // handling is applied to that reordered list.
                            users = ChatUtil.moveChannelMemberForward(users, channel);
                            users = ChatUtil.atMention(mContext, users, channel);
                        }

                        return new Pair<>(channel, users);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Pair<Channel, List<User>>, List<User>>() {
                    @Override
                    public List<User> call(Pair<Channel, List<User>> pair) {
                        if (isViewAttached() && pair != null) {
                            Channel channel = pair.first;
                            if (channel != null) {
                                // The encryption flag is only shown when the channel was found.
                                getMvpView().showIsChannelEncrypted(channel.encrypted());
                            }

                            List<User> users = pair.second;
                            getMvpView().showUsers(users);
                        }

                        // The list is returned even when the view is detached, because the next
                        // step needs only the emission, not the data.
                        return pair.second;
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Func1<List<User>, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call(List<User> tags) {
                        return mAccountManager.observeDBChannelHashtags(channelId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> tags) {
                        if (!isViewAttached()) return;
                        getMvpView().showHashtags(tags);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // The error is logged even when the view is gone; only the view update
                        // depends on attachment.
                        Log.e(TAG, "init() failed: ", error);
                        if (!isViewAttached()) return;
                        getMvpView().showError(error);
                    }
                });

        // Stored so the next init call can find it and unsubscribe it.
        mSubscriptions.put(SUB_INIT, subscription);
    }

    /**
     * Deletes a post on the io thread and reports to the view on the main thread; it shares
     * SUB_DELETE_POST with deleteTemp.
     */
    public void deletePost(final long postId) {
        if (!isViewAttached()) return;

        {
            Subscription s = mSubscriptions.get(SUB_DELETE_POST);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_DELETE_POST);
            }
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deletePost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (!isViewAttached()) return;
                        // The Boolean is not checked, so deleteSuccess runs for each emitted
                        // value, whether true or false.
                        getMvpView().deleteSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "deletePost() failed: ", error);
                        if (!isViewAttached()) return;
                        getMvpView().showError(error);
                    }
                });
        mSubscriptions.put(SUB_DELETE_POST, subscription);
    }

    /**
     * Same flow as deletePost but calls deleteTemp, and it uses the same key, so a pending
     * deletePost is cancelled by this call and the reverse.
     */
    public void deleteTemp(final long postId) {
        if (!isViewAttached()) return;

        {
            Subscription s = mSubscriptions.get(SUB_DELETE_POST);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_DELETE_POST);
            }
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteTemp(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (!isViewAttached()) return;
                        getMvpView().deleteSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "deleteTemp() failed: ", error);
                        if (!isViewAttached()) return;
                        getMvpView().showError(error);
                    }
                });
        mSubscriptions.put(SUB_DELETE_POST, subscription);
    }

    /**
     * Saves the message for a post on the io thread. editSuccess runs for each emitted post and
     * editComplete runs on completion. After an error, Rx ends the stream, so editComplete is not
     * called.
     */
    public void setPost(final int channelId, final long threadId, final long postId, final String message) {
        if (!isViewAttached()) return;

        {
            Subscription s = mSubscriptions.get(SUB_SET_POST);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_SET_POST);
            }
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                // A threadId of 0 or below becomes null, meaning no thread: 0 passes null, while
                // 42 passes 42 boxed as a Long.
                return mAccountManager.setPost(channelId, threadId > 0 ? threadId : null, postId, message);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (!isViewAttached()) return;
                        getMvpView().editSuccess(post);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "setPost() failed: ", error);
                        if (!isViewAttached()) return;
                        getMvpView().showError(error);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (!isViewAttached()) return;
                        getMvpView().editComplete();
                    }
                });
        mSubscriptions.put(SUB_SET_POST, subscription);
    }

    /**
     * Same flow as setPost but calls setTemp, and it shares SUB_SET_POST, so either call cancels a
     * pending save made by the other.
     */
    public void setTemp(final int channelId, final long threadId, final long postId, final String message) {
        if (!isViewAttached()) return;

        {
            Subscription s = mSubscriptions.get(SUB_SET_POST);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_SET_POST);
            }
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                // The threadId rule is the same as in setPost: values of 0 or below are passed as
                // null.
                return mAccountManager.setTemp(channelId, threadId > 0 ? threadId : null, postId, message);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (!isViewAttached()) return;
                        getMvpView().editSuccess(post);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "setTemp() failed: ", error);
                        if (!isViewAttached()) return;
                        getMvpView().showError(error);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (!isViewAttached()) return;
                        getMvpView().editComplete();
                    }
                });
        mSubscriptions.put(SUB_SET_POST, subscription);
    }

    /**
     * EventBus delivers this on the main thread. Only the "create" action is handled; other
     * actions fall through the switch with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerEvent(StickerEvent event) {
        switch (event.action()) {
            case "create":
                Fragment fragment = event.caller();
                Sticker sticker = event.sticker();

                // Stickers are applied only when the event came from an EditPostFragment, so
                // stickers created for other screens are ignored here.
                if (fragment instanceof EditPostFragment) {
                    if (!isViewAttached()) return;
                    getMvpView().editSticker(sticker);
                }
                break;
        }
    }

    /**
     * Log tag for the error callbacks above; a static constant, so it is set before any instance
     * method runs.
     */
    private static final String TAG = "EditPostPresenter";
}
