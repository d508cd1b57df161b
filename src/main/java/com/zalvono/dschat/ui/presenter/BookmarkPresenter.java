/*
 * Shows the bookmarked (starred) posts of one channel, removes a star from a post, and keeps the
 * list in step with post events from the event bus. Both requests go through AccountManager inside
 * defer, run on the io scheduler and report on the main thread, with their subscriptions kept in
 * the inherited mSubscriptions map. fetchPosts holds a single slot, so a new page request cancels
 * the one still running. unstar keeps one slot for each post. A successful unstar changes nothing
 * on the view itself; the view's post list is changed only in onUserEvent.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.BookmarkMvpView;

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

public class BookmarkPresenter extends BasePresenter<BookmarkMvpView>{

    private static final String TAG = BookmarkPresenter.class.getSimpleName();

    /**
     * mSubscriptions key for the single running fetch.
     */
    public static final String SUB_FETCH_POSTS = "fetchPosts";

    /**
     * Prefix for unstar keys; the post id is appended, so post 42 uses "star42".
     */
    public static final String SUB_UNSTAR = "star";

    private final AccountManager mAccountManager;

    @Inject
    public BookmarkPresenter(AccountManager accountManager) {
        super();
        mAccountManager = accountManager;
    }

    public void fetchPosts(final int channelId, final int offset, final int limit) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        // The search is limited to a one-element channel list and the "star"
                        // condition; offset and limit page the result, e.g. offset 20 with limit
                        // 20 asks for the third page of twenty.
                        List<Integer> chIds = new ArrayList<>();
                        chIds.add(channelId);
                        List<String> conditions = new ArrayList<>();
                        conditions.add("star");
                        return mAccountManager.search(null, chIds, 0L, 0L, null, null, null, conditions, null, offset, limit, null);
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
                           },
                        new Action1<Throwable>() {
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
     * One unstar runs at a time for each post. A second call cancels the first only when it is for
     * the same post.
     */
    public void unstar(final long postId) {
        if (!isViewAttached()) return;
        // With the per-post key, an unstar of post 43 leaves a running unstar of post 42 alone.
        Subscription subscription = mSubscriptions.get(SUB_UNSTAR + postId);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR + postId);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.unstarPost(postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                               // The emitted post is not used here.
                               @Override
                               public void call(Post post) {

                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "unstar() failed: ", throwable);
                                if (isViewAttached()) {
                                    getMvpView().showError(throwable);
                                }
                            }
                        });
        // The entry stays in the map after the request ends and is only replaced by the next
        // unstar of the same post.
        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(final PostEvent event) {
        final String action = event.action();
        final Post post = event.post();
        // "star" and "unstar" both refresh the same post in the view, "delete" removes it by
        // channel and post id, and any other action does nothing.
        switch (action) {
            case "star":
            case "unstar":
                if (isViewAttached()) {
                    getMvpView().updatePost(post);
                }
                break;
            case "delete":
                if (isViewAttached()) {
                    final int chId = event.channelId();
                    final long postId = event.postId();
                    getMvpView().deletePost(chId, postId);
                }
                break;
        }

    }
}
