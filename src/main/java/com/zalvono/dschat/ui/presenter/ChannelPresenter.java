/*
 * Drives a channel chat screen: it loads the channel's posts, members, hashtags and slash commands
 * and keeps them current, sends posts and post actions to the server, and turns EventBus events
 * into calls on the attached ChannelMvpView. Most operations build an RxJava chain that does its
 * work on the io scheduler or on one of three single-thread executors, delivers results on the
 * main thread, and checks isViewAttached before touching the view. Running chains are kept in
 * mSubscriptions under string keys, so starting an operation again cancels its earlier run. init
 * starts the DB observers and the server fetch, and a finished server fetch hands over to a live
 * observer of the newest stored posts. Shared flags coordinate the local and server post pages,
 * the paging queries, typing notices and the connection status.
 */
package com.zalvono.dschat.ui.presenter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.ChatBotEvent;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.event.PasscodeEvent;
import com.zalvono.dschat.data.event.PassphraseEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.event.RelinkEvent;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.event.UserEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.NotificationHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.Mention;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.fragment.ChannelFragment;
import com.zalvono.dschat.ui.mvpview.ChannelMvpView;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.SlashUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Relies on BasePresenter for mSubscriptions, isViewAttached and getMvpView. Nearly every method
 * follows one pattern: look up its key, unsubscribe and remove any earlier subscription, build a
 * deferred chain that subscribes on a worker and observes on the main thread, then store the new
 * subscription under the same key. Because of that pattern, a second call of the same kind stops
 * the first caller from ever seeing its result.
 */
public class ChannelPresenter extends BasePresenter<ChannelMvpView> {
    private static final String TAG = ChannelPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions, one per kind of operation. Starting an operation unsubscribes
     * whatever is stored under its key. starPost and unstarPost append the post id to their key,
     * so they are the only operations that can run side by side, once per post.
     */
    private static final String SUB_FETCH_POST_AND_RESET = "fetchPostAndReset";
    private static final String SUB_FETCH_EDITABLE = "fetch_editable";
    private static final String SUB_FETCH_POST = "fetchPost";
    private static final String SUB_OBSERVE_POSTS = "observeDBNewestPosts";
    private static final String SUB_OBSERVE_CHANNEL_AND_OUTDATED_COMMENTS = "observeDBChannelAndOutDatedComments";
    public static final String SUB_OBSERVE_CHANNEL_MEMBERS = "observeChannelMembers";
    private static final String SUB_OBSERVE_USER = "observeDBUser";
    private static final String SUB_OBSERVE_SLASH_COMMANDS = "observeSlashCommands";
    private static final String SUB_OBSERVE_MEMBERS = "observeMembers";

    private static final String SUB_DELETE_TEMP = "deleteTemp";

    private static final String SUB_DELETE_REACTION = "deleteReaction";
    private static final String SUB_UPDATE_TYPING = "updateTyping";
    private static final String SUB_SET_REACTION = "setReaction";
    private static final String SUB_CLEAR_TYPING = "clearTyping";

    private static final String SUB_DISJOIN = "disjoin";
    private static final String SUB_CLOSE = "close";
    private static final String SUB_CLOSE_VOTE = "close_vote";
    private static final String SUB_DELETE_VOTE = "delete_vote";

    private static final String SUB_CHECK_ENCRYPT = "checkEncrypt";

    private static final String SUB_PIN_POST = "pinPost";
    private static final String SUB_UNPIN_POST = "unpinPost";

    private static final String SUB_UNSTAR_POST = "unstarPost";

    private static final String SUB_TRIGGER_CHATBOT = "triggerChatBot";

    private static final String SUB_UPDATE_OUTDATED_POST = "updateOutdatedPost";
    private static final String SUB_QUERY_DB_NEWEST_POST = "queryDBNewestPost";
    private static final String SUB_STAR_POST = "starPost";
    private static final String SUB_VIEW_CHANNEL = "viewChannel";
    public static final String SUB_CHECK_COMMENT_PARENT = "checkCommentParent";
    private static final String SUB_INIT = "init";
    private static final String SUB_QUERY_PREV = "queryPrev";
    private static final String SUB_QUERY_NEXT = "queryNext";
    private static final String SUB_ENTER_CHANNEL = "enterChannel";
    private static final String SUB_CREATE_POST = "createPost";
    private static final String SUB_CREATE_SLASH_COMMAND = "createSlashCommand";
    private static final String SUB_HASHTAGS = "observeHashtags";
    private static final String SUB_DELETE_HASHTAG = "deleteHashtag";
    private static final String SUB_CHECK_INPUT_ENABLE = "check_input_enable";
    private static final String SUB_CHECK_CHATBOT_INPUT_ENABLE = "check_chatbot_input_enable";
    private final Context mContext;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    /**
     * Values of mTyping. TYPING means a typing notice has been sent and the clear that follows it
     * has not yet finished.
     */
    static final int TYPING = 0;
    static final int CLEAR = 1;

    /**
     * Connection states passed to the view through setConnectStatus. enterChannel sets ONLINE.
     * CONNECTING is set during a relink and whenever a failure arrives before the link check has
     * passed. showConnectionException picks one of the three error values from the type of the
     * failure.
     */
    public static final int CONNECTING = 0;
    public static final int ONLINE = 1;
    public static final int NO_NETWORK = 2;
    public static final int SERVER_ERROR = 3;
    public static final int UNKNOWN_ERROR = 4;

    /**
     * Last value given to setConnectStatus, stored even with no view attached. onRelinkEvent reads
     * it to decide whether a successful relink must enter the channel again.
     */
    private int mConnectStatus;

    /**
     * Paging guards. Each is true from the moment queryPrev or queryNext starts until its handler
     * sees a result or an error, or until a relink resets both.
     */
    private boolean mIsQueryingPrev;
    private boolean mIsQueryingNext;

    /**
     * Set from the fetched channel's isChatBot flag inside fetchServerPostsAndReset. While it is
     * true, each page shown by that fetch and by the DB observer gets a synthetic welcome post
     * added to it.
     */
    private boolean mShouldAddWelcomeMessage;
    /**
     * False from the start of fetchServerPostsAndReset until its posts arrive.
     * queryDBNewestIfNecessary only shows its local page while this is false, so a DB read that
     * finishes late cannot replace the server's page.
     */
    private boolean mIsFetchPostsWebApiBack;

    /**
     * Written by checkEncrypt from the queried channel. The PasscodeEvent handler reports a
     * missing private key only when this is true.
     */
    private boolean mIsEncrypted = false;

    /**
     * Starts as CLEAR, so the first call to typing() sends a notice.
     */
    private @Typing int mTyping = CLEAR;

    /**
     * Single-thread executors: one for server creates, one for local temp-post creates, one for
     * paging queries. Each runs its tasks one at a time in submission order, so posts reach the
     * server in the order they were typed and prev/next queries never overlap. A relink shuts them
     * down and replaces them.
     */
    private Executor mServerCreateExecutor;
    private Executor mLocalCreateExecutor;
    private Executor mQueryExecutor;

    /**
     * Field-injected, so it is set only after the injector has filled this instance.
     * showLocalNotification is the only user.
     */
    @Inject NotificationHelper notificationHelper;

    /**
     * Stores the collaborators and creates the three executors right away, so create and query
     * calls work from first use with no separate start step.
     */
    @Inject
    ChannelPresenter(@ApplicationContext Context context, AccountManager accountManager,
                     PreferencesHelper preferencesHelper) {
        this.mContext = context;
        this.mAccountManager = accountManager;
        this.mPreferencesHelper = preferencesHelper;

        initThreadExecutor();
    }

    /**
     * Sets the status to ONLINE before any network work. It then runs a chain of server calls for
     * the channel: enter, fetch preference, fetch hashtags, fetch members, fetch the users of
     * those members. Only the preference reaches the view. The later results are dropped, so the
     * chain only refreshes what AccountManager keeps. A failure at any step skips the remaining
     * steps and goes to the error handler.
     */
    public void enterChannel(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        setConnectStatus(ChannelPresenter.ONLINE);

        // Cancels an enterChannel chain still running for an earlier channel before the new one
        // starts.
        Subscription subscription = mSubscriptions.get(SUB_ENTER_CHANNEL);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_ENTER_CHANNEL);
        }
        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override public Observable<Boolean> call() {
                return mAccountManager.enterChannel(channelId);
            }
        }).flatMap(new Func1<Boolean, Observable<ChannelPreference>>() {
            @Override public Observable<ChannelPreference> call(Boolean aBoolean) {
                return mAccountManager.fetchChannelPreference(channelId);
            }
        }).flatMap(new Func1<ChannelPreference, Observable<List<String>>>() {
            @Override public Observable<List<String>> call(ChannelPreference pref) {
                // Side delivery. The preference is wrapped in its own observable and handed to the
                // view on the main thread, while this flatMap moves on to the hashtag fetch
                // without waiting. The attach check runs when the preference is delivered, not
                // when the call is made.
                Observable.just(pref)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ChannelPreference>() {
                        @Override
                        public void call(ChannelPreference pref) {
                            if (isViewAttached()) {
                                getMvpView().onGetChannelPreference(pref);
                            }
                        }
                    });
                return mAccountManager.fetchChannelHashtag(channelId);
            }
        }).flatMap(new Func1<List<String>, Observable<Members>>() {
            @Override public Observable<Members> call(List<String> hashtags) {
                return mAccountManager.fetchChannelMembers(channelId);
            }
        }).flatMap(new Func1<Members, Observable<List<User>>>() {
            @Override public Observable<List<User>> call(Members members) {
                return mAccountManager.fetchUsers(members.userIds());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(
            new Action1<List<User>>() {
                // The user list is not used. Reaching here only means every step of the chain
                // succeeded.
                @Override public void call(List<User> users) {
                }
            },
            new Action1<Throwable>() {
                @Override public void call(Throwable e) {
                    LogUtil.e(TAG, "enterChannel() failed: ", e);

                    // An ApiException with error 401 from any API whose name differs from the one
                    // compared here sends the user to their own space channel. Its id is saved as
                    // the entered channel, and a LinkEvent asks the app to enter it. This happens
                    // even if the view has already detached.
                    if (e instanceof ApiException) {
                        ApiException apiException = (ApiException) e;
                        if (!TextUtils.equals(apiException.apiName(), "SYNO.API.Auth") &&
                            apiException.getError() == 401) {
                            // redirect to my space
                            int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
                            mPreferencesHelper.putEnteredChannelId(mySpaceChannelId);
                            EventBus.getDefault().post(LinkEvent.enter(mySpaceChannelId));
                        }
                    }

                    if (isViewAttached()) {
                        ChannelMvpView mvpView = getMvpView();
                        // Key errors are also shown as errors. The status is updated in every
                        // case: before the link check passes, the failure shows as CONNECTING and
                        // not as an error. fetchServerPostsAndReset applies the same isLinkChecked
                        // rule in its own error path.
                        if (e instanceof SodiumException) {
                            mvpView.showError(e);
                        }
                        if (mPreferencesHelper.isLinkChecked()) {
                            showConnectionException(e);
                        } else {
                            setConnectStatus(ChannelPresenter.CONNECTING);
                        }
                    }
                }
            }
        );
        mSubscriptions.put(SUB_ENTER_CHANNEL, subscription);
    }

    /**
     * Reads the channel and decides what the screen may show. An encrypted channel with no private
     * key in the stored key pair makes the view ask for the passcode. Anything else lets it show
     * comments. mIsEncrypted is only updated if the view is attached when the channel arrives.
     * Failures go to showError.
     */
    public void checkEncrypt(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_CHECK_ENCRYPT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_ENCRYPT);
        }
        subscription = Observable
            .defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.queryChannel(channelId);
                }
            }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) {
                            SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
                            mIsEncrypted = channel.encrypted();
                            if (mIsEncrypted && SyKeyPair.noPrivateKey(keyPair)) {
                                getMvpView().showPasscodePrompt();
                            } else {
                                getMvpView().showCommentIfNecessary();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "checkEncrypt() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_CHECK_ENCRYPT, subscription);
    }

    /**
     * Keeps the view in step with the stored channel and its per-thread counts of outdated
     * comments. combineLatest emits nothing until both sources have emitted once. After that it
     * emits whenever either source changes, always pairing the newest channel with the newest map.
     * Errors are only logged.
     */
    public void observeDBChannelAndOutDatedComments(final int channelId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNEL_AND_OUTDATED_COMMENTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL_AND_OUTDATED_COMMENTS);
        }

        subscription = Observable.combineLatest(mAccountManager.observeDBChannel(channelId),
                observeOutDatedComments(channelId),
                new Func2<Channel, Map<Long, Integer>, Pair<Channel, Map<Long, Integer>>>() {
                    @Override
                    public Pair<Channel, Map<Long, Integer>> call(Channel channel,
                                                                  Map<Long, Integer> outdatedCommentMap) {
                        return Pair.create(channel, outdatedCommentMap);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<Channel, Map<Long, Integer>>>() {
                               @Override
                               public void call(Pair<Channel, Map<Long, Integer>> channelAndOutdatedComments) {
                                   if (isViewAttached() && channelAndOutdatedComments != null) {
                                       getMvpView()
                                               .showChannelAndOutDatedCommentsMap(channelAndOutdatedComments.first,
                                                       channelAndOutdatedComments.second);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "observeDBChannelAndOutDatedComments() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_OBSERVE_CHANNEL_AND_OUTDATED_COMMENTS, subscription);
    }

    /**
     * Turns each emitted list of outdated comments into a map from thread id to count. For
     * comments with thread ids 5, 5 and 9 the map is {5=2, 9=1}. An empty list gives an empty map.
     * The -1 goes to AccountManager unchanged.
     */
    private Observable<Map<Long, Integer>> observeOutDatedComments(int channelId) {
        return Observable.defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.observeOutDatedComments(channelId, -1);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<Map<Long, Integer>>>() {
                    @Override
                    public Observable<Map<Long, Integer>> call(List<Post> posts) {
                        Map<Long, Integer> countMap = new HashMap<>();
                        for (int i = 0; i < posts.size(); i++) {
                            Post post = posts.get(i);
                            long threadId = post.threadId();
                            // The containsKey check avoids unboxing a null from get the first time
                            // a thread id appears.
                            int count = (countMap.containsKey(threadId) ? countMap.get(threadId) : 0) + 1;
                            countMap.put(threadId, count);
                        }
                        return Observable.just(countMap);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Pushes the given user to the view's showSelf on every emission of the stored record.
     * Restarting with another id drops the earlier observer.
     */
    public void observeDBUser(final int userId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_USER);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_USER);
        }

        subscription = Observable.defer(new Func0<Observable<User>>() {
                    @Override
                    public Observable<User> call() {
                        return mAccountManager.observeDBUser(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                               @Override
                               public void call(User user) {
                                   if (isViewAttached()) {
                                       getMvpView().showSelf(user);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "observeDBUser() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_OBSERVE_USER, subscription);
    }

    /**
     * Started by init. Pushes each emission of the channel's stored hashtag list to the view.
     */
    private void observeDBHashtags(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_HASHTAGS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_HASHTAGS);
        }

        subscription = Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                return mAccountManager.observeDBChannelHashtags(channelId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                        Log.e(TAG, "observeDBHashtags() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_HASHTAGS, subscription);
    }

    /**
     * Loads a channel's content. The channel is read and checked first, and the observers and
     * loads start only if it passes. When postId is -1 the newest stored page is also queried for
     * display. With any other id, the list waits for the server fetch, which is given that id.
     */
    public void init(final int channelId, final long postId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_INIT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_INIT);
        }

        subscription = Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.queryChannel(channelId);
                    }
                }).map(new Func1<Channel, Channel>() {
                    @Override
                    public Channel call(Channel channel) {
                        // A missing channel, or an encrypted channel with an empty channelKeyEnc,
                        // stops init. The thrown exception goes to the error handler and then to
                        // showError, and no observer is started.
                        if (channel == null) {
                            throw new RuntimeException("channel is null");
                        }
                        if (channel.encrypted() && TextUtils.isEmpty(channel.channelKeyEnc())) {
                            throw new SodiumException("Invalid channel key");
                        }
                        return channel;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                               @Override
                               public void call(Channel channel) {
                                   // Order matters here. queryDBNewestIfNecessary is started
                                   // before fetchServerPostsAndReset, and the fetch resets
                                   // mIsFetchPostsWebApiBack to false in this same main-thread
                                   // call. No DB result can reach the main thread before that
                                   // reset, so the local page shows only until the server page
                                   // arrives.
                                   updateDBAllOutDatedPosts();
                                   observeDBHashtags(channelId);
                                   observeDBMembers(channelId);
                                   observeServerSlashCommands(channelId);
                                   queryDBNewestIfNecessary(channelId, postId == -1L);
                                   fetchServerPostsAndReset(channelId, postId);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "init() failed: ", e);
                                if (isViewAttached()) {
                                    getMvpView().showError(e);
                                }
                            }
                        });

        mSubscriptions.put(SUB_INIT, subscription);
    }

    /* Return a map of <thread ID, number of outdated comments> */
    private Observable<Map<Long, Integer>> queryOutDatedComments(int channelId) {
        return Observable.defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.queryOutDatedComments(channelId, -1);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<Map<Long, Integer>>>() {
                    @Override
                    public Observable<Map<Long, Integer>> call(List<Post> posts) {
                        Map<Long, Integer> countMap = new HashMap<>();
                        for (int i = 0; i < posts.size(); i++) {
                            Post post = posts.get(i);
                            long threadId = post.threadId();
                            int count = (countMap.containsKey(threadId) ? countMap.get(threadId) : 0) + 1;
                            countMap.put(threadId, count);
                        }
                        return Observable.just(countMap);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * First builds the outdated-comment map and sends it to the view. Then, if shouldQuery is
     * true, it reads the 40 newest stored posts of the channel. The map is sent whatever
     * shouldQuery is. When shouldQuery is false, the empty observable completes without calling
     * the post handler, and only errors reach the view.
     */
    private void queryDBNewestIfNecessary(final int channelId, final boolean shouldQuery) {
        Subscription subscription = mSubscriptions.get(SUB_QUERY_DB_NEWEST_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_DB_NEWEST_POST);
        }

        subscription = Observable.defer(new Func0<Observable<Map<Long, Integer>>>() {
                    @Override
                    public Observable<Map<Long, Integer>> call() {
                        return queryOutDatedComments(channelId);
                    }
                }).flatMap(new Func1<Map<Long, Integer>, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(final Map<Long, Integer> outDatedCommentsMap) {
                        //pass the outDatedCommentsMap to view
                        BehaviorSubject<Map<Long, Integer>> subject = BehaviorSubject.create();
                        subject.onNext(outDatedCommentsMap);
                        subject.observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Map<Long, Integer>>() {
                                    @Override
                                    public void call(Map<Long, Integer> longIntegerMap) {
                                        if (isViewAttached()) {
                                            getMvpView().showOutDatedCommentsMap(outDatedCommentsMap);
                                        }
                                    }
                                });
                        if (shouldQuery) {
                            return mAccountManager.queryDBNewestPosts(channelId, 40);
                        } else {
                            return Observable.empty();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                               @Override
                               public void call(List<Post> posts) {
                                   if (isViewAttached()) {
                                       // Shows the local page only while the server fetch has not
                                       // returned. Example: if the DB read finishes at 50 ms and
                                       // the server at 400 ms, the DB page shows and is then
                                       // replaced. If the server finishes first, the late DB page
                                       // is dropped.
                                       if (!mIsFetchPostsWebApiBack && shouldQuery) {
                                           getMvpView().showPostsIfNecessary(posts);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (isViewAttached()) {
                                    getMvpView().showError(e);
                                }
                                Log.e(TAG, "queryDBNewestIfNecessary() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_QUERY_DB_NEWEST_POST, subscription);
    }

    /**
     * Asks AccountManager to update every outdated stored post. The Boolean result is ignored, and
     * only failures reach the view through showError.
     */
    private void updateDBAllOutDatedPosts() {
        Subscription subscription = mSubscriptions.get(SUB_UPDATE_OUTDATED_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UPDATE_OUTDATED_POST);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.updateDBAllOutdatedPosts();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean ret) {
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (isViewAttached()) {
                                    getMvpView().showError(e);
                                }
                                Log.e(TAG, "updateDBAllOutDatedPosts() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_UPDATE_OUTDATED_POST, subscription);
    }

    /**
     * Adds a synthetic welcome post to posts, using the first channel member who is not the
     * current user. toBlocking() blocks the calling thread until the member query gives that
     * member or completes. Nothing is added when posts is null or no other member exists. The list
     * must be mutable, which is why both callers copy it into an ArrayList first.
     */
    public void addChatBotWelcomeMessageToList(List<Post> posts, final int channelId) {
        final int myUserId = mPreferencesHelper.getMyUserId();
        User user = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                    return mAccountManager.queryChannelMembers(channelId);
            }
        }).flatMapIterable(new Func1<List<User>, Iterable<User>>() {
            @Override
            public Iterable<User> call(List<User> users) {
                return users;
            }
        }).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                return user.userId() != myUserId;
            }
        }).toBlocking().firstOrDefault(null);

        if (user != null && posts != null) {
            String welcomeMessage;
            // For a disabled or deleted member, the default greeting string is used with its
            // placeholder replaced by the member's name. Otherwise the member's own welcome note
            // is used.
            if (user.isDisabled() || user.isDeleted()) {
                welcomeMessage = mContext.getResources().getString(R.string.bot_hello_msg_default)
                        .replace("[_SUBST_1_]", user.name());
            } else {
                welcomeMessage = user.getChatBotWelcomeNote();
            }

            posts.add(new Post.Builder().type("welcome_message")
                    .message(welcomeMessage)
                    .state(Post.CREATED)
                    .createAt(0L)
                    .build());
        }
    }

    /**
     * Live observer on the 40 newest stored posts, started each time the server fetch succeeds.
     * Each emission is shown, with the welcome post added for chat-bot channels. It then triggers
     * fetchEditable, even with no view attached; fetchEditable itself returns early in that case.
     */
    private void observeDBNewestPosts(final int channelId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_POSTS);
        }

        subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.observeDBNewestPosts(channelId, 40);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<List<Post>>() {
                            @Override
                            public void call(List<Post> posts) {
                                if (isViewAttached()) {
                                    // the note stays when the stored posts are shown again
                                    if (mShouldAddWelcomeMessage) {
                                        // Copy first, so the list emitted by the observer is never
                                        // changed in place.
                                        posts = new ArrayList<>(posts);
                                        addChatBotWelcomeMessageToList(posts, channelId);
                                    }
                                    getMvpView().showPostsIfNecessary(posts);
                                }

                                fetchEditable(channelId);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                if (isViewAttached()) {
                                    getMvpView().showError(e);
                                }
                                Log.e(TAG, "observeDBNewestPosts() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_OBSERVE_POSTS, subscription);
    }

/**
 * Fetches posts around the given post from the server and then resets all ui items.
 */
    public void fetchServerPostsAndReset(final int channelId, final long postId) {
        // Cleared before anything else, so queryDBNewestIfNecessary may show its local page until
        // this fetch's posts arrive.
        mIsFetchPostsWebApiBack = false;
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POST_AND_RESET);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POST_AND_RESET);
        }

        // make sure Link Service is enabled at first
        subscription = Observable.interval(1, TimeUnit.SECONDS)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return mPreferencesHelper.isLinkChecked();
                    }
                })
                .first()
                .flatMap(new Func1<Long, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(Long aLong) {
                        return mAccountManager.fetchChannel(channelId);
                    }
                }).flatMap(new Func1<Channel, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(Channel channel) {
                        // Hands the channel's unread thread map to the view on the main thread.
                        // The BehaviorSubject replays the value to the subscription made right
                        // after onNext.
                        BehaviorSubject<Channel> channelBehaviorSubject = BehaviorSubject.create();
                        channelBehaviorSubject.onNext(channel);
                        channelBehaviorSubject.observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Channel>() {
                                    @Override
                                    public void call(Channel channel) {
                                        if (isViewAttached() && channel != null) {
                                            getMvpView().showUnreadThreadMap(channel.unreadThreadMap());
                                        }
                                    }
                                });
                        // Written here on a worker thread and read later on the main thread, in
                        // the success handler below and in observeDBNewestPosts.
                        mShouldAddWelcomeMessage = channel.isChatBot();
                        // Both count arguments are 40, the same page size used by the stored-post
                        // queries.
                        return mAccountManager.fetchServerPostsAndReset(postId, channelId, 40, 40);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                               @Override
                               public void call(List<Post> posts) {
                                   // Set even with no view attached, so a DB page still on its way
                                   // from queryDBNewestIfNecessary is ignored.
                                   mIsFetchPostsWebApiBack = true;
                                   if (isViewAttached()) {
                                       if (mShouldAddWelcomeMessage) {
                                           // the stored posts may be an unmodifiable empty list
                                           posts = new ArrayList<>(posts);
                                           addChatBotWelcomeMessageToList(posts, channelId);
                                       }
                                       getMvpView().showPostsAndClear(posts);
                                   }
                                   // when fetching end, update ui and observing db continually
                                   observeDBNewestPosts(channelId);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "fetchServerPostsAndReset() failed: ", e);
                                // Uses the same status rule as enterChannel's error path:
                                // CONNECTING until the link check passes, otherwise an error
                                // status picked by type.
                                if (mPreferencesHelper.isLinkChecked()) {
                                    showConnectionException(e);
                                } else {
                                    setConnectStatus(ChannelPresenter.CONNECTING);
                                }
                            }
                        });

        mSubscriptions.put(SUB_FETCH_POST_AND_RESET, subscription);
    }

    /**
     * Fetches a Long value for the channel and passes it to showEditable. Errors are only logged.
     * It runs after every emission of the DB post observer, and each call cancels the one before
     * it if that one is still running.
     */
    private void fetchEditable(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_EDITABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_EDITABLE);
        }

        subscription = Observable.defer(new Func0<Observable<Long>>() {
                    @Override public Observable<Long> call() {
                        return mAccountManager.fetchEditable(channelId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<Long>() {
                            @Override public void call(Long editable) {
                                if (isViewAttached()) {
                                    getMvpView().showEditable(editable);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override public void call(Throwable e) {
                                Log.e(TAG, "fetchEditable() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_FETCH_EDITABLE, subscription);
    }

    /**
     * Calls fetchPosts with LIMIT_PREV as the first count and 0 as the second; queryNext swaps the
     * two. Any non-empty result goes to showPosts. An empty result is dropped and the list stays
     * unchanged.
     */
    public void queryPrev(final long postId, final int channelId, final int LIMIT_PREV) {
        if (isViewAttached()) {
            // Calls made while a previous-page query is running are dropped, not queued. The flag
            // is cleared on both success and error, and on relink. Because a running query blocks
            // new ones, the unsubscribe below only reaches a finished or dropped subscription.
            if (mIsQueryingPrev) { return; }
            mIsQueryingPrev = true;
            Subscription subscription = mSubscriptions.get(SUB_QUERY_PREV);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_PREV);
            }

            subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
                        @Override
                        public Observable<List<Post>> call() {
                            return mAccountManager.fetchPosts(postId, channelId, LIMIT_PREV, 0);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.from(mQueryExecutor))
                    .subscribe(new Action1<List<Post>>() {
                                   @Override
                                   public void call(List<Post> posts) {
                                       mIsQueryingPrev = false;

                                       if (isViewAttached()) {
                                           if (!posts.isEmpty()) {
                                               getMvpView().showPosts(posts);
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    mIsQueryingPrev = false;
                                    Log.e(TAG, "queryPrev() failed: ", e);
                                }
                            }
                    );
            mSubscriptions.put(SUB_QUERY_PREV, subscription);
        }
    }

    /**
     * Mirrors queryPrev: 0 for the first count and LIMIT_NEXT for the second, its own in-progress
     * flag with the same drop-while-running rule, and non-empty results go to showPosts with false
     * as the second argument.
     */
    public void queryNext(final long postId, final int channelId, final int LIMIT_NEXT) {
        if (isViewAttached()) {
            if (mIsQueryingNext) { return; }
            mIsQueryingNext = true;
            Subscription subscription = mSubscriptions.get(SUB_QUERY_NEXT);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_NEXT);
            }

            subscription = Observable.defer(new Func0<Observable<List<Post>>>() {
                        @Override
                        public Observable<List<Post>> call() {
                            return mAccountManager.fetchPosts(postId, channelId, 0, LIMIT_NEXT);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.from(mQueryExecutor))
                    .subscribe(new Action1<List<Post>>() {
                                   @Override
                                   public void call(List<Post> posts) {
                                       mIsQueryingNext = false;

                                       if (isViewAttached()) {
                                           if (!posts.isEmpty()) {
                                               getMvpView().showPosts(posts, false);
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    mIsQueryingNext = false;
                                    Log.e(TAG, "queryNext() failed: ", e);
                                }
                            }
                    );
            mSubscriptions.put(SUB_QUERY_NEXT, subscription);
        }
    }

    /**
     * Builds a title string for the channel each time its member list emits. A channel that is not
     * a conversation always yields its displayName. For a conversation, the other members' names
     * (nickname, or username when the nickname is empty) are sorted ignoring case and joined with
     * ", ". The current user's name is added last only when there are more than two members.
     * Example: members Ann (self), bob and Carl give "bob, Carl, Ann"; self and bob alone give
     * "bob".
     */
    public void observeChannelMembers(final Channel channel) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNEL_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL_MEMBERS);
        }

        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
                @Override
                public Observable<List<User>> call() {
                    return mAccountManager.observeChannelMembers(channel.channelId());
                }
            }).map(new Func1<List<User>, String>() {
                @Override public String call(List<User> users) {
                    if (!channel.isConversation()) {
                        return channel.displayName();
                    }
                    String me = "";
                    List<String> others = new ArrayList<>();
                    int myUserId = mPreferencesHelper.getMyUserId();
                    for (User user : users) {
                        if (user.userId() == myUserId) {
                            me = user.nickname();
                            if (TextUtils.isEmpty(me)) {
                                me = user.username();
                            }
                            continue;
                        }
                        String name = user.nickname();
                        if (TextUtils.isEmpty(name)) {
                            name = user.username();
                        }
                        others.add(name);
                    }
                    Collections.sort(others, new Comparator<String>() {
                        @Override public int compare(String s1, String s2) {
                            return s1.compareToIgnoreCase(s2);
                        }
                    });
                    if (users.size() > 2) {
                        others.add(me);
                    }
                    return TextUtils.join(", ", others);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<String>() {
                           @Override public void call(String anonymous) {
                               if (isViewAttached()) {
                                   getMvpView().showAnonymous(anonymous);
                               }
                           }
                       },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "observeChannelMembers() failed: ", e);
                        }
                    });
        mSubscriptions.put(SUB_OBSERVE_CHANNEL_MEMBERS, subscription);
    }

    /**
     * Finds each stored slash-command entry whose command text equals the command parsed from
     * message. The message is sent to the server once for each match, on the server-create
     * executor. With no match nothing is sent and no error is raised. Results are ignored and
     * failures only logged.
     */
    public void createConferenceSlashCommand(final int channelId, final String message) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CREATE_SLASH_COMMAND);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_SLASH_COMMAND);
        }

        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.querySlashCommands();
            }
        }).flatMap(new Func1<List<User>, Observable<User>>() {
            @Override
            public Observable<User> call(List<User> users) {
                return Observable.from(users);
            }
        }).filter(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User user) {
                String slashCommand = SlashUtil.parseSlashCommandFromMessage(message);
                return user.getSlashCmd().equals(slashCommand);
            }
        }).flatMap(new Func1<User, Observable<BasicVo>>() {
            @Override
            public Observable<BasicVo> call(User slashCmd) {
                return mAccountManager.createSlashCommand(channelId, message, slashCmd.userId());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(mServerCreateExecutor))
                .subscribe(new Action1<BasicVo>() {
                               @Override
                               public void call(BasicVo postVo) {
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "createConferenceSlashCommand() failed: ", e);
                            }
                        });
        mSubscriptions.put(SUB_CREATE_SLASH_COMMAND, subscription);
    }

    /**
     * Gives the view the conference slash commands together with whether the channel is encrypted.
     * toList emits only after the command stream completes. combineLatest then waits for the
     * channel query as well, so the view hears nothing until both have produced a value. A null
     * channel counts as not encrypted.
     */
    private void observeServerSlashCommands(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_SLASH_COMMANDS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_SLASH_COMMANDS);
        }

        subscription = Observable.combineLatest(Observable.defer(new Func0<Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call() {
                        return mAccountManager.observeServerSlashCommands();
                    }
                }).flatMapIterable(new Func1<List<User>, Iterable<User>>() {
                    @Override
                    public Iterable<User> call(List<User> cmds) {
                        return cmds;
                    }
                }).filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user.isConferenceSlashCommand();
                    }
                }).toList(),
                Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.queryChannel(channelId);
                    }
                }),
                new Func2<List<User>, Channel, Pair<List<User>, Boolean>>() {
                    @Override
                    public Pair<List<User>, Boolean> call(List<User> users, Channel channel) {
                        Boolean encrypted = channel != null && channel.encrypted();
                        return new Pair<>(users, encrypted);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<Pair<List<User>, Boolean>>() {
                            @Override
                            public void call(Pair<List<User>, Boolean> pair) {
                                if (isViewAttached()) {
                                    getMvpView().showConferenceSlashCommands(pair.first, pair.second);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "observeSlashCommands() failed: ", e);
                            }
                        });
        mSubscriptions.put(SUB_OBSERVE_SLASH_COMMANDS, subscription);
    }

    /**
     * Combines the stored human users with the stored channel and passes the result to
     * showAllUsers whenever either changes. When the channel is present, the list goes through the
     * two ChatUtil helpers with it, in the order shown. A null channel leaves the list as emitted.
     * Errors are only logged.
     */
    private void observeDBMembers(final int channelId) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
        }

        subscription = Observable.combineLatest(
                Observable.defer(new Func0<Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call() {
                        return mAccountManager.observeHumans();
                    }
                }),
                Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.observeDBChannel(channelId);
                    }
                }),

                new Func2<List<User>, Channel, List<User>>() {
                    @Override
                    public List<User> call(List<User> users, Channel channel) {
                        if (channel != null) {
                            users = ChatUtil.moveChannelMemberForward(users, channel);
                            users = ChatUtil.atMention(mContext, users, channel);
                        }
                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Action1<List<User>>() {
                            @Override
                            public void call(List<User> users) {
                                if (isViewAttached()) {
                                    getMvpView().showAllUsers(users);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "observeMembers() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_OBSERVE_MEMBERS, subscription);
    }

    /**
     * Sends a post in two stages. The trimmed text becomes a temp post through AccountManager on
     * the local executor. The view shows it and scrolls to the end at once, and then
     * createServerPost sends it. The server stage runs even if the view detached in between.
     */
    public void createPost(final int channelId, final String message, final String type) {
        if (!isViewAttached()) {
            return;
        }

        // message must not be null. Because of trimming, text made only of spaces or line breaks
        // sends nothing and creates no temp post.
        final String trimmedMessage = message.trim();
        if (trimmedMessage.equals("")) {
            return;
        }

        Observable.defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.createTempPost(channelId, trimmedMessage, type);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(mLocalCreateExecutor))
                .subscribe(new Action1<Post>() {
                               @Override
                               public void call(Post post) {
                                   if (isViewAttached()) {
                                       List<Post> posts = new ArrayList<>();
                                       posts.add(post);
                                       getMvpView().showPosts(posts);
                                       getMvpView().scrollToEnd();
                                   }

                                   createServerPost(post);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "createTempPost() failed: ", e);
                            }
                        });
    }

    /**
     * Sends a temp post on the single server executor, so sends leave in the same order as their
     * temp posts were made. If the result comes back FAILED while the app is not in the
     * foreground, a local notification leads the user back to the channel. In the foreground
     * nothing more happens here. No subscription is stored, so later sends never cancel earlier
     * ones.
     */
    private void createServerPost(final Post tmpPost) {
        Observable.defer(new Func0<Observable<Post>>() {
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
                                   // Send post failed
                                   if (serverPost != null && serverPost.state() == Post.FAILED
                                           && !App.getInstance(mContext).isForeground()) {
                                       // Show notification to user
                                       showLocalNotification(tmpPost.channelId());
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                LogUtil.e(TAG, "createServerPost() failed: ", e);
                            }
                        });
    }

    /**
     * Builds a notification whose tap opens MainActivity with the account and the channel id as
     * extras. The request code is the hash of a random UUID, so each failed send normally gets its
     * own PendingIntent and does not replace an earlier one. FLAG_CANCEL_CURRENT only comes into
     * play if two codes happen to be equal.
     */
    private void showLocalNotification(int channelId) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("account", mPreferencesHelper.getAccount());
        intent.putExtra("channelId", channelId);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, UUID.randomUUID().hashCode(),
            intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String contentTitle = mContext.getString(R.string.error);
        String contentText = mContext.getString(R.string.send_post_fail);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(pendingIntent);
        notificationHelper.showLocalNotification(nb);
    }

    /**
     * Sends an existing post to the server again, on the io scheduler. On a CREATED result the
     * view scrolls to the new post and removes the temp entry by its tmpPostId. Any other result
     * changes nothing. The key SUB_CREATE_POST is shared by all resends, so a new resend
     * unsubscribes from the earlier one's result.
     */
    public void resendPost(final Post post) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CREATE_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_POST);
        }

        subscription = Observable.defer(new Func0<Observable<Post>>() {
                    @Override public Observable<Post> call() {
                        return mAccountManager.createServerPost(post);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                               @Override
                               public void call(Post newPost) {
                                   if (isViewAttached() && newPost != null && newPost.state() == Post.CREATED) {
                                       getMvpView().scrollTo(newPost);
                                       getMvpView().deletePost(newPost.channelId(), newPost.tmpPostId());
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "resendPost() failed: ", e);
                            }
                        });
        mSubscriptions.put(SUB_CREATE_POST, subscription);
    }

    /**
     * Removes the hashtag from the post. Only a true result tells the view through
     * onHashtagDeleted. A false result and errors change nothing on screen.
     */
    public void deleteHashtag(final long postId, final Hashtag hashtag) {
        if (!isViewAttached()) {
            return;
        }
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
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                           @Override
                           public void call(Boolean result) {
                               if (result) {
                                   getMvpView().onHashtagDeleted();
                               }
                           }
                       },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "deleteHashtag() failed: ", e);
                        }
                    });
        mSubscriptions.put(SUB_DELETE_HASHTAG, subscription);
    }

    /**
     * Adds the user's reaction sticker to the post. The Boolean result is ignored and failures are
     * only logged. One key covers all posts, so a second setReaction made before the first returns
     * unsubscribes from the first.
     */
    public void setReaction(final long postId, final String stickerName, final int stickerId, final int userId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_SET_REACTION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_SET_REACTION);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.setPostReaction(postId, stickerName, stickerId, userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean result) {
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "setReaction() failed: ", e);
                            }
                        });
        mSubscriptions.put(SUB_SET_REACTION, subscription);
    }

    /**
     * Removes the user's reaction sticker from the post, following the same single-key rule as
     * setReaction. The result is ignored and failures are logged.
     */
    public void deleteReaction(final long postId, final String stickerName, final int stickerId, final int myUserId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_DELETE_REACTION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_REACTION);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.deletePostReaction(postId, stickerName, stickerId, myUserId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean result) {
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "deleteReaction() failed: ", e);
                            }
                        });
        mSubscriptions.put(SUB_DELETE_REACTION, subscription);
    }

    /**
     * Fetches one post from the server and hands it to updatePost. Errors are only logged.
     */
    public void fetchPost(final int channelId, final long postId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POST);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.fetchPost(channelId, postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                               @Override
                               public void call(Post post) {
                                   if (isViewAttached()) {
                                        getMvpView().updatePost(post);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "fetchPost() failed: ", throwable);
                            }
                        });
        mSubscriptions.put(SUB_FETCH_POST, subscription);
    }

    /**
     * Keyed by the prefix plus the post id, so post 42 uses "starPost42". Starring different posts
     * runs side by side, while a repeat on the same post replaces the earlier request. The
     * returned post goes to updatePost.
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
                                       getMvpView().updatePost(post);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "starPost() failed: ", throwable);
                            }
                        });
        mSubscriptions.put(SUB_STAR_POST + postId, subscription);
    }

    /**
     * Same per-post keying as starPost, with its own prefix, so unstarring post 42 does not cancel
     * a star request for post 42.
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
                                   if (isViewAttached()) {
                                       getMvpView().updatePost(post);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "unstarPost() failed: ", throwable);
                            }
                        });
        mSubscriptions.put(SUB_UNSTAR_POST + postId, subscription);
    }

    /**
     * Unlike star, one key covers all posts, so pinning a second post before the first returns
     * unsubscribes from the first. The result goes to pinPostSuccess and errors to showError.
     */
    public void pinPost(final long postId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_PIN_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_PIN_POST);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.pinPost(postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                               @Override
                               public void call(Post post) {
                                   if (isViewAttached()) {
                                       getMvpView().pinPostSuccess(post);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "pinPost() failed: ", throwable);
                                if (isViewAttached()) {
                                    getMvpView().showError(throwable);
                                }
                            }
                        });
        mSubscriptions.put(SUB_PIN_POST, subscription);
    }

    /**
     * Same pattern as pinPost, with unpinPostSuccess. The view is checked only when a result or
     * error arrives.
     */
    public void unpinPost(final long postId) {
        Subscription subscription = mSubscriptions.get(SUB_UNPIN_POST);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_UNPIN_POST);
        }

        subscription = Observable
                .defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        return mAccountManager.unpinPost(postId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                               @Override
                               public void call(Post post) {
                                   if (isViewAttached()) {
                                       getMvpView().unpinPostSuccess(post);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "unpinPost() failed: ", throwable);
                                if (isViewAttached()) {
                                    getMvpView().showError(throwable);
                                }
                            }
                        });
        mSubscriptions.put(SUB_UNPIN_POST, subscription);
    }

    /**
     * Runs only while a connection id is present. The channel is queried first, and then
     * viewChannel is called with the connection id, read again at that point on the io thread. The
     * queried channel itself is not used, and if the query emits nothing, viewChannel is never
     * called. Success is ignored.
     */
    public void viewChannel(final int channelId) {
        if (isViewAttached() && !TextUtils.isEmpty(mAccountManager.getConnId())) {
            Subscription subscription = mSubscriptions.get(SUB_VIEW_CHANNEL);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_VIEW_CHANNEL);
            }

            subscription = Observable
                    .defer(new Func0<Observable<Channel>>() {
                        @Override public Observable<Channel> call() {
                            return mAccountManager.queryChannel(channelId);
                        }
                    })
                    .flatMap(new Func1<Channel, Observable<Channel>>() {
                        @Override
                        public Observable<Channel> call(Channel channel) {
                            return mAccountManager.viewChannel(channelId, mAccountManager.getConnId());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Actions.empty(), new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       Log.e(TAG, "viewChannel() failed: ", throwable);
                                   }
                               }
                    );
            mSubscriptions.put(SUB_VIEW_CHANNEL, subscription);
        }
    }

    /**
     * Calls AccountManager.disjoin for the channel and calls onDisjoin on success or showError on
     * failure. Unlike most methods here, the observable is built right away, not deferred.
     */
    public void disjoin(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_DISJOIN);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DISJOIN);
        }

        subscription = mAccountManager.disjoin(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isViewAttached()) {
                            getMvpView().onDisjoin();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "disjoin() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_DISJOIN, subscription);
    }

    /**
     * Same shape as disjoin, with close and onClose.
     */
    public void close(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CLOSE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CLOSE);
        }

        subscription = mAccountManager.close(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isViewAttached()) {
                            getMvpView().onClose();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "close() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_CLOSE, subscription);
    }

    /**
     * Closes the vote. A success is not reported to the view; failures go to showError.
     */
    public void closeVote(long voteId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CLOSE_VOTE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CLOSE_VOTE);
        }

        subscription = mAccountManager.closeVote(voteId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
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
     * Deletes the vote attached to the post. Only failures reach the view.
     */
    public void deleteVote(long postId) {
        if (!isViewAttached()) {
            return;
        }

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
     * Deletes the temp entry with the given id. The result is ignored and failures are only
     * logged.
     */
    public void deleteTemp(long postId) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_DELETE_TEMP);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_DELETE_TEMP);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override public Observable<Boolean> call() {
                return mAccountManager.deleteTemp(postId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                           @Override
                           public void call(Boolean aBoolean) {
                           }
                       },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "deleteTemp() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_DELETE_TEMP, subscription);
    }

    /**
     * Sends a typing notice only on the first call after a clear, and restarts the 10 s clear
     * timer on every call. Example: keys at 0 s and 4 s send one notice at 0 s and clear at 14 s.
     * A key at 15 s then sends a new notice.
     */
    public void typing() {
        if (!isViewAttached()) {
            return;
        }

        if (mTyping != TYPING) {
            mTyping = TYPING;

            Subscription subscription = mSubscriptions.get(SUB_UPDATE_TYPING);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_UPDATE_TYPING);
            }

            subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                        @Override public Observable<Boolean> call() {
                            // The 0 argument goes to AccountManager as is. The Observable only
                            // signals that the call returned.
                            mAccountManager.typing(0);
                            return Observable.just(true);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Actions.empty(), new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "typing() failed: ", e);
                        }
                    });
            mSubscriptions.put(SUB_UPDATE_TYPING, subscription);
        }

        // clearTyping also drops any scheduled clear itself. This removal keeps the key empty even
        // if clearTyping returns early.
        Subscription subscription = mSubscriptions.get(SUB_CLEAR_TYPING);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CLEAR_TYPING);
        }

        clearTyping(10L, TimeUnit.SECONDS);
    }
    /**
     * For each channel member other than the current user, queries the stored user and sends the
     * view a pair. The first value says whether that user has a chat-bot outgoing URL, the second
     * whether the user is neither disabled nor deleted. The view gets one call per such member, in
     * whatever order flatMap gives them. With no other members it is never called.
     */
    public void checkChatBotInputEnable(final Channel channel) {
        Subscription subscription = mSubscriptions.get(SUB_CHECK_CHATBOT_INPUT_ENABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_CHATBOT_INPUT_ENABLE);
        }

        final int myUserId = mPreferencesHelper.getMyUserId();

        subscription = Observable.from(channel.members())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer userId) {
                        return userId != myUserId;
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override
                    public Observable<User> call(Integer userId) {
                        return mAccountManager.queryMember(userId);
                    }
                })
                .map(new Func1<User, Pair<Boolean, Boolean>>() {
                    @Override
                    public Pair<Boolean, Boolean> call(User user) {
                        boolean hasOutgoingUrl = user.hasChatBotOutgoingUrl();
                        boolean isDisabled = user.isDisabled() || user.isDeleted();
                        return new Pair<>(hasOutgoingUrl, !isDisabled);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<Boolean, Boolean>>() {
                            @Override
                            public void call(Pair<Boolean, Boolean> pair) {
                                if (isViewAttached()) {
                                    getMvpView().setChatBotInputEnabled(pair);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "checkChatBotInputEnable() failed: ", e);
                            }
                        });

        mSubscriptions.put(SUB_CHECK_CHATBOT_INPUT_ENABLE, subscription);
    }

    /**
     * Decides whether the message input should be enabled, from the other members of the channel.
     * Each other member is queried and mapped to true when disabled or deleted.
     */
    public void checkInputEnable(final Channel channel) {
        Subscription subscription = mSubscriptions.get(SUB_CHECK_INPUT_ENABLE);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_INPUT_ENABLE);
        }

        final int myUserId = mPreferencesHelper.getMyUserId();

        subscription = Observable.from(channel.members())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer userId) {
                        return userId != myUserId;
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override
                    public Observable<User> call(Integer userId) {
                        return mAccountManager.queryMember(userId);
                    }
                })
                .map(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user.isDisabled() || user.isDeleted();
                    }
                })
                .reduce(true, new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isDeleted, Boolean isDisabledOrDeleted) {
                        return isDeleted & isDisabledOrDeleted;
                    }
                })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                           @Override
                           public void call(Boolean disabled) {
                               if (isViewAttached()) {
                                   getMvpView().setInputEnabled(!disabled);
                               }
                           }
                       },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(TAG, "checkInputEnable() failed: ", e);
                        }
                    });

        mSubscriptions.put(SUB_CHECK_INPUT_ENABLE, subscription);
    }

    /**
     * Clears an active typing notice at once, through a 0 s timer.
     */
    public void clearTyping() {
        clearTyping(0, TimeUnit.SECONDS);
    }

    /**
     * Schedules AccountManager.clearTyping after the timeout and replaces any clear already
     * scheduled. Does nothing when mTyping is already CLEAR. mTyping goes back to CLEAR only after
     * the clear has run and its result reaches the main thread, so typing() calls in between send
     * no new notice.
     */
    public void clearTyping(final long timeout, final TimeUnit timeUnit) {
        if (!isViewAttached()) {
            return;
        }

        if (mTyping != CLEAR) {
            Subscription subscription = mSubscriptions.get(SUB_CLEAR_TYPING);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_CLEAR_TYPING);
            }
            subscription = Observable.timer(timeout, timeUnit)
                    .map(new Func1<Long, Boolean>() {
                        @Override public Boolean call(Long aLong) {
                            mAccountManager.clearTyping();
                            return true;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                                   @Override
                                   public void call(Boolean aBoolean) {
                                       mTyping = CLEAR;
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    Log.e(TAG, "clearTyping() failed: ", e);
                                }
                            });
            mSubscriptions.put(SUB_CLEAR_TYPING, subscription);
        }
    }

    /**
     * Looks up the thread's root post by threadId, and asks the view to open comment postId in
     * that thread only if the post is found. An ApiException with error 402 makes the view report
     * the post as missing. Other failures, and a null post, only end in a log entry or nothing.
     */
    public void checkCommentParentExist(final int channelId, final long postId, final long threadId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_CHECK_COMMENT_PARENT);
        if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_CHECK_COMMENT_PARENT);
            }
        subscription = Observable.defer(new Func0<Observable<Post>>() {
                    @Override public Observable<Post> call() {
                        return mAccountManager.queryPost(channelId, threadId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new Action1<Post>() {
                                @Override public void call(Post post) {
                                    if (isViewAttached() && post != null) {
                                        getMvpView().showComment(postId, threadId);
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override public void call(Throwable e) {
                                    if (e instanceof ApiException) {
                                        ApiException apiException = (ApiException) e;
                                        if (apiException.getError() == 402
                                                && isViewAttached()) {
                                            getMvpView().showPostNotExistDialog();
                                        }
                                    }
                                    Log.e(TAG, "checkCommentParentExist() failed: ", e);
                                }
                            });
        mSubscriptions.put(SUB_CHECK_COMMENT_PARENT, subscription);
    }


    /**
     * Short form that passes no error to the view.
     */
    public void setConnectStatus(@ConnectStatus int status) {
        setConnectStatus(status, null);
    }

    /**
     * The status is stored even with no view attached, so onRelinkEvent sees the latest value. The
     * view hears of it only when attached.
     */
    public void setConnectStatus(@ConnectStatus int status, Throwable error) {
        mConnectStatus = status;
        if (isViewAttached()) {
            getMvpView().showConnectStatus(mConnectStatus, error);
        }
    }

    /**
     * Sends the chat-bot action picked by the two indexes for the post's attachment. On success
     * and on failure alike, a ChatBotEvent.triggerFinish with the post id, attachment and
     * attachment index is posted on the EventBus, so anything waiting for it gets an answer either
     * way. One key covers all posts, so a new trigger unsubscribes from the last one.
     */
    public void triggerChatBotAttachment(final long postId,
                                         final Attachment attachment,
                                         final int indexOfAttachment,
                                         final int indexOfAction) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_TRIGGER_CHATBOT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_TRIGGER_CHATBOT);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.triggerChatBotAttachment(postId, attachment, indexOfAttachment,
                                indexOfAction);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean aBoolean) {
                                   EventBus.getDefault()
                                           .post(ChatBotEvent.triggerFinish(postId, attachment,
                                                   indexOfAttachment));
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                EventBus.getDefault()
                                        .post(ChatBotEvent.triggerFinish(postId, attachment,
                                                indexOfAttachment));
                                Log.e(TAG, "triggerChatBotAttachment() failed: ", throwable);
                            }
                        });

        mSubscriptions.put(SUB_TRIGGER_CHATBOT, subscription);
    }

    /**
     * Creates three new single-thread executors. Called from the constructor and again after
     * removeAllTask during a relink, because a shut-down executor takes no new work.
     */
    private void initThreadExecutor() {
        mServerCreateExecutor = Executors.newSingleThreadExecutor();
        mLocalCreateExecutor = Executors.newSingleThreadExecutor();
        mQueryExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Shuts down all three executors with shutdownNow, which interrupts running work and drops
     * queued tasks. The casts hold because the fields are only ever set from
     * Executors.newSingleThreadExecutor. Subscriptions using these executors are not unsubscribed
     * here. Work scheduled on them afterwards needs initThreadExecutor to run first.
     */
    public void removeAllTask() {
        if (mServerCreateExecutor != null) {
            ((ExecutorService) mServerCreateExecutor).shutdownNow();
        }
        if (mLocalCreateExecutor != null) {
            ((ExecutorService) mLocalCreateExecutor).shutdownNow();
        }
        if (mQueryExecutor != null) {
            ((ExecutorService) mQueryExecutor).shutdownNow();
        }
    }

    /**
     * Handles post events on the main thread by action string and ignores unknown actions.
     * event.post() is used only by the update, star/unstar and pin/unpin cases. The others use the
     * ids carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(PostEvent event) {
        String action = event.action();
        Post post = event.post();
        switch (action) {
            case "delete":
                if (isViewAttached()) {
                    int channelId = event.channelId();
                    long postId = event.postId();
                    getMvpView().deletePost(channelId, postId);
                }
                break;
            case "update":
                // When receiving create post in root or update comments event
                if (isViewAttached() && (post.threadId() == 0 || post.postId() == post.threadId())) {
                    getMvpView().updatePost(post);
                }
                break;
            case "star":
            case "unstar":
                if (isViewAttached()) {
                    getMvpView().updatePost(post);
                }
                break;
            case "open":
                if (isViewAttached()) {
                    long postId = event.postId();
                    long threadId = event.threadId();
                    getMvpView().checkCommentParentExist(postId, threadId);
                }
                break;
            case "jump":
                if (isViewAttached()) {
                    getMvpView().jumpTo(event.postId());
                }
                break;
            case "pin":
            case "unpin":
                if (isViewAttached()) {
                    getMvpView().updatePost(post);
                }
                break;
            case "deleteByAdmin":
                if (isViewAttached()) {
                    getMvpView().onPostDeleteByAdmin();
                }
                break;
        }
    }

    /**
     * Maps a failure to a status: ApiException to SERVER_ERROR, IOException to NO_NETWORK,
     * anything else to UNKNOWN_ERROR. The ApiException test comes first, so it decides for any
     * exception that would match both. The exception is passed on so the view can show details.
     */
    private void showConnectionException(Throwable e) {
        if (e instanceof ApiException) {
            setConnectStatus(ChannelPresenter.SERVER_ERROR, e);
        } else if (e instanceof IOException) {
            setConnectStatus(ChannelPresenter.NO_NETWORK, e);
        } else {
            setConnectStatus(ChannelPresenter.UNKNOWN_ERROR, e);
        }
    }

    /**
     * Lint-checked set of the values allowed in mTyping.
     */
    @IntDef({TYPING, CLEAR})
    public @interface Typing {}

    /**
     * Lint-checked set of the values allowed for setConnectStatus.
     */
    @IntDef({CONNECTING, ONLINE, NO_NETWORK, SERVER_ERROR, UNKNOWN_ERROR})
    public @interface ConnectStatus {}

    /**
     * Only a "create" whose caller is a ChannelFragment is passed on, so stickers created from
     * other screens do not reach this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerEvent(StickerEvent event) {
        String action = event.action();
        Fragment caller = event.caller();
        Sticker sticker = event.sticker();

        switch (action) {
            case "create":
                if (caller instanceof ChannelFragment && isViewAttached()) {
                    getMvpView().createSticker(sticker);
                }
                break;
        }
    }

    /**
     * Receives Mention objects posted directly on the EventBus and selects the mentioned user's
     * avatar. A null is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMentionEvent(Mention mention) {
        if (mention == null) return;

        if (isViewAttached()) {
            getMvpView().selectAvatar(mention.userId);
        }
    }

    /**
     * Receives Hashtag objects posted directly on the EventBus and selects that hashtag in the
     * view. A null is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHashtag(Hashtag hashtag) {
        if (hashtag == null) return;

        if (isViewAttached()) {
            getMvpView().selectHashtag(hashtag.getHashtag());
        }
    }

    /**
     * "setup" asks the view to set up a passphrase. "allow" passes the event's allow flag to
     * allowEncryption.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassphraseEvent(PassphraseEvent event) {
        switch (event.action()) {
            case "setup":
                if (isViewAttached()) {
                    getMvpView().setupPassphrase();
                }
                break;
            case "allow":
                if (isViewAttached()) {
                    boolean allow = event.allow();
                    getMvpView().allowEncryption(allow);
                }
                break;
        }
    }

    /**
     * Passes channel events on to the view. "typing" and "typing_v2" both show who is typing, and
     * the v2 form also passes the channel id. channel and threadId are read up front for every
     * action but are used only by the two thread-view cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelEvent(ChannelEvent event) {
        String action = event.action();
        Channel channel = event.channel();
        long threadId = event.threadId();
        switch (action) {
            case "typing":
                if (isViewAttached()) {
                    List<User> users = event.users();
                    getMvpView().showTyping(users);
                }
                break;
            case "typing_v2":
                if (isViewAttached()) {
                    List<User> users = event.users();
                    getMvpView().showTyping(event.channelId(), users);
                }
                break;
            case "global_hide": {
                // Only the channel recorded as entered falls back to the user's own space when
                // hidden. Hiding any other channel changes nothing here.
                if (isViewAttached() && mPreferencesHelper.getEnteredChannelId() == event.channelId()) {
                    getMvpView().onFallBackToMySpace();
                }
                break;
            }
            case "view_single_thread":
                if (isViewAttached()) {
                    getMvpView().viewSingleThread(channel, threadId);
                }
                break;
            case "view_all_thread":
                if (isViewAttached()) {
                    getMvpView().viewAllThreads(channel);
                }
                break;
            case "enter":
                if (isViewAttached()) {
                    getMvpView().enterChannel(event.channelId());
                }
                break;
        }
    }

    /**
     * A "disabled" user event makes the view check the input state again, which in turn can lead
     * to checkInputEnable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        String action = event.action();
        switch (action) {
            case "disabled":
                if (isViewAttached()) {
                    getMvpView().checkInputEnable();
                }
                break;
        }
    }

    /**
     * "send_by_enter" tells the view to apply the message field setting again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(PreferenceEvent event) {
        switch (event.action()) {
            case "send_by_enter":
                if (isViewAttached()) {
                    getMvpView().setMessageViewProperty();
                }
                break;
        }
    }

    /**
     * Reacts to relink progress. "connecting" resets the workers, "success" enters the channel
     * again when needed, and "error" shows the failure status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRelinkEvent(RelinkEvent event) {
        switch (event.action()) {
            case "connecting":
                if (isViewAttached()) {
                    // Shutting down the executors can drop a running prev/next query whose handler
                    // would clear the paging flags. The flags are therefore cleared here, and new
                    // executors are made before any later query needs them.
                    removeAllTask();
                    mIsQueryingPrev = false;
                    mIsQueryingNext = false;
                    initThreadExecutor();
                    setConnectStatus(ChannelPresenter.CONNECTING);
                }
                break;
            case "success":
                if (isViewAttached()) {
                    // The presenter's enterChannel sets ONLINE as its first step. Once that has
                    // happened, further success events do not enter again.
                    if (mConnectStatus != ChannelPresenter.ONLINE) {
                        getMvpView().enterChannel();
                    }
                }
                break;
            case "error":
                if (!isViewAttached()) { return; }
                showConnectionException(event.exception);

                // error 414 asks the user for a server database migration
                if (event.exception instanceof ApiException) {
                    ApiException e = (ApiException) event.exception;
                    if (e.getError() == 414) {
                        getMvpView().showServerDBMigrateDialog();
                    }
                }

                break;
        }
    }

    /**
     * Overload of onPreferenceEvent that takes a PasscodeEvent. EventBus picks the handler by
     * parameter type, so the shared name has no effect. On "key_update", an encrypted channel
     * shows a missing-private-key error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(PasscodeEvent event) {
        switch (event.action()) {
            case "key_update":
                if (mIsEncrypted && isViewAttached()) {
                    getMvpView().showError(new SodiumException("No private key"));
                }
                break;
        }
    }

    /**
     * "trigger" starts triggerChatBotAttachment with the event's post id, attachment and indexes.
     * The finish event that call posts is a separate ChatBotEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBotEvent(ChatBotEvent event) {
        switch (event.action()) {
            case "trigger":
                if (isViewAttached()) {
                    triggerChatBotAttachment(event.postId(), event.attachment(), event.indexOfAttachment(),
                            event.indexOfAction());
                }
                break;
        }
    }

}
