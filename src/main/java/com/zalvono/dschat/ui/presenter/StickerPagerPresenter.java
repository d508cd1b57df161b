/*
 * Supplies a sticker pager view with sticker lists from AccountManager and records when a sticker
 * is picked. loadRecent and loadStickers each stream a list on the io scheduler and deliver it on
 * the main thread. They share the SUB_LOAD_STICKERS key, so starting either cancels whichever list
 * stream was running, and only one list feeds the view at a time. createSticker posts a
 * StickerEvent on the default EventBus and then updates the sticker's position and recent state in
 * the background. Every method returns at once without an attached view, and callbacks recheck
 * because the view may detach before results arrive.
 */
package com.zalvono.dschat.ui.presenter;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.StickerEvent;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.ui.mvpview.StickerPagerMvpView;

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

public class StickerPagerPresenter extends BasePresenter<StickerPagerMvpView> {
    private static final String TAG = StickerPagerPresenter.class.getSimpleName();
    /**
     * Shared by loadRecent and loadStickers, so switching from the recent list to a category, or
     * between categories, drops the old subscription before the new one starts.
     */
    private static final String SUB_LOAD_STICKERS = "loadStickers";
    private static final String SUB_UPDATE_POSITION_RECENT = "updatePositionRecent";

    public static final int CATEGORY_BUSINESS_MEN = 9;
    public static final int CATEGORY_BUSINESS_WOMEN = 10;
    public static final int CATEGORY_DOG = 11;

    private final AccountManager mAccountManager;

    @Inject
    StickerPagerPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(StickerPagerMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Streams the recent stickers: each emitted list goes to showRecent, and errors are logged and
     * passed to showError. defer makes the AccountManager call happen at subscription time, on the
     * io thread.
     */
    public void loadRecent() {
        if (!isViewAttached()) return;

        // unsubscribe last
        Subscription subLoadStickers = mSubscriptions.get(SUB_LOAD_STICKERS);
        if (subLoadStickers != null) {
            subLoadStickers.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_STICKERS);
        }

        subLoadStickers = Observable.defer(new Func0<Observable<List<Sticker>>>() {
            @Override
            public Observable<List<Sticker>> call() {
                return mAccountManager.observeStickerRecent();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Sticker>>() {
                    @Override
                    public void call(List<Sticker> emojis) {
                        if (!isViewAttached()) return;
                        getMvpView().showRecent(emojis);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "loadRecent() failed: ", e);
                        if (!isViewAttached()) return;
                        getMvpView().showError(e);
                    }
                });
        mSubscriptions.put(SUB_LOAD_STICKERS, subLoadStickers);
    }

    /**
     * For example, calling loadStickers(3) while loadStickers(2) is still emitting cancels the
     * category 2 stream, so later category 2 lists stop reaching the view.
     */
    public void loadStickers(final int categoryId) {
        if (!isViewAttached()) return;

        // unsubscribe last
        Subscription subLoadStickers = mSubscriptions.get(SUB_LOAD_STICKERS);
        if (subLoadStickers != null) {
            subLoadStickers.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_STICKERS);
        }

        subLoadStickers = Observable.defer(new Func0<Observable<List<Sticker>>>() {
            @Override
            public Observable<List<Sticker>> call() {
                return mAccountManager.observeStickers(categoryId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Sticker>>() {
                    @Override
                    public void call(List<Sticker> emojis) {
                        if (!isViewAttached()) return;
                        getMvpView().showStickers(emojis);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "loadStickers() failed: ", e);
                        if (!isViewAttached()) return;
                        getMvpView().showError(e);
                    }
                });
        mSubscriptions.put(SUB_LOAD_STICKERS, subLoadStickers);
    }

    /**
     * The event is posted before the background update starts, so subscribers hear about the pick
     * even if the update later fails. Repeated picks cancel an update still in flight. The
     * update's result is ignored anyway, and only errors reach the view.
     */
    public void createSticker(Fragment caller, final Sticker sticker) {
        if (!isViewAttached()) return;

        StickerEvent event = StickerEvent.create(caller, sticker);
        EventBus.getDefault().post(event);

        // unsubscribe last
        Subscription subUpdatePositionRecent = mSubscriptions.get(SUB_UPDATE_POSITION_RECENT);
        if (subUpdatePositionRecent != null) {
            subUpdatePositionRecent.unsubscribe();
            mSubscriptions.remove(SUB_UPDATE_POSITION_RECENT);
        }

        subUpdatePositionRecent = Observable.defer(new Func0<Observable<Sticker>>() {
            @Override
            public Observable<Sticker> call() {
                return mAccountManager.updatePositionAndRecent(sticker);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "createSticker() failed: ", e);
                        if (!isViewAttached()) return;
                        getMvpView().showError(e);
                    }
                });
        mSubscriptions.put(SUB_UPDATE_POSITION_RECENT, subUpdatePositionRecent);
    }
}
