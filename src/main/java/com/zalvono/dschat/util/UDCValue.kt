/*
 * Groups value strings by the action they describe. Some strings repeat across groups, such as
 * setting in ViewMember and AddMember, and hashtag in MoreOptions and SearchField. A value is
 * therefore only distinct together with the event it is recorded under.
 */
package com.zalvono.dschat.util

object UDCValue {

    /**
     * Shares the setting string with AddMember.SETTING.
     */
    object ViewMember {
        const val SETTING = "setting"
        const val OPTION = "view_option"
    }

    object AddMember {
        const val SETTING = "setting"
        const val OPTION = "add_option"
        const val LIST = "list"
    }

    /**
     * The mention string here matches SearchField.MENTION.
     */
    object PostFunctions {
        const val MENTION = "mention"
        const val PHOTO = "photo"
        const val VIDEO = "video"
        const val RECORD = "record"
        const val CAMERA = "camera"
        const val FILE = "file"
        const val STICKER = "sticker"
        const val KEYBOARD = "keyboard"
        const val VOTE = "vote"
        const val SCHEDULE_SEND = "schedule_send"
    }

    /**
     * The star, plain and unread entries come in triples for channels, conversations and bots.
     * SEARCH equals UDCEvent.SEARCH.
     */
    object DrawerFunctions {
        const val PROFILE = "profile"
        const val ADD_CHANNEL = "add_channel"
        const val ADD_CONVERSATION = "add_conversation"
        const val ENTER_STAR_CHANNEL = "enter_star_channel"
        const val ENTER_CHANNEL = "enter_channel"
        const val ENTER_UNREAD_CHANNEL = "enter_unread_channel"
        const val ENTER_STAR_CONVERSATION = "enter_star_conversation"
        const val ENTER_CONVERSATION = "enter_conversation"
        const val ENTER_UNREAD_CONVERSATION = "enter_unread_conversation"
        const val ENTER_STAR_BOT = "enter_star_bot"
        const val ENTER_BOT = "enter_bot"
        const val ENTER_UNREAD_BOT = "enter_unread_bot"
        const val SEARCH = "search"
        const val SETTINGS = "settings"
        const val SNOOZE = "snooze"
        const val ADD_BOT = "add_bot"
    }

    /**
     * The hashtag string here matches SearchField.HASH_TAG.
     */
    object MoreOptions {
        const val HASH_TAG = "hashtag"
        const val EDIT = "edit"
        const val DELETE = "delete"
        const val PIN = "pin"
        const val BOOKMARK = "bookmark"
        const val REACTION = "reaction"
        const val REMINDER = "reminder"
        const val COMMENT = "comment"
        const val COPY = "copy"
        const val READ_USERS = "read_users"
        const val UNREAD_USERS = "unread_users"
        const val DOWNLOAD = "download"
        const val FORWARD = "forward"
    }

    /**
     * Names of search fields, such as keyword, from or file_type.
     */
    object SearchField {
        const val KEYWORD = "keyword"
        const val HASH_TAG = "hashtag"
        const val FROM = "from"
        const val CHANNEL = "channel"
        const val TO = "to"
        const val HAS = "has"
        const val FILE_TYPE = "file_type"
        const val MENTION = "mention"
        const val USER = "user"
    }
}
