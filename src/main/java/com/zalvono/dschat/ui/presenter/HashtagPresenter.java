/*
 * Presents a channel's hashtags and tags posts with a hashtag, pushing the results to the attached
 * HashtagMvpView. Each operation keeps at most one live Subscription in the inherited
 * mSubscriptions map, under its own key. Starting an operation again cancels its previous
 * subscription first, so a stale result never reaches the view. Work is subscribed on the io
 * scheduler and delivered on the Android main thread. Each success callback checks again that a
 * view is still attached. A call made while no view is attached does nothing.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.ui.mvpview.HashtagMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class HashtagPresenter extends BasePresenter<HashtagMvpView> {

    public static final String SUB_LOAD_CHANNEL_HASHTAGS = "loadChannelHashtags";
    public static final String SUB_SET_HASHTAG = "setHashtag";
    private final static String TAG = HashtagPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    @Inject
    public HashtagPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(HashtagMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadChannelHashtags(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        // Cancel and forget any load still running, so a fast switch between channels cannot show
        // hashtags from the earlier channel.
        Subscription subscription = mSubscriptions.get(SUB_LOAD_CHANNEL_HASHTAGS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_CHANNEL_HASHTAGS);
        }

        // defer postpones the call to observeDBChannelHashtags until subscription. Because of
        // subscribeOn, that call is then made on the io thread rather than the caller's thread.
        subscription = Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                return mAccountManager.observeDBChannelHashtags(channelId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> hashtags) {
                        // The view may have detached after the request began. In that case the
                        // result is dropped.
                        if (isViewAttached()) {
                            getMvpView().showHashtags(hashtags);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Failures are only logged. The view is not told, and the stream ends.
                        Log.e(TAG, "loadChannelHashtags() failed: ", e);
                    }
                });

        // Keeping the subscription under its key lets the next call to loadChannelHashtags cancel
        // it.
        mSubscriptions.put(SUB_LOAD_CHANNEL_HASHTAGS, subscription);
    }

    /**
     * Only one tagging request is live at a time. A second call cancels the first, even when the
     * two calls are for different posts.
     */
    public void setHashtag(final long postId, final Hashtag hashtag) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_SET_HASHTAG);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SET_HASHTAG);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.setPostHashtag(postId, hashtag);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (isViewAttached()) {
                            // The view gets the postId and hashtag that were passed in, not the
                            // Boolean that was emitted. So it is updated whatever the value of
                            // result.
                            getMvpView().setPostHashtag(postId, hashtag);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "setHashtag() failed: ", e);
                    }
                });

        mSubscriptions.put(SUB_SET_HASHTAG, subscription);
    }
}
