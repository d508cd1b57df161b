/*
 * View callbacks for picking MediaStoreImage items, with an int progress callback added to the
 * BigImageMvpView set.
 */
package com.zalvono.dschat.ui.mvpview;

import android.net.Uri;

import com.zalvono.dschat.data.model.MediaStoreImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface ImageGridMvpView extends MvpView {
    void showImages(List<MediaStoreImage> images);

    void showError(Throwable e);

    /**
     * Selection arrives as Long values; the finished pick in selectMedias is a Uri list.
     */
    void selectChange(Set<Long> uris);

    void selectMedias(ArrayList<Uri> uris);

    void showProgress(int progress);
}
