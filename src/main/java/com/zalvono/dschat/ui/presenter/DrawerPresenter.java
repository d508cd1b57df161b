package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.AuthEvent;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.event.UserEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.DrawerField;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.DrawerMvpView;
import com.zalvono.dschat.util.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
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
import rx.functions.Func3;
import rx.schedulers.Schedulers;

/**
 * Builds the drawer list from the signed-in user, the channel list, outdated posts and visible
 * chat bots, and pushes it to the view whenever any of them changes.
 */
public class DrawerPresenter extends BasePresenter<DrawerMvpView> {

    /**
     * Most idle conversations kept in the drawer; see trimAnonymousChannels.
     */
    private static final int ANONYMOUS_CHANNEL_LIMIT = 18;
    public static final String SUB_LOAD_CHANNELS = "loadChannels";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    private boolean mAddDrawerChatBotHD = true;

    @Inject
    DrawerPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    public void loadChannels() {
        if (!isViewAttached()) return;

        {
            // Only one load pipeline runs at a time; a new call cancels the previous one before
            // subscribing again.
            Subscription s = mSubscriptions.get(SUB_LOAD_CHANNELS);
            if (s != null) {
                s.unsubscribe();
                mSubscriptions.remove(SUB_LOAD_CHANNELS);
            }
        }

        // combineLatest emits nothing until every source has emitted once. The user, chat bot and
        // outdated-post sources turn errors into null, false or an empty list so they cannot block
        // it; an error from the channel source reaches the error handler below and ends the load.
        Subscription subscription = Observable.combineLatest(
                observeDBUser(),
                observeChannelsAndOutDatedPost(),
                observeDBHasVisibleChatBot(),
                // append the self entries and sort all drawers
                new Func3<User, Pair<List<Drawer>, Boolean>, Boolean, Pair<List<Drawer>, Boolean>>() {
                    @Override
                    public Pair<List<Drawer>, Boolean> call(User self, Pair<List<Drawer>, Boolean> channelsPair, Boolean hasChatBot) {
                        // Copied so the entries added below never change the list held in
                        // channelsPair, which combineLatest may combine again with a later user or
                        // chat bot value.
                        List<Drawer> drawers = new ArrayList<>(channelsPair.first);
                        Boolean hasUpdate = channelsPair.second;

                        if (self != null) {
                            drawers.add(self);
                            drawers.add(new DrawerField(Drawer.DRAWER_SEARCH));
                            if (self.hasPrivilege("channel_anonymous")) {
                                drawers.add(new DrawerField(Drawer.DRAWER_ANONYMOUS_HD));
                            }
                            // mAddDrawerChatBotHD is false when the channel step already inserted
                            // the chat bot header, which keeps it from appearing twice. hasChatBot is never
                            // null because the chat bot source maps every list to true or false.
                            if (hasChatBot && mAddDrawerChatBotHD  && !self.isGuest()) {
                                drawers.add(new DrawerField(Drawer.DRAWER_CHATBOT_HD));
                            }
                        }
                        // Display order comes from this sort; the insertion positions used earlier
                        // only matter for entries the comparator ranks equal, since
                        // Collections.sort is stable.
                        Collections.sort(drawers, new NaturalOrderComparator());
                        return new Pair<>(drawers, hasUpdate);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<List<Drawer>, Boolean>>() {
                    @Override
                    public void call(Pair<List<Drawer>, Boolean> drawers) {
                        // The view can detach between subscribing and the result arriving on the
                        // main thread.
                        if (!isViewAttached()) return;
                        getMvpView().showDrawers(drawers.first);
                        getMvpView().updateUnread(drawers.second);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "loadChannels() failed: ", throwable);
                        if (!isViewAttached()) return;
                        getMvpView().showError(throwable);
                    }
                });

        mSubscriptions.put(SUB_LOAD_CHANNELS, subscription);
    }

    private Observable<Boolean> observeDBHasVisibleChatBot() {
        return Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeVisibleChatBots();
            }
        }).onErrorReturn(new Func1<Throwable, List<User>>() {
            @Override
            public List<User> call(Throwable throwable) {
                // A failed query counts as no visible chat bot instead of failing the whole
                // drawer.
                return null;
            }
        })
        .map(new Func1<List<User>, Boolean>() {
            @Override
            public Boolean call(List<User> visibleUsers) {
                if (visibleUsers != null && visibleUsers.size() > 0) {
                    return true;
                }
                return false;
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * Shows the signed-in user on the main thread as a side effect, then hands the value back to
     * the io scheduler for combining. A failed query yields null, which makes the drawer skip all
     * self entries.
     */
    private Observable<User> observeDBUser() {
        return Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                int myUserId = mPreferencesHelper.getMyUserId();
                return mAccountManager.observeDBUser(myUserId);
            }
        }).onErrorReturn(new Func1<Throwable, User>() {
            @Override
            public User call(Throwable throwable) {
                return null;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<User, User>() {
            @Override
            public User call(User user) {
                if (!isViewAttached()) return user;
                if (user != null) {
                    getMvpView().showSelf(user);
                }
                return user;
            }
        }).observeOn(Schedulers.io());
    }

    /**
     * @return first is List of channels and entry; second is hasUnreadChannel
     */
    private Observable<Pair<List<Drawer>, Boolean>> observeChannelsAndOutDatedPost() {
        return Observable.combineLatest(
                observeChannels(),
                observeOutDatedPostChannelIDs(),
                new Func2<List<Channel>, List<Integer>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels, List<Integer> outDatedPostChannelIDs) {
                        // Marks channels in place; the star, chat bot and trim steps below all
                        // read hasFailedPost, so this must run before them.
                        for (int i = 0; i < channels.size(); i++) {
                            Channel channel = channels.get(i);
                            channel.setHasFailedPost(outDatedPostChannelIDs.contains(channel.channelId()));
                        }
                        return channels;
                    }
                }
        ).map(new Func1<List<Channel>, List<Channel>>() {
            @Override
            public List<Channel> call(List<Channel> channels) {

                for (Channel channel : channels) {
                    String defaultNotificationType = mPreferencesHelper.getDefaultNotificationType();
                    ChannelPreference channelPreference = channel.channelPreference();

                    if (channelPreference != null && channelPreference.notificationMobile() != null) {
                        String notificationMobile = channelPreference.notificationMobile();
                        // & binds tighter than ||, so the flag is true for "all", or for
                        // "by_admin_console" while the default type is "all". Channels without a
                        // mobile setting keep whatever flag they already have.
                        channel.setNotificationTypeIsAll("all".equals(notificationMobile) ||
                                "by_admin_console".equals(notificationMobile)
                                & "all".equals(defaultNotificationType));
                    }
                }

                return channels;
            }
        }).map(new Func1<List<Channel>, List<Channel>>() {
            @Override
            public List<Channel> call(List<Channel> channels) {
                // Removes through the iterator so the list can shrink while being walked.
                Iterator<Channel> iterator = channels.iterator();
                while (iterator.hasNext()) {
                    Channel channel = iterator.next();
                    if (channel.hideAtSideBar()) {
                        iterator.remove();
                    }
                }
                return channels;
            }
        }).map(new Func1<List<Channel>, List<Channel>>() {
            @Override
            public List<Channel> call(List<Channel> channels) {
                // Runs after hidden channels are removed, so they never count toward the limit.
                trimAnonymousChannels(channels);
                return channels;
            }
        }).map(new Func1<List<Channel>, List<? extends Drawer>>() {
            @Override
            public List<? extends Drawer> call(List<Channel> channels) {
                return channels;
            }
        }).map(new Func1<List<? extends Drawer>, Pair<List<Drawer>, Boolean>>() {
            @Override
            public Pair<List<Drawer>, Boolean> call(List<? extends Drawer> drawers) {
                List<Drawer> channelsWithEntry = new ArrayList<>(drawers);

                boolean hasStarChannel = false;
                for (Drawer drawer : drawers) {
                    // Every element is still a Channel at this point; an entry of another type
                    // here would fail this cast.
                    Channel channel = (Channel) drawer;
                    if (channel.isStar() && !channel.hasFailedPost()) {
                        hasStarChannel = true;
                        break;
                    }
                }

                // Each add(0, ...) pushes earlier entries back, so before sorting the list starts
                // with the unread, chat bot and favorite headers, and the channel header is last.
                if (hasStarChannel) {
                    channelsWithEntry.add(0, new DrawerField(Drawer.DRAWER_FAVORITE_HD));
                }

                for (Drawer drawer : drawers) {
                    Channel channel = (Channel) drawer;
                    // Reset every pass so the flag ends false only when a qualifying chat bot
                    // channel was found and its header added here.
                    mAddDrawerChatBotHD = true;
                    if (channel.isChatBot() && !channel.isStar() && !channel.hasFailedPost()) {
                        channelsWithEntry.add(0, new DrawerField(Drawer.DRAWER_CHATBOT_HD));
                        mAddDrawerChatBotHD = false;
                        break;
                    }
                }

                boolean hasUnreadChannel = hasUnreadChannel(drawers);
                if (hasUnreadChannel) {
                    channelsWithEntry.add(0, new DrawerField(Drawer.DRAWER_UNREAD_HD));
                }

                channelsWithEntry.add(new DrawerField(Drawer.DRAWER_CHANNEL_HD));

                return new Pair<>(channelsWithEntry, hasUnreadChannel);
            }
        }).observeOn(Schedulers.io());
    }

    private Observable<List<Channel>> observeChannels() {
        return Observable.defer(new Func0<Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call() {
                return mAccountManager.observeChannels(false);
            }
        }).flatMap(new Func1<List<Channel>, Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call(List<Channel> channels) {
                return mAccountManager.updateAnonymousUsers(channels);
            }
        });
    }

    private Observable<List<Integer>> observeOutDatedPostChannelIDs() {
        return Observable.defer(new Func0<Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call() {
                return mAccountManager.observeAllOutDatedPosts();
            }
        }).map(new Func1<List<Post>, List<Integer>>() {
            @Override
            public List<Integer> call(List<Post> posts) {
                List<Integer> channelIDs = new ArrayList<>();
                for (int i = 0; i < posts.size(); i++) {
                    Post post = posts.get(i);
                    // Skips null posts and channel id 0, and keeps each id once: posts in channels
                    // 5, 5, 0 and 7 give [5, 7].
                    if (post != null && post.channelId() != 0 && !channelIDs.contains(post.channelId())) {
                        channelIDs.add(post.channelId());
                    }
                }
                return channelIDs;
            }
        }).onErrorReturn(new Func1<Throwable, List<Integer>>() {
            @Override
            public List<Integer> call(Throwable throwable) {
                // On error no channel is marked as having a failed post.
                return new ArrayList<>();
            }
        });
    }

    private void trimAnonymousChannels(List<Channel> channels) {
        if (channels == null) return;
        // Candidates are idle conversations: not starred, no unread, no failed post.
        List<Channel> candidates = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel.isConversation() && !channel.isStar()
                    && channel.totalUnread() == 0 && !channel.hasFailedPost()) {
                candidates.add(channel);
            }
        }
        // With 18 or fewer candidates nothing is removed.
        if (candidates.size() <= ANONYMOUS_CHANNEL_LIMIT) return;

        // sort candidate conversations by last view, oldest first, then drop the oldest ones
        Collections.sort(candidates, new Comparator<Channel>() {
            @Override
            public int compare(Channel lhs, Channel rhs) {
                return Long.compare(lhs.lastViewAt(), rhs.lastViewAt());
            }
        });
        // With 25 candidates the 7 least recently viewed are dropped, keeping the newest 18.
        // removeAll matches by equals.
        List<Channel> trim = candidates.subList(0, candidates.size() - ANONYMOUS_CHANNEL_LIMIT);
        channels.removeAll(trim);
    }

    private boolean hasUnreadChannel(List<? extends Drawer> channels) {
        for (Drawer channel : channels) {
            if (((Channel) channel).showInUnread()) {
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelEvent(ChannelEvent event) {
        switch (event.action()) {
            // Other channel actions leave the drawer as it is.
            case "create":
            case "disjoin":
                loadChannels();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.action()) {
            case "update":
                loadChannels();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSnoozeEvent(SnoozeEvent event) {
        switch (event.action()) {
            case "update":
            case "update_schedule":
                if (isViewAttached()) getMvpView().invalidateSnooze();
                break;
            case "timeout":
                if (isViewAttached()) {
                    // The stored snooze is cleared only while a view is attached.
                    mPreferencesHelper.setSnooze(0L);
                    getMvpView().invalidateSnooze();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(AuthEvent event) {
        switch (event.action) {
            case "error":
                if (isViewAttached()) getMvpView().showAuthError(event.exception);
                break;
        }
    }

    private static final String TAG = "DrawerPresenter";
}
