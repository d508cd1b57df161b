/*
 * Parameter-name string constants, such as option or duration, for recorded events.
 */
package com.zalvono.dschat.util

object UDCParam {

    const val OPTION = "option"
    const val ENTRY = "entry"
    const val DURATION = "duration"
    const val FIELD = "field"
}
