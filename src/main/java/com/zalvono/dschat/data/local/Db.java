/*
 * Declares the SQLite schema for a local chat cache: one nested holder per table (users, channels,
 * posts, stickers, saved searches) with its table name, its column-name constants and a CREATE
 * statement built from those constants. Code elsewhere can use the constants to build queries, so
 * a column is renamed in one place. Only the search table also maps rows: toContentValues turns a
 * Query into a row, and parseCursor turns a row back into a Query. Both use the shared Gson
 * instance, storing each list field as a JSON text column. parseCursor reads by the same column
 * names that toContentValues writes.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.model.Query;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Namespace-only holder: it has no instance state, and each nested table class is abstract, so its
 * constants are used statically and never through an object.
 */
public class Db {
    /**
     * A single Gson instance shared by SearchTable's write and read paths, so lists are encoded
     * and decoded with the same settings.
     */
    private static final Gson sGson = new Gson();

    /**
     * User rows keyed by the server user id; every column is written as a constant here and again
     * inside CREATE, so adding a column means touching both.
     */
    public static abstract class UserTable {
        public static final String TABLE_NAME = "ChatUser";

        /**
         * "_id" is the row id name that Android's CursorAdapter requires in any cursor it binds,
         * which is why every table here uses it as its autoincrement key.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_APP_ID = "app_id";
        /**
         * Declared UNIQUE in CREATE, so inserting a second row with the same user_id fails unless
         * the caller uses a conflict strategy such as replace.
         */
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_USERNAME = "username";
        public static final String COLUMN_NICKNAME = "nickname";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_AVATAR_VERSION = "avatar_version";
        public static final String COLUMN_AVATAR_COLOR = "avatar_color";
        public static final String COLUMN_AVATAR_COLOR2 = "avatar_color2";
        public static final String COLUMN_PRIVATE_KEY_ENC = "private_key_enc";
        public static final String COLUMN_PUBLIC_KEY = "public_key";
        public static final String COLUMN_CREATE_AT = "create_at";
        public static final String COLUMN_DELETE_AT = "delete_at";
        public static final String COLUMN_UPDATE_AT = "update_at";
        public static final String COLUMN_IS_DISABLED = "is_disabled";
        /**
         * DEFAULT 0 in CREATE means a row inserted without this column reads back as not deleted
         * rather than NULL.
         */
        public static final String COLUMN_IS_DELETED = "is_deleted";
        public static final String COLUMN_IS_ALWAYS_OFFLINE = "is_always_offline";
        public static final String COLUMN_TIMEZONE = "timezone";
        public static final String COLUMN_TIMEZONE_UTC = "timezone_utc";
        public static final String COLUMN_ACL_RULES = "acl_rules";
        public static final String COLUMN_HUMAN_TYPE = "human_type";
        public static final String COLUMN_BOT_TYPE = "bot_type";
        public static final String COLUMN_CHATBOT_HIDE_FROM_USER = "chatBot_hide_from_user";
        public static final String COLUMN_CHATBOT_PURPOSE = "chatBot_purpose";
        public static final String COLUMN_CHATBOT_WELCOME_NOTE = "chatBot_welcome_note";
        public static final String COLUMN_SLASH_CMD = "slash_cmd";
        public static final String COLUMN_SLASH_DESCRIPTION = "slash_description";
        public static final String COLUMN_SLASH_URL = "slash_url";
        public static final String COLUMN_SLASH_USAGE = "slash_usage";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_HAS_URL = "has_url";

        /**
         * CREATE TABLE IF NOT EXISTS does nothing when the table already exists, so a column added
         * here is not added to an existing database by this statement alone. Each column fragment
         * ends with ", " except the last, which the closing " ); " follows; a trailing comma there
         * would make the SQL invalid.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + COLUMN_USER_ID + " INTEGER UNIQUE, "
                + COLUMN_APP_ID + " INTEGER, "
                + COLUMN_USERNAME + " TEXT, "
                + COLUMN_NICKNAME + " TEXT, "
                + COLUMN_STATUS + " TEXT, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_HUMAN_TYPE + " TEXT, "
                + COLUMN_AVATAR_VERSION + " INTEGER, "
                + COLUMN_EMAIL + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "

                + COLUMN_AVATAR_COLOR + " INTEGER, "
                + COLUMN_AVATAR_COLOR2 + " TEXT, "
                + COLUMN_CREATE_AT + " INTEGER, "
                + COLUMN_DELETE_AT + " INTEGER, "
                + COLUMN_UPDATE_AT + " INTEGER, "
                + COLUMN_IS_DISABLED + " INTEGER, "
                + COLUMN_IS_DELETED + " INTEGER DEFAULT 0, "
                + COLUMN_IS_ALWAYS_OFFLINE + " INTEGER, "

                + COLUMN_PRIVATE_KEY_ENC + " TEXT, "
                + COLUMN_PUBLIC_KEY + " TEXT, "

                + COLUMN_TIMEZONE + " TEXT, "
                + COLUMN_TIMEZONE_UTC + " TEXT, "
                + COLUMN_ACL_RULES + " TEXT, "

                + COLUMN_BOT_TYPE + " TEXT, "
                + COLUMN_CHATBOT_HIDE_FROM_USER + " INTEGER DEFAULT 0, "
                + COLUMN_CHATBOT_PURPOSE + " TEXT, "
                + COLUMN_CHATBOT_WELCOME_NOTE + " TEXT, "

                + COLUMN_SLASH_CMD + " TEXT, "
                + COLUMN_SLASH_DESCRIPTION + " TEXT, "
                + COLUMN_SLASH_URL + " TEXT, "
                + COLUMN_SLASH_USAGE + " TEXT, "
                + COLUMN_HAS_URL + " INTEGER DEFAULT 0 "
                + " ); ";
    }

    /**
     * Channel rows keyed by the server channel id; list-like data such as members, hashtags and
     * subscribes are stored in TEXT columns.
     */
    public static abstract class ChannelTable {
        public static final String TABLE_NAME = "ChatChannel";

        public static final String COLUMN_ID = "_id";
        /**
         * UNIQUE like user_id, so each server channel maps to at most one local row.
         */
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_CREATOR_ID = "creator_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PURPOSE = "purpose";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_LAST_POST_AT = "last_post_at";
        public static final String COLUMN_LAST_HIDE_AT = "last_hide_at";
        public static final String COLUMN_LAST_VIEW_AT = "last_view_at";
        public static final String COLUMN_UNREAD = "unread";
        public static final String COLUMN_UNREAD_MENTION = "unread_mention";
        public static final String COLUMN_TOTAL_MEMBER_COUNT = "total_member_count";
        public static final String COLUMN_IS_JOINED = "is_joined";
        public static final String COLUMN_IS_STAR = "is_star";
        public static final String COLUMN_MEMBERS = "members";
        public static final String COLUMN_BROKEN_USERS = "broken_users";
        public static final String COLUMN_HASHTAGS = "hashtags";
        public static final String COLUMN_CHANNEL_KEY_ENC = "channel_key_enc";
        public static final String COLUMN_ENCRYPTED = "encrypted";
        public static final String COLUMN_UNREAD_MENTION_COMMENT = "unread_mention_comment";
        public static final String COLUMN_UNREAD_COMMENT = "unread_comment";
        public static final String COLUMN_SUBSCRIBES = "subscribes";
        public static final String COLUMN_LAST_VIEW_COMMENT_AT = "last_view_comment_at";
        public static final String COLUMN_NOTIFICATION_DESKTOP = "notification_desktop";
        public static final String COLUMN_NOTIFICATION_MOBILE = "notification_mobile";
        public static final String COLUMN_NOTIFICATION_MUTE = "notification_mute";
        public static final String COLUMN_UNREAD_THREAD_MAP = "unread_thread_map";
        public static final String COLUMN_HIDE_GLOBAL_AT = "hide_global_at";

        /**
         * The flags is_joined, is_star, notification_mute and hide_global_at default to 0, so a
         * partial insert reads them as false or zero. Column order here differs from the constant
         * order, which is harmless as long as rows are read by column name, not by position.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + COLUMN_CHANNEL_ID + " INTEGER UNIQUE, "
                + COLUMN_CREATOR_ID + " INTEGER, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_PURPOSE + " TEXT, "

                + COLUMN_LAST_POST_AT + " INTEGER, "
                + COLUMN_UNREAD + " INTEGER, "
                + COLUMN_UNREAD_MENTION + " INTEGER, "
                + COLUMN_LAST_HIDE_AT + " INTEGER, "
                + COLUMN_LAST_VIEW_AT + " INTEGER, "

                + COLUMN_TOTAL_MEMBER_COUNT + " INTEGER, "
                + COLUMN_IS_JOINED + " INTEGER DEFAULT 0, "
                + COLUMN_IS_STAR + " INTEGER DEFAULT 0, "
                + COLUMN_MEMBERS + " TEXT, "
                + COLUMN_BROKEN_USERS + " TEXT, "

                + COLUMN_HASHTAGS + " TEXT, "

                + COLUMN_CHANNEL_KEY_ENC + " TEXT, "
                + COLUMN_ENCRYPTED + " INTEGER, "
                + COLUMN_UNREAD_MENTION_COMMENT + " INTEGER, "

                + COLUMN_UNREAD_COMMENT + " INTEGER, "
                + COLUMN_SUBSCRIBES + " TEXT, "
                + COLUMN_LAST_VIEW_COMMENT_AT + " INTEGER, "
                + COLUMN_NOTIFICATION_DESKTOP + " TEXT, "
                + COLUMN_NOTIFICATION_MOBILE + " TEXT, "
                + COLUMN_NOTIFICATION_MUTE + " INTEGER DEFAULT 0, "
                + COLUMN_UNREAD_THREAD_MAP + " TEXT, "
                + COLUMN_HIDE_GLOBAL_AT + " INTEGER DEFAULT 0"
                + " ); ";
    }

    /**
     * Post rows grouped into column families: core message fields, attached-file fields (file_*),
     * system-event fields (system_*), and flags and extras such as reactions, vote and
     * attachments.
     */
    public static abstract class PostTable {
        public static final String TABLE_NAME = "ChatPost";

        public static final String COLUMN_ID = "_id";
        /**
         * post_id is UNIQUE, but tmp_post_id is not constrained; SQLite's UNIQUE still accepts
         * many rows whose post_id is NULL.
         */
        public static final String COLUMN_POST_ID = "post_id";
        public static final String COLUMN_TMP_POST_ID = "tmp_post_id";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_THREAD_ID = "thread_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_MENTIONS = "mentions";
        public static final String COLUMN_CREATOR_ID = "creator_id";
        public static final String COLUMN_BOT = "bot";

        public static final String COLUMN_COMMENT_COUNT = "comment_count";
        public static final String COLUMN_CREATE_AT = "create_at";
        public static final String COLUMN_UPDATE_AT = "update_at";
        public static final String COLUMN_LAST_PIN_AT = "last_pin_at";
        public static final String COLUMN_URLS = "urls";

        public static final String COLUMN_FILE_IMAGE_WIDTH = "file_image_width";
        public static final String COLUMN_FILE_IMAGE_HEIGHT = "file_image_height";
        public static final String COLUMN_FILE_IS_IMAGE = "file_is_image";
        public static final String COLUMN_FILE_MTIME = "file_mtime";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_FILE_SOURCE = "file_source";
        public static final String COLUMN_FILE_TYPE = "file_type";
        public static final String COLUMN_FILE_IS_SNIPPET = "file_is_snippet";

        public static final String COLUMN_SYSTEM_EVENT = "system_event";
        public static final String COLUMN_SYSTEM_TRIGGER_USER_ID = "system_trigger_user_id";
        public static final String COLUMN_SYSTEM_TARGET_USER_IDS = "system_target_user_ids";
        public static final String COLUMN_SYSTEM_CHANNEL_ID = "system_channel_id";
        public static final String COLUMN_SYSTEM_POST_ID = "system_post_id";
        public static final String COLUMN_SYSTEM_THREAD_ID = "system_thread_id";
        public static final String COLUMN_SYSTEM_CHANNEL_NAME = "system_channel_name";
        public static final String COLUMN_SYSTEM_EFFECTIVE_USER_ID = "system_effective_user_id";
        public static final String COLUMN_SYSTEM_EXTRAS = "system_extras";

        public static final String COLUMN_HASHTAGS_ADDITIONAL = "hashtags_additional";
        public static final String COLUMN_REACTIONS = "reactions";
        public static final String COLUMN_IS_STAR = "is_star";
        public static final String COLUMN_IS_STICKY = "is_sticky";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_ENCRYPTED = "encrypted";
        public static final String COLUMN_FORWARD = "forward";
        public static final String COLUMN_REMIND_AT = "remind_at";
        public static final String COLUMN_VOTE = "vote";
        public static final String COLUMN_IS_SAFE_URL = "is_safe_url";
        public static final String COLUMN_ATTACHMENTS = "attachments";

        /**
         * Defaults differ by column: system_trigger_user_id defaults to -1, not 0, and is_safe_url
         * defaults to 1. A post inserted without those values therefore reads as having a trigger
         * id of -1 and a URL flag of 1. The is_sticky, state and remind_at columns default to 0.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + COLUMN_POST_ID + " INTEGER UNIQUE, "
                + COLUMN_TMP_POST_ID + " INTEGER, "
                + COLUMN_CHANNEL_ID + " INTEGER, "
                + COLUMN_THREAD_ID + " INTEGER, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_MENTIONS + " TEXT, "
                + COLUMN_CREATOR_ID + " INTEGER, "
                + COLUMN_BOT + " TEXT, "

                + COLUMN_COMMENT_COUNT + " INTEGER, "
                + COLUMN_CREATE_AT + " INTEGER, "
                + COLUMN_UPDATE_AT + " INTEGER, "
                + COLUMN_LAST_PIN_AT + " INTEGER, "
                + COLUMN_URLS + " TEXT, "

                + COLUMN_FILE_IMAGE_WIDTH + " INTEGER, "
                + COLUMN_FILE_IMAGE_HEIGHT + " INTEGER, "
                + COLUMN_FILE_IS_IMAGE + " INTEGER, "
                + COLUMN_FILE_MTIME + " INTEGER, "
                + COLUMN_FILE_NAME + " TEXT, "
                + COLUMN_FILE_SIZE + " INTEGER, "
                + COLUMN_FILE_SOURCE + " TEXT, "
                + COLUMN_FILE_TYPE + " TEXT, "
                + COLUMN_FILE_IS_SNIPPET + " INTEGER, "

                + COLUMN_SYSTEM_EVENT + " TEXT, "
                + COLUMN_SYSTEM_TRIGGER_USER_ID + " INTEGER DEFAULT -1, "
                + COLUMN_SYSTEM_TARGET_USER_IDS + " TEXT, "
                + COLUMN_SYSTEM_CHANNEL_ID + " INTEGER, "
                + COLUMN_SYSTEM_POST_ID + " INTEGER, "
                + COLUMN_SYSTEM_THREAD_ID + " INTEGER, "
                + COLUMN_SYSTEM_CHANNEL_NAME + " TEXT, "
                + COLUMN_SYSTEM_EFFECTIVE_USER_ID + " INTEGER, "
                + COLUMN_SYSTEM_EXTRAS + " TEXT, "

                + COLUMN_HASHTAGS_ADDITIONAL + " TEXT, "
                + COLUMN_REACTIONS + " TEXT, "
                + COLUMN_IS_STAR + " INTEGER, "
                + COLUMN_IS_STICKY + " INTEGER DEFAULT 0, "
                + COLUMN_STATE + " INTEGER DEFAULT 0, "

                + COLUMN_ENCRYPTED + " INTEGER, "
                + COLUMN_FORWARD + " TEXT, "
                + COLUMN_REMIND_AT + " INTEGER DEFAULT 0, "
                + COLUMN_VOTE + " TEXT, "
                + COLUMN_IS_SAFE_URL + " INTEGER DEFAULT 1, "
                + COLUMN_ATTACHMENTS + " TEXT "
                + " ); ";
    }

    /**
     * Sticker and emoji rows; sticker_id is not UNIQUE, so the same sticker id may appear in more
     * than one row, for example under different categories.
     */
    public static abstract class StickerTable {
        public static final String TABLE_NAME = "ChatSticker";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_STICKER_ID = "sticker_id";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_RECENT = "recent";

        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_CATEGORY_NAME = "category_name";

        public static final String COLUMN_KEYWORDS = "keywords";
        public static final String COLUMN_NAME = "name";

        public static final String COLUMN_IS_EMOJI = "is_emoji";
        public static final String COLUMN_IS_EMOJI_ONE = "is_emoji_one";
        public static final String COLUMN_SUPPORT_SKIN = "support_skin";

        /**
         * position and recent default to 0, so rows inserted without them read back as 0 for both.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + COLUMN_CATEGORY_ID + " INTEGER, "
                + COLUMN_IS_EMOJI + " INTEGER DEFAULT 0, "
                + COLUMN_CATEGORY_NAME + " TEXT, "

                + COLUMN_KEYWORDS + " TEXT, "
                + COLUMN_NAME + " TEXT, "

                + COLUMN_STICKER_ID + " INTEGER, "
                + COLUMN_SUPPORT_SKIN + " INTEGER DEFAULT 0, "
                + COLUMN_POSITION + " INTEGER DEFAULT 0, "
                + COLUMN_RECENT + " INTEGER DEFAULT 0, "

                + COLUMN_IS_EMOJI_ONE + " INTEGER "
                + " ); ";
    }

    /**
     * Stores saved search queries, one row per Query, and is the only holder here that converts
     * between rows and model objects.
     */
    public static abstract class SearchTable {
        public static final String TABLE_NAME = "ChatSearch";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_IN_CHANNELS = "in_channels";
        public static final String COLUMN_FROM_USERS = "from_users";
        public static final String COLUMN_HAS = "has";
        public static final String COLUMN_AFTER = "after";
        public static final String COLUMN_BEFORE = "before";
        public static final String COLUMN_KEYWORD = "keyword";
        public static final String COLUMN_HASHTAGS = "hashtags";
        public static final String COLUMN_MENTIONS = "mentions";
        public static final String COLUMN_FILETYPES = "filetypes";
        /**
         * Holds the int from Query.hashCode(); parseCursor never reads it back.
         */
        public static final String COLUMN_HASH_CODE = "hash_code";

        /**
         * after and before default to 0; every list-valued filter is a TEXT column holding a JSON
         * array written by toContentValues.
         */
        public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                + COLUMN_IN_CHANNELS + " TEXT, "
                + COLUMN_FROM_USERS + " TEXT, "
                + COLUMN_HAS + " TEXT, "
                + COLUMN_AFTER + " INTEGER DEFAULT 0, "
                + COLUMN_BEFORE + " INTEGER DEFAULT 0, "
                + COLUMN_KEYWORD + " TEXT, "
                + COLUMN_HASHTAGS + " TEXT, "
                + COLUMN_MENTIONS + " TEXT, "
                + COLUMN_FILETYPES + " TEXT, "

                + COLUMN_HASH_CODE + " INTEGER "
                + " ); ";

        /**
         * Builds a full row from a Query, with every column except _id set. The six list fields go
         * through Gson, so a list [3, 7] is stored as the text "[3,7]". A null list becomes the
         * text "null", which parseCursor decodes back to null.
         */
        public static ContentValues toContentValues(Query query) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_IN_CHANNELS, sGson.toJson(query.inChannels));
            values.put(COLUMN_FROM_USERS, sGson.toJson(query.fromUsers));
            values.put(COLUMN_HAS, sGson.toJson(query.has));
            // The time bounds are stored as plain integers and read back with getLong, so values
            // round-trip without JSON.
            values.put(COLUMN_AFTER, query.after);
            values.put(COLUMN_BEFORE, query.before);
            // keyword is stored as raw text, not JSON; a null keyword puts NULL in the column.
            values.put(COLUMN_KEYWORD, query.keyword);
            values.put(COLUMN_HASHTAGS, sGson.toJson(query.hashtags));
            values.put(COLUMN_MENTIONS, sGson.toJson(query.mentions));
            values.put(COLUMN_FILETYPES, sGson.toJson(query.filetypes));
            // Computed from the Query at write time; since parseCursor ignores this column, the
            // Query it rebuilds gets its hash from Query itself.
            values.put(COLUMN_HASH_CODE, query.hashCode());
            return values;
        }

        /**
         * Rebuilds a Query from the row the cursor is positioned on. The cursor must be on a valid
         * row, and its projection must include every column read below. getColumnIndex returns -1
         * for a column the projection lacks.
         */
        public static Query parseCursor(Cursor cursor) {
            // TypeTokens carry the full generic list types that erasure would drop. Without them,
            // Gson would decode "[3,7]" into a list of Doubles 3.0 and 7.0 rather than Integers 3
            // and 7.
            Type collectionInteger = new TypeToken<List<Integer>>() {}.getType();
            Type collectionString = new TypeToken<List<String>>() {}.getType();
            // Each list column is decoded with the same element type used when writing, so the
            // channel, user and mention ids become Integers and the others Strings. A column
            // holding "null", or SQL NULL, yields a null list.
            List<Integer> inChannels = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_IN_CHANNELS)), collectionInteger);
            List<Integer> fromUsers = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_FROM_USERS)), collectionInteger);
            List<String> has = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_HAS)), collectionString);
            // after and before come back as longs directly from the INTEGER columns, matching the
            // values put by toContentValues.
            long after = cursor.getLong(cursor.getColumnIndex(COLUMN_AFTER));
            long before = cursor.getLong(cursor.getColumnIndex(COLUMN_BEFORE));
            // Read as plain text, mirroring the non-JSON write of keyword.
            String keyword = cursor.getString(cursor.getColumnIndex(COLUMN_KEYWORD));
            List<String> hashtags = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_HASHTAGS)), collectionString);
            List<Integer> mentions = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_MENTIONS)), collectionInteger);
            List<String> filetypes = sGson.fromJson(
                    cursor.getString(cursor.getColumnIndex(COLUMN_FILETYPES)), collectionString);
            // The Query is rebuilt through its Builder from the nine decoded fields; hash_code and
            // _id are not passed in.
            return new Query.Builder()
                    .inChannels(inChannels)
                    .fromUsers(fromUsers)
                    .has(has)
                    .after(after)
                    .before (before)
                    .keyword(keyword)
                    .hashtags(hashtags)
                    .mentions(mentions)
                    .filetypes(filetypes)
                    .build();
        }
    }
}
