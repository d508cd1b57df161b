/*
 * Maps file-name extensions to icon drawables through a table filled once, when initInstance
 * creates the single instance. Lookups take the text after the last dot and lowercase it, so case
 * in file names does not matter. MIME types come from the platform's MimeTypeMap, not from the
 * icon table.
 */
package com.zalvono.sylib.ui3.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.zalvono.sylib.ui3.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The icon of a file type, chosen by the file name's extension; icon_default for any other.
 */
public class FileInfoHelper {
    private static FileInfoHelper sInstance;
    private final Map<String, Integer> mIcons = new HashMap<>();

    private FileInfoHelper() {
        // Table keys are lowercase because every lookup lowercases the extension first; a later
        // put of the same extension would replace the earlier icon.
        put(R.drawable.icon_image, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "tif", "tiff");
        put(R.drawable.icon_video, "mp4", "mov", "avi", "mkv", "wmv", "flv", "3gp", "webm", "m4v");
        put(R.drawable.icon_audio, "mp3", "wav", "aac", "m4a", "flac", "ogg", "wma");
        put(R.drawable.icon_pdf, "pdf");
        put(R.drawable.icon_doc, "doc", "docx", "odt", "rtf");
        put(R.drawable.icon_xls, "xls", "xlsx", "ods", "csv");
        put(R.drawable.icon_ppt, "ppt", "pptx", "odp");
        put(R.drawable.icon_zip, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
        put(R.drawable.icon_txt, "txt", "log", "md");
    }

    private void put(int resId, String... extensions) {
        for (String extension : extensions) {
            mIcons.put(extension, resId);
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; later calls keep the
     * existing one.
     */
    public static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileInfoHelper();
        }
    }

    /**
     * Null before initInstance.
     */
    public static FileInfoHelper getInstance() {
        return sInstance;
    }

    public int getIconResIdByExtension(String extension) {
        // Locale.ENGLISH keeps the lowercasing stable: under a Turkish locale "GIF" would
        // otherwise become a dotless-i form that is not in the table.
        Integer resId = extension == null ? null : mIcons.get(extension.toLowerCase(Locale.ENGLISH));
        return resId != null ? resId : R.drawable.icon_default;
    }

    public int getIconResIdByFileName(String fileName) {
        // For example, "photo.JPG" gives icon_image, "backup.tar.gz" gives icon_zip by its last
        // part "gz", and "README" gives icon_default.
        return getIconResIdByExtension(getExtension(fileName));
    }

    /**
     * Null when the extension is missing or unknown.
     */
    public String getMimeTypeByFileName(String fileName) {
        String extension = getExtension(fileName);
        return extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    private static String getExtension(String fileName) {
        // Only the last dot counts, so ".bashrc" gives "bashrc", and a name ending in a dot gives
        // an empty extension.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(dot + 1) : null;
    }
}
