/*
 * Drives the vote-editing screen: it streams a post with its voters to the view and sends vote
 * edits through AccountManager, reporting success or errors back. Each operation keeps its RxJava
 * subscription in the inherited mSubscriptions store under a fixed key, and a new call cancels and
 * replaces the one under that key. Work is subscribed on the io scheduler and results arrive on
 * the Android main thread, where the view is touched only while attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.mvpview.EditVoteMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter for editing a vote.
 */
public class EditVotePresenter extends BasePresenter<EditVoteMvpView> {
    private static final String TAG = EditVotePresenter.class.getSimpleName();
    public static final String SUB_OBSERVE_POST = "observe_post";
    public static final String SUB_EDIT_VOTE = "edit_vote";
    private final AccountManager mAccountManager;

    @Inject
    EditVotePresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Any earlier post stream is cancelled first, so calling this again with another postId
     * switches streams instead of stacking them.
     */
    public void observePost(final long postId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_POST);
        }
        // defer postpones the AccountManager call until subscription, so it runs on the io
        // scheduler chosen by subscribeOn below.
        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.observePost(postId);
            }
        }).map(new Func1<Post, Post>() {
            @Override
            public Post call(Post post) {
                // Each emitted post gets voter lists. The current choices are fetched by blocking
                // on the first emission, which is tolerable here because this map runs on the io
                // thread. Voters are copied by position, so index i of the fetched list must line
                // up with index i of the post's vote choices. If the lookup yields nothing, the
                // post passes through unchanged.
                List<VoteChoice> voteChoices = mAccountManager.getVoteChoices(postId).toBlocking()
                        .firstOrDefault(null);
                if (voteChoices != null) {
                    Vote vote = post.prop().vote();
                    for (int i = 0; i < vote.voteChoices().size(); i++) {
                        VoteChoice choice = vote.voteChoices().get(i);
                        choice.setVoters(voteChoices.get(i).voters());
                    }
                }
                return post;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (isViewAttached()) {
                            getMvpView().showPost(post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        Log.e(TAG, "observePost() failed: ", t);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_POST, subscription);
    }

    public void editVote(final int channelId, final long postId, final String title,
            final List<VoteChoice> choices, final VoteOptions options, final boolean editChoices) {
        // Nothing starts while the view is detached, and a pending edit is cancelled first.
        // Success is reported whatever Boolean the call emits.
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_EDIT_VOTE);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_EDIT_VOTE);
            }
            subscription = mAccountManager
                    .editVote(channelId, postId, title, choices, options, editChoices)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if (isViewAttached()) {
                                getMvpView().editVoteSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "editVote() failed: ", e);
                            if (isViewAttached()) {
                                getMvpView().showError(e);
                            }
                        }
                    });
            mSubscriptions.put(SUB_EDIT_VOTE, subscription);
        }
    }

}
