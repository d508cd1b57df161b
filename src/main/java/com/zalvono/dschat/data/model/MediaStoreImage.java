/*
 * Pairs an image id with its URI string and an optional thumbnail rotation.
 */
package com.zalvono.dschat.data.model;

public class MediaStoreImage {

    private long imageId;
    private String imageUrl;
    private int thumbRotation;
    /**
     * Needed because thumbRotation defaults to 0, which is also a valid rotation; this flag tells
     * an explicit 0 from no value, and setThumbRotation is the only place that sets it.
     */
    private boolean isSetThumbRotation;

    public MediaStoreImage(long imageId, String imageUrl) {
        this.imageId = imageId;
        this.imageUrl = imageUrl;
        this.isSetThumbRotation = false;
    }

    public long getImageId() {
        return imageId;
    }

    public String getImageUri() {
        return imageUrl;
    }

    public void setThumbRotation(int rotation) {
        thumbRotation = rotation;
        isSetThumbRotation = true;
    }

    public int getThumbRotation() {
        return thumbRotation;
    }

    public boolean isSetThumbRotation() {
        return isSetThumbRotation;
    }
}
