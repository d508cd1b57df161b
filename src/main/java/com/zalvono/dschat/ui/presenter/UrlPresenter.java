/*
 * Backs a channel's URL list view: it fetches posts found by a "url" search, stars and unstars
 * posts, and keeps the view in step with post and comment events from the EventBus. Each request
 * runs on the io scheduler, reports to the view on the main thread, and is kept in mSubscriptions
 * under a key, so repeating the same request cancels the earlier one. The star and unstar keys
 * include the post id, so requests for different posts run side by side.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.ui.mvpview.UrlMvpView;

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

public class UrlPresenter extends BasePresenter<UrlMvpView> {
    private static final String TAG = "UrlPresenter";

    public static final String SUB_FETCH_POSTS = "fetchPosts";
    public static final String SUB_STAR = "star";
    public static final String SUB_UNSTAR = "unstar";

    private final AccountManager mAccountManager;

    @Inject
    public UrlPresenter(AccountManager mAccountManager) {
        this.mAccountManager = mAccountManager;
    }

    /**
     * Searches one channel with a list holding "url" plus offset and limit paging, and leaves
     * every other filter null or 0L. A new call cancels the pending fetch, so only the latest
     * request's posts reach showPosts.
     */
    public void fetchPosts(final int channelId, final int offset, final int limit) {
        if (!isViewAttached()) return;

        final Subscription oldSubscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                List<Integer> channelIdList = new ArrayList<>();
                channelIdList.add(channelId);
                List<String> stringList = new ArrayList<>();
                stringList.add("url");
                return mAccountManager.search(
                        null, channelIdList, 0L, 0L, null, null, null, stringList, null, offset, limit);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<List<Post>>() {
                            @Override
                            public void call(List<Post> posts) {
                                if (isViewAttached()) getMvpView().showPosts(posts);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "fetchPosts() failed: ", throwable);
                                if (isViewAttached()) getMvpView().showError(throwable);
                            }
                        });

        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    /**
     * Star and unstar use separate subscription keys. An unstar does not cancel a pending star,
     * and a second star cancels the first only when it is for the same post.
     */
    public void star(final long postId) {
        if (!isViewAttached()) return;

        // The key joins the prefix and the id, so starring post 42 is tracked as "star42".
        final Subscription oldSubscription = mSubscriptions.get(SUB_STAR + postId);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_STAR + postId);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.starPost(postId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Post>() {
                            // The returned post is ignored here; the view hears about star
                            // requests only when they fail.
                            @Override
                            public void call(Post post) {
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "star() failed: ", throwable);
                                if (isViewAttached()) getMvpView().showError(throwable);
                            }
                        });

        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    /**
     * Mirrors star under "unstar" plus the post id, so repeated unstars of one post cancel each
     * other but do not cancel its star.
     */
    public void unstar(final long postId) {
        if (!isViewAttached()) return;

        final Subscription oldSubscription = mSubscriptions.get(SUB_UNSTAR + postId);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR + postId);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.unstarPost(postId);
                      }
                  }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Post>() {
                            @Override
                            public void call(Post post) {
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "unstar() failed: ", throwable);
                                if (isViewAttached()) getMvpView().showError(throwable);
                            }
                        });

        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    /**
     * Update, star, and unstar events refresh a post only if it still has URLs. A post whose URL
     * list is null or empty is left in the view as it is. A delete removes the post by channel and
     * id whatever its URLs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent event) {
        switch (event.action()) {
            case "update":
            case "star":
            case "unstar":
                if (isViewAttached()) {
                    Post post = event.post();
                    List<Url> urls = post.urls();
                    if (urls == null || urls.isEmpty()) {
                        break;
                    }

                    getMvpView().updatePost(event.post());
                }
                break;
            case "delete":
                if (isViewAttached()) {
                    int channelId = event.channelId();
                    long postId = event.postId();
                    getMvpView().deletePost(channelId, postId);
                }
                break;
        }
    }

    /**
     * A newly created comment that carries URLs is passed to updatePost; comments without URLs are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
        switch (event.action()) {
            case "create":
                if (isViewAttached()) {
                    Post post = event.post();
                    List<Url> urls = post.urls();
                    if (urls == null || urls.isEmpty()) {
                        break;
                    }

                    getMvpView().updatePost(event.post());
                }
                break;
        }
    }
}
