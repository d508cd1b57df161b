/*
 * Presenter for a bot list screen. loadVisibleChatBots combines the account manager's visible
 * bots, sorted by name, with the list of blocked bot ids and shows both together. initChatBot
 * starts a channel with one bot and hands the resulting channel to the view. Both requests run on
 * the io scheduler and deliver on the main thread. Each is kept in the inherited subscription map
 * under its own key and cancels any earlier request of the same kind. Errors are logged and passed
 * to showError, and results are not delivered to a detached view.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ChatBotMvpView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ChatBotPresenter extends BasePresenter<ChatBotMvpView> {

    /**
     * Subscription map keys, one per request kind, used to cancel an earlier request of the same
     * kind.
     */
    public static final String SUB_LOAD_CHATBOT = "loadChatBots";

    public static final String SUB_INITIATE = "initiate";

    private static final String TAG = ChatBotPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    ChatBotPresenter(
            AccountManager accountManager,
            PreferencesHelper preferencesHelper
    ) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Both lifecycle overrides only delegate to the base presenter.
     */
    @Override
    public void attachView(ChatBotMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadVisibleChatBots() {
        if (!isViewAttached()) {
            return;
        }

        // Cancelling and removing the earlier subscription stops a still-running load from calling
        // showVisibleChatBots after the new one starts.
        Subscription sub = mSubscriptions.get(SUB_LOAD_CHATBOT);
        if (sub != null) {
            sub.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_CHATBOT);
        }

        Observable<List<User>> visibleChatBotsObservable = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeVisibleChatBots();
            }
        })
        .map(new Func1<List<User>, List<User>>() {
            @Override
            public List<User> call(List<User> items) {
                // Sorts the emitted list in place, ignoring case, so names charlie, Alice and bob
                // reach the view as Alice, bob, charlie.
                Collections.sort(items, new Comparator<User>() {
                    @Override
                    public int compare(User lhs, User rhs) {
                        return lhs.name().compareToIgnoreCase(rhs.name());
                    }
                });
                return items;
            }
        });

        Observable<List<Integer>> blockListObservable = Observable.defer(new Func0<Observable<List<Integer>>>() {
            @Override
            public Observable<List<Integer>> call() {
                return mAccountManager.listBlockedChatBots();
            }
        });

        // combineLatest waits until both the bot list and the block list have emitted, then emits
        // the latest pair again whenever either source emits, so showVisibleChatBots can be called
        // repeatedly for one load.
        Observable<Pair<List<User>, List<Integer>>> loadingObservable =
                Observable.combineLatest(
                    visibleChatBotsObservable,
                    blockListObservable,
                    new Func2<List<User>, List<Integer>, Pair<List<User>, List<Integer>>>() {
                        @Override
                        public Pair<List<User>, List<Integer>> call(List<User> users, List<Integer> integers) {
                            return new Pair<>(users, integers);
                        }
                    }
                );
        sub = loadingObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<List<User>, List<Integer>>>() {
                    @Override
                    public void call(Pair<List<User>, List<Integer>> listListPair) {
                        List<User> chatBots = listListPair.first;
                        List<Integer> blockedIds = listListPair.second;
                        if (isViewAttached()) {
                            getMvpView().showVisibleChatBots(chatBots, blockedIds);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "loadChatBots() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_LOAD_CHATBOT, sub);
    }

    /**
     * Starts a channel with the given bot, reading its user id inside defer at subscription time,
     * and passes the channel the account manager emits to initChatBotSuccess.
     */
    public void initChatBot(final User chatBot) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_INITIATE);
        if (sub != null) {
            sub.unsubscribe();
            mSubscriptions.remove(SUB_INITIATE);
        }

        sub = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.initChatBot(chatBot.userId());
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Channel>() {
            @Override
            public void call(Channel channel) {
                if (isViewAttached()) {
                    getMvpView().initChatBotSuccess(channel);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "enterChatBotChannel() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_INITIATE, sub);
    }
}
