/*
 * Shared string keys and integer codes, all public static final constants, so every part of the
 * program spells each key and code the same way. Nothing is computed here. Every member is a
 * compile-time constant, which Java copies into each class that reads it. After a value changes,
 * every class that refers to it must be recompiled to see the new value.
 */
package com.zalvono.dschat;

public class Common {
    /**
     * The string value, not the Java name, is the real key. Renaming a constant is harmless, but
     * editing its string means anything written under the old string is no longer found under the
     * new one. Values mix camelCase ("channelId") and snake_case ("allow_read_status"), so copy
     * each one exactly.
     */
    public static final String ARG_ALLOW_READ_STATUS = "allow_read_status";
    public final static String ARG_IS_READ_USERS = "read_users_type";
    public final static String ARG_MULTI_SELECT = "multi_select";
    /**
     * The six color keys are the lowercase color words themselves.
     */
    public final static String ARG_GRAY = "gray";
    public final static String ARG_BLUE = "blue";
    public final static String ARG_RED = "red";
    public final static String ARG_TEAL = "teal";
    public final static String ARG_GREEN = "green";
    public final static String ARG_ORANGE = "orange";
    public final static String ARG_CATEGORY_ID = "categoryId";
    public final static String ARG_INDEX = "index";
    public final static String ARG_TAB_INDEX = "index";
    public final static String ARG_USER_IDS = "userIds";
    public final static String ARG_NAMES = "names";
    /**
     * These constants hold only the key names for password and session values, never the values
     * themselves.
     */
    public final static String ARG_PASSWORD = "password";
    public final static String ARG_SESSION_ID = "sessionId";
    /**
     * Three key names for identifiers from separate push services, one constant per service.
     */
    public final static String ARG_XIAOMI_REG_ID = "xiaomiRegId";
    public final static String ARG_BAIDU_CHANNEL_ID = "baiduChannelId";
    public final static String ARG_XINGE_TOKEN_ID = "xingeTokenId";
    /**
     * ARG_TIME_DIFF and ARG_TIME_DIFF2 are two distinct keys, so a value put under one cannot be
     * read under the other.
     */
    public final static String ARG_TIME_DIFF  = "timeDiff";
    public final static String ARG_TIME_DIFF2 = "timeDiff2";
    public final static String ARG_MODE = "mode";
    public final static String ARG_BASE_URL = "baseUrl";
    public final static String ARG_METHOD = "method";
    public final static String ARG_THREAD_ID = "threadId";
    public final static String ARG_LAST_CHANNEL_ID = "lastChannelId";
    public final static String ARG_LAST_SHARED_CHANNEL_ID = "lastSharedChannelId";
    public final static String ARG_CHANNEL_ID = "channelId";
    public final static String ARG_USER_ID = "userId";
    public final static String ARG_POST_ID = "postId";
    public final static String ARG_STICKER_ID = "stickerId";
    public final static String ARG_FILENAME = "filename";
    public final static String ARG_MESSAGE = "message";
    public final static String ARG_IS_PRIVATE = "isPrivate";
    public final static String ARG_TIME = "time";
    public final static String ARG_DB_UUID = "dbUuid";
    public final static String ARG_REVERSE_ORDER = "reverseOrder";
    public final static String ARG_TYPE = "type";
    public final static String ARG_IS_THREAD = "isThread";
    public final static String ARG_MYSPACE = "myspace";
    public final static String ARG_URI = "uri";
    public final static String ARG_STATE = "state";
    public final static String ARG_CRONJOB_ID = "cronjob_id";
    public final static String ARG_REGISTRATION_ID = "registrationId";
    public final static String ARG_SOCKET_ACTIVE = "socketActive";
    public final static String ARG_ALLOW_EDIT = "allowEdit";
    public final static String ARG_ALLOW_COMMENT = "allowComment";
    public final static String ARG_ALLOW_PIN = "allowPin";
    public final static String ARG_CONN_ID = "connId";
    public final static String ARG_POST_COUNT = "postCount";
    public final static String ARG_IS_ADMIN = "isAdmin";
    public final static String ARG_ACCOUNT = "account";
    public final static String ARG_IS_HTTPS = "isHttps";
    public final static String ARG_ADDRESS = "address";
    public final static String ARG_WEBAPI = "webapi";
    /**
     * ARG_IMAGE_IDS and ARG_IMAGE_ID differ only by the trailing "s" and an underscore spelling.
     * Picking the wrong one silently reads a different key.
     */
    public static final String ARG_IMAGE_IDS = "image_ids";
    public final static String ARG_IMAGE_ID = "image_id";
    public final static String ARG_IS_IN_SEARCH = "isInSearch";
    public final static String ARG_SEARCH_QUERY = "searchQuery";
    public final static String ARG_ONLY_EMOJI = "onlyEmoji";
    public static final String ARG_IS_EMOJI = "isEmoji";
    public final static String ARG_URIS = "uris";
    public final static String ARG_DOWNLOAD_OPTION = "downloadOption";
    public final static String ARG_ENTERED_CHANNEL_ID = "enteredChannelId";
    public final static String ARG_HIDE_CHANNEL = "hideChannel";
    public final static String ARG_HIDE_FAVORITE = "hideFavorite";
    public static final String ARG_HIDE_UNREAD = "hideUnread";
    public static final String ARG_HIDE_CONVERSATION = "hideConversation";
    public final static String ARG_HIDE_CHATBOT = "hideChatBot";

    /**
     * The hide keys do not share one spelling style: "hideChatBot" sits next to
     * "hide_disable_user".
     */
    public final static String ARG_HIDE_DISABLE_USER = "hide_disable_user";
    public static final String ARG_LINK_CHECKED = "linkChecked";
    public static final String ARG_IS_SELECTED = "is_selected";
    public static final String ARG_IS_IN_EMOJI_PAGE = "is_in_emoji_page";
    public static final String ARG_KEY_PAIR = "keyPair";
    /**
     * The notification setting keys use snake_case, unlike the camelCase snooze keys that follow.
     */
    public static final String ARG_NOTIFICATION_SOUND = "notification_sound";
    public static final String ARG_NOTIFICATION_VIBRATION = "notification_vibration";
    public static final String ARG_NOTIFICATION_LIGHT = "notification_light";
    public static final String ARG_NOTIFICATION_SCREEN = "notification_screen";
    public static final String ARG_CHECK_UPDATE_APP = "check_update_app";
    public static final String ARG_DEFAULT_NOTIFICATION_TYPE = "default_notification_type";
    /**
     * Start and end of the snooze schedule are separate keys. Nothing here keeps start before end.
     */
    public final static String ARG_SCHEDULE_SNOOZE_ENABLE = "scheduleSnoozeEnable";
    public final static String ARG_SCHEDULE_SNOOZE_START = "scheduleSnoozeStart";
    public final static String ARG_SCHEDULE_SNOOZE_END = "scheduleSnoozeEnd";
    public final static String ARG_SNOOZE = "snooze";
    public final static String ARG_SNOOZE_OPTION = "snoozeOption";
    public final static String ARG_ENCRYPT_OPTION = "encryptOption";
    public final static String ARG_SHOW_ANIMATION = "showAnimation";
    /**
     * These two keys name where version numbers are kept. The current numbers themselves are
     * CURRENT_COOKIE_ENCRYPT_VERSION and CURRENT_ENCRYPT_VERSION at the end of the class.
     */
    public final static String ARG_COOKIE_ENCRYPT_VERSION = "cookieEncryptVersion";
    public final static String ARG_ENCRYPT_VERSION = "encryptVersion";
    public final static String ARG_ALLOW_ENCRYPTION = "allowEncryption";
    public final static String ARG_ENCRYPT = "encrypt";
    public final static String ARG_SEND_BY_ENTER = "sendByEnter";
    public final static String ARG_UPLOAD_QUALITY = "upload_quality";
    public final static String ARG_VIDEO_ENCRYPTED = "video_encrypted";
    public final static String ARG_VIDEO_ILLEAGAL_CERTIFICATE = "video_illegal_certificate";
    public final static String ARG_SOCKET_VERSION = "socket_version";
    public final static String ARG_FILE_SIZE_LIMIT = "fileSizeLimit";
    public final static String ARG_FIRST_LAUNCH = "firstLaunch";
    public final static String ARG_REQUEST_KEYBOARD_FOCUS = "requestKeyboardFocus";
    public static final String ARG_SAS_SHARE_KEY = "sas_share_key";

    /**
     * File extensions are lowercase and carry no leading dot, so "page.HTML" only matches after
     * lowercasing the part after the dot.
     */
    public final static String FILE_TYPE_HTM = "htm";
    public final static String FILE_TYPE_HTML = "html";

    /**
     * A bare path starting with a slash, with no scheme in front of it.
     */
    public final static String TEMP_FILE_URI = "/tmp";

    /**
     * If this serves as an Android content provider authority, it must match the authority
     * declared for that provider exactly.
     */
    public final static String PROVIDER_AUTHORITY = "com.zalvono.dschat.provider";
    public final static String VERIFY_CERTIFICATE = "verify_certificate";
    public final static String PURPOSE = "purpose";
    /**
     * Fixed channel ids 1 and 2, kept as ints.
     */
    public final static int GENERAL_CHANNEL_ID = 1;
    public final static int RANDOM_CHANNEL_ID = 2;
    /**
     * Cap of 6 on how many voter avatars this value allows.
     */
    public final static int MAX_VOTER_AVATARS = 6;

    /**
     * Dialog request codes run from 1 to 7 with no gaps or repeats, so each can be told apart by
     * value. A new code needs an unused value, such as 8.
     */
    public final static int DIALOG_REQUEST_ERROR_LOGOUT = 1;
    public final static int DIALOG_REQUEST_CONFIRM_LOGOUT = 2;
    public final static int DIALOG_REQUEST_FORCE_LOGOUT = 3;
    public final static int DIALOG_REQUEST_UPDATE_APP_FORCE = 4;
    public final static int DIALOG_REQUEST_UPDATE_APP_RECOMMEND = 5;
    public final static int DIALOG_REQUEST_GLOBAL_HIDE = 6;
    public static final int DIALOG_REQUEST_POST_DELETE_BY_ADMIN = 7;

    /**
     * Notification levels are plain lowercase strings. NOTIFICATION_MENTION_SUBSCRIBE further down
     * is a separate value from "mention".
     */
    public final static String NOTIFICATION_ALL = "all";
    public final static String NOTIFICATION_NONE = "none";
    public final static String NOTIFICATION_MENTION = "mention";
    public final static String NOTIFICATION_BY_ADMIN_CONSOLE = "by_admin_console";

    /**
     * Two image quality values: "origin" and "standard".
     */
    public final static String IMAGE_QUALITY_ORIGIN = "origin";
    public final static String IMAGE_QUALITY_STANDARD = "standard";

    public static final String NOTIFICATION_MENTION_SUBSCRIBE = "mention_subscribe";

    /**
     * The two current versions move independently. General encryption is at 3 while cookie
     * encryption is at 1, so raising one says nothing about the other.
     */
    public final static int CURRENT_ENCRYPT_VERSION = 3;
    public final static int CURRENT_COOKIE_ENCRYPT_VERSION = 1;

}
