/*
 * Offers static entry points for recording UI actions, but every method body is empty and
 * isEnabled starts false, so calls have no effect and need no setup order.
 */
package com.zalvono.dschat.util

import kotlin.jvm.JvmStatic

// Usage data collection does nothing in this build.
object UDCHelper {

    @JvmStatic
    var isEnabled: Boolean = false

    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun setDrawerOpenTime() {
    }

    @JvmStatic
    fun setEnterChannel() {
    }

    @JvmStatic
    fun collectSearchField(ignored: String) {
    }

    @JvmStatic
    fun recordSearch(ignored: String) {
    }

    /**
     * This overload sits beside the String version so callers with or without a field value both
     * compile.
     */
    @JvmStatic
    fun recordSearch() {
    }

    @JvmStatic
    fun recordMoreOptions(ignored: String) {
    }

    @JvmStatic
    fun recordEditPost(ignored: String) {
    }

    @JvmStatic
    fun recordLoadPrev() {
    }

    @JvmStatic
    fun recordPostFunctions(ignored: String) {
    }

    @JvmStatic
    fun recordViewMember(ignored: String) {
    }

    @JvmStatic
    fun recordAddMember(ignored: String) {
    }

    @JvmStatic
    fun recordDrawerFunctions(ignored: String) {
    }
}
