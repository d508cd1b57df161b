/*
 * Feeds a forward-target picker view with live data from AccountManager. observeChannels merges
 * the non-guest user list with a filtered, reordered conversation list and hands both to the view
 * together. observeUser pushes the signed-in user's own record, and onSelectChangeEvent relays
 * recipient removals from the event bus. Each stream runs its source on the io scheduler and
 * delivers on the Android main thread. Each stream is stored in mSubscriptions under its own key,
 * so calling a method again cancels the earlier stream before starting a new one, and every
 * delivery re-checks isViewAttached because results can arrive after the view is gone.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SelectChangeEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ForwardConversationsMvpView;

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
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ForwardConversationsPresenter extends BasePresenter<ForwardConversationsMvpView> {

    private static final String TAG = ForwardConversationsPresenter.class.getSimpleName();

    /**
     * Keys into mSubscriptions; each key holds at most one live stream, which the matching method
     * replaces on every call.
     */
    private static final String SUB_OBSERVE_CONVERSION = "observe_conversion";
    private static final String SUB_OBSERVE_USER = "observe_user";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public ForwardConversationsPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    // shows all non-guest users and the forwardable conversations in the view
    public void observeChannels() {
        if (!isViewAttached()) {
            return;
        }
        // Cancel and drop any earlier stream so repeated calls never leave two subscriptions
        // pushing lists into the view.
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CONVERSION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CONVERSION);
        }

        // defer postpones calling observeHumans until subscription, so the source is created on
        // the io scheduler rather than on the caller's thread.
        Observable<List<User>> retrieveUser = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeHumans();
            }
        }).map(new Func1<List<User>, List<User>>() {
            @Override
            public List<User> call(List<User> users) {
                // Guest accounts are dropped; the result keeps the source order and may be empty.
                List<User> validUsers = new ArrayList<>(users.size());
                for (User user : users) {
                    if (!user.isGuest()) {
                        validUsers.add(user);
                    }
                }
                return validUsers;
            }
        });

        Observable<List<Channel>> retrieveConv = Observable.defer(new Func0<Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call() {
                return mAccountManager.observeConversations();
            }
        }).map(new Func1<List<Channel>, List<Channel>>() {
            @Override
            public List<Channel> call(List<Channel> channels) {
                // Channels are sorted into three buckets and concatenated as bottom, middle, top,
                // so the returned order is conversations with at most two members, then larger
                // ones, then hidden ones, each group keeping source order.
                List<Channel> middleChannels = new ArrayList<>();
                List<Channel> bottomChannels = new ArrayList<>();
                List<Channel> topChannels = new ArrayList<>();
                for (Channel channel : channels) {
                    if (channel.encrypted()) {
                        // exclude encrypted channels from list
                        continue;
                    }

                    // A channel is skipped once its disabled members reach its user count minus
                    // one. For example, two users with one disabled gives 1 >= 1 and the channel
                    // is skipped, while three users with one disabled gives 1 >= 2 and it is kept.
                    // A one-user or empty list gives a bound of 0 or -1 and is always skipped. A
                    // null user list keeps the bound at 1 with a count of 0, so that channel
                    // passes.
                    int disabledCount = 0;
                    final int dmUser = 1;
                    int maxDisableCount = dmUser;
                    if (channel.users() != null) {
                        maxDisableCount = channel.users().size() - dmUser;
                        for (User user : channel.users()) {
                            disabledCount += user.isDisabled() ? 1 : 0;
                        }
                    }
                    if (disabledCount >= maxDisableCount) {
                        continue;
                    }

                    // Hidden is checked before member count, so a hidden channel lands in the last
                    // group whatever its size.
                    if (channel.isHidden()) {
                        topChannels.add(channel);

                    } else {
                        if (channel.totalMemberCount() <= 2) {
                            bottomChannels.add(channel);

                        } else {
                            middleChannels.add(channel);

                        }
                    }
                }
                bottomChannels.addAll(middleChannels);
                bottomChannels.addAll(topChannels);
                return bottomChannels;
            }
        });

        // combineLatest emits only after both streams have produced a list, then again whenever
        // either emits, pairing the latest users with the latest channels.
        subscription = Observable.combineLatest(retrieveUser, retrieveConv, new Func2<List<User>, List<Channel>, Pair<List<User>, List<Channel>>>() {
            @Override
            public Pair<List<User>, List<Channel>> call(List<User> users, List<Channel> channels) {
                return new Pair<>(users, channels);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<List<User>, List<Channel>>>() {
                    @Override
                    public void call(Pair<List<User>, List<Channel>> merge) {
                        // If the view detached between emission and delivery, the result is
                        // dropped silently.
                        if (isViewAttached()) {
                            getMvpView().showChannels(merge.first, merge.second);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends the combined stream; nothing restarts it until
                        // observeChannels is called again.
                        Log.e(TAG, "observeChannels() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_CONVERSION, subscription);
    }

    /**
     * Unlike observeChannels, this subscribes even with no view attached; the attach check happens
     * only when a user arrives, and errors are only logged, never shown.
     */
    public void observeUser() {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_USER);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_USER);
        }
        subscription = Observable
                .defer(new Func0<Observable<User>>() {
                    @Override
                    public Observable<User> call() {
                        // The id is read inside defer, so each subscription uses the id stored in
                        // preferences at subscription time.
                        int myUserId = mPreferencesHelper.getMyUserId();
                        return mAccountManager
                                .observeDBUser(myUserId);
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
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "observeDBUser() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_USER, subscription);
    }

    /**
     * EventBus delivers this on the main thread; only the "recipient_remove" action is handled,
     * and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectChangeEvent(SelectChangeEvent event) {

        switch (event.action()) {
            case "recipient_remove":
                if (isViewAttached()) {
                    Recipient recipient = event.recipient();
                    getMvpView().removeRecipient(recipient);
                }
                break;
        }
    }

}
