/*
 * Drives a channel search screen by loading data through AccountManager on the io scheduler and
 * handing results to the attached view on the Android main thread. init loads the human and
 * chat-bot users, shows them, and then fetches the posts around a given post. observeDBChannel
 * streams a single channel, and fetchPosts loads a window of posts. Each of the three methods
 * keeps at most one live subscription under its own key in mSubscriptions, unsubscribing and
 * removing the previous one before starting again. Every result callback checks isViewAttached, so
 * results that arrive after the view is gone are dropped, and errors are only logged.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.SearchChannelMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class SearchChannelPresenter extends BasePresenter<SearchChannelMvpView> {
    private static final String TAG = SearchChannelPresenter.class.getSimpleName();

    private static final String SUB_INIT = "init";
    private static final String SUB_FETCH_POSTS = "fetchPosts";
    private static final String SUB_OBSERVE_CHANNEL = "observeDBChannel";

    private final AccountManager mAccountManager;

    @Inject
    public SearchChannelPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(SearchChannelMvpView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Chains the user query and the post fetch, so posts are requested only after the user query
     * emits a list, and each emitted user list triggers a new post fetch.
     */
    public void init(final int channelId, final long postId) {
        // Without an attached view nothing starts, and any earlier init subscription is left
        // running.
        if (!isViewAttached()) return;
        Subscription initSubscriber = mSubscriptions.get(SUB_INIT);
        if (initSubscriber != null) {
            initSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_INIT);
        }

        // defer postpones the user query until subscription, so it is issued on the io thread
        // chosen by subscribeOn below rather than on the caller's thread.
        Subscription subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.queryHumansAndChatBots();
            }
        }).flatMap(new Func1<List<User>, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(List<User> users) {
                // A BehaviorSubject keeps its latest value and replays it to later subscribers, so
                // the list pushed with onNext before subscribe is still delivered to the
                // main-thread callback.
                BehaviorSubject<List<User>> subject = BehaviorSubject.create();
                subject.onNext(users);
                subject.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<User>>() {
                                       @Override
                                       public void call(List<User> users) {
                                           if (isViewAttached()) {
                                               getMvpView().showAllUsers(users);
                                           }
                                       }
                                   });

                // Passes 100 as both prevCount and nextCount, the same pair that fetchPosts takes
                // from its caller.
                return mAccountManager.fetchPosts(postId, channelId, 100, 100);
            }
        })
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) getMvpView().showPosts(posts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "init() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_INIT, subscription);
    }

    /**
     * Passes each Channel emitted for channelId to showChannel for as long as this subscription
     * stays registered under SUB_OBSERVE_CHANNEL.
     */
    public void observeDBChannel(final int channelId) {
        if (!isViewAttached()) return;
        Subscription observeDBChannelSubscriber = mSubscriptions.get(SUB_OBSERVE_CHANNEL);
        if (observeDBChannelSubscriber != null) {
            observeDBChannelSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.observeDBChannel(channelId);
            }
        })
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) getMvpView().showChannel(channel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "observeDBChannel() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_CHANNEL, subscription);
    }

    /**
     * Works like init without the user step: a new call unsubscribes any pending fetch first, so
     * only the latest request's posts reach showPosts. For example, fetchPosts(id, ch, 20, 0)
     * issued while an earlier fetch is pending cancels the earlier one.
     */
    public void fetchPosts(final long postId, final int channelId,
                           final int prevCount, final int nextCount) {
        if (!isViewAttached()) return;
        Subscription fetchPostSubscriber = mSubscriptions.get(SUB_FETCH_POSTS);
        if (fetchPostSubscriber != null) {
            fetchPostSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                return mAccountManager.fetchPosts(postId, channelId, prevCount, nextCount);
            }
        })
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) getMvpView().showPosts(posts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchPosts() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }
}
