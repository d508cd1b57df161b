/*
 * Loads the users tied to a post's read status and hands the enabled ones to the attached view.
 * fetchReadMembers gets user ids from the account manager and resolves them to members on an IO
 * thread. It drops disabled users and delivers the list, or the error, on the main thread. Only
 * one fetch is live at a time: its subscription is kept in mSubscriptions under SUB_FETCH_MEMBERS
 * and is cancelled when a new fetch starts.
 */
package com.zalvono.dschat.ui.presenter

import android.util.Log

import com.zalvono.dschat.data.AccountManager
import com.zalvono.dschat.data.model.User
import com.zalvono.dschat.ui.mvpview.ReadStatusMvpView

import java.util.ArrayList

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ReadStatusPresenter @Inject constructor(private val mAccountManager: AccountManager) : BasePresenter<ReadStatusMvpView>() {

    fun fetchReadMembers(postId: Long, isReadUsers: Boolean) {
        if (!isViewAttached) {
            return
        }

        // Cancel any earlier fetch so its late result cannot overwrite the answer to a newer
        // request.
        val subscription = mSubscriptions[SUB_FETCH_MEMBERS]
        if (subscription != null) {
            subscription.unsubscribe()
            mSubscriptions.remove(SUB_FETCH_MEMBERS)
        }

        // defer postpones the fetchReadUsers call until subscription, so that call also runs on
        // the IO scheduler chosen below.
        val s = Observable.defer { mAccountManager.fetchReadUsers(postId, isReadUsers) }
                .flatMap { ids -> mAccountManager.queryMembers(ids) }
                .map { items ->
                    val ret = ArrayList<User>()
                    for (item in items) {
                        if (!item.isDisabled) {
                            ret += item
                        }
                    }
                    ret
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ members ->
                    if (isViewAttached && members != null) {
                        mvpView.showReadMember(members)
                    }
                }, { error ->
                    Log.e(TAG, "loadMembers() failed: ", error)
                    if (isViewAttached) {
                        mvpView.showError(error)
                    }
                })
        mSubscriptions.put(SUB_FETCH_MEMBERS, s)
    }

    companion object {
        private val TAG = "ReadStatusPresenter"

        const val SUB_FETCH_MEMBERS = "fetchMembers"
    }
}
