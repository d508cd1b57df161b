/*
 * Image helpers: copying a fixed set of EXIF tags between files, decoding a file scaled down by a
 * power of two toward a target size, and rendering a string to a bitmap in a TextView's font.
 */
package com.zalvono.dschat.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * The tags copyExif copies; any tag not listed here is left out of the destination.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_APERTURE, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_ISO, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_SUBSEC_TIME, ExifInterface.TAG_WHITE_BALANCE};

    /**
     * Copies the camera, time, place and orientation tags and saves them into the destination
     * file.
     */
    public static void copyExif(ExifInterface source, ExifInterface dest) throws IOException {
        for (String tag : EXIF_TAGS) {
            String value = source.getAttribute(tag);
            // Tags the source lacks are skipped, so the destination keeps whatever value it
            // already had for them.
            if (value != null) {
                dest.setAttribute(tag, value);
            }
        }
        // setAttribute only changes values held in memory; saveAttributes writes them back to the
        // file.
        dest.saveAttributes();
    }

    /**
     * Decodes the image at the path, halving it while its longer side stays at least desiredSize
     * pixels.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int desiredSize) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the header to get outWidth and outHeight, and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
            int longer = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            // Doubles sample while the next halving still meets desiredSize. For 4000x3000 and
            // 1000, 4000/2 and 4000/4 pass and 4000/8=500 fails, so sample is 4 and the result is
            // 1000x750.
            while (longer / (sample * 2) >= desiredSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
        }
    }

    /**
     * Draws the text in the view's font and the given colour onto a bitmap of one line's height,
     * for an image span standing in for the text.
     */
    public static Bitmap createUnselectedBitmap(String text, TextView textView, Resources res, int color) {
        // Works on a copy, so setting the colour leaves the view's own paint untouched.
        Paint paint = new Paint(textView.getPaint());
        paint.setColor(color);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // createBitmap refuses zero sizes, so empty text still yields a bitmap 1 pixel wide.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, fm.descent - fm.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(res.getDisplayMetrics().densityDpi);
        // ascent is negative, so drawing the baseline at -ascent puts the tallest glyphs at the
        // top edge.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
