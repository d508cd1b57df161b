/*
 * Declares the same callbacks as ImageGridMvpView, under a separate type.
 */
package com.zalvono.dschat.ui.mvpview;

import android.net.Uri;

import com.zalvono.dschat.data.model.MediaStoreImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface ImagePreviewMvpView extends MvpView {
    void showImages(List<MediaStoreImage> images);

    void showError(Throwable e);

    /**
     * Selection is a Set of Long values rather than Uri objects.
     */
    void selectChange(Set<Long> uris);

    void selectMedias(ArrayList<Uri> uris);

    void showProgress(int progress);
}
