/*
 * Builds a drawer-style list of channel rows and section headers for the view from a live stream
 * of the current user joined with a filtered channel list. init cancels any earlier stream under
 * SUB_OBSERVE_CHANNELS, combines observeDBUser with observeChannels, and re-emits a freshly sorted
 * list whenever either source emits. The channel side passes through updateAnonymousUsers and then
 * drops encrypted channels when no private key is stored, conversations whose other members are
 * all disabled or deleted, and chat-bot channels without a usable outgoing URL.
 * ChannelTimeOrderComparator sets the final order, so where headers are inserted during assembly
 * does not matter.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.DrawerField;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ShareChannelMvpView;
import com.zalvono.dschat.util.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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

public class ShareChannelPresenter extends BasePresenter<ShareChannelMvpView> {
    private static final String TAG = ShareChannelPresenter.class.getSimpleName();

    public static final String SUB_OBSERVE_CHANNELS = "observeChannels";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    ShareChannelPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(ShareChannelMvpView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void init() {
        if (!isViewAttached()) return;
        Subscription observeChannelsSubscriber = mSubscriptions.get(SUB_OBSERVE_CHANNELS);
        if (observeChannelsSubscriber != null) {
            observeChannelsSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNELS);
        }

        // Read once per init call; the user stream and the membership filters below both compare
        // against this id.
        final int myUserId = mPreferencesHelper.getMyUserId();

        // combineLatest emits nothing until the user stream and the channel stream have each
        // emitted once. After that it rebuilds the drawer list on every later emission of either,
        // reusing the latest value from the other side.
        Subscription subscription = Observable
                .combineLatest(
                        Observable.defer(new Func0<Observable<User>>() {
                            @Override
                            public Observable<User> call() {
                                return mAccountManager.observeDBUser(myUserId);
                            }
                        }),
                        // Get all channels
                        Observable.defer(new Func0<Observable<List<Channel>>>() {
                            @Override
                            public Observable<List<Channel>> call() {
                                return mAccountManager.observeChannels(false);
                            }
                        }).flatMap(new Func1<List<Channel>, Observable<List<Channel>>>() {
                            @Override
                            public Observable<List<Channel>> call(List<Channel> channels) {
                                return mAccountManager.updateAnonymousUsers(channels);
                            }
                        }).flatMap(new Func1<List<Channel>, Observable<List<Channel>>>() {
                            @Override
                            public Observable<List<Channel>> call(List<Channel> channels) {
                                // Checked once per emitted channel list, so a key pair stored
                                // later takes effect on the next list the channel stream emits.
                                final boolean hasPrivateKey = !SyKeyPair.noPrivateKey(mPreferencesHelper.getKeyPair());

                                // Filters in place through the iterator, so the same list instance
                                // is returned below with the rejected channels removed; removing
                                // through the iterator avoids a ConcurrentModificationException.
                                Iterator<Channel> iterator = channels.iterator();
                                while (iterator.hasNext()) {
                                    Channel channel = iterator.next();
                                    // Without a private key, encrypted channels are dropped before
                                    // any other check.
                                    if (!hasPrivateKey && channel.encrypted()) {
                                        iterator.remove();
                                        continue;
                                    }

                                    if (channel.isConversation()) {
                                        // Skip conversations whose other members are all inactive
                                        boolean deactivated = Observable.from(channel.users())
                                                .filter(new Func1<User, Boolean>() {
                                                    @Override
                                                    public Boolean call(User user) {
                                                        return user.userId() != myUserId;
                                                    }
                                                })
                                                .map(new Func1<User, Boolean>() {
                                                    @Override
                                                    public Boolean call(User user) {
                                                        return (user.isDisabled() || user.isDeleted()) ? true : false;
                                                    }
                                                })
                                                .reduce(true, new Func2<Boolean, Boolean, Boolean>() {

                                                    @Override
                                                    public Boolean call(Boolean t, Boolean t2) {
                                                        // reduce starts from true and ANDs each member's
                                                        // flag, and with a seed it emits exactly one value
                                                        // even when there are no members, so the
                                                        // firstOrDefault false is not used. Example: other
                                                        // members [disabled, active] give true & true &
                                                        // false = false, so the conversation stays; a
                                                        // conversation whose only member is the current user
                                                        // yields true and is removed.
                                                        return t & t2;
                                                    }
                                                }).toBlocking().firstOrDefault(false);

                                        if (deactivated) {
                                            iterator.remove();
                                        }
                                    } else if (channel.isChatBot()) {
                                        // firstOrDefault takes the first mapped flag, so only the
                                        // first member other than the current user is examined. A
                                        // chat-bot channel with no other member gets false and is
                                        // removed.
                                        final boolean hasUrl = Observable.from(channel.users())
                                                .filter(new Func1<User, Boolean>() {
                                                    @Override
                                                    public Boolean call(User user) {
                                                        return user.userId() != myUserId;
                                                    }
                                                })
                                                .map(new Func1<User, Boolean>() {
                                                    @Override
                                                    public Boolean call(User user) {
                                                        return (user.isChatBot() && user.hasChatBotOutgoingUrl()
                                                                && !user.isDisabled() && !user.isDeleted());
                                                    }
                                                })
                                                .toBlocking()
                                                .firstOrDefault(false);

                                        if (!hasUrl) {
                                            iterator.remove();
                                        }
                                    }
                                }

                                // Wraps the filtered list so it reaches combineLatest as a single
                                // emission.
                                return Observable.just(channels);
                            }
                        }),

                        // Add all needed items
                        new Func2<User, List<Channel>, List<Drawer>>() {
                            @Override
                            public List<Drawer> call(User user, List<Channel> channels) {
                                // Channels go in first and headers are added around them; their
                                // final positions are set by the sort in the next map step.
                                List<Drawer> drawers = new ArrayList<>();
                                drawers.addAll(channels);

                                for (Channel channel : channels) {
                                    if (channel.isStar()) {
                                        // The favorite header is added at most once, and only when some
                                        // channel is starred.
                                        drawers.add(0, new DrawerField(Drawer.DRAWER_FAVORITE_HD));
                                        break;
                                    }
                                }

                                for (Channel channel : channels) {
                                    if (channel.isChatBot() && !channel.isStar()) {
                                        // The chat bot header is added at most once, and only for a chat-bot
                                        // channel that is not starred.
                                        drawers.add(0, new DrawerField(Drawer.DRAWER_CHATBOT_HD));
                                        break;
                                    }
                                }

                                // Add the channel field at the end of the list
                                drawers.add(new DrawerField(Drawer.DRAWER_CHANNEL_HD));

                                // Add the user field at the end of the list
                                if (user.hasPrivilege("channel_anonymous")) {
                                    // Depends on the user from observeDBUser, so when the user
                                    // stream re-emits with a changed channel_anonymous privilege,
                                    // the next combine adds or drops this header.
                                    drawers.add(new DrawerField(Drawer.DRAWER_ANONYMOUS_HD));
                                }

                                return drawers;
                            }
                        })
                .map(new Func1<List<Drawer>, List<Drawer>>() {
                    @Override
                    public List<Drawer> call(List<Drawer> drawers) {
                        // Sorts the list in place; the list is built anew on every combine, so no
                        // earlier emission is reordered.
                        Collections.sort(drawers, new ChannelTimeOrderComparator());
                        return drawers;
                    }
                })

                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<List<Drawer>>() {
                    @Override
                    public void call(List<Drawer> drawers) {
                        if (isViewAttached()) getMvpView().showDrawers(drawers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "init() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_CHANNELS, subscription);
    }

    /**
     * Orders rows by the group number from getDrawerType in ascending order, which places header
     * rows and channel rows alike by their integer type. Within one group, when both rows are
     * Channel objects, it applies group-specific tie-breakers.
     */
    class ChannelTimeOrderComparator extends NaturalOrderComparator {

        @Override
        public int compare(Drawer channel1, Drawer channel2) {
            int cResult1 = getDrawerType(channel1);
            int cResult2 = getDrawerType(channel2);
            // A pair that shares a group but is not two Channel objects falls through to cResult1
            // - cResult2, which is 0, and the stable Collections.sort keeps their relative order.
            if (cResult1 == cResult2 && channel1 instanceof Channel && channel2 instanceof Channel) {
                Channel chA = (Channel) channel1;
                Channel chB = (Channel) channel2;
                if (cResult1 == Drawer.DRAWER_UNREAD_CHANNEL) {
                    return compareUnreadChannel(chA, chB);
                } else if (cResult1 == Drawer.DRAWER_FAVORITE) {
                    return compareFavoriteChannel(chA, chB);
                }

                boolean hidden1 = chA.isHidden();
                boolean hidden2 = chB.isHidden();
                // From here on, visible channels sort before hidden ones; the unread and favorite
                // groups have already returned above and are not split this way.
                if (hidden1 != hidden2) return chA.isHidden() ? 1 : -1;

                if (cResult1 == Drawer.DRAWER_SYNOBOT) {
                    // In the SynoBot group a SynoBot gets key 2. Example: SynoBot (2) vs a 3-member
                    // conversation gives -1, so the SynoBot comes first. A 2-member conversation
                    // ties with it and falls through.
                    int key1 = chA.isSynoBot() ? 2 : chA.totalMemberCount();
                    int key2 = chB.isSynoBot() ? 2 : chB.totalMemberCount();
                    // Only a comparison that involves key 2 is decided here. Two conversations
                    // with 3 and 5 members skip it and are ordered by encryption and last view
                    // time.
                    if (key1 != key2 && (key1 == 2 || key2 == 2)) {
                        return key1 - key2;
                    }
                }

                // Encrypted channels sort before unencrypted ones, then the most recently viewed
                // comes first. For example, lastViewAt 500 sorts before 300 because
                // Long.compare(300, 500) is negative.
                if (chA.encrypted() != chB.encrypted()) return !chA.encrypted() ? 1 : -1;
                return Long.compare(chB.lastViewAt(), chA.lastViewAt());
            }

            // Rows from different groups are ordered by ascending group number; header rows also
            // take this path, because their view types pass through getDrawerType unchanged.
            return cResult1 - cResult2;
        }

        /** Unread channels: the most recent post first. */
        private int compareUnreadChannel(Channel a, Channel b) {
            return Long.compare(b.lastPostAt(), a.lastPostAt());
        }

        /** Favorites: encrypted ones first, then the most recently viewed first. */
        private int compareFavoriteChannel(Channel a, Channel b) {
            if (a.encrypted() != b.encrypted()) return a.encrypted() ? -1 : 1;
            return Long.compare(b.lastViewAt(), a.lastViewAt());
        }

        // convert the drawer field to exact field
        private int getDrawerType(Drawer drawer) {
            // Rows with an unread view type are cast to Channel and put into a group: a starred
            // channel joins the favorites, a SynoBot or conversation joins the SynoBot group, and
            // any other channel joins the channel group. Anonymous rows are also put in the
            // SynoBot group, and every other type, headers included, is returned as is.
            int viewType = drawer.viewType();
            if (viewType == Drawer.DRAWER_UNREAD_CHANNEL || viewType == Drawer.DRAWER_UNREAD_SYNOBOT) {
                Channel channel = (Channel) drawer;
                if (channel.isStar()) {
                    return Drawer.DRAWER_FAVORITE;
                } else if (channel.isSynoBot() || channel.isConversation()) {
                    // SynoBot and conversations are grouped together
                    return Drawer.DRAWER_SYNOBOT;
                } else {
                    return Drawer.DRAWER_CHANNEL;
                }
            } else if (viewType == Drawer.DRAWER_ANONYMOUS) {
                return Drawer.DRAWER_SYNOBOT;
            } else {
                return viewType;
            }
        }
    }
}
