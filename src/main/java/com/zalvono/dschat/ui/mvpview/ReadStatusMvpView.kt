/*
 * View contract for showing a list of users, an error, or an empty state.
 */
package com.zalvono.dschat.ui.mvpview

import com.zalvono.dschat.data.model.User

interface ReadStatusMvpView : MvpView {
    fun showReadMember(items: List<User>)

    fun showError(e: Throwable)

    fun showEmpty()

}
