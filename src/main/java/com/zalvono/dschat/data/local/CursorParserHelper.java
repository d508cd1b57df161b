/*
 * Turns query cursors into model lists, handing each row to a per-type helper and keeping only
 * rows the model reports as supported. Every list method walks from the first row to the end and
 * then closes the cursor, so callers must not reuse or close it. The single-item methods return
 * the first kept item. PostHelper comes from the caller, while the user and channel helpers are
 * created here.
 */
package com.zalvono.dschat.data.local;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;

import java.util.ArrayList;
import java.util.List;

public class CursorParserHelper {

    private UserHelper mUserHelper;
    private ChannelHelper mChannelHelper;
    private PostHelper mPostHelper;

    public CursorParserHelper(PostHelper postHelper) {
        mUserHelper = new UserHelper();
        mChannelHelper = new ChannelHelper();
        mPostHelper = postHelper;
    }

    /**
     * Returns null for a null or empty cursor, or when every row is filtered out. The whole cursor
     * is still parsed and closed.
     */
    public User parseUserFromCursor(Cursor cursor) {
        List<User> list = parseUsersFromCursor(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<User> parseUsersFromCursor(Cursor cursor) {
        List<User> result = new ArrayList<>();
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty
            // list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                User user = mUserHelper.parseCursor(cursor);
                // Drops users of unsupported types and chat bots with an empty nickname. A bot
                // named "" is skipped, while a bot with a nickname is kept.
                if (user.isSupportedType() && !(user.isChatBot() && TextUtils.isEmpty(user.nickname()))) {
                    result.add(user);
                }
                cursor.moveToNext();
            }
            // The cursor is closed here after one pass, so a cursor handed in is used up.
            cursor.close();
        }

        return result;
    }

    public Channel parseChannelFromCursor(Cursor cursor) {
        List<Channel> list = parseChannelsFromCursor(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Channel> parseChannelsFromCursor(Cursor cursor) {
        List<Channel> result = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Channel channel = mChannelHelper.parseCursor(cursor);
                // Channels whose type is not supported are left out of the result.
                if (channel.isSupportedType()) {
                    result.add(channel);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return result;
    }

    public Post parsePostFromCursor(Cursor cursor) {
        List<Post> list = parsePostsFromCursor(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Post> parsePostsFromCursor(Cursor cursor) {
        List<Post> result = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Post post = mPostHelper.parseCursor(cursor);
                // Posts whose type is not supported are left out of the result.
                if (post.isSupportedType()) {
                    result.add(post);
                }
                cursor.moveToNext();
            }
            // Closing here matches the user and channel parsers, so every parse method consumes
            // its cursor.
            cursor.close();
        }
        return result;
    }
}
