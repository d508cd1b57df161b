/*
 * Presents the files of one channel. It searches for file-type posts in that channel, lets the
 * view star and unstar posts, and keeps the shown list current from EventBus post and comment
 * events. Requests go through AccountManager on the io scheduler with results on the main thread,
 * and every view call is guarded by an attach check. Running requests sit in the inherited
 * subscription map, keyed per operation and, for star and unstar, per post. The event handlers run
 * on the main thread and pass only file-bearing posts on as updates.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.FileMvpView;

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

public class FilePresenter extends BasePresenter<FileMvpView> {
    private static final String TAG = FilePresenter.class.getSimpleName();

    public static final String SUB_FETCH_POSTS = "fetchPosts";
    public static final String SUB_UNSTAR = "unstar";
    public static final String SUB_STAR = "star";

    private final AccountManager mAccountManager;


    @Inject
    public FilePresenter(final AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Runs one search limited to the given channel and the single post type "file". It passes 0L
     * for the two long arguments and null for every other filter. A new fetch cancels any earlier
     * fetch that is still running.
     */
    public void fetchPosts(final int channelId) {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_FETCH_POSTS);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        // The filter lists are built once on the calling thread and captured by the deferred call,
        // which reads them later on the io thread.
        final List<Integer> inChannels = new ArrayList<>();
        inChannels.add(channelId);
        final List<String> postTypes = new ArrayList<>();
        postTypes.add("file");

        Subscription subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
               @Override
               public Observable<List<Post>> call() {
                   return mAccountManager.search(null,
                           inChannels,
                           0L,
                           0L,
                           null,
                           null,
                           null,
                           postTypes,
                           null);
               }
           }).observeOn(AndroidSchedulers.mainThread())
             .subscribeOn(Schedulers.io())
             .subscribe(new Action1<List<Post>>() {
                 @Override
                 public void call(List<Post> posts) {
                     if (!isViewAttached()) return;
                     getMvpView().showPosts(posts);
                 }
             }, new Action1<Throwable>() {
                 @Override
                 public void call(Throwable throwable) {
                     Log.e(TAG, "fetchPosts() failed: ", throwable);
                     if (!isViewAttached()) return;
                     getMvpView().showError(throwable);
                 }
             });
        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    public void star(final long postId) {
        if (!isViewAttached()) return;

        // star and unstar use separate keys, so an unstar does not cancel a pending star. A second
        // star cancels the first only when it is for the same post.
        Subscription old = mSubscriptions.get(SUB_STAR + postId);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_STAR + postId);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
               @Override
               public Observable<Post> call() {
                   return mAccountManager.starPost(postId);
               }
           }).observeOn(AndroidSchedulers.mainThread())
             .subscribeOn(Schedulers.io())
             .subscribe(new Action1<Post>() {
                 // Success does nothing here; only a failure reaches the view.
                 @Override
                 public void call(Post post) {
                 }
             }, new Action1<Throwable>() {
                 @Override
                 public void call(Throwable throwable) {
                     Log.e(TAG, "star() failed: ", throwable);
                     if (!isViewAttached()) return;
                     getMvpView().showError(throwable);
                 }
             });
        // The key is the constant followed by the id; for example, postId 42 gives "star42". Stars
        // on different posts therefore run side by side.
        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    /**
     * Mirror of star, keyed as "unstar" plus the id, for example "unstar42". A pending star for
     * the same post keeps running, so both requests can be in flight together.
     */
    public void unstar(final long postId) {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_UNSTAR + postId);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR + postId);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Post>>() {
               @Override
               public Observable<Post> call() {
                   return mAccountManager.unstarPost(postId);
               }
           }).observeOn(AndroidSchedulers.mainThread())
             .subscribeOn(Schedulers.io())
             .subscribe(new Action1<Post>() {
                 @Override
                 public void call(Post post) {
                 }
             }, new Action1<Throwable>() {
                 @Override
                 public void call(Throwable throwable) {
                     Log.e(TAG, "unstar() failed: ", throwable);
                     if (!isViewAttached()) return;
                     getMvpView().showError(throwable);
                 }
             });
        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    /**
     * For create, star and unstar, the post is forwarded to the view only when it is not a system
     * post and carries a file, so plain text posts never enter the file list. A delete is
     * forwarded by channel and post id without those checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostEvent event) {
        final String action = event.action();
        final Post post = event.post();
        switch (action) {
            case "create":
            case "star":
            case "unstar":
                if (!isViewAttached()) break;
                if (TextUtils.equals(post.type(), "system")) break; // filter system message
                if (post.file() == null) break;
                getMvpView().updatePost(post);
                break;
            case "delete":
                if (!isViewAttached()) break;
                int channelId = event.channelId();
                long postId = event.postId();
                getMvpView().deletePost(channelId, postId);
                break;
            default:
                break;
        }
    }

    /**
     * Only newly created comments that carry a file are forwarded. Unlike post events, there is no
     * system-type filter here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
        final String action = event.action();
        final Post post = event.post();
        switch (action) {
            case "create":
                if (!isViewAttached()) break;
                if (post.file() == null) break;
                getMvpView().updatePost(post);
                break;
            default:
                break;
        }
    }
}
