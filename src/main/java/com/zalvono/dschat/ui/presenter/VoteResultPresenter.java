/*
 * Streams one post for a vote-results screen. On each emission it copies the voter lists from
 * AccountManager.getVoteChoices into the post's vote choices by position and shows the post on the
 * attached VoteResultMvpView. The single subscription is stored in the inherited mSubscriptions
 * map, and a repeat call cancels and replaces it.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.ui.mvpview.VoteResultMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VoteResultPresenter extends BasePresenter<VoteResultMvpView> {

    private static final String TAG = VoteResultPresenter.class.getSimpleName();

    public static final String SUB_OBSERVE_POST = "observe_post";

    private final AccountManager mAccountManager;

    @Inject
    VoteResultPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Subscribes whether or not a view is attached; posts are only shown while one is.
     */
    public void observePost(final long postId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_POST);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.observePost(postId);
            }
        }).map(new Func1<Post, Post>() {
            @Override
            public Post call(Post post) {
                // assign voters data in vote choices
                List<VoteChoice> voteChoices = mAccountManager.getVoteChoices(postId)
                        .toBlocking()
                        .firstOrDefault(null);
                // toBlocking waits on the io thread for the first choices list and gives null if
                // none comes, leaving voters unset. Choice i takes the voters of fetched element
                // i, so a post with two choices needs at least two fetched entries, or get(i)
                // throws and the stream ends in the error callback.
                if (voteChoices != null) {
                    Vote vote = post.prop().vote();
                    for (int i = 0; i < vote.voteChoices().size(); i++) {
                        VoteChoice vc = vote.voteChoices().get(i);
                        vc.setVoters(voteChoices.get(i).voters());
                    }
                }
                return post;
            }
        }).observeOn(AndroidSchedulers.mainThread())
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
                        // Failures are logged only and never reach the view.
                        Log.e(TAG, "observePost() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_POST, subscription);
    }
}
