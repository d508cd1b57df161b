/*
 * Loads a string resource and replaces each {i} placeholder with the i-th replacement, given
 * either as string resources or as plain strings.
 */
package com.zalvono.dschat.util

import android.content.Context
import android.support.annotation.StringRes

fun Context.getReplacedString(@StringRes resId: Int, @StringRes vararg replacements: Int): String {
    var result = getString(resId)
    for ((i, replacement: Int) in replacements.withIndex()) {
        val string = getString(replacement)
        result = result.replace("{$i}", string)
    }
    return result
}

fun Context.getReplacedString(@StringRes resId: Int, vararg replacements: String): String {
    var result = getString(resId)
    for ((i, string: String) in replacements.withIndex()) {
        // Example: "{0} and {1}" with "x", "y" gives "x and y". Placeholders with no matching
        // argument are left unchanged.
        result = result.replace("{$i}", string)
    }
    return result
}
