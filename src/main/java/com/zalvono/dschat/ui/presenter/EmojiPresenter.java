/*
 * Backs an emoji picker tied to posts. It loads recent or per-category stickers into the view.
 * When a sticker is chosen for a post, it sets the reaction and records the sticker's use before
 * telling the view. All work goes through AccountManager on the io scheduler, with results on the
 * main thread, and each callback returns early once the view is detached. Subscriptions live in
 * the inherited map by key. loadRecent and loadStickers share one key, while setReaction has its
 * own, so a sticker load does not cancel a reaction in flight.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.mvpview.EmojiMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EmojiPresenter extends BasePresenter<EmojiMvpView> {
    private static final String TAG = EmojiPresenter.class.getSimpleName();
    public static final String SUB_SET_REACTION = "setReaction";
    public static final String SUB_LOAD_STICKERS = "loadStickers";

    private final AccountManager mAccountManager;

    @Inject
    public EmojiPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(EmojiMvpView mvpView) {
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

        // defer keeps observeEmojiRecent from being called until subscription, which subscribeOn
        // places on the io scheduler.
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
                  Log.e(TAG, "loadRecent() failed: ", throwable);
                  if (!isViewAttached()) return;
                  getMvpView().showError(throwable);
              }
          });
        mSubscriptions.put(SUB_LOAD_STICKERS, subscription);
    }

    /**
     * Mirrors loadRecent except for the data source and the view method. Because both use
     * SUB_LOAD_STICKERS, calling this cancels a running recent-list stream.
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

    /**
     * Chains two AccountManager calls: setPostReaction with the sticker's name and id, then
     * updatePositionAndRecent. Only after both emit does it build a Reaction for the view. A
     * failure in either step skips the view update and goes to showError.
     */
    public void setReaction(final long postId, final Sticker sticker, final int myUserId) {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(SUB_SET_REACTION);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(SUB_SET_REACTION);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                String emoji = sticker.name();
                int stickerId = sticker.stickerId();
                return mAccountManager.setPostReaction(postId, emoji, stickerId, myUserId);
            }
        }).flatMap(new Func1<Boolean, Observable<Sticker>>() {
             // The Boolean from setPostReaction is ignored, so any emitted value, true or false,
             // triggers the position update. If setPostReaction completes without emitting, the
             // update never runs.
             @Override
             public Observable<Sticker> call(Boolean b) {
                 return mAccountManager.updatePositionAndRecent(sticker);
             }
         }).subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Action1<Sticker>() {
               @Override
               public void call(Sticker sticker) {
                   if (!isViewAttached()) return;
                   // The sticker here is the one emitted by updatePositionAndRecent, shadowing the
                   // method parameter. Its id goes into a Reaction whose user list holds only
                   // myUserId; for example, myUserId 7 gives a mutable list [7].
                   Reaction reaction = new Reaction.Builder()
                           .stickerId(sticker.stickerId())
                           .userId(new ArrayList<>(Collections.singletonList(myUserId)))
                           .build();
                   getMvpView().setPostEmoji(postId, reaction);
               }
           }, new Action1<Throwable>() {
               @Override
               public void call(Throwable throwable) {
                   // Logging happens before the attach check, so the error is kept even when the
                   // view has already gone.
                   Log.e(TAG, "setReaction() failed: ", throwable);
                   if (!isViewAttached()) return;
                   getMvpView().showError(throwable);
               }
           });
        mSubscriptions.put(SUB_SET_REACTION, subscription);
    }
}
