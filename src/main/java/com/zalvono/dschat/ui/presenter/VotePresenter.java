/*
 * Drives a voting screen. It streams a post from AccountManager, copies the per-choice voter lists
 * into the post's vote choices, and hands the post to the attached VoteMvpView; it also sends
 * vote, close and delete requests. Each operation is stored in the inherited mSubscriptions map
 * under its own key, and starting it again first unsubscribes and removes the earlier one, so at
 * most one of each kind is tracked. Work subscribes on the io scheduler and results arrive on the
 * Android main thread, where every callback checks isViewAttached before touching the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.ui.mvpview.VoteMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VotePresenter extends BasePresenter<VoteMvpView> {

    private static final String TAG = VotePresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions; each one identifies one kind of operation so that a repeat call
     * can find and cancel the earlier subscription of that kind.
     */
    public static final String SUB_OBSERVE_POST = "observe_post";
    public static final String SUB_VOTE = "vote";
    private static final String SUB_CLOSE_VOTE = "close_vote";
    private static final String SUB_DELETE_VOTE = "delete_vote";

    private final AccountManager mAccountManager;

    @Inject
    VotePresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Starts, or restarts, a stream of the post with the given id; unlike the other operations it
     * subscribes even when no view is attached, and emissions are simply dropped until one is.
     */
    public void observePost(final long postId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_POST);
        }

        // defer postpones the observePost call until subscription, so because of subscribeOn(io)
        // it runs on an io thread rather than the caller's.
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
                // toBlocking holds the io thread until getVoteChoices emits, and yields null if it
                // completes empty, in which case the post passes through without voters. Choices
                // are matched by position, not by id: for a post with choices A, B, C and a
                // fetched list of three, A takes element 0's voters, B element 1's, and C element
                // 2's.
                if (voteChoices != null) {
                    Vote vote = post.prop().vote();
                    // The loop is bounded by the post's choice count, so the fetched list needs at
                    // least that many entries; otherwise get(i) throws, and the error ends the
                    // stream through the error callback.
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
                        // Failures are only logged; the view is not told, and the stream stays
                        // ended until observePost is called again.
                        Log.e(TAG, "observePost() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_POST, subscription);
    }

    /**
     * vote
     *
     * @param postId The id of the post.
     * @param choiceId The id(s) of the choice.
     */
    public void vote(long postId, List<String> choiceId) {
        // Does nothing when no view is attached, so a vote sent after detach is silently skipped;
        // the same holds for closeVote and deleteVote.
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_VOTE);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_VOTE);
            }

            subscription = mAccountManager.vote(postId, choiceId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (isViewAttached()) {
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "vote() failed: ", throwable);
                            // Errors are logged always but shown only if a view is still attached
                            // when they arrive on the main thread.
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });
            mSubscriptions.put(SUB_VOTE, subscription);
        }
    }

    /**
     * Asks AccountManager to close voting on the post and, on success, tells the view through
     * onVoteClose.
     */
    public void closeVote(long postId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_CLOSE_VOTE);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_CLOSE_VOTE);
            }

            subscription = mAccountManager.closeVote(postId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (isViewAttached()) {
                                getMvpView().onVoteClose();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "closeVote() failed: ", throwable);
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });
            mSubscriptions.put(SUB_CLOSE_VOTE, subscription);
        }
    }

    /**
     * Asks AccountManager to delete the vote on the post and, on success, tells the view through
     * onVoteDelete.
     */
    public void deleteVote(long postId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_DELETE_VOTE);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_DELETE_VOTE);
            }

            subscription = mAccountManager.deleteVote(postId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (isViewAttached()) {
                                getMvpView().onVoteDelete();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "deleteVote() failed: ", throwable);
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });
            mSubscriptions.put(SUB_DELETE_VOTE, subscription);
        }
    }
}
