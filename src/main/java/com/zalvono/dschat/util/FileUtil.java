/*
 * Static helpers for files that the chat picks, shows and caches. They split and swap file-name
 * extensions, and map extensions to MIME types to class a path as a picture or as streamable audio
 * or video. They also let the user pick a type to open a URI with. getFileFromUri copies content
 * URIs into temp files in the cache dir, and rotateBitmapIfNecessary uses rotateBitmap to write an
 * upright copy of an image based on its EXIF orientation. deleteTempFiles removes ".tmp" files
 * from a given folder, and deleteTempFolder empties the "tmp" folders of both caches.
 */
package com.zalvono.dschat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zalvono.dschat.R;
import com.zalvono.sylib.util.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character, so "a.tar.gz" gives "gz" and ".hidden" gives "".
     */
    public static String getFileExtension(String filename) {
        String extension = "";
        int dot = filename.lastIndexOf('.');
        if (TextUtils.isEmpty(filename)) {
            return extension;
        }

        if (dot > 0) {
            extension = filename.substring(dot + 1);
        }

        return extension;
    }

    /**
     * Drops the text from the last dot on, unless that dot is the first character, then appends
     * the extension, adding a dot if it lacks one: ("a.png", "jpg") and ("a.png", ".jpg") both
     * give "a.jpg", and ("a", "jpg") also gives "a.jpg".
     */
    public static String replaceFileExtension(String filename, String extension) {
        StringBuilder newFilename = new StringBuilder(filename);
        int dotPos = filename.lastIndexOf('.');
        if (dotPos > 0) {
            newFilename.setLength(0);
            newFilename.append(filename.substring(0, dotPos));
        }
        if (!extension.startsWith(".")) {
            newFilename.append(".");
        }
        newFilename.append(extension);
        return newFilename.toString();
    }

    /**
     * Shows a list of open-as choices and starts an ACTION_VIEW activity for the URI with the type
     * that was picked.
     */
    public static void showMimeTypeDialog(final Context context, final Uri uri) {
        new AlertDialog.Builder(context)
            .setTitle(R.string.open_as)
            .setItems(R.array.open_as_action, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String mimetype = null;

                    // The indexes follow the entry order of R.array.open_as_action; any other
                    // index leaves the type null.
                    switch (which) {
                        case 0:
                            mimetype = "text/*";
                            break;
                        case 1:
                            mimetype = "audio/*";
                            break;
                        case 2:
                            mimetype = "video/*";
                            break;
                        case 3:
                            mimetype = "image/*";
                            break;
                        default:
                            break;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mimetype);
                    List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    // When no activity accepts the chosen type, the wildcard type lets the system
                    // offer any viewer.
                    if (info.size() <= 0) {
                        intent.setDataAndType(uri, "*/*");
                    }

                    // The URI also goes into a one-element array under "video_list" for viewers
                    // that read that extra.
                    intent.putExtra("video_list", new Uri[]{uri});
                    context.startActivity(intent);
                }
            })
            .show();
    }

    /**
     * Decodes the file only to check that it is a readable image; a file that cannot be decoded is
     * returned unchanged. If the EXIF orientation is normal or undefined, the input file is
     * returned. Any other value rotates the bitmap, writes it as JPEG at quality 90 to a new
     * "rotate*.tmp" file in the cache dir and returns that file. On an IOException the input file
     * is returned.
     */
    public static File rotateBitmapIfNecessary(File file, Context context) {
        // writes a rotated copy to the cache dir when the EXIF orientation is not normal
        File newFile = file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        String path = file.getPath();
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm == null) {
            return file;
        }
        FileOutputStream fos = null;
        File tmpFile = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                Bitmap tempBitmap = rotateBitmap(bm, orientation);
                tmpFile = File.createTempFile("rotate", ".tmp", context.getCacheDir());
                fos = new FileOutputStream(tmpFile);
                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                // Bitmap.compress writes no EXIF, so the source interface and an interface on the
                // new file are handed to BitmapUtil.copyExif.
                BitmapUtil.copyExif(ei, new ExifInterface(tmpFile.getAbsolutePath()));
                newFile = tmpFile;
            }
        } catch (IOException e) {
            Log.e(TAG, "rotateBitmap() failed: ", e);
            newFile = file;
        } finally {
            IOUtils.closeSilently(fos);
        }

        return newFile;
    }

    /**
     * Maps an EXIF orientation value (0 undefined, 1 normal, 2 to 8 the flips and rotations of the
     * EXIF standard) to a matrix and returns a transformed copy. On success the input bitmap is
     * recycled, so callers must use only the returned bitmap. The values 0 and 1, any unknown
     * value, and an OutOfMemoryError while copying all return the input untouched.
     */
    public static Bitmap rotateBitmap(Bitmap bitmapOrg, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 0:
                //unknow or the same orientation to the original
                return bitmapOrg;
            case 1:
                //the same orientation to the original
                return bitmapOrg;
            case 2:
                matrix.setScale(-1, 1);   //Reverse along the horizontal
                break;
            case 3:
                matrix.setRotate(180);    //rotate 180 degrees
                break;
            case 4:
                matrix.setRotate(180);
                matrix.postScale(-1, 1); //flip up and down
                break;
            // Transpose: turn 90 degrees clockwise, then mirror left to right.
            case 5:
                matrix.setRotate(90);  //clockwise 90 degrees
                matrix.postScale(-1, 1);
                break;
            case 6:
                matrix.setRotate(90);
                break;
            // Transverse: turn 90 degrees counter-clockwise, then mirror left to right.
            case 7:
                matrix.setRotate(-90);   //counterclockwise rotation of 90 degrees
                matrix.postScale(-1, 1);
                break;
            case 8:
                matrix.setRotate(-90);
                break;
            default:
                return bitmapOrg;
        }
        try {
            // The filter flag smooths the resampled pixels; for 90-degree turns the result has its
            // width and height swapped.
            Bitmap bm = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            bitmapOrg.recycle();
            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmapOrg;
        }
    }

    /**
     * Looks up the lowercased extension in Android's MimeTypeMap, so "JPG" and "jpg" give the same
     * type; a null or unknown extension gives null.
     */
    public static String getMimeType(String extension) {
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * Deletes only plain files ending in ".tmp" directly inside the folder and does not go into
     * subfolders; a non-directory or a listing that fails does nothing.
     */
    public static void deleteTempFiles(File folder) {
        if (!folder.isDirectory())
            return;
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File child : files) {
            if (child.isFile() && child.getName().endsWith(".tmp")) {
                child.delete();
            }
        }
    }

    /**
     * True only when the extension maps to a MIME type starting with "image", e.g. "IMG.PNG" gives
     * "image/png".
     */
    public static boolean isPicture(@Nullable String path) {
        if (path == null) return false;

        String name = path.toLowerCase(Locale.US);
        String extension = getFileExtension(name);
        String mine = getMimeType(extension);

        return mine != null && mine.startsWith("image");
    }

    /**
     * True for audio or video MIME types; a name with no known type, or with any other type, also
     * counts when it ends in "rm" or "rmvb".
     */
    public static boolean isStreaming(@Nullable String path) {
        if (path == null) return false;

        String name = path.toLowerCase(Locale.US);
        String extension = getFileExtension(name);
        String mine = getMimeType(extension);
        if (mine == null) {
            return name.endsWith("rm") || name.endsWith("rmvb");
        }

        if (mine.contains("audio") || mine.contains("video")) {
            return true;
        }

        // specific check for rm, rmvb
        if (name.endsWith("rm") || name.endsWith("rmvb")) {
            return true;
        }
        return false;
    }

    /**
     * Empties and removes the "tmp" folder under the external cache and under the private cache,
     * off the main thread. Nothing happens without a context or when there is no external cache
     * dir.
     */
    public static void deleteTempFolder(Context context) {
        if (context == null || context.getExternalCacheDir() == null) {
            return;
        }

        // The private cache's "tmp" holds the decrypted files of encrypted channels.
        Observable.just(context.getExternalCacheDir().getPath(), context.getCacheDir().getPath())
            .map(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String cachePath) {
                    // Only direct children are deleted, so the final delete of the folder returns
                    // false if it still holds a subfolder.
                    File f2 = new File(cachePath + "/tmp");
                    if (f2.exists() && f2.isDirectory()) {
                        File[] files = f2.listFiles();
                        if (files == null) return Boolean.TRUE;
                        for (File f3 : files) {
                            f3.delete();
                        }
                        return f2.delete();
                    }
                    return Boolean.TRUE;
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                // The result of each deletion is ignored; only errors reach the log.
                @Override
                public void call(Boolean aBoolean) {

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "deleteTempFolder() failed: ", throwable);
                }
            });
    }

    /**
     * Returns a File for a file URI's path directly, or copies a content URI's bytes in 4 KB
     * chunks into a new temp file in the cache dir and returns that. The temp name uses the given
     * name as prefix and "." plus the name as suffix, so "a.jpg" becomes something like
     * "a.jpg123.a.jpg" and the extension survives. Names shorter than three characters make
     * File.createTempFile throw. Any failure deletes the partial file and returns null, as do a
     * null URI, other schemes and a null descriptor.
     */
    public static File getFileFromUri(Context context, ContentResolver cr, Uri uri, String filenameWithExt) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // resolve the file path directly if it is a file
            return new File(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // copy the content into a temp file
            FileInputStream fileInputStream = null;
            FileOutputStream output = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            String destPath = null;
            try {
                parcelFileDescriptor = cr.openFileDescriptor(uri, "r");

                if (parcelFileDescriptor == null) {
                    return null;
                }

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                fileInputStream = new FileInputStream(fileDescriptor);

                destPath = FileUtil.getTempFilename(context, filenameWithExt, "." + filenameWithExt);
                output = new FileOutputStream(destPath);
                byte[] buffer = new byte[4 * 1024];
                int read;

                while ((read = fileInputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                return new File(destPath);
            } catch (Exception e) {
                if (destPath != null) {
                    new File(destPath).delete();
                }
                return null;
            } finally {
                // All three are closed here, both after a full copy and after a failure.
                closeSilently(fileInputStream);
                closeSilently(output);
                closeSilently(parcelFileDescriptor);
            }
        }
        return null;
    }

    /**
     * get file name with extension
     */
    @Nullable
    public static String getFileNameFromUri(Uri uri, ContentResolver cr) {
        // For a file URI the name is the text after the last '/' of the path; for a content URI it
        // is the DISPLAY_NAME column of the first row the resolver returns. Other schemes, an
        // empty path or an empty query give null.
        if (uri == null || cr == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String fileNameWithExt = null;
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // file scheme
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                int idxOfSep = path.lastIndexOf('/');
                if (idxOfSep != -1) {
                    fileNameWithExt = path.substring(idxOfSep + 1);
                } else {
                    fileNameWithExt = path;
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = cr.query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    fileNameWithExt = cursor.getString(nameIndex);
                } else {
                    fileNameWithExt = null;
                }
            } finally {
                closeSilently(cursor);
            }
        }

        return fileNameWithExt;
    }

    /**
     * File.createTempFile puts a random part between prefix and suffix and creates the empty file,
     * so each call gives a new, unused path in the cache dir.
     */
    private static String getTempFilename(Context context, String prefix, String postfix) throws IOException {
        String filePrefix = prefix;

        File tempFile = File.createTempFile(filePrefix, postfix, context.getCacheDir());
        return tempFile.getAbsolutePath();
    }

    /**
     * Closes a stream, descriptor or cursor and swallows any error, so cleanup in finally blocks
     * never throws.
     */
    public static void closeSilently(@Nullable Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }
}
