/*
 * Presenter behind a comment-thread screen. It loads a thread post and its comments from the
 * server and the local database, sends new comments in two steps (a local temporary post, then a
 * server post), and runs per-post actions such as stars, reactions, hashtags, votes and
 * subscriptions. Most operations build an RxJava chain that does its work on the IO scheduler or
 * on one of two single-thread executors, then hands results to the attached view on the main
 * thread. A running chain is stored in the inherited mSubscriptions map under a name key, so
 * calling the same operation again cancels the earlier chain. EventBus handlers at the end react
 * to post, comment, sticker, mention, passphrase, preference, hashtag and relink events, and
 * mConnectStatus decides whether a relink success re-initialises the view.
 */
package com.zalvono.dschat.ui.presenter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.PassphraseEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.event.RelinkEvent;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Mention;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.fragment.CommentFragment;
import com.zalvono.dschat.ui.mvpview.CommentMvpView;
import com.zalvono.dschat.util.ChatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Every view callback runs on the main thread through observeOn(AndroidSchedulers.mainThread())
 * and is nearly always guarded by isViewAttached(), because a request can finish after the view
 * has detached.
 */
public class CommentPresenter extends BasePresenter<CommentMvpView> {
    private static final String TAG = CommentPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions. Each keyed method first unsubscribes and removes whatever is
     * stored under its key, then stores its new chain there. The star and unstar keys get the post
     * id appended, for example "starPost" + 42 gives "starPost42", so requests for different posts
     * do not cancel each other.
     */
    public static final String SUB_CREATE_TEMP_POST = "createTempPost";
    public static final String SUB_CREATE_SERVER_POST = "createServerPost";
    public static final String SUB_FETCH_COMMENT_AND_RESET = "fetchCommentAndReSet";
    public static final String SUB_UPDATE_COMMENT = "updateComment";
    public static final String SUB_QUERY_COMMENT = "queryComment";
    public static final String SUB_LOAD_MORE_COMMENTS = "loadMoreComments";
    public static final String SUB_QUERY_DB_COMMENTS = "queryCommentsFromDB";
    private static final String SUB_DELETE_TEMP = "deleteTemp";
    public static final String SUB_QUERY_MEMBERS = "queryMembers";
    public static final String SUB_QUERY_HASHTAGS = "queryHashtags";
    public static final String SUB_FETCH_POST = "fetchPost";
    public static final String SUB_STAR_POST = "starPost";
    public static final String SUB_UNSTAR_POST = "unstarPost";
    public static final String SUB_DELETE_HASHTAG = "deleteHashtag";
    public static final String SUB_SET_REACTION = "setReaction";
    public static final String SUB_DELETE_REACTION = "deleteReaction";
    private static final String SUB_OBSERVE_DB_OUTDATED_COMMENTS = "observeDBOutdatedComments";
    private static final String SUB_OBSERVE_CHANNEL = "observeDBChannel";
    private static final String SUB_SUBSCRIBE_POST = "subscribePost";
    private static final String SUB_UNSUBSCRIBE_POST = "unsubscribePost";
    private static final String SUB_CLOSE_VOTE = "close_vote";
    private static final String SUB_DELETE_VOTE = "delete_vote";
    private static final String SUB_CHECK_INPUT_ENABLE = "check_input_enable";
    private static final String SUB_CHECK_CHATBOT_INPUT_ENABLE = "check_chatbot_input_enable";
    private static final String SUB_INCREASE_COMMENT_COUNT = "increaseCommentCount";
    private static final String SUB_FETCH_EDITABLE = "fetch_editable";
    private static final String SUB_VIEW_CHANNEL_SINGLE_THREAD = "view_channel_single_thread";

    /**
     * The application context, used for string resources, the notification intent,
     * ChatUtil.atMention and the foreground check in createServerPost.
     */
    private final Context mContext;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferenceHelper;

    /**
     * Set to ONLINE when fetchCommentsAndReset starts, to CONNECTING on a relink "connecting"
     * event, and to an error kind on a relink "error" event. It is read only by the relink
     * "success" handler. It stays null until the first of these runs, and null also counts as "not
     * ONLINE".
     */
    private ConnectStatus mConnectStatus;

    /**
     * Link states; setConnectStatus(Throwable) maps failures onto the three error values.
     */
    public enum ConnectStatus {
        CONNECTING,
        ONLINE,
        NO_NETWORK,
        SERVER_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * Temporary posts are written on their own single thread, so they are created in the order
     * createPost is called.
     */
    private Executor mLocalCreateExecutor;
    /**
     * Server sends run one at a time on this single thread, in the order their temporary posts
     * arrived. The relink "connecting" handler replaces this executor. createServerPost reads the
     * field each time it is called, so sends queued after the replacement go to the new executor.
     */
    private Executor mServerCreateExecutor;
    /**
     * Field-injected, so it is set only after the constructor returns. Only showLocalNotification
     * uses it.
     */
    @Inject NotificationHelper notificationHelper;

    @Inject
    public CommentPresenter(@ApplicationContext Context context,
                            AccountManager accountManager,
                            PreferencesHelper preferenceHelper
    ) {
        mContext = context;
        mAccountManager = accountManager;
        mPreferenceHelper = preferenceHelper;

        // Both executors are created per presenter. Their threads keep running until shutdownNow
        // is called, which in this class happens only for the server executor on a relink.
        mLocalCreateExecutor = Executors.newSingleThreadExecutor();
        mServerCreateExecutor = Executors.newSingleThreadExecutor();
    }


    /**
     * Shows the thread post and its comments by zipping three sources: outdated DB comments, a
     * server page of comments, and the thread post itself. zip emits once all three have produced
     * a value. If any of them fails, the error handler falls back to the local database.
     */
    public void fetchCommentsAndReset(final int channelId,
                                      final long threadId,
                                      final long lastPostId,
                                      final int loadLimit) {
        if (!isViewAttached()) return;

        // The status is set to ONLINE before the request runs. A later relink "success" therefore
        // re-initialises the view only if a "connecting" or "error" event has arrived since this
        // call.
        setConnectStatus(ConnectStatus.ONLINE);

        Subscription subscription = mSubscriptions.get(SUB_FETCH_COMMENT_AND_RESET);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_COMMENT_AND_RESET);
        }


        // The two helper sources apply subscribeOn(Schedulers.io()) themselves, so they can run on
        // separate IO threads at the same time. mAccountManager.fetchPost runs on the outer IO
        // subscription.
        subscription = Observable
                .zip(updateAndQueryOutdatedComments(channelId, threadId),
                        fetchCommentsFromServer(channelId, threadId, lastPostId, loadLimit),
                        mAccountManager.fetchPost(channelId, threadId), new Func3<List<Post>, List<Post>, Post, List<Post>>() {
                            @Override
                            public List<Post> call(List<Post> outDataPostList, List<Post> fetchedPostList, Post threadPost) {
                                // Builds the combined list as thread post, then server comments,
                                // then outdated DB comments. Example: thread T, fetched [c3, c4],
                                // outdated [c1] gives [T, c3, c4, c1]. The subscriber below splits
                                // it back into T and [c3, c4, c1]. No sorting or de-duplication
                                // happens here.
                                List<Post> commentPostList = new ArrayList<>();
                                commentPostList.add(0, threadPost);
                                //get comment from fetch post api
                                commentPostList.addAll(fetchedPostList);
                                //combine out data db comment
                                commentPostList.addAll(outDataPostList);
                                return commentPostList;
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> postList) {
                        // Index 0 is always the thread post, because the zip function puts it
                        // first. subList(1, size) is a view over the same list and is empty when
                        // there are no comments.
                        if (isViewAttached() && !postList.isEmpty()) {
                            Post threadPost = postList.get(0);
                            List<Post> commentPostList = postList.subList(1, postList.size());
                            getMvpView().showComments(threadPost, commentPostList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Any failure in the three zipped sources, for example no network, falls
                        // back to showing whatever the database already holds for this thread.
                        Log.e(TAG, "fetchCommentsAndReset() failed: ", e);
                        queryCommentsFromDB(channelId, threadId);
                    }
                });
        mSubscriptions.put(SUB_FETCH_COMMENT_AND_RESET, subscription);
    }

    /**
     * defer delays the AccountManager call until subscription, so the database work happens on the
     * IO thread rather than on the caller's thread.
     */
    private Observable<List<Post>> updateAndQueryOutdatedComments(final int channelId, final long threadId) {
        return Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                return mAccountManager.updateAndQueryOutdatedComments(channelId, threadId);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Wraps the server page fetch in the same deferred, IO-subscribed way so it can run alongside
     * the outdated-comments query inside zip.
     */
    private Observable<List<Post>> fetchCommentsFromServer(final int channelId,
                                                            final long threadId,
                                                            final long lastPostId,
                                                            final int loadLimit) {
        return Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                // The anchor is dropped (null) when the subscribe API is supported or when there
                // is no usable last id. Example: lastPostId 0 gives null. lastPostId 42 on a
                // server without the subscribe API gives 42. The final -1 is passed through
                // unchanged.
                Long postId = (mAccountManager.isSupportSubscribeApi() || lastPostId <= 0) ? null : lastPostId;
                return mAccountManager.fetchCommentsAndReset(channelId, threadId, postId, loadLimit, -1);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Turns each emitted list of outdated comments into a count per parent thread id and hands the
     * map to the view. Unlike most methods here, it does not check whether a view is attached
     * before subscribing.
     */
    public void observeOutDatedComments(final int channelId, final long threadId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_DB_OUTDATED_COMMENTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_DB_OUTDATED_COMMENTS);
        }

        subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                return mAccountManager.observeOutDatedComments(channelId, threadId);
            }
        }).flatMap(new Func1<List<Post>, Observable<Map<Long, Integer>>>() {
            @Override
            public Observable<Map<Long, Integer>> call(List<Post> comments) {
                // A comment's parent is the key. Example: comments whose threadId values are [5,
                // 5, 9] produce {5=2, 9=1}.
                Map<Long, Integer> countMap = new HashMap<>();
                for (int i = 0; i < comments.size(); i++) {
                    Long parentPostId = comments.get(i).threadId();
                    // HashMap allows a null key, so comments with no thread id are counted
                    // together under null rather than failing.
                    int count = countMap.containsKey(parentPostId) ? countMap.get(parentPostId) : 0;
                    countMap.put(parentPostId, ++count);
                }
                return Observable.just(countMap);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Map<Long, Integer>>() {
                    @Override
                    public void call(Map<Long, Integer> map) {
                        if (isViewAttached()) {
                            getMvpView().showOutDatedCommentsMap(map);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "observeOutDatedCommentsAndQueryDBNewest() failed: ", e);
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_DB_OUTDATED_COMMENTS, subscription);
    }


    /**
     * Fallback used when fetchCommentsAndReset fails. It reads all stored comments for the thread
     * plus the thread post, and shows them in the same [thread, comments...] shape that
     * fetchCommentsAndReset uses.
     */
    private void queryCommentsFromDB(final int channelId, final long threadId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_QUERY_DB_COMMENTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_DB_COMMENTS);
        }

        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.queryAllComments(channelId, threadId);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(List<Post> comments) {
                        List<Post> commentPostList = new ArrayList<>();
                        // toBlocking().firstOrDefault(null) holds the current IO thread until the
                        // post query emits, and yields null if the query completes without a
                        // value.
                        Post threadPost = mAccountManager
                                .queryPost(channelId, threadId)
                                .toBlocking()
                                .firstOrDefault(null);
                        // Without a stored thread post the list stays empty, so the subscriber's
                        // isEmpty check skips the view and the screen is left as it was.
                        if (threadPost == null) return Observable.just(commentPostList);
                        commentPostList.add(threadPost);

                        if (comments != null) commentPostList.addAll(comments);
                        return Observable.just(commentPostList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> postList) {
                        if (isViewAttached() && !postList.isEmpty()) {
                            Post threadPost = postList.get(0);
                            List<Post> commentPostList = postList.subList(1, postList.size());
                            getMvpView().showComments(threadPost, commentPostList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "queryCommentsFromDB() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_QUERY_DB_COMMENTS, subscription);
    }

    /**
     * Fetches an older or newer page from the server starting at lastPostId, then re-reads exactly
     * those posts by id from the database. The view therefore receives the stored form of each
     * post rather than the raw server objects. Failures are only logged.
     */
    public void loadMoreComments(final int channelId,
                                 final long threadId,
                                 final long lastPostId,
                                 final int limit) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_LOAD_MORE_COMMENTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_MORE_COMMENTS);
        }

        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.fetchComments(channelId, threadId, lastPostId, limit, -1);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(List<Post> fetchedPostList) {
                        // Ids are collected in server order and passed to observePosts. An empty
                        // page yields an empty id list.
                        List<Long> fetchedPostIdList = new ArrayList<>();
                        for (Post post : fetchedPostList) {
                            fetchedPostIdList.add(post.postId());
                        }
                        return mAccountManager.observePosts(fetchedPostIdList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> commentPostList) {
                        if (isViewAttached()) {
                            // Uses the single-argument showComments, unlike the reset paths, which
                            // also pass the thread post.
                            getMvpView().showComments(commentPostList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "loadMoreComments() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_LOAD_MORE_COMMENTS, subscription);
    }


    /**
     * Loads one stored comment and shows it with the flag false. It is triggered by a
     * "comment.create" system post in onMessageEvent(PostEvent). The local send paths pass true
     * instead.
     */
    private void queryComment(final int channelId,
                              final long threadId,
                              final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_QUERY_COMMENT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_COMMENT);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.queryComment(channelId, threadId, postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post commentPost) {
                        if (isViewAttached()) {
                            getMvpView().showComment(commentPost, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "queryComment() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_QUERY_COMMENT, subscription);
    }

    /**
     * Same database query as queryComment, but hands the result to view.updateComment. It is
     * triggered by a PostEvent "update".
     */
    private void updateComment(final int channelId,
                               final long threadId,
                               final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_UPDATE_COMMENT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UPDATE_COMMENT);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.queryComment(channelId, threadId, postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post commentPost) {
                        if (isViewAttached()) {
                            getMvpView().updateComment(commentPost);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "updateComment() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_UPDATE_COMMENT, subscription);
    }

    /**
     * Streams human users and, for each emission, looks up the channel with a blocking query on
     * the IO thread. When the channel exists, its members are moved forward and the list goes
     * through ChatUtil.atMention. When it does not exist, the user list is passed on unchanged.
     */
    public void queryMembers(final int channelId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_QUERY_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_MEMBERS);
        }
        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeHumans();
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        Channel channel = mAccountManager.queryChannel(channelId).toBlocking().firstOrDefault(null);
                        if (channel != null) {
                            List<User> memberList = ChatUtil.moveChannelMemberForward(users, channel);
                            users = ChatUtil.atMention(mContext, memberList, channel);
                        }
                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (isViewAttached()) {
                            getMvpView().showUsers(users);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "queryMembers() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_QUERY_MEMBERS, subscription);
    }

    /**
     * Streams the channel's stored hashtags to the view. Failures are only logged.
     */
    public void queryHashtags(final int channelId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_QUERY_HASHTAGS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_HASHTAGS);
        }
        subscription = Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                return mAccountManager.observeDBChannelHashtags(channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> hashtags) {
                        if (isViewAttached()) {
                            getMvpView().showHashtags(hashtags);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "queryHashtags() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_QUERY_HASHTAGS, subscription);
    }

    /**
     * Sends a comment in two steps: create a temporary post on the local executor, show it at
     * once, then hand it to createServerPost. A message that is empty after trim() is ignored. msg
     * must not be null, because trim() is called on it first. The chain is not stored under a key,
     * so a second call never cancels the first.
     */
    public void createPost(final int channelId,
                           final long parentPostId,
                           String msg,
                           final String dsmName) {
        final String trimmedMsg = msg.trim();
        if (trimmedMsg.equals("")) {
            return;
        }

        Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.createTempPost(
                                channelId, parentPostId, trimmedMsg, dsmName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(mLocalCreateExecutor))
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post tmpPost) {
                        if (isViewAttached()) {
                            getMvpView().showComment(tmpPost, true);
                        }
                        // Called even when the view has detached, so the server send still happens
                        // for a post that was already stored locally.
                        createServerPost(tmpPost);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "createPost() failed: ", e);
                    }
                });
    }

    /**
     * Sends a temporary post to the server on the single server executor. The view is updated with
     * the returned post. Only an ApiException is shown to the user; other errors are just logged.
     */
    private void createServerPost(final Post tmpPost) {
        Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.createServerPost(tmpPost);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(mServerCreateExecutor))
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post serverPost) {
                        if (isViewAttached()) {
                            getMvpView().showComment(serverPost, true);
                        }

                        // With the subscribe API and a CREATED result, the thread's comment count
                        // is raised, and a CommentEvent is posted for any EventBus subscriber,
                        // which includes onMessageEvent(CommentEvent) below while this presenter
                        // is registered.
                        if (mAccountManager.isSupportSubscribeApi() && serverPost.state() == Post.CREATED) {
                            increaseCommentCount(serverPost);
                            EventBus.getDefault().post(CommentEvent.create(serverPost));
                        }

                        // A failed send is reported by a system notification only while the app is
                        // in the background. In the foreground the failed post shown by the view
                        // is the only signal.
                        if (serverPost != null
                                && serverPost.state() == Post.FAILED
                                && !App.getInstance(mContext).isForeground()
                                ) {
                            showLocalNotification(tmpPost.channelId(), tmpPost.threadId());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "createServerPost() failed: ", e);
                        if (e instanceof ApiException) {
                            if (isViewAttached()) {
                                getMvpView().showError(e);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a notification that reopens MainActivity on the failed post's channel and thread. The
     * account, channelId and threadId extras tell the activity where to go.
     */
    private void showLocalNotification(int channelId, long threadId) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing MainActivity at the top of the stack instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("account", mPreferenceHelper.getAccount());
        intent.putExtra("channelId", channelId);
        intent.putExtra("threadId", threadId);

        // PendingIntents with the same request code and an equal intent are matched regardless of
        // extras. A random request code gives each notification its own PendingIntent, so an
        // earlier notification keeps its own channel and thread extras. FLAG_CANCEL_CURRENT
        // replaces any PendingIntent that does match.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                mContext,
                UUID.randomUUID().hashCode(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String title = mContext.getString(R.string.error);
        String send_post_fail = mContext.getString(R.string.send_post_fail);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(send_post_fail)
                .setContentIntent(pendingIntent)
                ;
        notificationHelper.showLocalNotification(builder);
    }

    /**
     * Retries the server send for an existing post. This runs on the IO scheduler rather than on
     * the server executor, so it is not ordered with other sends. A second resend unsubscribes the
     * first one's chain. Results other than CREATED are ignored.
     */
    public void resendPost(final Post post) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CREATE_SERVER_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_SERVER_POST);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.createServerPost(post);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post serverPost) {
                        if (isViewAttached() && serverPost.state() == Post.CREATED) {
                            // The temporary post is removed by its tmpPostId before the server
                            // version is shown, so the view does not hold both copies.
                            getMvpView().deletePost(serverPost.channelId(), serverPost.tmpPostId());
                            getMvpView().showComment(serverPost, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "resendPost() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_CREATE_SERVER_POST, subscription);
    }


    /**
     * Deletes a temporary post from local storage. The Boolean result is ignored and failures are
     * only logged.
     */
    public void deleteTemp(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_DELETE_TEMP);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_TEMP);
        }

        subscription = Observable
                .defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.deleteTemp(postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteTemp() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_DELETE_TEMP, subscription);
    }

    /**
     * Asks the server for the single post postId, with both numeric limits set to 0, and ignores
     * the returned list. It then reads that comment back from the database and passes it to
     * view.updateComment.
     */
    public void fetchComment(final int channelId, final long threadId, final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_FETCH_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POST);
        }

        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.fetchComments(channelId, threadId, postId, 0, 0);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(List<Post> posts) {
                        return mAccountManager.queryComment(channelId, threadId, postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post fetchedPost) {
                        if (isViewAttached()) {
                            getMvpView().updateComment(fetchedPost);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "fetchPost() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_FETCH_POST, subscription);
    }

    /**
     * Stars one post and refreshes that comment from the returned post. The key includes postId,
     * so repeat taps on the same post cancel the earlier request, while stars on other posts run
     * independently.
     */
    public void starPost(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_STAR_POST + postId);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_STAR_POST + postId);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.starPost(postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (isViewAttached()) {
                            getMvpView().updateComment(post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "starPost() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_STAR_POST + postId, subscription);
    }

    /**
     * Mirror of starPost: unstars the post, keyed per postId, and refreshes the comment.
     */
    public void unstarPost(final long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_UNSTAR_POST + postId);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSTAR_POST + postId);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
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
                        if (isViewAttached()) {
                            getMvpView().updateComment(post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "unstarPost() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_UNSTAR_POST + postId, subscription);
    }

    /**
     * Removes a hashtag from a post. The view is told only when the Boolean result is true; false
     * results and errors produce no callback.
     */
    public void deleteHashtag(final long postId, final Hashtag hashtag) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_DELETE_HASHTAG);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_HASHTAG);
        }
        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deletePostHashtag(postId, hashtag);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deleted) {
                        if (deleted) {
                            getMvpView().onHashtagDeleted();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteHashtag() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_DELETE_HASHTAG, subscription);
    }

    /**
     * Adds a reaction and ignores the Boolean result. The single key means a second reaction call,
     * even on another post, unsubscribes the first call's chain.
     */
    public void setReaction(final long postId,
                            final String reaction,
                            final int reactionType,
                            final int userId
    ) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_SET_REACTION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SET_REACTION);
        }
        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.setPostReaction(postId, reaction, reactionType, userId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "setReaction() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_SET_REACTION, subscription);
    }

    /**
     * Removes a reaction. It uses the same single-key pattern as setReaction and also ignores the
     * result.
     */
    public void deleteReaction(final long postId,
                               final String reaction,
                               final int reactionType,
                               final int userId
    ) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_DELETE_REACTION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_REACTION);
        }
        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.deletePostReaction(postId, reaction, reactionType, userId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteReaction() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_DELETE_REACTION, subscription);
    }

    /**
     * Streams the stored channel to the view for as long as the subscription lives. Errors are
     * both logged and shown.
     */
    public void observeDBChannel(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNEL);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL);
        }

        subscription = Observable
                .defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.observeDBChannel(channelId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) {
                            getMvpView().showChannel(channel);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "observeDBChannel() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_CHANNEL, subscription);
    }

    /**
     * Subscribes the user to the post's thread. The returned Channel is not used; the view just
     * hears subscribeSuccess or gets the error.
     */
    public void subscribePost(final long postId, final int channelId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_SUBSCRIBE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SUBSCRIBE_POST);
        }
        subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.subscribePost(postId, channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) {
                            getMvpView().subscribeSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "subscribePost() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_SUBSCRIBE_POST, subscription);
    }

    /**
     * Reverse of subscribePost, with the same single-key replacement and error display.
     */
    public void unsubscribePost(final long postId, final int channelId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_UNSUBSCRIBE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNSUBSCRIBE_POST);
        }
        subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.unsubscribePost(postId, channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) {
                            getMvpView().unsubscribeSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "unsubscribePost() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_UNSUBSCRIBE_POST, subscription);
    }

    /**
     * Raises the stored comment count of the new comment's thread and broadcasts the updated
     * thread post as a PostEvent "update" tagged with the current user id. It runs without any
     * view check. A second call before the first finishes unsubscribes the first chain.
     */
    private void increaseCommentCount(final Post post) {
        Subscription subscription = mSubscriptions.get(SUB_INCREASE_COMMENT_COUNT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_INCREASE_COMMENT_COUNT);
        }
        subscription = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.increaseCommentCount(post.threadId());
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post teamPost) {
                        EventBus.getDefault().post(PostEvent.update(teamPost, mPreferenceHelper.getMyUserId()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "client.post.create", throwable);
                    }
                });
        mSubscriptions.put(SUB_INCREASE_COMMENT_COUNT, subscription);
    }

    /**
     * mAccountManager.closeVote(postId) is called right here on the caller's thread, since there
     * is no defer. Only subscribing to the returned Observable moves onto the IO scheduler.
     */
    public void closeVote(final long postId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_CLOSE_VOTE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CLOSE_VOTE);
        }

        subscription = mAccountManager.closeVote(postId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "closeVote() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_CLOSE_VOTE, subscription);
    }

    /**
     * Same structure as closeVote: the Observable is built immediately, the result is ignored, and
     * errors are shown.
     */
    public void deleteVote(final long postId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_DELETE_VOTE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_VOTE);
        }

        subscription = mAccountManager.deleteVote(postId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteVote() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_DELETE_VOTE, subscription);
    }


    /**
     * Disables input when every other member of the channel is disabled or deleted. Each other
     * member is looked up, mapped to "is unavailable", and the results are folded together with
     * logical AND. channel must be non-null.
     */
    public void checkInputEnable(Channel channel) {
        Subscription subscription = mSubscriptions.get(SUB_CHECK_INPUT_ENABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_INPUT_ENABLE);
        }
        final int myUserId = mPreferenceHelper.getMyUserId();
        subscription = Observable.from(channel.members())
                .filter(new Func1<Integer, Boolean>() {
                    @Override public Boolean call(Integer userId) {
                        // Excludes the current user; the Integer from members() is unboxed, so
                        // this is a value comparison.
                        return userId != myUserId;
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override public Observable<User> call(Integer userId) {
                        return mAccountManager.queryMember(userId);
                    }
                })
                .map(new Func1<User, Boolean>() {
                    @Override public Boolean call(User user) {
                        return user.isDisabled() || user.isDeleted();
                    }
                })
                .reduce(true, new Func2<Boolean, Boolean, Boolean>() { // check if all members disabled or deleted
                    @Override public Boolean call(Boolean isPreviousDeactivated, Boolean isCurrentDeactivated) {
                        return isPreviousDeactivated & isCurrentDeactivated;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean isEditTextDisabled) {
                        if (isViewAttached()) {
                            getMvpView().setInputEnabled(!isEditTextDisabled);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Log.e(TAG, "checkInputEnable() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_CHECK_INPUT_ENABLE, subscription);
    }

    /**
     * For chatbot channels, enables input for another member that has an outgoing chatbot URL and
     * is neither disabled nor deleted. There is no fold here: each other member produces its own
     * setInputEnabled call, so with several members the last emission to arrive sets the final
     * state.
     */
    public void checkChatBotInputEnable(Channel channel) {
        Subscription subscription = mSubscriptions.get(SUB_CHECK_CHATBOT_INPUT_ENABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_CHATBOT_INPUT_ENABLE);
        }
        final int myUserId = mPreferenceHelper.getMyUserId();
        subscription = Observable.from(channel.members())
                .filter(new Func1<Integer, Boolean>() {
                    @Override public Boolean call(Integer userId) {
                        return userId != myUserId;
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override public Observable<User> call(Integer userId) {
                        return mAccountManager.queryMember(userId);
                    }
                })
                .map(new Func1<User, Boolean>() {
                    @Override public Boolean call(User user) {
                        boolean hasChatBotOutgoingUrl = user.hasChatBotOutgoingUrl();
                        boolean isUnavailable = user.isDisabled() || user.isDeleted();
                        return hasChatBotOutgoingUrl && !isUnavailable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override public void call(Boolean enable) {
                        if (isViewAttached()) {
                            getMvpView().setInputEnabled(enable);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Log.e(TAG, "checkChatBotInputEnable() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_CHECK_CHATBOT_INPUT_ENABLE, subscription);
    }

    /**
     * Fetches, for the thread, a millisecond value that the view receives as editableMillis.
     * Failures are only logged.
     */
    public void fetchEditable(final int channelId, final long threadId) {
        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_FETCH_EDITABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_EDITABLE);
        }
        subscription = Observable.defer(new Func0<Observable<Long>>() {
            @Override public Observable<Long> call() {
                return mAccountManager.fetchThreadEditable(channelId, threadId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override public void call(Long editableMillis) {
                        if (isViewAttached()) {
                            getMvpView().showEditable(editableMillis);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        Log.e(TAG, "fetchEditable() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_FETCH_EDITABLE, subscription);
    }

    /**
     * Marks one thread as read in the channel's unread counts. It does nothing when the server
     * lacks single-thread viewing. The server call returns the channel, which is adjusted locally,
     * broadcast, and then saved.
     */
    public void viewChannelSingleThread(final int channelId, final long threadId) {
        if (!isViewAttached() || !mAccountManager.isSupportViewSingleThread()) return;

        Subscription subscription = mSubscriptions.get(SUB_VIEW_CHANNEL_SINGLE_THREAD);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_VIEW_CHANNEL_SINGLE_THREAD);
        }
        subscription = Observable
                .defer(new Func0<Observable<Channel>>() {
                    @Override public Observable<Channel> call() {
                        return mAccountManager.viewChannelSingleThread(channelId, threadId);
                    }
                })
                .flatMap(new Func1<Channel, Observable<Channel>>() {
                    @Override public Observable<Channel> call(Channel channel) {
                        int deltaCount = 0;
                        // threadId is boxed to Long for containsKey and get, which matches the
                        // map's key type. The channel's own map is changed in place when the entry
                        // is set to 0.
                        HashMap<Long, Integer> unreadThreadMap = channel.unreadThreadMap();
                        if (unreadThreadMap != null && unreadThreadMap.containsKey(threadId)) {
                            deltaCount = unreadThreadMap.get(threadId);
                            unreadThreadMap.put(threadId, 0);
                        }
                        // The thread's unread count is taken off the channel total, with a floor
                        // of 0. Example: total 5 with map {12=3} and thread 12 gives 2 and {12=0}.
                        // Total 2 with the same map gives max(-1, 0) = 0.
                        int unreadComment = NumberUtils.max(channel.unreadComment() - deltaCount, 0);
                        Channel newChannel = channel.newBuilder()
                                .unreadComment(unreadComment)
                                .unreadThreadMap(unreadThreadMap)
                                .build();
                        // The event is posted before setChannel saves the new channel, so
                        // subscribers see the update before it is stored.
                        EventBus.getDefault().post(ChannelEvent.viewSingleThread(newChannel, threadId));
                        return mAccountManager.setChannel(newChannel);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override public void call(Channel channel) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "viewChannelSingleThread() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_VIEW_CHANNEL_SINGLE_THREAD, subscription);
    }

    /**
     * Maps a relink failure to a status: ApiException gives SERVER_ERROR, IOException gives
     * NO_NETWORK, and anything else gives UNKNOWN_ERROR.
     */
    private void setConnectStatus(Throwable e) {
        if (e instanceof ApiException) {
            setConnectStatus(ConnectStatus.SERVER_ERROR);
        } else if (e instanceof IOException) {
            setConnectStatus(ConnectStatus.NO_NETWORK);
        } else {
            setConnectStatus(ConnectStatus.UNKNOWN_ERROR);
        }
    }

    private void setConnectStatus(ConnectStatus status) {
        mConnectStatus = status;
    }

    /**
     * Runs on the main thread. action must be non-null, because a Java string switch on null
     * throws. The "create" case reads post.system(), while "delete" uses only the ids carried by
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PostEvent event) {
        String action = event.action();
        Post post = event.post();
        switch (action) {
            case "create":
                SystemProp system = post.system();
                // A new comment arrives as a system post whose event is "comment.create". Its
                // SystemProp carries the thread and comment ids. A threadId of 0 is skipped.
                if (system != null && TextUtils.equals(system.event(), "comment.create")) {
                    long threadId = system.threadId();
                    long postId = system.postId();
                    if (threadId != 0) {
                        queryComment(post.channelId(), threadId, postId);
                    }
                }
                break;
            case "delete":
                if (isViewAttached()) {
                    getMvpView().deleteComment(event.channelId(), event.postId(), event.threadId());
                }
                break;
            case "update":
                updateComment(post.channelId(), post.threadId(), post.postId());
                break;
        }
    }

    /**
     * Stickers are added only when the creating caller is a CommentFragment, so stickers made from
     * other screens do not reach this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerEvent(final StickerEvent event) {
        String action = event.action();
        Fragment caller = event.caller();
        Sticker createdSticker = event.sticker();
        switch (action) {
            case "create":
                if (caller instanceof CommentFragment) {
                    if (isViewAttached()) {
                        getMvpView().createSticker(createdSticker);
                    }
                }
                break;
        }
    }

    /**
     * Passes the selected user's id to the view. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMentionEvent(final Mention event) {
        if (event == null) {
            return;
        }
        if (isViewAttached()) {
            getMvpView().onSelectAvatar(event.userId);
        }
    }

    /**
     * Shows a newly created comment with the flag false. createServerPost posts this event after a
     * successful send under the subscribe API.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CommentEvent event) {
        String action = event.action();
        Post post = event.post();
        switch (action) {
            case "create":
                if (isViewAttached()) {
                    getMvpView().showComment(post, false);
                }
                break;
        }
    }

    /**
     * Forwards the "allow" decision of a passphrase event to the view; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassphraseEvent(final PassphraseEvent event){
        String action = event.action();
        switch(action){
            case "allow":
                if(isViewAttached()) {
                    boolean allowed = event.allow();
                    getMvpView().allowEncryption(allowed);
                }
                break;
        }
    }

    /**
     * Only "send_by_enter" changes are handled; the view re-applies its message-input settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(final PreferenceEvent event) {
        String action = event.action();
        switch (action) {
            case "send_by_enter":
                if (isViewAttached()) {
                    getMvpView().setMessageViewProperty();
                }
                break;
        }
    }

    /**
     * Any non-null hashtag event simply tells the view that a hashtag was clicked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHashtag(final Hashtag event) {
        if (event == null) {
            return;
        }
        if (isViewAttached()) {
            getMvpView().onClickHashTag();
        }
    }

    /**
     * "success" re-initialises the view only while the status is not ONLINE, for example after a
     * "connecting" or "error" event, or before any fetch has set it. "connecting" resets the
     * server-send executor, and "error" records the failure kind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelinkEvent(final RelinkEvent event) {
        String action = event.action();
        switch (action) {
            case "success":
                if (isViewAttached() && mConnectStatus != ConnectStatus.ONLINE) {
                    getMvpView().init();
                }
                break;
            case "connecting":
                // shutdownNow interrupts the send in progress and drops queued server sends, and
                // the fresh single-thread executor accepts later sends. The cast works because the
                // field always holds an executor from Executors.newSingleThreadExecutor.
                if (isViewAttached()) {
                    ((ExecutorService) mServerCreateExecutor).shutdownNow();
                    mServerCreateExecutor = Executors.newSingleThreadExecutor();
                    setConnectStatus(ConnectStatus.CONNECTING);
                }
                break;
            case "error":
                if (isViewAttached()) {
                    setConnectStatus(event.exception);
                }
                break;
        }
    }

}
