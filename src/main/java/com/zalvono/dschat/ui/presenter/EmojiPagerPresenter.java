/*
 * Drives an emoji pager view. It streams either the recent-sticker list or one category's stickers
 * from AccountManager into the view. When a sticker is picked, it broadcasts a StickerEvent and
 * records that the sticker was used. Each request runs its AccountManager call on the io scheduler
 * and delivers results on the Android main thread. Every callback checks that the view is still
 * attached before touching it. Running subscriptions are kept in the inherited subscription map
 * under a string key, and a new request under the same key first unsubscribes the previous one.
 */
package com.zalvono.dschat.ui.presenter;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.mvpview.EmojiPagerMvpView;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class EmojiPagerPresenter extends BasePresenter<EmojiPagerMvpView> {
    private static final String TAG = EmojiPagerPresenter.class.getSimpleName();

    /**
     * loadRecent and loadStickers share this key, so starting either one cancels whichever stream
     * the other started. The view then receives lists only from the latest request.
     */
    private static final String SUB_LOAD_STICKERS = "loadStickers";
    private static final String SUB_UPDATE_POSITION_RECENT = "updatePositionRecent";

    private final AccountManager mAccountManager;

    @Inject EmojiPagerPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(EmojiPagerMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadRecent() {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_LOAD_STICKERS);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_STICKERS);
        }

        // defer holds back the AccountManager call until subscription. subscribeOn moves that
        // subscription onto the io scheduler, so the query does not run on the caller's thread.
        Subscription subscription = Observable.defer(new Func0<Observable<List<Sticker>>>() {
            @Override
            public Observable<List<Sticker>> call() {
                return mAccountManager.observeEmojiRecent();
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<List<Sticker>>() {
              @Override
              public void call(List<Sticker> stickers) {
                  if (!isViewAttached()) return;
                  getMvpView().showRecent(stickers);
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  // Logging happens before the attach check, so a failure is still logged after
                  // the view has detached.
                  Log.e(TAG, "loadRecent() failed: ", throwable);
                  if (!isViewAttached()) return;
                  getMvpView().showError(throwable);
              }
          });
        mSubscriptions.put(SUB_LOAD_STICKERS, subscription);
    }

    /**
     * Same pipeline as loadRecent, but fed by the given category and delivered through
     * showStickers. categoryId is captured and passed on unchanged.
     */
    public void loadStickers(final int categoryId) {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_LOAD_STICKERS);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_STICKERS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<List<Sticker>>>() {
            @Override
            public Observable<List<Sticker>> call() {
                return mAccountManager.observeStickers(categoryId);
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(new Action1<List<Sticker>>() {
              @Override
              public void call(List<Sticker> stickers) {
                  if (!isViewAttached()) return;
                  getMvpView().showStickers(stickers);
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  Log.e(TAG, "loadStickers() failed: ", throwable);
                  if (!isViewAttached()) return;
                  getMvpView().showError(throwable);
              }
          });
        mSubscriptions.put(SUB_LOAD_STICKERS, subscription);
    }

    public void createSticker(final Fragment fragment, final Sticker sticker) {
        if (!isViewAttached()) return;

        // The event is posted before the update is even subscribed, so it goes out whether or not
        // updatePositionAndRecent later fails.
        StickerEvent event = StickerEvent.create(fragment, sticker);
        EventBus.getDefault().post(event);

        // This update has its own key, so picking a sticker does not cancel a running load. A
        // quick second pick does cancel the first pick's pending update.
        Subscription old = mSubscriptions.get(SUB_UPDATE_POSITION_RECENT);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_UPDATE_POSITION_RECENT);
        }

        // The sticker emitted by the update is discarded by Actions.empty(), so only a failure
        // ever reaches the view.
        Subscription subscription = Observable.defer(new Func0<Observable<Sticker>>() {
            @Override
            public Observable<Sticker> call() {
                return mAccountManager.updatePositionAndRecent(sticker);
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(Actions.empty(), new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  Log.e(TAG, "createSticker() failed: ", throwable);
                  if (!isViewAttached()) return;
                  getMvpView().showError(throwable);
              }
          });
        mSubscriptions.put(SUB_UPDATE_POSITION_RECENT, subscription);
    }
}
