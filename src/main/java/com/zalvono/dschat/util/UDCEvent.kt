/*
 * Holds event-name strings as compile-time constants, each a snake_case key for one user action
 * such as search or load_prev.
 */
package com.zalvono.dschat.util

object UDCEvent {

    const val POST_FUNCTION = "post_function"
    const val DRAWER_FUNCTION = "drawer_function"
    const val MORE_OPTION = "more_option"
    const val SEARCH = "search"
    const val VIEW_MEMBER = "view_member"
    const val ADD_MEMBER = "add_member"
    const val LOAD_PREV = "load_prev"
}
