/*
 * Fetches a page of posts that mention the current user in one channel on an io thread and hands
 * it to the view on the main thread. It remembers that channel in mChannelId so later events can
 * be matched to it. onUserEvent, which EventBus runs on the main thread, keeps the shown list
 * current: a new post is shown when it belongs to that channel and carries a mention span for the
 * current user, star and unstar events replace a post, and delete events remove one. star and
 * unstar drop their results, so the view learns of the change only through a matching PostEvent.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.Spannable;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.MentionMvpView;
import com.zalvono.dschat.widget.MentionSpan;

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

/**
 * Lists the posts in one channel that mention the current user, stars and unstars them, and
 * applies post events to the shown list. Each request kind keeps one subscription under its SUB_
 * name (star and unstar: one for each post), and a new call cancels the one before it.
 */
public class MentionPresenter extends BasePresenter<MentionMvpView> {
    private static final String TAG = MentionPresenter.class.getSimpleName();

    /**
     * Subscription name. use to manage subscriptions in the BasePresenter.
     */
    public static final String SUB_FETCH_POSTS = "fetchPosts";
    /**
     * Star and unstar subscriptions are keyed by this prefix plus the post id, e.g. "star42", so
     * repeating a request for post 42 cancels the earlier one while requests for posts 42 and 43
     * run side by side.
     */
    public static final String SUB_STAR = "star";
    public static final String SUB_UNSTAR = "unstar";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    /**
     * Channel of the last fetchPosts call; it stays 0 until the first call, and onUserEvent only
     * shows created posts whose channelId equals it.
     */
    private int mChannelId;

    @Inject
    public MentionPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Requests at most limit posts in channelId that mention the current user, starting at offset,
     * and sends them to showPosts; the channel is stored before the request so events for it are
     * recognised while the page loads.
     */
    public void fetchPosts(final int channelId, final int offset, final int limit) {
        if (!isViewAttached()) {
            return;
        }

        mChannelId = channelId;

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        // defer builds the search only when the chain is subscribed, so reading the user id and
        // starting the search both happen on the io scheduler set by subscribeOn, not on the
        // caller's thread.
        subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                List<Integer> channelIds = new ArrayList<>();
                channelIds.add(channelId);
                List<Integer> mentionUserIds = new ArrayList<>();
                mentionUserIds.add(mPreferencesHelper.getMyUserId());

                // Only the channel list, the mention-user list (holding just the current user's
                // id), offset and limit narrow the search; every other argument is passed as null
                // or 0L.
                return mAccountManager.search(null, channelIds,
                        0L, 0L, null, null, mentionUserIds, null, null, offset, limit);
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
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "fetchPosts() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    /**
     * Asks the server to star postId; the returned Post is dropped and only failures reach the
     * view, through showError.
     */
    public void star(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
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
                    public void call(Post _post) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "star() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    /**
     * Mirrors star for unstarring, with its own per-post key so a star and an unstar of the same
     * post do not cancel each other.
     */
    public void unstar(final long postId) {

        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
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
                    public void call(Post post) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "unstar() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    /**
     * Each action checks for an attached view first, because events can still arrive after the
     * screen is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PostEvent postEvent) {
        String action = postEvent.action();
        Post post = postEvent.post();
        Spannable spanText;
        switch (action) {
            case "create":
                if (!isViewAttached()) {
                    return;
                }
                if (post.channelId() != mChannelId) {
                    return;
                }
                spanText = post.spannable();
                if (spanText == null) {
                    return;
                }
                // A post counts as a mention when any MentionSpan in its text carries the current
                // user's id; e.g. spans for users 3 and 5 with my id 5 match on the second span,
                // so the post goes to showPosts as a one-element list and the loop stops.
                MentionSpan[] userSpanArray =
                        spanText.getSpans(0, spanText.length(), MentionSpan.class);
                if (userSpanArray != null && userSpanArray.length > 0) {
                    int myUserId = mPreferencesHelper.getMyUserId();
                    for (MentionSpan span : userSpanArray) {
                        if (span.getUserId() == myUserId) {
                            List<Post> posts = new ArrayList<>();
                            posts.add(post);
                            getMvpView().showPosts(posts);
                            return;
                        }
                    }
                }
                break;

            case "star":
            // Star and unstar events both hand the updated post to the view, with no channel
            // check.
            case "unstar":
                if (!isViewAttached()) {
                    return;
                }
                getMvpView().updatePost(post);
                break;

            case "delete":
                if (!isViewAttached()) {
                    return;
                }
                // Deletion uses the ids carried by the event rather than its post, and the view
                // gets the channel id along with the post id.
                int channelId = postEvent.channelId();
                long postId = postEvent.postId();
                getMvpView().deletePost(channelId, postId);
                break;

            default:
                break;
        }
    }
}
