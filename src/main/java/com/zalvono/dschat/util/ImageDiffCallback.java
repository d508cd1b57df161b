/*
 * A DiffUtil callback that compares one snapshot of media-store images with itself, so that only
 * changed contents are reported. Both sizes are the snapshot size, every position pairs with
 * itself, and an item counts as changed when its image id is in the diff set. The list is copied,
 * while the set is kept by reference.
 */
package com.zalvono.dschat.util;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.zalvono.dschat.data.model.MediaStoreImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ImageDiffCallback extends DiffUtil.Callback {
    final List<MediaStoreImage> images;
    final Set<Long>             diff;

    public ImageDiffCallback(List<MediaStoreImage> oldImages, Set<Long> imageDiffs) {
        this.images = new ArrayList<>(oldImages);
        this.diff = imageDiffs;
    }

    @Override
    public int getOldListSize() {
        return images.size();
    }

    @Override
    public int getNewListSize() {
        return images.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        long id = images.get(oldItemPosition).getImageId();
        return !diff.contains(id);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return newItemPosition;
    }
}
