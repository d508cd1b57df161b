/*
 * Sends a channel promotion request and reports the outcome to an attached view. promoteChannel
 * keeps one request at a time in mSubscriptions under SUB_PROMOTE_CHANNEL and cancels the previous
 * one before starting a new one. The AccountManager call runs on an io thread, and its Boolean
 * result or error is handled on the main thread.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.mvpview.PromoteChannelMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class PromoteChannelPresenter extends BasePresenter<PromoteChannelMvpView> {
    private static final String TAG = PromoteChannelPresenter.class.getSimpleName();

    public static final String SUB_PROMOTE_CHANNEL = "promote_channel";

    private final AccountManager mAccountManager;

    @Inject
    public PromoteChannelPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(PromoteChannelMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Ignored when no view is attached.
     */
    public void promoteChannel(int channelId, String desc, String reason) {
        if (isViewAttached()) {
            Subscription promoteChannelSubscription = mSubscriptions.get(SUB_PROMOTE_CHANNEL);
            // The old entry is unsubscribed but left in the map; the put below overwrites it under
            // the same key.
            if (promoteChannelSubscription != null) {
                promoteChannelSubscription.unsubscribe();
            }

            promoteChannelSubscription = Observable.defer(new Func0<Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call() {
                    return mAccountManager.promoteChannel(channelId, desc, reason);
                }
            }).observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(new Action1<Boolean>() {
                  @Override
                  public void call(Boolean aBoolean) {
                      // Any emitted Boolean, true or false, is reported as success; only an error
                      // reaches showError.
                      if (isViewAttached()) {
                          getMvpView().promoteSuccess();
                      }
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      Log.e(TAG, "promote() failed: ", throwable);

                      // The view is checked again because it may have detached while the request
                      // ran.
                      if (isViewAttached()) {
                          getMvpView().showError(throwable);
                      }
                  }
              });

            mSubscriptions.put(SUB_PROMOTE_CHANNEL, promoteChannelSubscription);
        }
    }
}
