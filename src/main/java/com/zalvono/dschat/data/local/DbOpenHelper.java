/*
 * Creates and migrates the app's SQLite database of chat users, channels, posts, stickers and
 * saved searches, and fills the sticker table with the bundled EmojiOne set. The Android
 * SQLiteOpenHelper base calls onCreate when no database file exists and onUpgrade when the stored
 * version is below DATABASE_VERSION. Each of the two runs all its work inside one transaction.
 * Creation and the fallback upgrade branch use the same table definitions, and both call
 * insertEmojiOne after ChatSticker exists. The migration from version 18 or earlier also calls
 * fixEmojiRecentList. The injected StickerHelper is kept only to turn each bundled sticker into
 * insertable row values.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;

import javax.inject.Inject;

public class DbOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "synochat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored value. Each bump
     * needs a matching case in onUpgrade for the previous version. Without one, that old version
     * (for instance 22 after moving to 23) lands in the default branch, which drops and rebuilds
     * every table and discards stored data.
     */
    public static final int DATABASE_VERSION = 22;
    /**
     * Read only by insertEmojiOne, which uses it to convert bundled stickers into ContentValues.
     */
    private StickerHelper mStickerHelper;

    @Inject
    public DbOpenHelper(@ApplicationContext Context context,
                        StickerHelper stickerHelper) {
        // A null cursor factory selects the default cursor; the file name and version decide which
        // file opens and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mStickerHelper = stickerHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All CREATE statements and the emoji seeding share one transaction, so a failure partway
        // leaves no half-built schema. endTransaction in the finally rolls back unless
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            // These column lists must stay identical to their copies in onUpgrade's default
            // branch. They must also equal what the incremental ALTER steps produce, so a column
            // added here also needs an ALTER under a new migration case.
            db.execSQL("CREATE TABLE IF NOT EXISTS ChatUser (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER UNIQUE, app_id INTEGER, username TEXT, nickname TEXT, status TEXT, type TEXT, human_type TEXT, avatar_version INTEGER, email TEXT, description TEXT, avatar_color INTEGER, avatar_color2 TEXT, create_at INTEGER, delete_at INTEGER, update_at INTEGER, is_disabled INTEGER, is_deleted INTEGER DEFAULT 0, is_always_offline INTEGER, private_key_enc TEXT, public_key TEXT, timezone TEXT, timezone_utc TEXT, acl_rules TEXT, bot_type TEXT, chatBot_hide_from_user INTEGER DEFAULT 0, chatBot_purpose TEXT, chatBot_welcome_note TEXT, slash_cmd TEXT, slash_description TEXT, slash_url TEXT, slash_usage TEXT, has_url INTEGER DEFAULT 0  ); ");

            db.execSQL("CREATE TABLE IF NOT EXISTS ChatChannel (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER UNIQUE, creator_id INTEGER, name TEXT, type TEXT, purpose TEXT, last_post_at INTEGER, unread INTEGER, unread_mention INTEGER, last_hide_at INTEGER, last_view_at INTEGER, total_member_count INTEGER, is_joined INTEGER DEFAULT 0, is_star INTEGER DEFAULT 0, members TEXT, broken_users TEXT, hashtags TEXT, channel_key_enc TEXT, encrypted INTEGER, unread_mention_comment INTEGER, unread_comment INTEGER, subscribes TEXT, last_view_comment_at INTEGER, notification_desktop TEXT, notification_mobile TEXT, notification_mute INTEGER DEFAULT 0, unread_thread_map TEXT, hide_global_at INTEGER DEFAULT 0 ); ");

            db.execSQL("CREATE TABLE IF NOT EXISTS ChatPost (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE, tmp_post_id INTEGER, channel_id INTEGER, thread_id INTEGER, type TEXT, message TEXT, mentions TEXT, creator_id INTEGER, bot TEXT, comment_count INTEGER, create_at INTEGER, update_at INTEGER, last_pin_at INTEGER, urls TEXT, file_image_width INTEGER, file_image_height INTEGER, file_is_image INTEGER, file_mtime INTEGER, file_name TEXT, file_size INTEGER, file_source TEXT, file_type TEXT, file_is_snippet INTEGER, system_event TEXT, system_trigger_user_id INTEGER DEFAULT -1, system_target_user_ids TEXT, system_channel_id INTEGER, system_post_id INTEGER, system_thread_id INTEGER, system_channel_name TEXT, system_effective_user_id INTEGER, system_extras TEXT, hashtags_additional TEXT, reactions TEXT, is_star INTEGER, is_sticky INTEGER DEFAULT 0, state INTEGER DEFAULT 0, encrypted INTEGER, forward TEXT, remind_at INTEGER DEFAULT 0, vote TEXT, is_safe_url INTEGER DEFAULT 1, attachments TEXT  ); ");

            // ChatSticker has to exist before insertEmojiOne runs, because that method deletes
            // from and inserts into this table.
            db.execSQL("CREATE TABLE IF NOT EXISTS ChatSticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, is_emoji INTEGER DEFAULT 0, category_name TEXT, keywords TEXT, name TEXT, sticker_id INTEGER, support_skin INTEGER DEFAULT 0, position INTEGER DEFAULT 0, recent INTEGER DEFAULT 0, is_emoji_one INTEGER  ); ");

            insertEmojiOne(db);

            db.execSQL("CREATE TABLE IF NOT EXISTS ChatSearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, in_channels TEXT, from_users TEXT, has TEXT, after INTEGER DEFAULT 0, before INTEGER DEFAULT 0, keyword TEXT, hashtags TEXT, mentions TEXT, filetypes TEXT, hash_code INTEGER  ); ");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();

            // Each case falls through so every later migration step is applied as well
            switch (oldVersion) {
                // Example: a database at version 19 enters at case 19 and adds the three
                // notification columns. It falls into case 20 for the slash columns, then case 21
                // for unread_thread_map and hide_global_at, and stops at the break. Version 7
                // enters one step earlier to add ChatUser.app_id, then runs every later step.
                case 7:
                    // ALTER TABLE ADD COLUMN fails when the column already exists, so each step
                    // assumes the database is exactly at the version its case label names.
                    db.execSQL("ALTER TABLE ChatUser add column app_id INTEGER ");
                // Versions 8 to 10 share one step that drops and rebuilds ChatSticker and reloads
                // the emoji set. Any sticker rows held at those versions, including their recent
                // values, are discarded.
                case 8:
                case 9:
                case 10:
                    db.execSQL("DROP TABLE IF EXISTS ChatSticker");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatSticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, is_emoji INTEGER DEFAULT 0, category_name TEXT, keywords TEXT, name TEXT, sticker_id INTEGER, support_skin INTEGER DEFAULT 0, position INTEGER DEFAULT 0, recent INTEGER DEFAULT 0, is_emoji_one INTEGER  ); ");

                    insertEmojiOne(db);
                case 11:
                    db.execSQL("ALTER TABLE ChatPost add column last_pin_at INTEGER ");
                    db.execSQL("ALTER TABLE ChatPost add column is_sticky INTEGER DEFAULT 0 ");
                case 12:
                    db.execSQL("ALTER TABLE ChatChannel add column broken_users TEXT ");

                    db.execSQL("ALTER TABLE ChatUser add column timezone TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column timezone_utc TEXT ");
                case 13:
                    db.execSQL("ALTER TABLE ChatUser add column human_type TEXT ");

                    db.execSQL("ALTER TABLE ChatUser add column acl_rules TEXT ");
                case 14:
                    db.execSQL("ALTER TABLE ChatPost add column system_effective_user_id INTEGER DEFAULT -1 ");
                case 15:
                    db.execSQL("ALTER TABLE ChatSearch add column filetypes TEXT ");
                case 16:
                    db.execSQL("ALTER TABLE ChatPost add column forward TEXT ");
                    db.execSQL("ALTER TABLE ChatPost add column remind_at INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE ChatPost add column vote TEXT ");
                case 17:
                    db.execSQL("ALTER TABLE ChatChannel add column unread_mention_comment INTEGER ");
                    db.execSQL("ALTER TABLE ChatChannel add column unread_comment INTEGER ");
                    db.execSQL("ALTER TABLE ChatChannel add column subscribes TEXT ");
                    db.execSQL("ALTER TABLE ChatChannel add column last_view_comment_at INTEGER ");

                    db.execSQL("ALTER TABLE ChatPost add column file_is_snippet INTEGER ");
                    db.execSQL("ALTER TABLE ChatPost add column is_safe_url INTEGER DEFAULT 1 ");
                case 18:
                    db.execSQL("ALTER TABLE ChatUser add column bot_type TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column chatBot_hide_from_user INTEGER DEFAULT 0 ");
                    db.execSQL("ALTER TABLE ChatUser add column chatBot_purpose TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column chatBot_welcome_note TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column is_deleted INTEGER DEFAULT 0 ");

                    db.execSQL("ALTER TABLE ChatPost add column attachments TEXT ");

                    db.execSQL("ALTER TABLE ChatUser add column has_url INTEGER DEFAULT 0 ");

                    // Runs only for databases coming from version 18 or earlier, once the sticker
                    // table has its current columns. It clears recent on skin-capable rows a
                    // single time during the upgrade.
                    fixEmojiRecentList(db);
                case 19:
                    db.execSQL("ALTER TABLE ChatChannel add column notification_desktop TEXT ");
                    db.execSQL("ALTER TABLE ChatChannel add column notification_mobile TEXT ");
                    db.execSQL("ALTER TABLE ChatChannel add column notification_mute INTEGER DEFAULT 0 ");
                case 20:
                    db.execSQL("ALTER TABLE ChatUser add column slash_cmd TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column slash_description TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column slash_url TEXT ");
                    db.execSQL("ALTER TABLE ChatUser add column slash_usage TEXT ");
                case 21:
                    db.execSQL("ALTER TABLE ChatChannel add column unread_thread_map TEXT ");
                    db.execSQL("ALTER TABLE ChatChannel add column hide_global_at INTEGER DEFAULT 0 ");
                    // Only case 21 ends with break, and every earlier case reaches it by falling
                    // through. A later version's steps therefore belong under a new case label
                    // between case 21's statements and this break.
                    break;
                // Any old version without its own case, such as 6 or below, gets a full reset. All
                // five tables are dropped and recreated with the current schema, and the emoji set
                // is reseeded.
                default:
                    db.execSQL("DROP TABLE IF EXISTS ChatUser");
                    db.execSQL("DROP TABLE IF EXISTS ChatChannel");
                    db.execSQL("DROP TABLE IF EXISTS ChatPost");
                    db.execSQL("DROP TABLE IF EXISTS ChatSticker");
                    db.execSQL("DROP TABLE IF EXISTS ChatSearch");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatUser (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER UNIQUE, app_id INTEGER, username TEXT, nickname TEXT, status TEXT, type TEXT, human_type TEXT, avatar_version INTEGER, email TEXT, description TEXT, avatar_color INTEGER, avatar_color2 TEXT, create_at INTEGER, delete_at INTEGER, update_at INTEGER, is_disabled INTEGER, is_deleted INTEGER DEFAULT 0, is_always_offline INTEGER, private_key_enc TEXT, public_key TEXT, timezone TEXT, timezone_utc TEXT, acl_rules TEXT, bot_type TEXT, chatBot_hide_from_user INTEGER DEFAULT 0, chatBot_purpose TEXT, chatBot_welcome_note TEXT, slash_cmd TEXT, slash_description TEXT, slash_url TEXT, slash_usage TEXT, has_url INTEGER DEFAULT 0  ); ");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatChannel (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER UNIQUE, creator_id INTEGER, name TEXT, type TEXT, purpose TEXT, last_post_at INTEGER, unread INTEGER, unread_mention INTEGER, last_hide_at INTEGER, last_view_at INTEGER, total_member_count INTEGER, is_joined INTEGER DEFAULT 0, is_star INTEGER DEFAULT 0, members TEXT, broken_users TEXT, hashtags TEXT, channel_key_enc TEXT, encrypted INTEGER, unread_mention_comment INTEGER, unread_comment INTEGER, subscribes TEXT, last_view_comment_at INTEGER, notification_desktop TEXT, notification_mobile TEXT, notification_mute INTEGER DEFAULT 0, unread_thread_map TEXT, hide_global_at INTEGER DEFAULT 0 ); ");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatPost (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER UNIQUE, tmp_post_id INTEGER, channel_id INTEGER, thread_id INTEGER, type TEXT, message TEXT, mentions TEXT, creator_id INTEGER, bot TEXT, comment_count INTEGER, create_at INTEGER, update_at INTEGER, last_pin_at INTEGER, urls TEXT, file_image_width INTEGER, file_image_height INTEGER, file_is_image INTEGER, file_mtime INTEGER, file_name TEXT, file_size INTEGER, file_source TEXT, file_type TEXT, file_is_snippet INTEGER, system_event TEXT, system_trigger_user_id INTEGER DEFAULT -1, system_target_user_ids TEXT, system_channel_id INTEGER, system_post_id INTEGER, system_thread_id INTEGER, system_channel_name TEXT, system_effective_user_id INTEGER, system_extras TEXT, hashtags_additional TEXT, reactions TEXT, is_star INTEGER, is_sticky INTEGER DEFAULT 0, state INTEGER DEFAULT 0, encrypted INTEGER, forward TEXT, remind_at INTEGER DEFAULT 0, vote TEXT, is_safe_url INTEGER DEFAULT 1, attachments TEXT  ); ");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatSticker (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, is_emoji INTEGER DEFAULT 0, category_name TEXT, keywords TEXT, name TEXT, sticker_id INTEGER, support_skin INTEGER DEFAULT 0, position INTEGER DEFAULT 0, recent INTEGER DEFAULT 0, is_emoji_one INTEGER  ); ");

                    insertEmojiOne(db);

                    db.execSQL("CREATE TABLE IF NOT EXISTS ChatSearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, in_channels TEXT, from_users TEXT, has TEXT, after INTEGER DEFAULT 0, before INTEGER DEFAULT 0, keyword TEXT, hashtags TEXT, mentions TEXT, filetypes TEXT, hash_code INTEGER  ); ");
                    break;
            }

            // Reached only if every statement succeeded. An exception from execSQL skips this line
            // and propagates to SQLiteOpenHelper, so endTransaction rolls back the whole upgrade.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears rows flagged is_emoji = 1, then inserts one row per entry of EmojiOne.STICKERS in
     * list order. Every call site runs it right after ChatSticker has been created or recreated.
     */
    private void insertEmojiOne(SQLiteDatabase db) {
        db.delete("ChatSticker", "is_emoji = 1", null);

        for (Sticker sticker : EmojiOne.STICKERS) {
            ContentValues contentValues = mStickerHelper.toContentValues(sticker, true);
            // SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing,
            // and the result is ignored here, so such a row is skipped while the transaction still
            // commits.
            db.insert("ChatSticker", null, contentValues);
        }
    }

    /**
     * Sets recent to 0 only on rows that support skin tones and have both a nonzero recent and a
     * nonzero position; other rows keep their values. Example: a row with support_skin 1, recent 3
     * and position 5 becomes recent 0, while the same row with position 0 is left as it is.
     */
    private void fixEmojiRecentList(SQLiteDatabase db) {
        db.execSQL("UPDATE ChatSticker"
                + " SET recent = 0 "
                + " WHERE support_skin = 1 "
                + " AND recent != 0 "
                + " AND position != 0 "
                + ";");
    }
}
