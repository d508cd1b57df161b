/*
 * Forwards one post to a mixed list of recipients. Channel recipients are used by id right away.
 * User recipients are first turned into new channel ids through initiateMultipleAnonymous, and all
 * ids are then passed in a single forwardPost call. The channel-id list is built synchronously on
 * the calling thread; the user step, the forwarding and the result all run in one asynchronous
 * chain stored under SUB_FORWARD. The view hears of success with the full id list, or of failure
 * through showError.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.TabForwardMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TabForwardPresenter extends BasePresenter<TabForwardMvpView> {
    private final static String TAG = TabForwardPresenter.class.getSimpleName();

    /**
     * Public key for the forward subscription in mSubscriptions; a new forward call cancels the
     * pending one stored under it.
     */
    static final public String SUB_FORWARD = "forward";

    private final AccountManager mAccountManager;

    @Inject
    public TabForwardPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(TabForwardMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Recipients that are neither a Channel nor a User are dropped silently by the two filters.
     * Does nothing when no view is attached.
     */
    public void forward(final long postId, List<Recipient> recipients) {
        if (isViewAttached()) {
            // Runs synchronously through toBlocking, because toList emits exactly one list (empty
            // when no recipient is a Channel). The result is ready before the asynchronous chain
            // below captures it.
            final List<Integer> channelIds = Observable.from(recipients)
                    .filter(new Func1<Recipient, Boolean>() {
                        @Override
                        public Boolean call(Recipient recipient) {
                            return recipient instanceof Channel;
                        }
                    })
                    .map(new Func1<Recipient, Integer>() {
                        @Override
                        public Integer call(Recipient recipient) {
                            return ((Channel)recipient).channelId();
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(new ArrayList<Integer>());

            // Cancel earlier subscription if any
            Subscription subscription = mSubscriptions.get(SUB_FORWARD);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_FORWARD);
            }

            // The users are collected into one list first, so the flatMap below runs once and
            // creates every user's channel in a single initiateMultipleAnonymous call.
            subscription = Observable.from(recipients)
                    .filter(new Func1<Recipient, Boolean>() {
                        @Override
                        public Boolean call(Recipient recipient) {
                            return recipient instanceof User;
                        }
                    })
                    .map(new Func1<Recipient, User>() {
                        @Override
                        public User call(Recipient recipient) {
                            return (User)recipient;
                        }
                    })
                    .toList()
                    .flatMap(new Func1<List<User>, Observable<List<Integer>>>() {
                        @Override
                        public Observable<List<Integer>> call(List<User> users) {
                            // With no users, an empty id list is emitted instead, so the chain
                            // still continues and forwardPost runs for the channels alone.
                            if (!users.isEmpty()) {
                                return mAccountManager.initiateMultipleAnonymous(users);
                            } else {
                                return Observable.just(Collections.<Integer>emptyList());
                            }
                        }
                    })
                    .map(new Func1<List<Integer>, List<Integer>>() {
                        @Override
                        public List<Integer> call(List<Integer> newChannelIds) {
                            // Appends to the channelIds list captured from above, and the success
                            // callback reads that same list. Example: recipients [Channel 3, User
                            // A, User B] with new ids [10, 11] give forwardPost(postId, [3, 10,
                            // 11]) and onForwardSuccess([3, 10, 11]).
                            channelIds.addAll(newChannelIds);
                            return channelIds;
                        }
                    })
                    .flatMap(new Func1<List<Integer>, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(List<Integer> channelIds) {
                            // This parameter hides the outer channelIds, but it is the same list
                            // object that the previous map returned.
                            return mAccountManager.forwardPost(postId, channelIds);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            if (isViewAttached()) {
                                // The Boolean is not inspected, so onForwardSuccess is called for
                                // every emission from forwardPost, whatever its value.
                                getMvpView().onForwardSuccess(channelIds);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An error from any step, including initiateMultipleAnonymous, ends
                            // the chain here, is logged, and is shown by the view if one is still
                            // attached.
                            Log.e(TAG, "forwardPost() failed: ", throwable);
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });
            mSubscriptions.put(SUB_FORWARD, subscription);
        }
    }

}
