/*
 * Loads the device's images and resolves chosen image ids to Uris for a large-image view, and
 * passes selection changes from the event bus on to that view. Each query builds its request
 * lazily, runs it on the Rx io scheduler and hands the result to the view on the Android main
 * thread. Running queries are kept in the inherited mSubscriptions map under a fixed key for each
 * kind, so a new query of one kind cancels the earlier one of that kind but leaves the other kind
 * running. Unlike queryImages, queryUris starts even when no view is attached, but it only
 * delivers a result if a view is attached when that result arrives.
 */
package com.zalvono.dschat.ui.presenter;

import android.net.Uri;

import com.zalvono.dschat.data.event.ImageEvent;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.mvpview.BigImageMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class BigImagePresenter extends BasePresenter<BigImageMvpView> {

    private static final String TAG = "BigImagePresenter";

    /**
     * Key in mSubscriptions for the running image list load; only one is held at a time.
     */
    private static final String SUB_QUERY_IMAGES = "query_images";

    /**
     * Key in mSubscriptions for the running id-to-Uri lookup, kept apart from the image key so the
     * two do not cancel each other.
     */
    private static final String SUB_QUERY_URIS = "query_uris";

    private final MediaDatabaseHelper mMediaDatabaseHelper;

    @Inject
    BigImagePresenter(MediaDatabaseHelper mediaDatabaseHelper) {
        super();
        mMediaDatabaseHelper = mediaDatabaseHelper;
    }

    public void queryImages() {
        if (!isViewAttached()) return;
        // Cancel and drop an earlier load first, so a slow old result cannot reach the view after
        // a newer one.
        Subscription subscription = mSubscriptions.get(SUB_QUERY_IMAGES);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_IMAGES);
        }

        // defer delays the helper call until subscription, which subscribeOn moves to the io
        // thread, so the database is not touched on the caller's thread.
        subscription = Observable.defer(new Func0<Observable<List<MediaStoreImage>>>() {
            @Override
            public Observable<List<MediaStoreImage>> call() {
                return mMediaDatabaseHelper.getMediaStoreImages();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<MediaStoreImage>>() {
            @Override
            public void call(List<MediaStoreImage> medias) {
                // The view may have been detached while the query ran on io, so it is checked
                // again before each delivery.
                if (isViewAttached()) {
                    getMvpView().showImages(medias);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });
        mSubscriptions.put(SUB_QUERY_IMAGES, subscription);
    }

    public void queryUris(final long[] ids) {
        Subscription subscription = mSubscriptions.get(SUB_QUERY_URIS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_URIS);
        }

        subscription = Observable.defer(new Func0<Observable<ArrayList<Uri>>>() {
            @Override
            public Observable<ArrayList<Uri>> call() {
                // Boxes the primitive array into a List of Long for the helper, e.g. {3, 7}
                // becomes [3L, 7L], and an empty array gives an empty list. An exception thrown
                // here, inside defer, goes to the error action below.
                List<Long> idList = Arrays.asList(ArrayUtils.toObject(ids));
                return mMediaDatabaseHelper.getMediaStoreImageUris(idList);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ArrayList<Uri>>() {
            @Override
            public void call(ArrayList<Uri> uris) {
                if (isViewAttached()) {
                    getMvpView().selectMedias(uris);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });
        mSubscriptions.put(SUB_QUERY_URIS, subscription);
    }

    /**
     * The event bus calls this on the main thread; only the "update_select" action is handled, and
     * any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        switch (event.action()) {
            case "update_select":
                if (isViewAttached()) {
                    getMvpView().selectChange(event.selectetIds());
                }
                break;
        }
    }

}
