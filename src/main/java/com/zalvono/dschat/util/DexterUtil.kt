/*
 * Requests one runtime permission through Dexter, skipping the call while another Dexter request
 * is still in progress.
 */
package com.zalvono.dschat.util

import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.single.PermissionListener

object DexterUtil {

    @JvmStatic
    fun checkPermission(listener: PermissionListener, permission: String) {
        if (Dexter.isRequestOngoing()) return
        Dexter.checkPermission(listener, permission)
    }
}
