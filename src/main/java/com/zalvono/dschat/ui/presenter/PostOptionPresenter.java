/*
 * Loads one channel and one post for a post-options screen and hands them to the attached view.
 * init() starts two background queries through AccountManager, and each is kept in the inherited
 * mSubscriptions map under its own key, so calling init() again cancels the earlier query of the
 * same kind before starting a new one. Results and errors reach the view on the main thread, and
 * only while a view is still attached; a view must be attached before init(), or nothing is
 * loaded.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.PostOptionMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class PostOptionPresenter extends BasePresenter<PostOptionMvpView> {
    private static final String TAG = PostOptionPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions; each key holds only the latest subscription of its query.
     */
    private static final String SUB_QUERY_CHANNEL = "query_channel";
    private static final String SUB_QUERY_POST = "query_post";

    private final AccountManager mAccountManager;

    @Inject
    PostOptionPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(PostOptionMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Both queries are started back to back on io threads, so showChannel and showPost may reach
     * the view in either order.
     */
    public void init(final int channelId, final long postId) {
        queryChannel(channelId);
        queryPost(channelId, postId);
    }

    private void queryChannel(final int channelId) {
        if (isViewAttached()) {
            // Cancels a query still running from an earlier call, so a stale channel cannot
            // replace a newer one on screen.
            Subscription subscription = mSubscriptions.get(SUB_QUERY_CHANNEL);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_CHANNEL);
            }

            // defer postpones the AccountManager call until subscription, and subscribeOn makes
            // that happen on an io thread even though it follows observeOn; observeOn moves the
            // callbacks to the main thread.
            subscription = Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.queryChannel(channelId);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Channel>() {
                        @Override
                        public void call(Channel channel) {
                            // The view may have been detached while the query ran, so it is
                            // checked again before use.
                            if (isViewAttached()) {
                                getMvpView().showChannel(channel);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The error is logged even when no view is left to show it.
                            Log.e(TAG, "queryChannel() failed: ", throwable);
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });

            // Storing the handle lets the next queryChannel call cancel this query.
            mSubscriptions.put(SUB_QUERY_CHANNEL, subscription);
        }
    }

    private void queryPost(final int channelId, final long postId) {
        if (isViewAttached()) {
            // Same cancel-and-replace step as in queryChannel, but under its own key, so a channel
            // query and a post query never cancel each other.
            Subscription subscription = mSubscriptions.get(SUB_QUERY_POST);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_POST);
            }

            subscription = Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return mAccountManager.queryPost(channelId, postId);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Post>() {
                        @Override
                        public void call(Post post) {
                            if (isViewAttached()) {
                                getMvpView().showPost(post);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "queryPost() failed: ", throwable);
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });

            mSubscriptions.put(SUB_QUERY_POST, subscription);
        }
    }
}
