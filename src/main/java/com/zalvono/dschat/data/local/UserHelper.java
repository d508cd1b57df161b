/*
 * Converts User objects to and from rows of a local database table. toContentValues flattens a
 * User into column/value pairs for an insert or update, and parseCursor reads the cursor's current
 * row back into a User through User.Builder. Both methods share one Gson instance, which stores
 * the ACL rule map as a JSON string in the acl_rules column and reads it back as a HashMap<String,
 * Boolean>. Column keys must match between the two methods and the table schema, and parseCursor
 * needs the cursor already positioned on a row.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.AvatarUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UserHelper {

    /**
     * Created once in the constructor and used only for the acl_rules column, in both directions.
     */
    private Gson mGson;

    public UserHelper() {
        mGson = new Gson();
    }

    /**
     * Every key written here is read back under the same name in parseCursor, so renaming a column
     * means changing both methods. The color goes only to avatar_color2; the older avatar_color
     * column is never written here and is read only as a fallback.
     */
    public ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId());
        values.put("app_id", user.appId());
        values.put("username", user.username());
        values.put("nickname", user.nickname());
        values.put("status", user.status());
        values.put("type", user.type());
        values.put("human_type", user.humanType());
        values.put("avatar_version", user.avatarVersion());
        values.put("email", user.email());
        values.put("description", user.description());
        values.put("avatar_color2", user.avatarColor());
        values.put("create_at", user.createAt());
        values.put("delete_at", user.deleteAt());
        values.put("update_at", user.updateAt());
        values.put("is_disabled", user.isDisabled());
        values.put("is_deleted", user.isDeleted());
        values.put("is_always_offline", user.isAlwaysOffline());
        values.put("private_key_enc", user.privateKeyEnc());
        values.put("public_key", user.publicKey());
        values.put("timezone", user.timezone());
        values.put("timezone_utc", user.timezoneUTC());
        // A null rule map leaves the key out entirely. On an insert the column then takes its
        // default, and on an update the stored acl_rules value is left as it was.
        if (user.aclRules() != null) {
            values.put("acl_rules", mGson.toJson(user.aclRules()));
        }
        values.put("bot_type", user.getBotType());
        values.put("chatBot_hide_from_user", user.getChatBotHideFromUser());
        values.put("chatBot_purpose", user.getChatBotPurpose());
        values.put("chatBot_welcome_note", user.getChatBotWelcomeNote());
        values.put("has_url", user.hasChatBotOutgoingUrl());
        values.put("slash_cmd", user.getSlashCmd());
        values.put("slash_description", user.getSlashDescription());
        values.put("slash_url", user.getSlashUrl());
        values.put("slash_usage", user.getSlashUsage());

        return values;
    }

    /**
     * Reads one row from the cursor's current position and does not move the cursor. Every column
     * named here must be in the query's projection, and avatar_color must also be present whenever
     * avatar_color2 can be empty.
     */
    public User parseCursor(Cursor cursor) {
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        int appId = cursor.getInt(cursor.getColumnIndex("app_id"));
        String name = cursor.getString(cursor.getColumnIndex("username"));
        String nickName = cursor.getString(cursor.getColumnIndex("nickname"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String naturalType = cursor.getString(cursor.getColumnIndex("human_type"));
        long avatarVersion = cursor.getLong(cursor.getColumnIndex("avatar_version"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String about = cursor.getString(cursor.getColumnIndex("description"));
        String avatarColor = cursor.getString(cursor.getColumnIndex("avatar_color2"));
        // Fall back to the legacy numeric color column when no color string is stored
        if (TextUtils.isEmpty(avatarColor)) {
            // Runs when the stored string is null or empty. A user saved with an empty color
            // therefore also takes its color from the numeric column.
            int n = cursor.getInt(cursor.getColumnIndex("avatar_color"));
            avatarColor = AvatarUtil.avatarColor(n);
        }
        long createAt = cursor.getLong(cursor.getColumnIndex("create_at"));
        long deleteAt = cursor.getLong(cursor.getColumnIndex("delete_at"));
        long updateAt = cursor.getLong(cursor.getColumnIndex("update_at"));
        // A flag is true only when the stored integer is exactly 1. A stored 0 or 2 both read as
        // false, and the same rule holds for every boolean column below.
        boolean isDisabled = cursor.getInt(cursor.getColumnIndex("is_disabled")) == 1;
        boolean isDeleted = cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1;
        boolean isAlwaysOffline = cursor.getInt(cursor.getColumnIndex("is_always_offline")) == 1;
        String privateKeyEnc = cursor.getString(cursor.getColumnIndex("private_key_enc"));
        String publicKey = cursor.getString(cursor.getColumnIndex("public_key"));
        String timezone = cursor.getString(cursor.getColumnIndex("timezone"));
        String timezoneUTC = cursor.getString(cursor.getColumnIndex("timezone_utc"));
        String aclRulesString = cursor.getString(cursor.getColumnIndex("acl_rules"));
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
        // HashMap<String, Boolean> with real Boolean values. For example, {"post":true} yields a
        // map with one true entry.
        Type type1 = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        // A NULL column, which is what toContentValues leaves for a null map on insert, gives a
        // null string here, and Gson returns null for it. The rebuilt User then has null aclRules
        // rather than an empty map.
        HashMap<String, Boolean> aclRules = mGson.fromJson(aclRulesString, type1);

        String botType = cursor.getString(cursor.getColumnIndex("bot_type"));
        boolean chatBotHideFromUser = cursor.getInt(cursor.getColumnIndex("chatBot_hide_from_user")) == 1;
        String chatBotpurpose = cursor.getString(cursor.getColumnIndex("chatBot_purpose"));
        String welcomeNote = cursor.getString(cursor.getColumnIndex("chatBot_welcome_note"));
        boolean hasUrl = cursor.getInt(cursor.getColumnIndex("has_url")) == 1;
        String slashCmd = cursor.getString(cursor.getColumnIndex("slash_cmd"));
        String slashDescription = cursor.getString(cursor.getColumnIndex("slash_description"));
        String slashUrl = cursor.getString(cursor.getColumnIndex("slash_url"));
        String slashUsage = cursor.getString(cursor.getColumnIndex("slash_usage"));

        // All values read above pass straight to the builder without defaults. For example, a row
        // with is_deleted = 1 and an empty avatar_color2 yields isDeleted true and a color derived
        // from avatar_color.
        return new User.Builder()
                .userId(userId)
                .appId(appId)
                .username(name)
                .nickname(nickName)
                .status(status)
                .type(type)
                .humanType(naturalType)
                .avatarVersion(avatarVersion)
                .email(email)
                .description(about)
                .avatarColor(avatarColor)
                .createAt(createAt)
                .deleteAt(deleteAt)
                .updateAt(updateAt)
                .isDisabled(isDisabled)
                .isDeleted(isDeleted)
                .isAlwaysOffline(isAlwaysOffline)
                .privateKeyEnc(privateKeyEnc)
                .publicKey(publicKey)
                .timezone(timezone)
                .timezoneUTC(timezoneUTC)
                .aclRules(aclRules)
                .botType(botType)
                .chatBotHideFromUser(chatBotHideFromUser)
                .chatBotPurpose(chatBotpurpose)
                .chatBotWelcomeNote(welcomeNote)
                .hasUrl(hasUrl)
                .slashCmd(slashCmd)
                .slashDescription(slashDescription)
                .slashUrl(slashUrl)
                .slashUsage(slashUsage)
                .build();
    }
}
