/*
 * Builds and keeps current the comment-thread list of one channel. init merges two streams with
 * combineLatest: threads found by queryOutDatedComments (after the server is asked which of them
 * are invalid and their comments are deleted), and the posts the user subscribes to in this
 * channel, grouped by thread. The merged list is sorted and passed to the view. The other public
 * methods each start one account action on the io scheduler and report to the view on the main
 * thread. EventBus handlers update the view from comment, post and channel events, matching them
 * against mChannelId, which init sets.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.CommentsMvpView;
import com.zalvono.dschat.util.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Presenter for the comments list of one channel. Each action keeps at most one live Subscription
 * in mSubscriptions under its SUB_* key (star and unstar: the key and the post id), so a new call
 * cancels the previous one with the same key and only the latest result reaches the view.
 */
public class CommentsPresenter extends BasePresenter<CommentsMvpView> {
    private static final String TAG = "CommentsPresenter";

    private static final String SUB_PIN_POST = "pinPost";
    private static final String SUB_UNPIN_POST = "unpinPost";
    private static final String SUB_SUBSCRIBE_POST = "subscribePost";
    private static final String SUB_UNSUBSCRIBE_POST = "unsubscribePost";
    /**
     * Public, and used as prefixes joined with a post id, so the map key for starring post 42 is
     * "star42" and each post has its own slot.
     */
    public static final String SUB_STAR = "star";
    public static final String SUB_UNSTAR = "unstar";
    private static final String SUB_QUERY = "query";
    private static final String SUB_INIT = "init";
    private static final String SUB_VIEW_CHANNEL_All_THREAD = "viewChannelAllThreads";

    /**
     * Last map emitted by observeDBOutDatedComments, thread id to the number of its comments. Null
     * means nothing has been emitted yet, so the next map always passes the duplicate filter.
     */
    private Map<Long, Integer> mOutDatedCommentMap;
    /**
     * Last unread-thread map of the channel row that passed the filter in fetchAllSubscribedPosts.
     * Null lets the next channel emission through.
     */
    private Map<Long, Integer> mUnreadThreadMap;
    private final PreferencesHelper mPreferenceHelper;
    private final AccountManager mAccountManager;
    /**
     * Set by init. The event handlers compare against it, so it stays 0 until init runs.
     */
    private int mChannelId;

    @Inject
    CommentsPresenter(final AccountManager accountManager, final PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferenceHelper = preferencesHelper;
    }

    /**
     * offset and limit are used only by the subscribed-post search. combineLatest emits only after
     * both sources have emitted at least once, then again each time either one emits.
     */
    public void init(int channelId, int offset, int limit) {
        mChannelId = channelId;
        Subscription oldSubscription = mSubscriptions.get(SUB_INIT);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_INIT);
        }
        // reset the caches so the data is delivered again
        mUnreadThreadMap = null;
        mOutDatedCommentMap = null;
        Subscription subscription = Observable.combineLatest(observeDBOutDatedComments(channelId),
                fetchAllSubscribedPosts(channelId, offset, limit),
                (mapListPair, listPair) -> {
                    // Outdated groups come first, then subscribed groups whose parent id is not a
                    // key of deletedThreadMap, so a thread never appears twice. For example, with
                    // {7:2} and subscribed groups headed by posts 7 and 9, only the group for 9 is
                    // added.
                    Map<Long, Integer> deletedThreadMap = mapListPair.first;
                    Map<Long, Integer> unreadThreadMap = listPair.first;
                    List<List<Post>> allSubscribedPosts = new ArrayList<>(mapListPair.second);
                    for (List<Post> posts : listPair.second) {
                        // Groups from fetchAllSubscribedPosts always start with their parent, so
                        // get(0) is the thread's post id.
                        if (posts == null || posts.size() == 0) continue;
                        if (!deletedThreadMap.containsKey(posts.get(0).postId()))
                            allSubscribedPosts.add(posts);
                    }
                    // Sorting the merged list lets outdated and subscribed threads interleave by
                    // the time of each group's last post.
                    sortArrayPostsByLatestComments(allSubscribedPosts);
                    return new Triple<>(deletedThreadMap, unreadThreadMap, allSubscribedPosts);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((arg) -> {
                            if (isViewAttached() && arg != null)
                                getMvpView().showPosts(arg.first, arg.second, arg.third);
                        }
                        , (ex) -> Log.e(TAG, "init() failed: ", ex));

        // When single-thread viewing is not supported, opening the list marks all threads viewed.
        // That call does nothing unless a view is attached.
        if (!mAccountManager.isSupportViewSingleThread()) {
            viewChannelAllThreads(channelId);
        }

        mSubscriptions.put(SUB_INIT, subscription);
    }

    /**
     * Runs the chain once for each list from queryOutDatedComments: collect its thread ids, ask
     * the server for invalid ones, delete those comments, then follow observeOutDatedComments.
     * Each later emission of observeOutDatedComments is counted per thread, filtered against the
     * cache and turned into display groups.
     */
    private Observable<Pair<Map<Long, Integer>, List<List<Post>>>> observeDBOutDatedComments(int channelId) {
        return Observable.defer((Func0<Observable<List<Post>>>) () -> {
            return mAccountManager.queryOutDatedComments(channelId, -1L);
        })
                .map((outDatedComments) -> {
                    // get threadId
                    List<Long> threadIds = new ArrayList<>();
                    // Removes repeated thread ids and keeps the order in which they first appear.
                    // Comments in threads 5, 5 and 8 give [5, 8].
                    for (Post post : outDatedComments) {
                        if (!threadIds.contains(post.threadId())) {
                            threadIds.add(post.threadId());
                        }
                    }
                    return threadIds;
                })
                .flatMap((threadIds) -> {
                    // ask the server which of these threads are no longer valid
                    if (threadIds.size() > 0) {
                        // An empty list skips the network call but still continues, so
                        // deleteComments also runs with an empty list.
                        return mAccountManager.fetchInValidPostIds(channelId, threadIds);
                    }
                    return Observable.just(new ArrayList<Long>());
                })
                .flatMap(validThreadIds -> {
                    // The list holds the ids returned by fetchInValidPostIds. A non-empty list
                    // tells the view that some threads were removed. BehaviorSubject replays its
                    // latest value, so the subscriber added below still receives the value pushed
                    // here.
                    BehaviorSubject<Boolean> behaviorSubject = BehaviorSubject.create();
                    behaviorSubject.onNext(validThreadIds != null && validThreadIds.size() > 0);
                    behaviorSubject
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(isContainDeletedThreads -> {
                                if (isViewAttached()) {
                                    getMvpView().setContainDeletedThreads(isContainDeletedThreads);
                                }
                            });
                    // The result of the delete only orders the steps. The next flatMap ignores its
                    // value.
                    return mAccountManager.deleteComments(validThreadIds);
                })
                .flatMap((isDelete) -> {
                    // query outdated posts
                    return mAccountManager.observeOutDatedComments(channelId, -1L);
                })
                // calculate deletedThreadMap
                .flatMap(comments -> {
                    // Counts comments per thread. Comments with thread ids [5, 5, 8] give {5:2,
                    // 8:1}.
                    Map<Long, Integer> deletedThreadMap = new HashMap<>();
                    for (int i = 0; i < comments.size(); i++) {
                        long threadId = comments.get(i).threadId();
                        int count = 0;
                        if (deletedThreadMap.containsKey(threadId)) {
                            count = deletedThreadMap.get(threadId);
                        }
                        deletedThreadMap.put(threadId, count + 1);
                    }
                    return Observable.just(deletedThreadMap);
                })
                // cache deletedThreadMap
                .flatMap(deletedThreadMap -> {
                    // cache result
                    if (mOutDatedCommentMap == null || !mOutDatedCommentMap.equals(deletedThreadMap)) {
                        // A changed map replaces the cache and goes on. An equal map maps to
                        // never(), which emits nothing, so combineLatest keeps using its previous
                        // value.
                        mOutDatedCommentMap = deletedThreadMap;
                        return Observable.just(deletedThreadMap);
                    }
                    return Observable.never();
                })
                .map(deletedThreadMap -> {
                    // Runs blocking queries on the io thread for each thread. Each group is
                    // [thread post, last element of its comment list], and the sort later uses
                    // that last element's createAt. Threads whose post is missing or that have no
                    // comments are left out of the list but stay in the map. HashMap order is
                    // unspecified, and init sorts afterwards.
                    List<List<Post>> showPosts = new ArrayList<>();
                    for (Map.Entry<Long, Integer> entry : deletedThreadMap.entrySet()) {
                        long threadId = entry.getKey();
                        // get post
                        Post post = mAccountManager.queryPost(channelId, threadId).toBlocking().firstOrDefault(null);
                        //get comments
                        List<Post> comments = mAccountManager.queryOutDatedComments(channelId,
                                threadId).toBlocking().firstOrDefault(null);
                        if (post != null && comments != null && comments.size() > 0) {
                            List<Post> postDetail = new ArrayList<>();
                            postDetail.add(post);
                            postDetail.add(comments.get(comments.size() - 1));
                            showPosts.add(postDetail);
                        }
                    }
                    return new Pair<>(deletedThreadMap, showPosts);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * return pair:
     * key: unreadThreadMap
     * value: to be shown, ordered threads/first comment objects
     */
    private Observable<Pair<Map<Long, Integer>, List<List<Post>>>> fetchAllSubscribedPosts(int channelId, int offset, int limit) {
        // Each emission of the channel row is filtered on its unread-thread map. Only a change
        // starts a new subscribed-post search, so changes to other channel fields do not reload
        // the list.
        return Observable.defer((Func0<Observable<Channel>>) () -> {
            return mAccountManager.observeDBChannel(channelId);
        })
                .flatMap((dbChannel) -> {
                    if (mUnreadThreadMap == null || !mUnreadThreadMap.equals(dbChannel.unreadThreadMap())) {
                        mUnreadThreadMap = dbChannel.unreadThreadMap();
                        return Observable.just(dbChannel);
                    }
                    return Observable.never();
                })
                .flatMap((dbChannel -> {
                    List<Integer> channelIds = new ArrayList<>();
                    channelIds.add(channelId);

                    List<String> subscribeTypes = new ArrayList<>();
                    // Restricts the search to this channel and to the "subscribe" type. The "ASC"
                    // and "last_comment_at" arguments are passed as given, and init re-sorts the
                    // result anyway.
                    subscribeTypes.add("subscribe");
                    return mAccountManager.searchSubscribes(null,
                            channelIds,
                            0L, 0L, null, null, null,
                            subscribeTypes, null,
                            offset, limit, "ASC", 1, "last_comment_at");
                }))
                .map(postList -> {
                    // Groups in two passes, so a comment is attached even when it comes before its
                    // parent. For [comment c (thread 3), post 3, post 4], the first pass gives
                    // [[3], [4]] with index map {3:0, 4:1}, and the second pass gives [[3, c],
                    // [4]].
                    List<List<Post>> posts = new ArrayList<>();
                    Map<Long, Integer> commentMap = new HashMap<>();
                    for (Post post : postList) {
                        long postId = post.postId();
                        // A parent starts a new group and records its index by post id.
                        if (post.isParent()) {
                            commentMap.put(postId, posts.size()); // postId, index
                            List<Post> comments = new ArrayList<>();
                            comments.add(post);
                            posts.add(comments);
                        }
                    }
                    // A comment joins the group of the parent whose id equals its threadId,
                    // wherever that parent is in postList.
                    for (Post post : postList) {
                        long threadId = post.threadId();
                        if (!post.isParent()) {
                            // A comment whose parent is not in postList is dropped.
                            Integer index = commentMap.get(threadId);
                            if (index != null) {
                                List<Post> comments = posts.get(index);
                                comments.add(post);
                            }
                        }
                    }
                    // Reads the unread map with a fresh blocking query rather than from the
                    // filtered row. A missing channel gives an empty map.
                    Channel channel = mAccountManager.queryChannel(channelId).toBlocking().firstOrDefault(null);
                    Map<Long, Integer> unreadThreadMap = channel != null ? channel.unreadThreadMap()
                            : new HashMap<>();
                    return new Pair<>(unreadThreadMap, posts);
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sorts newest first by the createAt of each group's last post. A group ending at 200 comes
     * before one ending at 100. A null or empty group compares equal to anything, so it is not
     * moved relative to the others.
     */
    private void sortArrayPostsByLatestComments(List<List<Post>> posts) {
        if (posts != null && !posts.isEmpty()) {
            Collections.sort(posts, new Comparator<List<Post>>() {
                @Override
                public int compare(List<Post> first, List<Post> second) {
                    if (first == null || second == null || first.isEmpty() || second.isEmpty()) {
                        return 0;
                    } else {
                        Post firstPost = first.get(first.size() - 1);
                        Post secondPost = second.get(second.size() - 1);
                        return Long.compare(secondPost.createAt(), firstPost.createAt());
                    }
                }
            });
        }
    }

    /**
     * The support flag is read once, before the async work. With no view attached nothing happens.
     * When the flag is false the channel only passes through, and the view is not told of success.
     */
    public void viewChannelAllThreads(final int channelId) {
        boolean check = mAccountManager.isSupportViewSingleThread();
        if (isViewAttached()) {
            Subscription oldSubscription = mSubscriptions.get(SUB_VIEW_CHANNEL_All_THREAD);
            if (oldSubscription != null) {
                oldSubscription.unsubscribe();
                mSubscriptions.remove(SUB_VIEW_CHANNEL_All_THREAD);
            }
            Subscription subscription =
                    Observable.defer((Func0<Observable<Channel>>) ()
                            -> mAccountManager.viewChannelAllThreads(channelId))
                            .flatMap((channel) -> {
                                if (check) {
                                    HashMap<Long, Integer> unReadMap = channel.unreadThreadMap();
                                    // Clears the map object taken from the returned channel in
                                    // place, and the rebuilt channel carries that same emptied
                                    // map.
                                    unReadMap.clear();
                                    Channel newChannel = channel.newBuilder().unreadThreadMap(unReadMap).build();
                                    // The event is posted before setChannel is subscribed, so
                                    // EventBus subscribers, possibly this presenter's
                                    // onChannelEvent, see the change before the save completes.
                                    EventBus.getDefault().post(ChannelEvent.viewAllThreads(newChannel));
                                    return mAccountManager.setChannel(newChannel);
                                }
                                return Observable.just(channel);
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe((obj) -> {
                                if (isViewAttached() && check)
                                    getMvpView().viewChannelAllThreadsSuccess();
                            }, (ex) -> Log.e(TAG, " viewChannelAllThreads() failed: ", ex));
            mSubscriptions.put(SUB_VIEW_CHANNEL_All_THREAD, subscription);
        }
    }

    /**
     * Unlike subscribePost and star, this method starts even when no view is attached. Only the
     * callbacks check the view.
     */
    public void unpin(long postId) {
        Subscription oldSubscription = mSubscriptions.get(SUB_UNPIN_POST);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_UNPIN_POST);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Post>>) () -> {
            return mAccountManager.unpinPost(postId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((post) -> {
                    if (isViewAttached()) {
                        getMvpView().unPinSuccess(post);
                    }
                }, (ex) -> {
                    Log.e(TAG, "unpinPost() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_UNPIN_POST, subscription);
    }

    /**
     * Each new pin cancels the pending one, whatever its post id. A failure is logged and shown
     * through showError.
     */
    public void pin(long postId) {
        Subscription oldSubscription = mSubscriptions.get(SUB_PIN_POST);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_PIN_POST);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Post>>) () -> {
            return mAccountManager.pinPost(postId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((result) -> {
                    if (isViewAttached())
                        getMvpView().pinSuccess(result);
                }, (ex) -> {
                    Log.e(TAG, "pinPost() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_PIN_POST, subscription);
    }

    /**
     * Returns without doing anything when no view is attached. The emitted Channel is ignored, and
     * only success or the error reaches the view.
     */
    public void subscribePost(long postId, int channelId) {
        if (!isViewAttached())
            return;
        Subscription oldSubscription = mSubscriptions.get(SUB_SUBSCRIBE_POST);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_SUBSCRIBE_POST);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Channel>>) () -> {
            return mAccountManager.subscribePost(postId, channelId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((user) -> {
                    if (isViewAttached())
                        getMvpView().subscribeSuccess();
                }, (ex) -> {
                    Log.e(TAG, "subscribePost() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_SUBSCRIBE_POST, subscription);
    }

    /**
     * Uses its own key, so it does not cancel a pending subscribePost for the same post.
     */
    public void unSubscribePost(long postId, int channelId) {
        if (!isViewAttached())
            return;
        Subscription oldSubscription = mSubscriptions.get(SUB_UNSUBSCRIBE_POST);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSUBSCRIBE_POST);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Channel>>) () -> {
            return mAccountManager.unsubscribePost(postId, channelId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((user) -> {
                    if (isViewAttached())
                        getMvpView().unSubscribeSuccess();
                }, (ex) -> {
                    Log.e(TAG, "unsubscribePost() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_UNSUBSCRIBE_POST, subscription);
    }

    /**
     * The key includes the post id, so starring another post does not cancel this request, and
     * star and unstar of one post do not cancel each other. Success makes no view call, and only
     * errors are shown.
     */
    public void star(long postId) {
        if (!isViewAttached())
            return;
        Subscription oldSubscription = mSubscriptions.get(SUB_STAR + postId);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_STAR + postId);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Post>>) () -> {
            return mAccountManager.starPost(postId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((obj) -> {

                }, (ex) -> {
                    Log.e(TAG, "star() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_STAR + postId, subscription);
    }

    /**
     * Works like star, with its own per-post key, so a repeated unstar of the same post cancels
     * the pending one.
     */
    public void unstar(long postId) {
        if (!isViewAttached())
            return;
        Subscription oldSubscription = mSubscriptions.get(SUB_UNSTAR + postId);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR + postId);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Post>>) () -> {
            return mAccountManager.unstarPost(postId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((obj) -> {

                }, (ex) -> {
                    Log.e(TAG, "unstar() failed: ", ex);
                    if (isViewAttached()) getMvpView().showError(ex);
                });
        mSubscriptions.put(SUB_UNSTAR + postId, subscription);
    }

    /**
     * A post exists only if it is non-null and its state is CREATED. A deleted post or a failed
     * query both report false with the same ids.
     */
    public void queryIsPostExist(int channelId, long postId, long threadId) {
        Subscription oldSubscription = mSubscriptions.get(SUB_QUERY);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY);
        }
        Subscription subscription = Observable.defer((Func0<Observable<Post>>) () -> {
            return mAccountManager.queryPost(channelId, postId);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((post) -> {
                    if (!isViewAttached()) return;
                    if (post == null || post.state() != Post.CREATED) {
                        getMvpView().isPostExist(false, postId, threadId);
                    } else {
                        getMvpView().isPostExist(true, postId, threadId);
                    }
                }, (ex) -> {
                    Log.e(TAG, "queryIsPostExist() failed: ", ex);
                    if (isViewAttached()) getMvpView().isPostExist(false, postId, threadId);
                });
        mSubscriptions.put(SUB_QUERY, subscription);
    }

    /**
     * Handles only "create". A new comment in a thread subscribed to in mChannelId shows a bubble
     * when someone else wrote it, and is added directly when the user wrote it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CommentEvent event) {
        String action = event.action();
        Post post = event.post();

        switch (action) {
            case "create":
                if (post != null && mAccountManager.isSubscribedPost(post.threadId(), mChannelId)) {
                    if (mPreferenceHelper.getMyUserId() != post.user().userId()) {
                        getMvpView().showBubble();
                    } else {
                        getMvpView().addNewComment(post);
                    }
                }
                break;
        }
    }

    /**
     * "update" is applied only when the trigger user is 0 or the current user. A trigger of 12
     * with own id 5 is ignored. "delete" and the pin and star actions reach the view whatever the
     * channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostEvent event) {
        String action = event.action();
        Post post = event.post();
        int channelId = event.channelId();
        long postId = event.postId();
        int commentCount = event.commentCount();
        int myUserId = mPreferenceHelper.getMyUserId();
        int triggerUserId = event.triggerUserId();

        switch (action) {
            case "update":
                if (triggerUserId == 0 || triggerUserId == myUserId) {
                    getMvpView().updatePost(post);
                }
                break;
            case "delete":
                getMvpView().deletePost(channelId, postId);
                break;
            case "pin":
            case "unpin":
            case "star":
            case "unstar":
                getMvpView().updatePost(post);
                break;
            case "subscribe":
                // Reacts only to a subscribed post that already has comments in this channel. The
                // current user's own action refreshes that post, and anyone else's shows a bubble.
                if (commentCount > 0 && channelId == mChannelId) {
                    if (triggerUserId == myUserId) {
                        getMvpView().refreshIfNecessary(postId);
                    } else {
                        getMvpView().showBubble();
                    }
                }
                break;
        }
    }

    /**
     * Both actions need a channel matching mChannelId and support for single-thread viewing.
     * Otherwise the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelEvent(ChannelEvent event) {
        boolean check = mAccountManager.isSupportViewSingleThread();
        final String action = event.action();
        Channel channel = event.channel();
        final long threadId = event.threadId();
        switch (action) {
            case "view_all_thread":
                if (channel != null && channel.channelId() == mChannelId) {
                    if (check)
                        getMvpView().viewAllThreads();
                }
                break;
            case "view_single_thread":
                if (channel != null && channel.channelId() == mChannelId) {
                    if (check)
                        getMvpView().viewSingleThread(channel, threadId);
                }
                break;
        }

    }
}
