/*
 * View callbacks for browsing MediaStoreImage items and picking some of them.
 */
package com.zalvono.dschat.ui.mvpview;

import android.net.Uri;

import com.zalvono.dschat.data.model.MediaStoreImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface BigImageMvpView extends MvpView {
    void showImages(List<MediaStoreImage> images);

    void showError(Throwable e);

    /**
     * Receives the current selection as Long values, unlike selectMedias, which gets Uri objects.
     */
    void selectChange(Set<Long> uris);

    void selectMedias(ArrayList<Uri> uris);
}
