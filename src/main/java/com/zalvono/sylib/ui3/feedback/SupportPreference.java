/*
 * Provides a preference that always links to the support intent from SupportUrlUtil and always
 * shows the support title, whichever constructor builds it.
 */
package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.zalvono.sylib.ui3.R;

public class SupportPreference extends Preference {

    /**
     * This constructor is usable only on API 21 and above, because the four-argument super
     * constructor was added there.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public SupportPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SupportPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SupportPreference(Context context) {
        super(context);
        init();
    }

    private void init() {
        // init runs after the super constructor has applied any XML attributes, so this intent and
        // title replace values set in XML.
        setIntent(SupportUrlUtil.getSupportIntent(getContext()));
        setTitle(R.string.str_support);
    }
}
