/*
 * Loads device gallery images for a grid view through MediaDatabaseHelper and resolves selected
 * image ids to URIs. queryThumbnails sends the image list to showImages, queryUris turns an id
 * array into URIs passed to selectMedias, and onImageEvent forwards selection changes from the
 * event bus. Both queries run on the io scheduler and deliver on the main thread. They are kept in
 * mSubscriptions under separate keys, so a thumbnail query and a URI query can run at the same
 * time, while repeating either one cancels its own previous run.
 */
package com.zalvono.dschat.ui.presenter;

import android.net.Uri;

import com.zalvono.dschat.data.event.ImageEvent;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.ui.mvpview.ImageGridMvpView;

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

public class ImageGridPresenter extends BasePresenter<ImageGridMvpView> {

    private static final String TAG = ImageGridPresenter.class.getSimpleName();

    private final MediaDatabaseHelper mMediaDatabaseHelper;

    private static final String SUB_QUERY_THUMBS = "query_thumbs";
    private static final String SUB_QUERY_URIS = "query_uris";

    @Inject
    ImageGridPresenter(MediaDatabaseHelper mediaDatabaseHelper) {
        mMediaDatabaseHelper = mediaDatabaseHelper;
    }

    /**
     * Returns without querying when no view is attached, so calling it before attachView does
     * nothing.
     */
    public void queryThumbnails() {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_QUERY_THUMBS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_THUMBS);
        }

        subscription = Observable.defer(new Func0<Observable<List<MediaStoreImage>>>() {
            @Override
            public Observable<List<MediaStoreImage>> call() {
                return mMediaDatabaseHelper.getMediaStoreImages();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MediaStoreImage>>() {
                    @Override
                    public void call(List<MediaStoreImage> images) {
                        if (isViewAttached()) {
                            getMvpView().showImages(images);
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

    /**
     * There is no attach check up front; the query runs anyway, and the result is discarded if the
     * view has gone by delivery.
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
                // ArrayUtils.toObject boxes the primitive ids so they fit a List<Long>; for
                // example {3, 7} becomes [3L, 7L], and an empty array gives an empty list.
                List<Long> list = Arrays.asList(ArrayUtils.toObject(ids));
                return mMediaDatabaseHelper.getMediaStoreImageUris(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Uri>>() {
                    @Override
                    public void call(ArrayList<Uri> images) {
                        if (isViewAttached()) {
                            getMvpView().selectMedias(images);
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
     * Only "update_select" is acted on, passing the event's selected ids to the view; other
     * actions are ignored.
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
