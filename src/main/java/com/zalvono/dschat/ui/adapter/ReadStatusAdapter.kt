/*
 * Shows a searchable list of users in a RecyclerView, each row with a coloured avatar, an initial
 * letter and a display name. addAll replaces the unfiltered list and reruns filter with mInput.
 * filter builds an Rx pipeline over that list: it matches the text, drops disabled users, and
 * diffs the result against the rows already shown. On the main thread it then swaps mItems and
 * dispatches the diff. Row changes come back as Bundle payloads from DiffCallback, which the
 * payload bind applies key by key. Row taps are forwarded to Callbacks when the fragment
 * implements it.
 */
package com.zalvono.dschat.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.util.Pair
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.zalvono.dschat.R
import com.zalvono.dschat.data.AccountManager
import com.zalvono.dschat.data.local.PreferencesHelper
import com.zalvono.dschat.data.model.User
import com.zalvono.dschat.util.AvatarLoader
import com.zalvono.dschat.util.AvatarTarget
import com.zalvono.dschat.util.PixelUtil
import com.zalvono.dschat.widget.CheckableRelativeLayout

import java.util.Locale

import javax.inject.Inject

import org.apache.commons.lang3.builder.EqualsBuilder

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The fragment is used only here, for the Glide request manager and as the optional click
 * listener; it is not stored.
 */
class ReadStatusAdapter @Inject
constructor(fragment: Fragment,
            private val mAccountManager: AccountManager,
            private val mPreferencesHelper: PreferencesHelper
) : RecyclerView.Adapter<ReadStatusAdapter.ViewHolder>() {

    // Bound to the fragment through Glide.with, so avatar loads follow the fragment's lifecycle.
    private val mRequestManager: RequestManager
    private var mInput: String? = null
    // Held so that each new filter call cancels the previous pipeline before its result can
    // replace mItems.
    private var mFilterSubscription: Subscription? = null

    // mOriginalValues is the unfiltered source that every filter pass reads. mItems holds the rows
    // on screen and is only replaced in the filter's subscribe block.
    private val mOriginalValues = ArrayList<User>()
    internal val mItems = ArrayList<User>()

    // Stays null when the fragment does not implement Callbacks, and row taps then do nothing.
    internal var mCallbacks: Callbacks? = null

    interface Callbacks {
        fun onSelectUser(user: User)
    }

    init {
        mRequestManager = Glide.with(fragment)
        if (fragment is Callbacks) {
            mCallbacks = fragment
        }
    }

    fun addAll(items: List<User>) {
        mOriginalValues.clear()
        mOriginalValues.addAll(items)

        filter(mInput)
    }

    // A null or empty text keeps every user. Otherwise matching is a case-insensitive substring
    // test against nickname, then username, then toString(). For example, "AN" keeps a user
    // nicknamed "Dana".
    fun filter(inputText: String?) {
        mFilterSubscription?.unsubscribe()
        mFilterSubscription = Observable.from(mOriginalValues)
                .filter { user ->
                    val text = inputText ?: ""
                    val nickname = user.nickname()

                    if (TextUtils.isEmpty(text))
                        return@filter true

                    if (!TextUtils.isEmpty(nickname) &&
                            nickname!!.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT)))
                        return@filter true

                    val username = user.username()
                    if (!TextUtils.isEmpty(username) &&
                            username!!.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT)))
                        return@filter true

                    user.toString().lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))
                }
                .toList()
                .map<Pair<List<User>, DiffUtil.DiffResult>> { users ->
                    val newItems = ArrayList<User>()
                    for (user in users) {
                        if (!user.isDisabled) {
                            newItems.add(user)
                        }
                    }
                    // The diff is taken against the current mItems with move detection off.
                    // DiffCallback copies both lists, so clearing mItems afterwards does not
                    // change what the diff saw.
                    val diffResult = DiffUtil.calculateDiff(DiffCallback(mItems, newItems), false)
                    Pair(newItems, diffResult)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pair ->
                    val newItems = pair.first!!
                    val diffResult = pair.second!!

                    // mItems must hold the new list before dispatchUpdatesTo, so that getItemCount
                    // and binds triggered by the notifications see the new rows.
                    mItems.clear()
                    mItems.addAll(newItems)
                    diffResult.dispatchUpdatesTo(this@ReadStatusAdapter)
                }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_simple_user, parent, false)

        return ViewHolder(view).bindClickEvent()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = mItems[position]
        val userName = user.username()
        val nickname = user.nickname()

        // The initial is the first letter of the nickname, or of the username when the nickname is
        // empty. The username must then have at least one character.
        if (!TextUtils.isEmpty(nickname)) {
            holder.initialView.text = nickname!!.substring(0, 1).uppercase(Locale.ROOT)
        } else {
            holder.initialView.text = userName!!.substring(0, 1).uppercase(Locale.ROOT)
        }
        holder.nameView.text = user.displayName()

        showAvatar(user, holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, super performs the full bind through the two-argument overload.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // A single Bundle payload is applied key by key. Several payloads, or one that is not a
        // Bundle, fall back to a full bind.
        val payload = payloads[0]

        if (payload is Bundle && payloads.size == 1) {
            val user = mItems[position]
            for (key in payload.keySet()) {
                handleKey(key, holder, user)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    // Only the username and avatar keys update views. KEY_NICKNAME is always sent together with
    // KEY_USERNAME, so the username branch also covers nickname changes. Public key and selection
    // keys change nothing in the row.
    private fun handleKey(key: String, holder: ViewHolder, user: User) {
        val displayName = user.displayName()
        when (key) {
            KEY_USERNAME -> {
                val userName = user.username()
                val nickName = user.nickname()
                if (!TextUtils.isEmpty(nickName)) {
                    holder.initialView.text = nickName!!.substring(0, 1).uppercase(Locale.ROOT)
                } else {
                    holder.initialView.text = userName!!.substring(0, 1).uppercase(Locale.ROOT)
                }
                holder.nameView.text = displayName
            }
            KEY_AVATAR_COLOR, KEY_AVATAR_VERSION -> showAvatar(user, holder)
        }
    }

@Suppress("DEPRECATION")
private fun showAvatar(user: User, holder: ViewHolder) {
        // The signed-in user always gets this fixed colour instead of their stored avatarColor.
        val color: String = if (user.userId() == mPreferencesHelper.getMyUserId()) {
            "#3D82D1"
        } else {
            user.avatarColor()
        }
        val target = AvatarTarget(holder.avatarLayout, color)

        val model = AvatarLoader.AvatarModel(user, "S")
        // An unparseable color makes parseColor throw IllegalArgumentException. In that case no
        // background is set and no image is requested, and the previous drawable is cleared.
        try {
            val targetColor = Color.parseColor(color.uppercase(Locale.ROOT))
            val background = ColorDrawable(targetColor)
            holder.avatarView.setImageDrawable(background)

            val size = PixelUtil.convertDpToPixel(AVATAR_DP, holder.avatarView.context)
                    .toInt()

            // The colour drawable serves as both placeholder and error image, so the coloured
            // circle stays visible while loading and after a failed load. override fixes the
            // decoded size to AVATAR_DP in pixels.
            mRequestManager.using(AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(background)
                    .error(background)
                    .override(size, size)
                    .into(target)
        } catch (ignore: IllegalArgumentException) {
            // ignore if color is invalid
            Glide.clear(target)
            holder.avatarView.setImageDrawable(null)
        }

    }

    // Inner class, so click handlers can read the adapter's mItems and mCallbacks.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val userLayout: CheckableRelativeLayout = itemView.findViewById(R.id.user_layout)
        var avatarLayout: FrameLayout = itemView.findViewById(R.id.avatar_layout)
        var avatarView: ImageView = itemView.findViewById(R.id.avatar)
        var initialView: TextView = itemView.findViewById(R.id.initial)
        var nameView: TextView = itemView.findViewById(R.id.name)

        fun bindClickEvent(): ViewHolder {
            userLayout.setOnClickListener {
                // The position is read at tap time, so the user is looked up in mItems as it
                // stands after any later filter pass.
                val user = mItems[layoutPosition]
                if (mCallbacks != null) {
                    mCallbacks!!.onSelectUser(user)
                }
            }
            return this
        }
    }

    // Both lists are copied on construction so the diff stays stable while the adapter's own lists
    // change.
    class DiffCallback(oldUserList: List<User>, newUserList: List<User>) : DiffUtil.Callback() {
        private val oldUserList: List<User>
        private val newUserList: List<User>

        init {
            this.oldUserList = ArrayList(oldUserList)
            this.newUserList = ArrayList(newUserList)
        }

        override fun getOldListSize(): Int {
            return oldUserList.size
        }

        override fun getNewListSize(): Int {
            return newUserList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldUser = oldUserList[oldItemPosition]
            val newUser = newUserList[newItemPosition]

            // Rows are the same item when userId matches, even if every displayed field has
            // changed.
            return oldUser.userId() == newUser.userId()
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldUser = oldUserList[oldItemPosition]
            val newUser = newUserList[newItemPosition]

            // Six fields are compared, and publicKey is not among them. getChangePayload is
            // therefore only reached when at least one of these differs.
            return EqualsBuilder()
                    .append(oldUser.userId(), newUser.userId())
                    .append(oldUser.username(), newUser.username())
                    .append(oldUser.nickname(), newUser.nickname())
                    .append(oldUser.avatarColor(), newUser.avatarColor())
                    .append(oldUser.avatarVersion(), newUser.avatarVersion())
                    .append(oldUser.selected(), newUser.selected())
                    .isEquals
        }

        /**
         * Builds a Bundle holding only the fields that differ. Because this runs only after
         * areContentsTheSame has returned false, and userId already matched, at least one key is
         * always present.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldUser = oldUserList[oldItemPosition]
            val newUser = newUserList[newItemPosition]
            val diff = Bundle()

            val oldUsername = oldUser.username()
            val oldNickname = oldUser.nickname()
            val newUsername = newUser.username()
            val newNickname = newUser.nickname()
            // Username and nickname are always sent together, so the receiver can rebuild the
            // initial and the display name from either change.
            if (!TextUtils.equals(oldUsername, newUsername) || !TextUtils.equals(oldNickname, newNickname)) {
                diff.putString(KEY_USERNAME, newUsername)
                diff.putString(KEY_NICKNAME, newNickname)
            }

            if (!TextUtils.equals(oldUser.publicKey(), newUser.publicKey())) {
                diff.putString(KEY_PUBLIC_KEY, newUser.publicKey())
            }

            if (!TextUtils.equals(oldUser.avatarColor(), newUser.avatarColor())) {
                diff.putString(KEY_AVATAR_COLOR, newUser.avatarColor())
            }

            if (oldUser.avatarVersion() != newUser.avatarVersion()) {
                diff.putLong(KEY_AVATAR_VERSION, newUser.avatarVersion())
            }

            if (oldUser.selected() != newUser.selected()) {
                diff.putBoolean(KEY_SELECTED, newUser.selected())
            }

            return diff
        }
    }

    // Bundle keys shared by getChangePayload, which writes them, and handleKey, which reads them.
    companion object {
        private const val KEY_USERNAME = "username"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_PUBLIC_KEY = "publicKey"
        private const val KEY_AVATAR_COLOR = "avatarColor"
        private const val KEY_AVATAR_VERSION = "avatarVersion"
        private const val KEY_SELECTED = "selected"

        /**
         * Avatar edge length in dp, converted to pixels for each bind.
         */
        private const val AVATAR_DP = 40f
    }
}
