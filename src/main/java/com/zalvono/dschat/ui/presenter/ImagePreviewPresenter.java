/*
 * Loads the device's image thumbnails for the preview screen, turns selected image ids into
 * content URIs, and passes selection changes from ImageEvent posts to the view. Each query defers
 * its MediaDatabaseHelper call onto the io scheduler and delivers the result or error on the main
 * thread, reaching the view only while one is attached. Each kind of query keeps its live
 * subscription in mSubscriptions under a fixed key, so starting a query again cancels the earlier
 * one first.
 */
package com.zalvono.dschat.ui.presenter;

import android.net.Uri;

import com.zalvono.dschat.data.event.ImageEvent;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.mvpview.ImagePreviewMvpView;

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

public class ImagePreviewPresenter extends BasePresenter<ImagePreviewMvpView> {

    private static final String TAG = ImagePreviewPresenter.class.getSimpleName();
    /**
     * Keys into mSubscriptions; each key holds at most one live subscription, which the next query
     * of that kind replaces.
     */
    private static final String SUB_QUERY_THUMBS = "query_thumbs";
    private static final String SUB_QUERY_URIS = "query_uris";

    private final MediaDatabaseHelper mMediaDatabaseHelper;

    @Inject
    ImagePreviewPresenter(final MediaDatabaseHelper mediaDatabaseHelper) {
        mMediaDatabaseHelper = mediaDatabaseHelper;
    }

    /**
     * Does nothing when no view is attached. It cancels any thumbnail query still in flight before
     * starting a new one, so an older list cannot arrive after a newer request.
     */
    public void queryThumbnails() {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_QUERY_THUMBS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_THUMBS);
            }

            // defer postpones the helper call until subscription, so the query itself runs on the
            // io scheduler rather than on the caller's thread.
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
                public void call(List<MediaStoreImage> mediaStoreImages) {
                    // The view may detach while the query runs; results that arrive after that are
                    // dropped.
                    if (isViewAttached()) {
                        getMvpView().showImages(mediaStoreImages);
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

            mSubscriptions.put(SUB_QUERY_THUMBS, subscription);
        }
    }

    /**
     * Unlike queryThumbnails, this starts even when no view is attached; delivery and errors still
     * check attachment.
     */
    public void queryUris(final long[] ids) {
        Subscription subscription = mSubscriptions.get(SUB_QUERY_URIS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_URIS);
        }

        subscription = Observable.defer(new Func0<Observable<ArrayList<Uri>>>() {
            @Override
            public Observable<ArrayList<Uri>> call() {
                // Boxes the primitive ids into a List<Long>, for example {4, 9} becomes [4L, 9L].
                // This happens inside defer, so the conversion also runs on the io thread.
                List<Long> list = Arrays.asList(ArrayUtils.toObject(ids));
                return mMediaDatabaseHelper.getMediaStoreImageUris(list);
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
     * Delivered on the main thread, so it can call the view directly. Only the "update_select"
     * action is handled and any other action is ignored. The action must be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        String action = event.action();
        switch (action) {
            case "update_select":
                if (isViewAttached()) {
                    getMvpView().selectChange(event.selectetIds());
                }
                break;

            default:
                break;
        }
    }
}
