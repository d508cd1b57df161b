/*
 * Shows an action sheet for an anchor view after hiding the keyboard. Phones get a popup at the
 * anchor. Tablets get a centred popup posted after a short delay.
 */
package com.zalvono.dschat.util

import android.content.Context
import android.os.Handler
import android.view.View

import com.zalvono.sylib.synoactionsheet.SynoActionSheet

/**
 * Helper function for ActionSheet to display properly on both phone and tablet.
 */
object ActionSheetUtil {

    private const val DELAY = 100L

    @JvmStatic
    fun show(synoActionSheet: SynoActionSheet?, anchorView: View) {
        // A null sheet is ignored.
        if (synoActionSheet == null) {
            return
        }
        val context = anchorView.context
        KeyboardUtil.hideKeyboard(anchorView)
        if (DeviceUtil.isMobile(context)) {
            synoActionSheet.showPopupWindow(anchorView)
        } else {
            Handler().postDelayed({ synoActionSheet.showPopupWindowInCenterForTablet(anchorView) }, DELAY)
        }
    }
}
