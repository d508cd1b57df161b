/*
 * Backs the post composer: it loads the channel's mention candidates, encryption flag and
 * hashtags, sends new posts, and forwards sticker picks to the view. init chains a live user list,
 * a blocking channel lookup and the channel hashtag stream into one subscription. createPost
 * creates a local temporary post and then the server post. Each task is stored in the inherited
 * subscription map under its own key, and starting a task again cancels its earlier run. Results
 * are delivered on the main thread and dropped when no view is attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.fragment.CreatePostFragment;
import com.zalvono.dschat.ui.mvpview.CreatePostMvpView;
import com.zalvono.dschat.util.ChatUtil;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreatePostPresenter extends BasePresenter<CreatePostMvpView> {
    private static final String TAG = CreatePostPresenter.class.getSimpleName();

    /**
     * Keys into the subscription map, each naming one cancellable task, so init and createPost can
     * run at the same time without cancelling each other.
     */
    public static final String SUB_INIT = "init";
    public static final String SUB_CREATE_POST = "createPost";

    private final Context mContext;
    private final AccountManager mAccountManager;

    @Inject
    public CreatePostPresenter(@ApplicationContext Context context, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
    }

    public void init(final int channelId) {
        if(!isViewAttached()) {return;}
        Subscription prevTask = mSubscriptions.get(SUB_INIT);
        if(prevTask != null) {
            prevTask.unsubscribe();
            mSubscriptions.remove(SUB_INIT);
        }

        Subscription init = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeHumans();
            }
        }).map(new Func1<List<User>, Pair<List<User>, Channel>>() {
            @Override
            public Pair<List<User>, Channel> call(List<User> users) {
                // toBlocking waits for the channel query's first item, or gives null when the
                // query completes empty. This runs before the switch to the main thread, once for
                // each emitted user list.
                Channel channel = mAccountManager.queryChannel(channelId)
                        .toBlocking()
                        .firstOrDefault(null);
                // With no channel, the user list passes through unchanged and the pair carries
                // null, so the view then shows users but gets no encryption flag.
                if(channel != null) {
                    users = ChatUtil.moveChannelMemberForward(users, channel);
                    users = ChatUtil.atMention(mContext, users, channel);
                }
                return new Pair<>(users, channel);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Pair<List<User>, Channel>, List<User>>() {
                    @Override
                    public List<User> call(Pair<List<User>, Channel> pair) {
                        if (isViewAttached()) {
                            if (pair.first != null) {
                                getMvpView().showUsers(pair.first);
                            }
                            if (pair.second != null) {
                                getMvpView().showIsChannelEncrypted(pair.second.encrypted());
                            }
                        }
                        return pair.first;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<List<User>, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call(List<User> users) {
                        return mAccountManager.observeDBChannelHashtags(channelId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> tags) {
                        if(isViewAttached()) {
                            getMvpView().showHashtags(tags);
                        }
                    }
                }, new Action1<Throwable>() {
                    // One error handler covers the whole chain. A failure in the users, channel or
                    // hashtag step ends the subscription, so init must be called again to resume
                    // updates.
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "init() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_INIT, init);
    }

    public void createPost(final int channelId, final String text, final String keyType) {
        if(!isViewAttached()) {return;}
        Subscription prevTask = mSubscriptions.get(SUB_CREATE_POST);
        if(prevTask != null) {
            prevTask.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_POST);
        }

        // createTempPost runs first, and its Post is handed to createServerPost with true. Both
        // run on io because defer delays the work until subscription.
        Subscription createPost = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                return mAccountManager.createTempPost(channelId, text, keyType);
            }
        }).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                return mAccountManager.createServerPost(post, true);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (isViewAttached()) {
                            // The pin event goes out for each emitted post while a view is
                            // attached, whatever the post's state. Only the created state also
                            // reports success.
                            EventBus.getDefault().post(PostEvent.pin(post));
                            // state 0: the post reached the server
                            if (post.state() == Post.CREATED) {
                                getMvpView().createSuccess();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Failures are logged and passed to the view.
                        Log.e(TAG, "createPost() failed: ", e);
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_CREATE_POST, createPost);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerEvent(StickerEvent event) {
        String action = event.action();
        Fragment caller = event.caller();
        Sticker sticker = event.sticker();
        // Switching on a null action throws NullPointerException, and any action other than create
        // is ignored.
        switch (action) {
            case "create":
                // A null caller fails the instanceof test, so a sticker is passed on only for
                // events raised by this composer's fragment type.
                if (caller instanceof CreatePostFragment && isViewAttached()) {
                    getMvpView().createSticker(sticker);
                }
                break;
            default:
                break;
        }
    }
}
