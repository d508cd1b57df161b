package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvono.sylib.ui3.R;

public class SupportUrlUtil {
    /**
     * Opens the support site (the string support_url) in a browser.
     */
    public static Intent getSupportIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.support_url)));
    }
}
