/*
 * Converts Post objects to and from rows of a local SQLite table. toContentValues flattens a post
 * and its file, system, hashtag, reaction and prop parts into columns, with lists and nested
 * objects stored as JSON through one shared Gson instance. parseCursor rebuilds a Post from the
 * cursor's current row. For encrypted rows it looks up the channel through DatabaseHelper and
 * decrypts the channel key with the key pair from PreferencesHelper. It then uses that key to
 * decrypt the message and, for file or vote posts, the file name, before attaching the creator's
 * user record and the parsed spannable text.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Extra;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Forward;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.util.FileUtil;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Keeps no per-row state: the helpers are created or received once in the constructor and reused
 * by every conversion, so one instance can convert any number of posts and rows.
 */
class PostHelper {

    private static final String TAG = "PostHelper";

    private final DatabaseHelper mDatabaseHelper;
    private final PreferencesHelper mPreferencesHelper;
    private final Gson mGson;
    private final SpannableParser mSpannableParser;
    /**
     * Performs all three decryptions used below: the channel key, the message text and file names.
     */
    private final SodiumHelper mSodiumHelper;

    PostHelper(DatabaseHelper databaseHelper,
               PreferencesHelper preferencesHelper) {
        mDatabaseHelper = databaseHelper;
        mPreferencesHelper = preferencesHelper;
        mSpannableParser = new SpannableParser(mDatabaseHelper);
        mGson = new Gson();
        mSodiumHelper = new SodiumHelper();
    }

    /**
     * Always includes is_star, so a row written from these values replaces any stored star flag.
     */
    ContentValues toContentValues(Post post) {
        return toContentValues(post, false);
    }

    /**
     * An insert or update touches only the keys present in the returned values. Each optional
     * field skipped below therefore keeps the column default on insert and keeps the old value on
     * update. Boolean values are stored by SQLite as 1 or 0, and parseCursor reads them back by
     * comparing with 1.
     */
    ContentValues toContentValues(Post post, boolean excludeStar) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("post_id", post.postId());
        long tmpPostId = post.tmpPostId();
        // A zero temporary id means there is none, so the column is left out instead of being
        // written as 0.
        if (tmpPostId != 0) {
            contentValues.put("tmp_post_id", tmpPostId);
        }
        contentValues.put("channel_id", post.channelId());
        contentValues.put("thread_id", post.threadId());
        contentValues.put("type", post.type());
        contentValues.put("message", post.message());
        // Mentions are always written. A null array serializes to the JSON text null, which Gson
        // in parseCursor turns back into a null int array.
        contentValues.put("mentions",
                mGson.toJson(post.mentions()));
        contentValues.put("creator_id", post.creatorId());
        contentValues.put("comment_count", post.commentCount());
        contentValues.put("create_at", post.createAt());
        contentValues.put("update_at", post.updateAt());
        contentValues.put("last_pin_at", post.lastPinAt());

        /* optional fields */
        List<Url> urls = post.urls();
        // An empty list is treated like a missing one, so a post with no URLs reads back with urls
        // never set rather than set to an empty list.
        if (urls != null && !urls.isEmpty()) {
            contentValues.put("urls", mGson.toJson(urls));
        }

        /* optional fields */
        FileProp fileProp = post.file();
        // The image size columns are written even for non-image files, but parseFileProp reads
        // them only when file_is_image is true.
        if (fileProp != null) {
            contentValues.put("file_image_width", fileProp.imageWidth());
            contentValues.put("file_image_height", fileProp.imageHeight());
            contentValues.put("file_is_image", fileProp.isImage());
            contentValues.put("file_mtime", fileProp.mtime());
            contentValues.put("file_name", fileProp.name());
            contentValues.put("file_size", fileProp.size());
            contentValues.put("file_source", fileProp.source());
            contentValues.put("file_type", fileProp.type());
            contentValues.put("file_is_snippet", fileProp.isSnippet());
        }

        SystemProp systemProp = post.system();
        if (systemProp != null) {
            contentValues.put("system_event", systemProp.event());
            contentValues.put("system_trigger_user_id", systemProp.triggerUserId());
            // Stored as a JSON list, which parseSystemProp reads back as a List of Integer.
            contentValues.put("system_target_user_ids",
                    mGson.toJson(systemProp.targetUserIds()));
            contentValues.put("system_channel_id", systemProp.channelId());
            contentValues.put("system_post_id", systemProp.postId());
            contentValues.put("system_thread_id", systemProp.threadId());
            contentValues.put("system_channel_name", systemProp.channelName());
            contentValues.put("system_effective_user_id", systemProp.effectiveUserId());
            // optional fields
            Extra extras = systemProp.extra();
            if (extras != null) {
                contentValues.put("system_extras", mGson.toJson(extras));
            }
        }

        List<Hashtag> hashtagsAdditional = post.hashtagsAdditional();
        // Unlike urls, an empty hashtag or reaction list is still written, as the JSON text [],
        // and reads back as an empty list.
        if (hashtagsAdditional != null) {
            contentValues.put("hashtags_additional", mGson.toJson(hashtagsAdditional));
        }

        List<Reaction> reactions = post.reactions();
        if (reactions != null) {
            contentValues.put("reactions", mGson.toJson(reactions));
        }

        // With excludeStar set, is_star is absent, so an update built from these values keeps
        // whatever star flag the row already holds.
        if (!excludeStar) {
            contentValues.put("is_star", post.isStar());
        }

        contentValues.put("is_sticky", post.isSticky());

        contentValues.put("state", post.state());

        Prop prop = post.prop();
        // Without a Prop, none of encrypted, remind_at, is_safe_url or the prop JSON columns is
        // written for this post.
        if (prop != null) {
            contentValues.put("encrypted", prop.encrypted());

            if (prop.forward() != null) {
                contentValues.put("forward", mGson.toJson(prop.forward()));
            }

            contentValues.put("remind_at", prop.remindAt());

            if (prop.vote() != null) {
                contentValues.put("vote", mGson.toJson(prop.vote()));
            }

            contentValues.put("is_safe_url", prop.isSafeUrl());

            if (prop.attachments() != null) {
                contentValues.put("attachments", mGson.toJson(prop.attachments()));
            }
        }

        return contentValues;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * Every column named below is looked up by name, so the query must select each of them.
     */
    Post parseCursor(Cursor cursor) {
        long postId =
                cursor.getLong(cursor.getColumnIndex("post_id"));
        long tmpPostId =
                cursor.getLong(cursor.getColumnIndex("tmp_post_id"));
        int channelId =
                cursor.getInt(cursor.getColumnIndex("channel_id"));
        long threadId =
                cursor.getLong(cursor.getColumnIndex("thread_id"));
        String type =
                cursor.getString(cursor.getColumnIndex("type"));
        String jsonMentions = cursor.getString(cursor.getColumnIndex("mentions"));
        // Mentions were written as a JSON array by toContentValues and are read back as an int
        // array.
        Type arrayType = new TypeToken<int[]>(){}.getType();
        int[] mentions = mGson.fromJson(jsonMentions, arrayType);
        int creatorId =
                cursor.getInt(cursor.getColumnIndex("creator_id"));
        int commentCount =
                cursor.getInt(cursor.getColumnIndex("comment_count"));
        long createAt =
                cursor.getLong(cursor.getColumnIndex("create_at"));
        long updateAt =
                cursor.getLong(cursor.getColumnIndex("update_at"));
        long lastPinAt =
                cursor.getLong(cursor.getColumnIndex("last_pin_at"));
        int state =
                cursor.getInt(cursor.getColumnIndex("state"));

        // Only the exact stored value 1 counts as encrypted. A 0 or any other value leaves the
        // message exactly as stored.
        boolean encrypted =
                cursor.getInt(cursor.getColumnIndex("encrypted")) == 1;

        Post.Builder builder = new Post.Builder()
                .postId(postId)
                .tmpPostId(tmpPostId)
                .channelId(channelId)
                .threadId(threadId)
                .type(type)
                .mentions(mentions)
                .commentCount(commentCount)
                .createAt(createAt)
                .updateAt(updateAt)
                .lastPinAt(lastPinAt)
                .state(state);

        /* optional fields */
        String jsonUrls =
                cursor.getString(cursor.getColumnIndex("urls"));
        // Each JSON list column is optional. A null column skips the builder call, so the field
        // keeps the builder's default.
        if (jsonUrls != null) {
            Type listType = new TypeToken<List<Url>>(){}.getType();
            List<Url> urls = mGson.fromJson(jsonUrls, listType);
            builder.urls(urls);
        }

        /* optional fields */
        String jsonHashtagsAdditional = cursor.getString(cursor.getColumnIndex(
                "hashtags_additional"));
        if (jsonHashtagsAdditional != null) {
            Type listType = new TypeToken<List<Hashtag>>(){}.getType();
            List<Hashtag> hashtags = mGson.fromJson(jsonHashtagsAdditional, listType);
            builder.hashtagsAdditional(hashtags);
        }

        /* optional fields */
        String jsonReactions = cursor.getString(cursor.getColumnIndex(
                "reactions"));
        if (jsonReactions != null) {
            Type listType = new TypeToken<List<Reaction>>(){}.getType();
            List<Reaction> reactions = mGson.fromJson(jsonReactions, listType);
            builder.reactions(reactions);
        }

        String message = cursor.getString(cursor.getColumnIndex("message"));
        // The channel key is decrypted once here and reused for the file name below. For plaintext
        // posts it stays null, and the file branch checks encrypted before it is used.
        String decryptedChannelKey = null;
        if (encrypted) {
            decryptedChannelKey = decryptChannelKey(channelId);
            message = decryptMessage(message, decryptedChannelKey);
        }

        // The spannable is built after decryption, so its spans come from the readable text.
        builder.message(message)
                .spannable(mSpannableParser.parseNormal(
                        message,
                        encrypted,
                        cursor.getInt(cursor.getColumnIndex("is_safe_url")) == 1));

        // File and vote posts both carry the file columns, and system posts carry the system
        // columns. Every other type gets neither, even if those columns hold values.
        switch (type) {
            case "file":
            case "vote": {
                FileProp fileProp = parseFileProp(cursor);

                if (encrypted && fileProp != null) {
                    String decryptedFileName = decryptFileName(
                            fileProp.name(),
                            decryptedChannelKey);
                    // When a name is decrypted, the file type is recomputed from its lower-cased
                    // extension and replaces the stored file_type. The name field keeps the stored
                    // value, and only displayName gets the plain name.
                    String decryptedFileType = decryptedFileName != null
                            ? FileUtil.getFileExtension(decryptedFileName.toLowerCase())
                            : fileProp.type();
                    fileProp = fileProp.newBuilder()
                            .displayName(decryptedFileName)
                            .type(decryptedFileType)
                            .build();
                }

                builder.file(fileProp);
                break;
            }
            case "system": {
                SystemProp systemProp = parseSystemProp(cursor);
                builder.system(systemProp);
                break;
            }
            default:
                break;
        }

        builder.creatorId(creatorId);
        // The creator's user record is fetched from DatabaseHelper on every parse rather than
        // stored in the post row.
        builder.user(mDatabaseHelper.getUser(creatorId));

        // As with encrypted, only the value 1 is true. For example, a stored 0 gives false, and so
        // does any value other than 1.
        builder.isStar(cursor.getInt(cursor.getColumnIndex("is_star")) == 1);

        builder.isSticky(
                cursor.getInt(cursor.getColumnIndex("is_sticky")) == 1);

        /* optional Prop field */
        String forwardJson = cursor.getString(cursor.getColumnIndex("forward"));
        // Unlike toContentValues, which writes prop columns only for a non-null Prop, parsing
        // always attaches a Prop. Its forward, vote and attachments are null when their columns
        // are null.
        Forward forward = null;
        if (forwardJson != null) {
            Type forwardType = new TypeToken<Forward>(){}.getType();
            forward = mGson.fromJson(forwardJson, forwardType);
        }
        long remindAt = cursor.getLong(cursor.getColumnIndex("remind_at"));
        String voteJson = cursor.getString(cursor.getColumnIndex("vote"));
        Vote vote = null;
        if (voteJson != null) {
            Type voteType = new TypeToken<Vote>(){}.getType();
            vote = mGson.fromJson(voteJson, voteType);
        }
        String attachmentsJson = cursor.getString(
                cursor.getColumnIndex("attachments"));
        List<Attachment> attachments = null;
        if (attachmentsJson != null) {
            Type type1 = new TypeToken<List<Attachment>>() {}.getType();
            attachments = mGson.fromJson(attachmentsJson, type1);
            // Each attachment's spannable is built from its own text with the one-argument parse,
            // which passes no encrypted or safe-URL flag.
            for (Attachment attachment : attachments) {
                attachment.setSpannable(mSpannableParser.parseNormal(attachment.text()));
            }
        }
        builder.prop(new Prop.Builder()
                .encrypted(encrypted)
                .forward(forward)
                .remindAt(remindAt)
                .vote(vote)
                .isSafeUrl(
                        cursor.getInt(cursor.getColumnIndex("is_safe_url")) == 1)
                .attachments(attachments)
                .build());

        return builder.build();
    }

    /**
     * displayName starts equal to the stored name, and parseCursor replaces it only for encrypted
     * posts. Width and height are read only for images, so other files keep the builder defaults
     * for both.
     */
    private FileProp parseFileProp(Cursor cursor) {
        boolean isImage = cursor.getInt(cursor.getColumnIndex("file_is_image")) == 1;
        long mtime =
                cursor.getLong(cursor.getColumnIndex("file_mtime"));
        String name =
                cursor.getString(cursor.getColumnIndex("file_name"));
        long size =
                cursor.getLong(cursor.getColumnIndex("file_size"));
        String source =
                cursor.getString(cursor.getColumnIndex("file_source"));
        String type =
                cursor.getString(cursor.getColumnIndex("file_type"));
        boolean isSnippet =
                cursor.getInt(cursor.getColumnIndex("file_is_snippet")) == 1;

        FileProp.Builder builder = new FileProp.Builder()
                .isImage(isImage)
                .mtime(mtime)
                .name(name)
                .displayName(name)
                .size(size)
                .source(source)
                .type(type)
                .isSnippet(isSnippet);

        if (isImage) {
            int imageWidth = cursor.getInt(cursor.getColumnIndex("file_image_width"));
            int imageHeight = cursor.getInt(cursor.getColumnIndex("file_image_height"));

            builder.imageWidth(imageWidth)
                    .imageHeight(imageHeight);
        }
        return builder.build();
    }

    private SystemProp parseSystemProp(Cursor cursor) {
        Type listType = new TypeToken<List<Integer>>(){}.getType();
        String event =
                cursor.getString(cursor.getColumnIndex("system_event"));
        int triggerUserId =
                cursor.getInt(cursor.getColumnIndex("system_trigger_user_id"));
        String jsonTargetUserIds = cursor.getString(
                cursor.getColumnIndex("system_target_user_ids"));
        // A null column gives a null list here, because Gson returns null for null input.
        List<Integer> targetUserIds = mGson.fromJson(jsonTargetUserIds, listType);
        int channelId =
                cursor.getInt(cursor.getColumnIndex("system_channel_id"));
        long postId =
                cursor.getLong(cursor.getColumnIndex("system_post_id"));
        long threadId =
                cursor.getLong(cursor.getColumnIndex("system_thread_id"));
        String channelName = cursor.getString(
                cursor.getColumnIndex("system_channel_name"));
        int effectiveUserId =
                cursor.getInt(cursor.getColumnIndex("system_effective_user_id"));

        SystemProp.Builder builder = new SystemProp.Builder()
                .event(event)
                .triggerUserId(triggerUserId)
                .targetUserIds(targetUserIds)
                .channelId(channelId)
                .postId(postId)
                .threadId(threadId)
                .channelName(channelName)
                .effectiveUserId(effectiveUserId);
        // optional fields
        try {
            String extraJson = cursor.getString(
                    cursor.getColumnIndex("system_extras"));
            // A null column yields a null Extra, so extra stays unset. A malformed value throws
            // JsonSyntaxException, which is swallowed below so the rest of the system data still
            // loads.
            Extra extra = mGson.fromJson(extraJson, Extra.class);
            if (extra != null) {
                builder.extra(extra);
            }
        } catch (JsonSyntaxException e) {
            // ignore
        }
        return builder.build();
    }

    /**
     * Blocks the calling thread on the channel query and takes its first emission, or null if the
     * query completes empty. The stored key is decrypted with the user's own public and private
     * keys, and the resulting bytes are read as UTF-8. Returns an empty string when the channel is
     * missing or no key pair is stored. Only NoKeyPairException is caught here, so other failures
     * from the decryption call reach the caller.
     */
    private String decryptChannelKey(int channelId) {
        // get channel from db
        Channel channel =
                mDatabaseHelper.queryChannel(channelId)
                        .toBlocking()
                        .firstOrDefault(null);
        if (channel != null) {
            String encryptedChannelKey = channel.channelKeyEnc();
            // decryption
            try {
                SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
                if (keyPair == null) {
                    // Caught just below, so a missing key pair is logged and falls through to the
                    // empty-string return.
                    throw new NoKeyPairException(null);
                }

                byte[] decryptedChannelKey =
                        mSodiumHelper.decryptChannelKey(
                                encryptedChannelKey,
                                keyPair.publicKey(),
                                keyPair.privateKey());

                return new String(decryptedChannelKey, StandardCharsets.UTF_8);
            } catch (NoKeyPairException e) {
                Log.e(TAG, "decryptChannelKey() failed: ", e);
            }
        }

        return "";
    }

    private String decryptMessage(String encryptedMessage,
                                  String decryptedChannelKey) {
        // Any exception is logged and the stored ciphertext is returned unchanged, so a post whose
        // decryption fails still loads and shows its stored text.
        try {
            return mSodiumHelper.decryptMessage(encryptedMessage, decryptedChannelKey);
        } catch (Exception e) {
            Log.e(TAG, "decryptMessage() failed: ", e);
        }
        return encryptedMessage;
    }

    private String decryptFileName(String encryptedFileName,
                                   String decryptedChannelKey) {
        // Uses the same fallback as decryptMessage. On failure the stored encrypted name comes
        // back, which parseCursor then uses as displayName and as the source of the recomputed
        // file type.
        try {
            return mSodiumHelper.decryptFileName(encryptedFileName, decryptedChannelKey);
        } catch (Exception e) {
            Log.e(TAG, "decryptFileName() failed: ", e);
        }
        return encryptedFileName;
    }
}
