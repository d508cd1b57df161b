/*
 * Runs saved-query, search and starring requests against AccountManager off the main thread and
 * reports results to an attached SearchMvpView. Every public method follows the same shape. It
 * returns early if no view is attached and cancels any tracked subscription under its key in the
 * inherited mSubscriptions map. It then starts a new deferred request and stores that subscription
 * under the same key. Results arrive on the main thread and reach the view only if it is still
 * attached at that moment, since the view can detach while a request is in flight.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.ui.mvpview.SearchMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Handles saved queries, search and starring. Each operation has its own SUB_ key, so repeating
 * one other than a delete cancels its pending request without touching the others; star and unstar use separate keys
 * for each post and can run at the same time.
 */
public class SearchPresenter extends BasePresenter<SearchMvpView>{

    /**
     * Tag used for every Log.e call in this class.
     */
    private final static String TAG = SearchPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions; SUB_STAR and SUB_UNSTAR are prefixes that get the post id
     * appended.
     */
    private static final String SUB_QUERY = "query";
    private static final String SUB_SAVE_QUERY = "saveQuery";
    private static final String SUB_SEARCH = "search";
    private static final String SUB_DELETE = "delete";
    private static final String SUB_STAR = "star";
    private static final String SUB_UNSTAR = "unstar";

    private final AccountManager mAccountManager;

    @Inject
    public SearchPresenter(AccountManager accountManager) {
        this.mAccountManager = accountManager;
    }

    /**
     * Both lifecycle overrides only delegate to BasePresenter.
     */
    @Override
    public void attachView(SearchMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Loads the saved queries and shows them through showQueries; a failure is only logged, so the
     * view is not told.
     */
    public void queryQueries(){
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_QUERY);

        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY);
        }

        // defer postpones the AccountManager call until subscription, so with
        // subscribeOn(Schedulers.io()) it runs on an io thread rather than the caller's thread;
        // observeOn then moves each result to the main thread for the view.
        subscription = Observable.defer(new Func0<Observable<List<Query>>>() {
            @Override
            public Observable<List<Query>> call() {
                return mAccountManager.queryQueries();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Query>>() {
                    @Override
                    public void call(List<Query> queries) {
                        if(isViewAttached()) getMvpView().showQueries(queries);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "observeQueries() failed: ", error);
                    }
                });
        mSubscriptions.put(SUB_QUERY, subscription);
    }

    /**
     * Saves query; the Boolean result is ignored and a failure is only logged, so the view gets no
     * feedback either way.
     */
    public void saveQuery(final Query query){
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_SAVE_QUERY);

        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SAVE_QUERY);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.saveQuery(query);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "saveQuery() failed: ", error);
                    }
                });

        mSubscriptions.put(SUB_SAVE_QUERY, subscription);
    }

    /**
     * Searches with the filters held in query, passing offset and limit unchanged to
     * AccountManager.search. A new call cancels any search still pending, so only the latest
     * request can reach showPosts.
     */
    public void search(final Query query, final int offset, final int limit) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_SEARCH);

        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SEARCH);
        }

        subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                // The fields of query are read here, inside defer, which runs on the io thread
                // after subscription.
                return mAccountManager.search(
                        query.fromUsers, query.inChannels, query.after, query.before, query.keyword,
                        query.hashtags, query.mentions, query.has, query.filetypes,
                        offset, limit);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        // Logs the result count at error level before the view check, so it is
                        // logged even when no view is attached.
                        Log.e(TAG, "posts: " + posts.size());
                        if(isViewAttached()) getMvpView().showPosts(posts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "search() failed: ", error);
                    }
                });
        mSubscriptions.put(SUB_SEARCH, subscription);
    }

    /**
     * Deletes query; the result is discarded through Actions.empty() and a failure is only logged.
     */
    public void deleteQuery(final Query query){
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_DELETE);

        if (subscription != null && subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deleteQuery(query);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(),
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "deleteQuery() failed: ", error);
                    }
                });

        mSubscriptions.put(SUB_DELETE, subscription);
    }

    /**
     * Stars postId and ignores the returned Post. The key holds the post id, so starring a second
     * post before the first finishes leaves the first running; only a repeat for the same post
     * unsubscribes it.
     */
    public void star(final long postId){
        // Example: star(42) uses the key "star42", so a second star(42) cancels the first, while
        // star(43) under "star43" runs alongside it.
        if(!isViewAttached()) return;
        Subscription subscription = mSubscriptions.get(SUB_STAR + postId);

        if (subscription != null) {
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
                    @Override
                    public void call(Post postDBModel) {

                    }
                }, new

                Action1<Throwable>() {
                    // Unlike the query methods, star failures are shown to the view as well as
                    // logged.
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "star() failed: ", error);
                        if(isViewAttached()) getMvpView().showError(error);
                    }
                });

        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    /**
     * Mirrors star, using unstarPost and the "unstar" prefix; unstar(42) uses "unstar42". Because
     * the prefixes differ, an unstar does not cancel a pending star for the same post.
     */
    public void unstar(final long postId){
        if(!isViewAttached()) return;
        Subscription subscription = mSubscriptions.get(SUB_UNSTAR + postId);

        if (subscription != null) {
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
                    @Override
                    public void call(Post postDBModel) {

                    }
                }, new

                Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        Log.e(TAG, "unstar() failed: ", error);
                        if(isViewAttached()) getMvpView().showError(error);
                    }
                });

        // Nothing in this class removes the entry when the request ends; only a later call with
        // the same post id replaces or removes it.
        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }
}
