/*
 * Moves a Channel to and from a database row. toContentValues writes one column per field, and
 * parseCursor reads the same column names back through Channel.Builder, so both methods must
 * change together. Booleans are stored as integers and read back with == 1. Lists and the
 * unread-thread map are stored as Gson JSON text, and the preference is flattened into three
 * notification columns.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ChannelHelper {

    /**
     * A single Gson instance is reused for every JSON column; the class holds no other state.
     */
    private Gson mGson;

    public ChannelHelper() {
        mGson = new Gson();
    }

    /**
     * A null list, map or preference leaves its column out entirely. On insert that column gets
     * its default, and on update the stored value is kept.
     */
    public ContentValues toContentValues(Channel channel) {
        ContentValues value = new ContentValues();
        value.put("channel_id", channel.channelId());
        value.put("creator_id", channel.creatorId());
        value.put("name", channel.name());
        value.put("type", channel.type());
        value.put("purpose", channel.purpose());
        value.put("last_post_at", channel.lastPostAt());
        value.put("unread", channel.unread());
        value.put("unread_mention", channel.unreadMention());
        value.put("last_hide_at", channel.lastHideAt());
        value.put("last_view_at", channel.lastViewAt());
        value.put("total_member_count", channel.totalMemberCount());
        value.put("is_joined", channel.isJoined());
        value.put("is_star", channel.isStar());
        value.put("unread_mention_comment", channel.unreadMentionComment());
        value.put("unread_comment", channel.unreadComment());

        // Stored as JSON text, so the ids [5, 9] become the string "[5,9]".
        List<Long> subscribesList = channel.subscribes();
        if (subscribesList != null) {
            String subscribes = mGson.toJson(subscribesList);
            value.put("subscribes", subscribes);
        }
        value.put("last_view_comment_at", channel.lastViewCommentAt());

        List<Integer> membersList = channel.members();
        if (membersList != null) {
            String members = mGson.toJson(membersList);
            value.put("members", members);
        }

        List<Integer> brokenUsersList = channel.brokenUsers();
        if (brokenUsersList != null) {
            String brokenUsers = mGson.toJson(brokenUsersList);
            value.put("broken_users", brokenUsers);
        }

        value.put("encrypted", channel.encrypted());
        value.put("channel_key_enc", channel.channelKeyEnc());

        // The preference is flattened into three columns. parseCursor rebuilds it only when both
        // text columns are non-null.
        ChannelPreference preference = channel.channelPreference();
        if (preference != null) {
            value.put("notification_desktop", preference.notificationDesktop());
            value.put("notification_mobile", preference.notificationMobile());
            value.put("notification_mute", preference.notificationMute());
        }

        // Gson writes the Long keys as JSON strings, so a map of thread 12 to 3 unread becomes
        // {"12":3}. The TypeToken in parseCursor turns the keys back into Long.
        HashMap<Long, Integer> unreadThreadMap = channel.unreadThreadMap();
        if (unreadThreadMap != null) {
            String unreadThreads = mGson.toJson(unreadThreadMap);
            value.put("unread_thread_map", unreadThreads);
        }

        value.put("hide_global_at", channel.hideGlobalAt());

        return value;
    }

    /**
     * Reads only the row the cursor is already on and never moves or closes the cursor. The cursor
     * must include every column named here.
     */
    public Channel parseCursor(Cursor cursor) {
        int channelId = cursor.getInt(cursor.getColumnIndex("channel_id"));
        int creatorId = cursor.getInt(cursor.getColumnIndex("creator_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String purpose = cursor.getString(cursor.getColumnIndex("purpose"));
        long lastPostAt = cursor.getLong(cursor.getColumnIndex("last_post_at"));
        int unread = cursor.getInt(cursor.getColumnIndex("unread"));
        int unreadMention = cursor.getInt(cursor.getColumnIndex("unread_mention"));
        long lastHideAt = cursor.getLong(cursor.getColumnIndex("last_hide_at"));
        long lastViewAt = cursor.getLong(cursor.getColumnIndex("last_view_at"));
        int totalMemberCount = cursor.getInt(cursor.getColumnIndex("total_member_count"));
        // Any stored value other than 1 reads as false.
        boolean isJoined = cursor.getInt(cursor.getColumnIndex("is_joined")) == 1;
        boolean isStar = cursor.getInt(cursor.getColumnIndex("is_star")) == 1;

        // The TypeToken keeps the generic element type so that Gson builds List<Integer>. A NULL
        // column gives a null string, and fromJson then returns null, so the field stays null.
        Type intarray = new TypeToken<List<Integer>>(){}.getType();
        String membersStr = cursor.getString(cursor.getColumnIndex("members"));
        List<Integer> members = mGson.fromJson(membersStr, intarray);
        String brokenUsersStr = cursor.getString(cursor.getColumnIndex("broken_users"));
        List<Integer> brokenUsers = mGson.fromJson(brokenUsersStr, intarray);

        boolean encrypted = cursor.getInt(cursor.getColumnIndex("encrypted")) == 1;
        String channelKeyEnc = cursor.getString(cursor.getColumnIndex("channel_key_enc"));

        int unreadComment = cursor.getInt(cursor.getColumnIndex("unread_comment"));
        int unreadMentionComment = cursor.getInt(cursor.getColumnIndex("unread_mention_comment"));
        long lastViewCommentAt = cursor.getLong(cursor.getColumnIndex("last_view_comment_at"));

        // Same approach for the Long id list in subscribes.
        Type longarray = new TypeToken<List<Long>>(){}.getType();
        String subscribesStr = cursor.getString(cursor.getColumnIndex("subscribes"));
        List<Long> subscribes = mGson.fromJson(subscribesStr, longarray);


        String notificationDesktop = cursor.getString(cursor.getColumnIndex("notification_desktop"));
        String notificationMobile = cursor.getString(cursor.getColumnIndex("notification_mobile"));
        boolean notificationMute = cursor.getInt(cursor.getColumnIndex("notification_mute")) == 1;

        ChannelPreference channelPreference = null;
        // A row missing either text column, for example desktop set but mobile NULL, yields no
        // preference, and its mute value is dropped.
        if (notificationDesktop != null && notificationMobile != null) {
            channelPreference = new ChannelPreference.Builder()
                    .notificationDesktop(notificationDesktop)
                    .notificationMobile(notificationMobile)
                    .notificationMute(notificationMute)
                    .build();
        }

        // This map keeps the explicit null check and stays null when the column is NULL.
        HashMap<Long, Integer> unreadThreadMap = null;
        String unreadThreads = cursor.getString(cursor.getColumnIndex("unread_thread_map"));
        if (unreadThreads != null) {
            Type unreadThreadsType = new TypeToken<HashMap<Long, Integer>>(){}.getType();
            unreadThreadMap = mGson.fromJson(unreadThreads, unreadThreadsType);
        }

        long hideGlobalAt = cursor.getLong(cursor.getColumnIndex("hide_global_at"));

        // Null lists and a null map or preference go to the builder unchanged.
        return new Channel.Builder()
                .channelId(channelId)
                .creatorId(creatorId)
                .name(name)
                .type(type)
                .purpose(purpose)
                .lastPostAt(lastPostAt)
                .unread(unread)
                .unreadMention(unreadMention)
                .lastHideAt(lastHideAt)
                .lastViewAt(lastViewAt)
                .totalMemberCount(totalMemberCount)
                .isJoined(isJoined)
                .isStar(isStar)
                .members(members)
                .brokenUsers(brokenUsers)
                .encrypted(encrypted)
                .channelKeyEnc(channelKeyEnc)
                .unreadComment(unreadComment)
                .unreadMentionComment(unreadMentionComment)
                .lastViewCommentAt(lastViewCommentAt)
                .subscribes(subscribes)
                .channelPreference(channelPreference)
                .unreadThreadMap(unreadThreadMap)
                .hideGlobalAt(hideGlobalAt)
                .build();
    }
}
