/*
 * Supplies the channel list for a forward-to picker. It streams the user's joined channels from
 * AccountManager, drops encrypted ones on the io scheduler, then sorts the rest on the main thread
 * and shows them. Each later emission follows the same path under one subscription key, so a
 * second observeChannels call replaces the first stream. A selection-change event that removes a
 * recipient which is a channel is passed to the view's removeChannel.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SelectChangeEvent;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.ui.mvpview.ForwardChannelsMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import rx.schedulers.Schedulers;

public class ForwardChannelsPresenter extends BasePresenter<ForwardChannelsMvpView> {
    private static final String TAG = ForwardChannelsPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    private static final String SUB_OBSERVE_CHANNELS = "observe_channels";

    @Inject
    public ForwardChannelsPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    public void observeChannels() {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_OBSERVE_CHANNELS);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNELS);
        }

        // defer plus subscribeOn puts the observeJoinedChannels call on the io scheduler instead
        // of the caller's thread.
        Subscription subscription = Observable.defer(new Func0<Observable<List<Channel>>>() {
                @Override
                public Observable<List<Channel>> call() {
                    return mAccountManager.observeJoinedChannels();
                }
             }).map(new Func1<List<Channel>, List<Channel>>() {
                 // A new list is built for each emission and the source list is left untouched. An
                 // empty source yields an empty list.
                 @Override
                 public List<Channel> call(List<Channel> channels) {
                     // filter out encrypted channels
                     List<Channel> filtered = new ArrayList<>();
                     for (Channel channel : channels) {
                         if (!channel.encrypted()) {
                             filtered.add(channel);
                         }
                     }
                     return filtered;
                 }
             }).observeOn(AndroidSchedulers.mainThread())
             .subscribeOn(Schedulers.io())
             .subscribe(new Action1<List<Channel>>() {
                 @Override
                 public void call(List<Channel> channels) {
                     // After the attach check, the filtered list is sorted in place, ignoring
                     // case. For example, "beta" and "Alpha" come out as Alpha then beta.
                     if (!isViewAttached()) return;
                     // sort by name
                     Collections.sort(channels, new Comparator<Channel>() {
                         @Override
                         public int compare(Channel o1, Channel o2) {
                             return o1.displayName().compareToIgnoreCase(o2.displayName());
                         }
                     });

                     getMvpView().showChannels(channels);
                 }
             }, new Action1<Throwable>() {
                 @Override
                 public void call(Throwable throwable) {
                     // Logging happens before the attach check, so the failure is recorded even
                     // after the view detaches.
                     Log.e(TAG, "observeChannels() failed: ", throwable);
                     if (!isViewAttached()) return;
                     getMvpView().showError(throwable);
                 }
             });
        mSubscriptions.put(SUB_OBSERVE_CHANNELS, subscription);
    }

    /**
     * Only the "recipient_remove" action is acted on. Recipients that are not Channel instances,
     * and every other action, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectChangeEvent(SelectChangeEvent event) {
        switch (event.action()) {
            case "recipient_remove":
                if (!isViewAttached()) break;
                Recipient recipient = event.recipient();

                if (recipient instanceof Channel) {
                    getMvpView().removeChannel((Channel) recipient);
                }
                break;
            default:
                break;
        }
    }
}
