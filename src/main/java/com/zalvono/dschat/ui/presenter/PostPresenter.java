/*
 * Drives a post list for one channel: it fetches pinned or thread posts, watches channel members,
 * and sends star, unstar, stick, unstick and unpin requests through AccountManager. Every
 * operation follows one pattern: return if no view is attached, cancel the subscription stored in
 * mSubscriptions under its key, defer the AccountManager call so it starts on the io scheduler,
 * deliver results on the main thread and store the new subscription under the same key. Changes
 * published elsewhere arrive as PostEvent and PassphraseEvent through EventBus on the main thread
 * and are forwarded to the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PassphraseEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.PostMvpView;

import java.util.ArrayList;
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

/**
 * Presenter to control a {@link PostMvpView}.
 */

public class PostPresenter extends BasePresenter<PostMvpView> {

    /**
     * Each key names one slot in mSubscriptions (star and unstar: one for each post id). A new call
     * of an operation cancels the one still running under the same key. Different keys run
     * independently, so, for example, a star and an unstar of the same post can both be in flight.
     */
    public static final String SUB_OBSERVE_CHANNEL_MEMBERS = "observeChannelMembers";
    public static final String SUB_FETCH_POSTS = "fetchPosts";
    public static final String SUB_STAR = "star";
    public static final String SUB_UNSTAR = "unstar";
    public static final String SUB_STICK = "stick";
    public static final String SUB_UNPIN = "unpin";
    public static final String SUB_UNSTICK = "unStick";

    private static final String TAG = PostPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    /**
     * Package-private, so it is reached through injection or through PostPresenter_Factory in the
     * same package.
     */
    @Inject
    PostPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Keeps the view's member list in step with the channel: each list emitted by
     * observeChannelMembers is shown. Failures are only logged, and the view is not told about
     * them.
     */
    public void observeChannelMembers(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNEL_MEMBERS);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL_MEMBERS);
        }

        subscription = Observable.defer(new Func0<rx.Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeChannelMembers(channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (isViewAttached()) {
                            getMvpView().showUsers(users);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "observeChannelMembers() failed: ", throwable);
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_CHANNEL_MEMBERS, subscription);

    }

    /**
     * Fetches one page of posts for a channel, passing offset and limit straight to
     * AccountManager.search. A new call cancels a page still loading, so only the latest request
     * reaches showPosts.
     */
    public void fetchPosts(final int channelId, final int offset, final int limit) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                // search takes lists, so the single channel id is wrapped in a one-element list.
                List<Integer> channelIds = new ArrayList<>();
                channelIds.add(channelId);
                List<String> partType = new ArrayList<>();
                // The part type depends on server support: "pin" when isSupportSubscribeApi is
                // true, otherwise "thread".
                if (mAccountManager.isSupportSubscribeApi()) {
                    partType.add("pin");
                } else {
                    partType.add("thread");
                }
                // Asks for the sticky flag and the last pin time with each post; "last_pin_at" is
                // also the final argument to search, matching one of the fields requested here.
                List<String> dataOutKey = new ArrayList<>();
                dataOutKey.add("is_sticky");
                dataOutKey.add("last_pin_at");

                return mAccountManager.search(null, channelIds,
                        0L, 0L, null, null, null,
                        partType, null, offset, limit, null, dataOutKey, "last_pin_at");
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) {
                            getMvpView().showPosts(posts);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchPosts() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    /**
     * Unpins a post. It uses one fixed key, so unpinning a second post while the first request is
     * still running cancels the first.
     */
    public void unpin(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_UNPIN);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNPIN);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.unpinPost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        getMvpView().unPinSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "unpin() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_UNPIN, subscription);
    }

    public void star(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        // The key is built from the post id; for example, star(42) is stored as "star42", so
        // starring post 42 again cancels only that post's earlier request.
        Subscription subscription = mSubscriptions.get(SUB_STAR + postId);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_STAR + postId);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.starPost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    // The returned post is discarded here; the view changes only through
                    // onMessageEvent if a "star" PostEvent arrives.
                    @Override
                    public void call(Post post) {
                        // Do nothing.
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "star() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    public void unstar(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_UNSTAR + postId);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR + postId);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.unstarPost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    // The returned post is discarded here; the view changes only through
                    // onMessageEvent if an "unstar" PostEvent arrives.
                    @Override
                    public void call(Post post) {
                        // Do nothing.
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "unstar() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    /**
     * Unlike star, stick uses one fixed key, so sticking post 7 while post 5 is still being stuck
     * cancels the request for post 5.
     */
    public void stick(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_STICK);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_STICK);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.stickPost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        // Do nothing.
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "stick() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_STICK, subscription);
    }

    /**
     * Follows the same single-key rule as stick, under SUB_UNSTICK. Because stick and unStick use
     * different keys, both can be in flight for the same post.
     */
    public void unStick(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_UNSTICK);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTICK);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.unStickPost(postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        // Do nothing.
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "unStick() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_UNSTICK, subscription);
    }

    /**
     * Applies post changes posted on EventBus to the view on the main thread. "update", "star" and
     * "unstar" replace the post in place, "pin" shows the post as the latest entry, and "unpin"
     * removes it. Any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent event) {
        switch (event.action()) {
            case "update":
            case "star":
            case "unstar":{
                if (isViewAttached()) {
                    Post post = event.post();
                    getMvpView().updatePost(post);
                }
                break;
            }
            case "pin": {
                if (isViewAttached()) {
                    Post pinPost = event.post();
                    getMvpView().showLatest(pinPost);
                }
                break;
            }
            case "unpin": {
                if (isViewAttached()) {
                    Post unpinPost = event.post();
                    // The view receives only the channel id and post id taken from the event's
                    // post, not the post object itself.
                    getMvpView().deletePost(unpinPost.channelId(), unpinPost.postId());
                }
                break;
            }
        }

    }

    /**
     * Forwards the flag from an "allow" PassphraseEvent to the view's allowEncryption on the main
     * thread; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassphraseEvent(PassphraseEvent event) {
        switch (event.action()) {
            case "allow": {
                if (isViewAttached()) {
                    boolean allow = event.allow();
                    getMvpView().allowEncryption(allow);
                }
            }
        }

    }

}
