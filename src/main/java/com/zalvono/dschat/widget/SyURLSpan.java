/*
 * Link span drawn in a fixed blue with no underline. A click first goes to UrlUtil.jumpChannel
 * with the database helper, and stops if that returns true. Otherwise URLSpan's own click runs at
 * once when the flag was set at construction, or only after the user picks open in a dialog.
 */
package com.zalvono.dschat.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.util.UrlUtil;

/**
 * Link span that asks for confirmation before opening a URL not marked as safe. A link to a post
 * of a known channel jumps there instead.
 */
public class SyURLSpan extends URLSpan {
    private static final String TAG = SyURLSpan.class.getSimpleName();
    private boolean mIsSafeUrl;
    private final DatabaseHelper mDatabaseHelper;

    public SyURLSpan(String url, boolean isSafeUrl, DatabaseHelper databaseHelper) {
        super(url);
        mIsSafeUrl = isSafeUrl;
        mDatabaseHelper = databaseHelper;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Opaque blue in ARGB form; it is set after the superclass styling so that it replaces the
        // default link color.
        ds.setColor(0xff0087ff);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(final View widget) {
        if (UrlUtil.jumpChannel(getURL(), mDatabaseHelper)) {
            return;
        }
        // URLSpan's click starts an activity for the URL and throws ActivityNotFoundException when
        // no app can handle it; that case is logged and the click is dropped.
        try {
            if (mIsSafeUrl) {
                super.onClick(widget);
            } else {
                new AlertDialog.Builder(widget.getContext())
                        .setMessage(R.string.unsafe_website_confirm_open)
                        .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A qualified super call reaches URLSpan's onClick from inside the
                                // anonymous listener, which has no super of its own.
                                SyURLSpan.super.onClick(widget);
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, null)
                        .show();
            }
        } catch (ActivityNotFoundException e) {
            Log.w("URLSpan", "Actvity was not found for intent, " + getURL());
        }
    }
}
