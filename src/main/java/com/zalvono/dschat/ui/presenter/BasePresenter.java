/*
 * Base presenter that holds one attached view, listens on the default EventBus while attached, and
 * keeps Rx subscriptions keyed by action name. Call attachView before detachView: detaching clears
 * the view, unsubscribes every stored subscription and unregisters from the bus. Subclasses store
 * their subscriptions in mSubscriptions so that cancel(action) can stop one of them by its key.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.ui.mvpview.MvpView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class BasePresenter<T extends MvpView> implements Presenter<T> {
    private T mMvpView;
    protected Map<String, Subscription> mSubscriptions
            = new ConcurrentHashMap<>();

    @Override
    public void attachView(T mvpView) {
        mMvpView = mvpView;
        // Calling attachView twice without detachView in between registers the same object twice,
        // which EventBus rejects with an exception.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        mMvpView = null;
        // Entries are unsubscribed but stay in the map. A later cancel on them calls unsubscribe
        // again, and Rx treats that as a no-op.
        for (Subscription value : mSubscriptions.values()) {
            if (value != null) value.unsubscribe();
        }
        EventBus.getDefault().unregister(this);
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }

    public T getMvpView() {
        return mMvpView;
    }

    public void checkViewAttached() {
        if (!isViewAttached()) throw new MvpViewNotAttachedException();
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }

    /**
     * An unknown action does nothing. A known one is unsubscribed but its entry stays in the map.
     */
    public void cancel(String action) {
        Subscription subscription = mSubscriptions.get(action);
        if (subscription != null) subscription.unsubscribe();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChannelEvent event) {
        // Events can still arrive after the view is cleared, so the early return avoids calling
        // getMvpView() on null.
        if (!isViewAttached()) return;
        // Only the "disjoin" action is handled; any other action string falls through and is
        // ignored.
        switch (event.action()) {
            case "disjoin":
                getMvpView().dismissFragmentWhenDisjoinChannel();
                break;
        }
    }
}
