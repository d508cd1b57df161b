/*
 * Reads image data from the Android MediaStore through the application ContentResolver. It
 * provides a thumbnail file path, every image's id and path sorted newest first by date taken,
 * file URIs for a chosen set of ids, an EXIF rotation in degrees and a mini thumbnail bitmap. The
 * methods that return an Observable run their query as soon as they are called and wrap the
 * finished list with Observable.just. The query therefore runs on the calling thread, not on
 * subscription.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvono.dschat.data.model.MediaStoreImage;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;

public class MediaDatabaseHelper {
    private final Context mContext;

    @Inject
    public MediaDatabaseHelper(@ApplicationContext Context context) {
        mContext = context;
    }

    /**
     * Finds the thumbnail row whose IMAGE_ID equals the given id and returns its DATA column, a
     * file path. It returns null when the query yields no cursor or no rows, and uses the first
     * row if several match.
     */
    public String getThumbUri(long imageId) {
        final String[] projection = { MediaStore.Images.Thumbnails.DATA };
        final String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
        String thumbnailData = null;

        Cursor cursor =  mContext.getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                new String[] { String.valueOf(imageId) },
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            thumbnailData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return thumbnailData;
    }

    /**
     * Builds one MediaStoreImage per row of the external images table, newest first. A null cursor
     * or an empty table yields an Observable of an empty list.
     */
    public Observable<List<MediaStoreImage>> getMediaStoreImages() {
        List<MediaStoreImage> mediaStoreImages = new ArrayList<>();

        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        final String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        final Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

                    final long imageId = cursor.getLong(idColumn);
                    final String imagePath = cursor.getString(dataColumn);

                    mediaStoreImages.add(new MediaStoreImage(imageId, imagePath));
                }
            } finally {
                cursor.close();
            }
        }

        return Observable.just(mediaStoreImages);
    }

    /**
     * Builds "_id IN (?,?,...)" with one placeholder per id, so the ids travel as arguments rather
     * than as SQL text. Example: ids [4, 9] give "_id IN (?,?) " with arguments {"4", "9"}.
     * Results come back ordered by date taken, not in the order of ids, and ids with no matching
     * image are simply absent.
     */
    public Observable<ArrayList<Uri>> getMediaStoreImageUris(List<Long> ids) {
        ArrayList<Uri> uriList = new ArrayList<>();

        final String[] projection = { MediaStore.Images.Media.DATA };
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.Media._ID + " IN (");

        String[] selectionArgs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selectionArgs[i] = String.valueOf(ids.get(i));
            selection.append("?,");
        }
        // Removes the trailing comma left by the loop. With an empty ids list there is no comma,
        // lastIndexOf returns -1 and deleteCharAt throws, so the list needs at least one id.
        selection.deleteCharAt(selection.lastIndexOf(","));
        selection.append(") ");

        final String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection.toString(),
                selectionArgs,
                sortOrder);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String data = cursor.getString(dataIndex);
                    // Turns the stored DATA path into a file-scheme Uri.
                    Uri uri = Uri.fromFile(new File(data));
                    uriList.add(uri);
                }
            } finally {
                cursor.close();
            }
        }

        return Observable.just(uriList);
    }

    /**
     * Reads the image's file path from MediaStore, then maps its EXIF orientation tag to degrees.
     * The 90, 180 and 270 rotations map to those numbers. Normal, missing, flipped or any other
     * orientation maps to 0, as do an unreadable file and an id with no image.
     */
    public int getImageRotation(long imageId) {
        int rotation = 0;

        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA },
                MediaStore.Images.Media._ID + "=?",
                new String[] { String.valueOf(imageId) },
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Index 0 is DATA, the only column in the projection.
            String imagePath = cursor.getString(0);
            cursor.close();

            try {
                ExifInterface exif = new ExifInterface(imagePath);
                rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (rotation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        rotation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }

            } catch (IOException e) {
                rotation = 0;
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return rotation;
    }

    public Bitmap getThumbnail(long imageId) {
        // Asks MediaStore for the MINI_KIND thumbnail of the given image id, with default decoding
        // options.
        return MediaStore.Images.Thumbnails.getThumbnail(
                mContext.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }
}
