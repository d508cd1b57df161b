/*
 * Keeps the chat client's local SQLite data (users, channels, posts, stickers and saved searches
 * in the ChatUser, ChatChannel, ChatPost, ChatSticker and ChatSearch tables) and reads and writes
 * it through one SqlBrite BriteDatabase. Most observe* methods return live queries that re-emit
 * whenever a write through that same BriteDatabase triggers their table. The query* and get*
 * methods read once through a cursor, close it in finally, and wrap the result. Writers usually
 * open a transaction, try an UPDATE keyed on the row id, INSERT only when nothing matched, mark
 * success and end in finally, and often return a fresh re-read. List columns such as members,
 * hashtags, subscribes and broken_users hold Gson JSON and are rewritten whole; conversation,
 * chatbot and personal-space names are built at read time by updateAnonymousUsers.
 */
package com.zalvono.dschat.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Conversation;
import com.zalvono.dschat.data.model.EmojiOne;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.sylib.util.IOUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

@Singleton
public class DatabaseHelper {

    private final static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * SqlBrite wrapper over DbOpenHelper. Inserts, updates, deletes and executeAndTrigger calls
     * made through it notify the live queries that watch the table they touch.
     */
    private final BriteDatabase mDb;
    /**
     * Alternative query builder. Only observeMembers uses it; every other live query calls
     * mDb.createQuery directly.
     */
    private final BriteQueryObservableFactory mFactory;
    /**
     * Application context. Its only use is loading the localized name that updateAnonymousUsers
     * gives to synobot channels.
     */
    private final Context mContext;
    /**
     * Turns a User into ContentValues for ChatUser upserts in setUser, setUsers and resetUsers.
     */
    private final UserHelper mUserHelper;
    /**
     * Maps ChatChannel rows to Channel and back. Some readers call it directly instead of going
     * through mCursorParserHelper.
     */
    private final ChannelHelper mChannelHelper;
    /**
     * Injected, unlike the user, channel and post helpers, which the constructor creates. It
     * converts Sticker objects to ChatSticker rows and parses them back.
     */
    private final StickerHelper mStickerHelper;
    /**
     * Builds ChatPost ContentValues. It is given this instance and the preferences when it is
     * created.
     */
    private final PostHelper mPostHelper;

    /**
     * Supplies the current user id, which is used to compute unread deltas, find the other party
     * of a conversation and name channels. It also supplies the time offset that is added to
     * System.currentTimeMillis when outdated posts are restamped.
     */
    private PreferencesHelper mPreferencesHelper;
    /**
     * Serializes the JSON list columns and parses them back, using TypeToken to give the element
     * type, for example List<Integer> for members or List<Long> for subscribes.
     */
    private Gson mGson;
    /**
     * Turns cursors into User, Channel and Post objects or lists. It is built from mPostHelper, so
     * it can only be created once mPostHelper exists.
     */
    private CursorParserHelper mCursorParserHelper;

    /**
     * Builds the SqlBrite wrapper with Schedulers.io() as the scheduler for live queries, so the
     * mapper code in the observe* methods runs off the main thread, including the blocking reads
     * some of them start. mPostHelper must be assigned before mCursorParserHelper because the
     * parser receives it. PostHelper gets this while later fields are still unset, so it must not
     * call back into this instance from its own constructor.
     */
    @Inject
    DatabaseHelper(
            @ApplicationContext Context context,
            DbOpenHelper dbOpenHelper,
            PreferencesHelper preferencesHelper,
            Gson gson,
            StickerHelper stickerHelper) {

        mContext = context;
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        mDb = sqlBrite.wrapDatabaseHelper(dbOpenHelper, Schedulers.io());
        mFactory = BriteQueryObservableFactory.build();
        mPreferencesHelper = preferencesHelper;
        mGson = gson;
        mUserHelper = new UserHelper();
        mChannelHelper = new ChannelHelper();
        mStickerHelper = stickerHelper;
        mPostHelper = new PostHelper(this, mPreferencesHelper);
        mCursorParserHelper = new CursorParserHelper(mPostHelper);
    }

    /**
     * Exposes the shared wrapper. Writes made through it notify the same live queries as writes
     * made by this class.
     */
    public BriteDatabase getBriteDb(){
        return mDb;
    }

    /**
     * Closes the wrapper and the open helper under it. The singleton has no way to reopen them, so
     * later reads and live queries on this instance cannot be served.
     */
    public void close(){
        mDb.close();
    }

    /**
     * Live single-row query that re-runs on every ChatUser write. Under SqlBrite's mapToOne, a
     * user with no row produces no emission rather than null, so subscribers wait until the row
     * appears.
     */
    public Observable<User> observeUser(final int userId) {
        return mDb.createQuery("ChatUser", "SELECT * FROM ChatUser WHERE user_id = ?", Integer.toString(userId))
                .mapToOne(new Func1<Cursor, User>() {
                    @Override
                    public User call(Cursor cursor) {
                        return mCursorParserHelper.parseUserFromCursor(cursor);
                    }
                });
    }

    /**
     * One-shot counterpart of observeUser. It reads the row once and emits null when no user has
     * this id.
     */
    public Observable<User> queryUser(int userId) {
        Cursor cursor = null;
        User result = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatUser WHERE user_id = ?", Integer.toString(userId));
            if (cursor != null && cursor.moveToFirst()) {
                result = mCursorParserHelper.parseUserFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(result);
    }

    /**
     * Live list of bots whose bot_type is slash and whose disabled and deleted flags are not 1.
     * When the query finds no row, the immutable empty list is emitted instead.
     */
    public Observable<List<User>> observeSlashCommands() {
        return mDb.createQuery("ChatUser",
                "SELECT * FROM ChatUser WHERE type = ?  AND bot_type = ?  AND is_disabled != ?  AND is_deleted != ? ",
                new String[] {
                    "bot",
                    "slash",
                    "1",
                    "1"
                })
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());
    }

    /**
     * Same filter, read once. It emits null rather than an empty list when nothing matches,
     * because result is only assigned after moveToFirst succeeds.
     */
    public Observable<List<User>> querySlashCommands() {
        Cursor cursor = null;
        List<User> result = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatUser WHERE type = ?  AND bot_type = ?  AND is_disabled != ?  AND is_deleted != ? ",
                    new String[] {
                    "bot",
                    "slash",
                    "1",
                    "1"});
            if (cursor != null && cursor.moveToFirst()) {
                result = mCursorParserHelper.parseUsersFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(result);
    }

    /**
     * Merges two live sources. The first is the bots found as the other member of each chatbot
     * channel in ChatChannel. The second is the ChatUser bots marked as chatbots and not hidden
     * from users. Because combineLatest is used, nothing is emitted until both sources have
     * emitted at least once; after that, every change to either source produces a new merged list.
     */
    public Observable<List<User>> observeVisibleChatBots() {
        // Bots of the chatbot channels I am in,
        // combined with the chatbots that are not hidden from users
        Observable<List<Integer>> observable = mDb.createQuery("ChatChannel", "SELECT * FROM ChatChannel WHERE type = ? ", "chatbot")
                .mapToOneOrDefault(new Func1<Cursor, List<Channel>>() {
                    @Override
                    public List<Channel> call(Cursor cursor) {
                        return mCursorParserHelper.parseChannelsFromCursor(cursor);
                    }
                }, Collections.<Channel>emptyList())
                .map(new Func1<List<Channel>, List<Integer>>() {
                    @Override
                    public List<Integer> call(List<Channel> channels) {
                        // Takes only the first member other than me from each channel. For
                        // example, members [5, 9, 12] with my id 5 give 9, and a channel whose
                        // only member is me adds nothing.
                        List<Integer> result = new ArrayList<>();
                        int myUserId = mPreferencesHelper.getMyUserId();
                        for (Channel channel : channels) {
                            List<Integer> members = channel.members();
                            if (members == null) {
                                continue;
                            }
                            for (int member : members) {
                                if (member != myUserId) {
                                    result.add(member);
                                    break;
                                }
                            }
                        }
                        return result;
                    }
                });

        Observable<List<User>> observable1 = observable
                .map(new Func1<List<Integer>, List<User>>() {
                    @Override
                    public List<User> call(List<Integer> integers) {
                        // A blocking one-shot queryMembers runs inside this map, on the thread
                        // that delivers the ChatChannel emission. This branch is triggered only by
                        // ChatChannel writes, so a change to ChatUser alone does not refresh it.
                        List<User> users = queryMembers(integers).toBlocking().firstOrDefault(Collections.<User>emptyList());
                        List<User> result = new ArrayList<>();
                        for (User member : users) {
                            // Drops bots that are deleted or disabled, matching the flags the
                            // second source checks in SQL, and also drops those with an empty
                            // nickname, which that source does not check.
                            if (!member.isDeleted() && !member.isDisabled() && !TextUtils.isEmpty(member.nickname())) {
                                result.add(member);
                            }
                        }
                        return result;
                    }
                });

        // Second source: bot_type chatbot, chatBot_hide_from_user not 1, and neither disabled nor
        // deleted. It is re-run on every ChatUser write.
        Observable<List<User>> observable2 = mDb.createQuery("ChatUser",
                "SELECT * FROM ChatUser WHERE bot_type = ?  AND chatBot_hide_from_user != ?  AND is_disabled != ?  AND is_deleted != ? "
                , "chatbot"
                , "1"
                , "1"
                , "1")
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());

        return Observable.combineLatest(observable1, observable2, new Func2<List<User>, List<User>, List<User>>() {
            @Override
            public List<User> call(List<User> firstList, List<User> secondList) {
                // Channel bots come first, in channel order. A ChatUser bot is appended only when
                // the list does not already contain it, so a bot found in both sources appears
                // once.
                List<User> result = new ArrayList<>(firstList);
                for (User user : secondList) {
                    if (!result.contains(user)) {
                        result.add(user);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Live list of joined channels in rank order: the row with _id 1 first, then public and
     * private, then synobot, then anonymous, then any other type, each rank sorted by name. When
     * removeHiddenChannel is true, channels flagged hideAtSideBar are removed in place from the
     * parsed list.
     */
    public Observable<List<Channel>> observeChannels(final boolean removeHiddenChannel) {
        return mDb.createQuery("ChatChannel",
                "SELECT * FROM ChatChannel WHERE is_joined = 1  ORDER BY CASE  WHEN _id = 1 then 0  WHEN type = 'public' then 1  WHEN type = 'private' then 1  WHEN type = 'synobot' then 2  WHEN type = 'anonymous' then 3  ELSE 4  END, name ASC")
                .mapToOneOrDefault(new Func1<Cursor, List<Channel>>() {
                    @Override
                    public List<Channel> call(Cursor cursor) {
                        return mCursorParserHelper.parseChannelsFromCursor(cursor);
                    }
                }, Collections.<Channel>emptyList())
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        // The iterator only calls remove after next returned an element, so the
                        // immutable empty default is never modified. A non-empty list from the
                        // parser must support removal.
                        Iterator<Channel> iterator = channels.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().hideAtSideBar() && removeHiddenChannel) {
                                iterator.remove();
                            }
                        }
                        return channels;
                    }
                });
    }

    /**
     * A null isJoined reads every channel; true or false adds is_joined = 1 or 0. The ORDER BY
     * matches observeChannels, so both list channels in the same rank order.
     */
    public Observable<List<Channel>> queryChannels(Boolean isJoined) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ChatChannel");
        if (isJoined != null) {
            sb.append(" WHERE is_joined = ");
            sb.append(isJoined.booleanValue() ? "1" : "0");
        }
        sb.append(" ORDER BY CASE ");
        sb.append(" WHEN _id = 1 then 0 ");
        sb.append(" WHEN type = 'public' then 1 ");
        sb.append(" WHEN type = 'private' then 1 ");
        sb.append(" WHEN type = 'synobot' then 2 ");
        sb.append(" WHEN type = 'anonymous' then 3 ");
        sb.append(" ELSE 4 ");
        sb.append(" END, name ASC");

        // The list starts empty so that a query failure thrown before the assignment still leaves
        // a defined local. Any parse result then replaces it.
        List<Channel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query(sb.toString());
            result = mCursorParserHelper.parseChannelsFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(result);
    }

    /**
     * Reads every channel in rank order, then keeps those whose channelId is in channelIds. The
     * output follows the SQL order, not the order of channelIds, and each channel costs one
     * List.contains scan of the id list.
     */
    public Observable<List<Channel>> queryChannels(final List<Integer> channelIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ChatChannel");
        sb.append(" ORDER BY CASE ");
        sb.append(" WHEN _id = 1 then 0 ");
        sb.append(" WHEN type = 'public' then 1 ");
        sb.append(" WHEN type = 'private' then 1 ");
        sb.append(" WHEN type = 'synobot' then 2 ");
        sb.append(" WHEN type = 'anonymous' then 3 ");
        sb.append(" ELSE 4 ");
        sb.append(" END, name ASC");

        List<Channel> result = null;
        Cursor cursor = null;
        try {
            cursor = mDb.query(sb.toString());
            result = mCursorParserHelper.parseChannelsFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        // The filter and toList run when the caller subscribes. The cursor is already closed by
        // then, so only the parsed list is used.
        return Observable.from(result)
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        if (channel != null && channelIds.contains(channel.channelId())) {
                            return true;
                        }
                        return false;
                    }
                })
                .toList();
    }

    /**
     * One-shot read of channels with encrypted = 1. There is no ORDER BY, so the order is whatever
     * SQLite returns.
     */
    public Observable<List<Channel>> queryEncryptedChannels() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ChatChannel");
        sb.append(" WHERE encrypted = 1");

        List<Channel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query(sb.toString());
            result = mCursorParserHelper.parseChannelsFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(result);
    }

    /**
     * Get named channels that are joined, plus all public channels.
     * @return observable list of channels
     */
    public Observable<List<Channel>> observeNamedChannels() {
        // The type tests are ANDed with the join test, so a channel must be other than anonymous,
        // synobot or chatbot, and also either joined or public. The row with _id 1 comes first and
        // the rest are sorted by name. Rows with a positive hideGlobalAt are then removed in Java,
        // as in observeJoinedChannels and observeSearchableChannels.
        return mDb.createQuery(
                "ChatChannel",
                "SELECT * FROM ChatChannel WHERE type != ? AND type != ? AND type != ? AND (is_joined = 1 OR type = ?) ORDER BY CASE  WHEN _id = 1 then 0  ELSE 1  END, name ASC",
                "anonymous",
                "synobot",
                "chatbot",
                "public")
                .mapToOneOrDefault(new Func1<Cursor, List<Channel>>() {
                    @Override
                    public List<Channel> call(Cursor cursor) {
                        return mCursorParserHelper.parseChannelsFromCursor(cursor);
                    }
                }, Collections.<Channel>emptyList())
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        Iterator<Channel> iterator = channels.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().hideGlobalAt() > 0) {
                                iterator.remove();
                            }
                        }
                        return channels;
                    }
                });
    }

    /**
     * Live list of joined public and private channels sorted by name. Rows are mapped one by one
     * with mChannelHelper via mapToList, and channels with a positive hideGlobalAt are dropped
     * afterwards.
     */
    public Observable<List<Channel>> observeJoinedChannels() {
        return mDb.createQuery(
                "ChatChannel",
                "SELECT * FROM ChatChannel WHERE (type = ?  OR type = ? ) AND is_joined = 1 ORDER BY name ASC",
                "public",
                "private")
                .mapToList(new Func1<Cursor, Channel>() {
                    @Override
                    public Channel call(Cursor cursor) {
                        return mChannelHelper.parseCursor(cursor);
                    }
                })
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        Iterator<Channel> iterator = channels.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().hideGlobalAt() > 0) {
                                iterator.remove();
                            }
                        }
                        return channels;
                    }
                });
    }

    /**
     * Live list of anonymous and synobot channels, most recently viewed first. Each row goes
     * through updateAnonymousUsers, which runs blocking ChatUser reads, so names are refreshed
     * only when a ChatChannel write re-runs the query.
     */
    public Observable<List<Channel>> observeAnonymousChannels() {
        return mDb.createQuery(
                "ChatChannel",
                "SELECT * FROM ChatChannel WHERE (type = ?  OR type = ? ) ORDER BY last_view_at DESC",
                "anonymous",
                "synobot")
                .mapToList(new Func1<Cursor, Channel>() {
                    @Override
                    public Channel call(Cursor cursor) {
                        Channel channel = mChannelHelper.parseCursor(cursor);
                        return updateAnonymousUsers(channel);
                    }
                });
    }

    /**
     * Joined, unencrypted channels, with the row with _id 1 first and the rest newest last_view_at
     * first. Globally hidden channels are removed, then each remaining entry is replaced by its
     * updateAnonymousUsers result so conversations and chatbots carry a display name.
     */
    public Observable<List<Channel>> observeSearchableChannels() {
        return mDb.createQuery(
                "ChatChannel",
                "SELECT * FROM ChatChannel WHERE is_joined = 1  AND encrypted = 0  ORDER BY CASE  WHEN _id = 1 then 0  ELSE 1  END, last_view_at DESC")
                .mapToOneOrDefault(new Func1<Cursor, List<Channel>>() {
                    @Override
                    public List<Channel> call(Cursor cursor) {
                        return mCursorParserHelper.parseChannelsFromCursor(cursor);
                    }
                }, Collections.<Channel>emptyList())
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        Iterator<Channel> iterator = channels.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().hideGlobalAt() > 0) {
                                iterator.remove();
                            }
                        }
                        return channels;
                    }
                })
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        // set(i, ...) keeps each channel in its position while it is renamed. The
                        // empty default has size 0, so set is never called on it.
                        for (int i = 0; i < channels.size(); i++) {
                            Channel channel = channels.get(i);
                            channels.set(i, updateAnonymousUsers(channel));
                        }
                        return channels;
                    }
                });
    }
    /**
     * Emits the members JSON column parsed as List<Integer>. A NULL column gives an empty list,
     * and a channel with no row gives no emission under mapToOne.
     */
    public Observable<List<Integer>> observeChannelMembers(int channelId) {
        return mDb.createQuery("ChatChannel",
                "SELECT members FROM ChatChannel WHERE channel_id = ?",
                Integer.toString(channelId))
                .mapToOne(new Func1<Cursor, List<Integer>>() {
                    @Override
                    public List<Integer> call(Cursor cursor) {
                        String json = cursor.getString(cursor.getColumnIndex("members"));
                        if (json != null) {
                            Type type = new TypeToken<List<Integer>>() {}.getType();
                            List<Integer> list = mGson.fromJson(json, type);
                            return list;
                        }
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * One-shot form of observeChannelMembers, run inside a transaction. The early return after
     * parsing skips markSuccessful, but nothing is written here; the finally block still closes
     * the cursor and ends the transaction. A missing row or a NULL column yields an empty list.
     */
    public Observable<List<Integer>> queryMembers(int channelId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Integer> result;
        try {
            cursor = mDb.query("SELECT members FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("members"));
                if (json != null) {
                    Type type = new TypeToken<List<Integer>>() {}.getType();
                    result = mGson.fromJson(json, type);
                    return Observable.just(result);
                }
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(Collections.<Integer>emptyList());
    }

    /**
     * Reads the ChatUser rows for the given ids, sorted by username. Ids with no row are simply
     * absent from the result. A null or empty list skips the query and emits an empty list.
     */
    public Observable<List<User>> queryMembers(List<Integer> memberIds) {
        if (memberIds != null && !memberIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            List<String> args = new ArrayList<>();
            sb.append("SELECT * FROM ChatUser");
            sb.append(" WHERE ");
            // One placeholder per id keeps the ids out of the SQL text. For example, [3, 7] builds
            // WHERE user_id = ? OR user_id = ? with args ["3", "7"]. SQLite caps the number of
            // bound parameters per statement, and every id here is one.
            for (int userId : memberIds) {
                if (!args.isEmpty()) {
                    sb.append(" OR ");
                }
                sb.append("user_id = ?");
                args.add(Integer.toString(userId));
            }
            sb.append(" ORDER BY username ASC ");

            String query = sb.toString();
            String[] params = args.toArray(new String[args.size()]);

            List<User> result = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = mDb.query(query, params);
                result = mCursorParserHelper.parseUsersFromCursor(cursor);
            } finally {
                IOUtils.closeSilently(cursor);
            }
            return Observable.just(result);
        }
        return Observable.just(Collections.<User>emptyList());
    }

    /**
     * Parses the hashtags JSON column and sorts it with String.compareTo, which compares UTF-16
     * code units and is case-sensitive: ["beta", "Alpha", "alpha"] becomes ["Alpha", "alpha",
     * "beta"]. A NULL column gives an empty list; a channel with no row gives no emission.
     */
    public Observable<List<String>> observeChannelHashtags(int channelId) {
        return mDb.createQuery("ChatChannel", "SELECT hashtags FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId))
                .mapToOne(new Func1<Cursor, List<String>>() {
                    @Override
                    public List<String> call(Cursor cursor) {
                        String json = cursor.getString(cursor.getColumnIndex("hashtags"));
                        if (json != null) {
                            Type type = new TypeToken<List<String>>() {}.getType();
                            List<String> list = mGson.fromJson(json, type);
                            Collections.sort(list, new Comparator<String>() {
                                @Override
                                public int compare(String lhs, String rhs) {
                                    return lhs.compareTo(rhs);
                                }
                            });
                            return list;
                        }
                        return Collections.emptyList();
                    }
                });
    }

    /**
     * One-shot form of observeChannelHashtags with the same case-sensitive sort. A missing row or
     * a NULL column yields an empty list.
     */
    public Observable<List<String>> queryChannelHashtags(int channelId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT hashtags FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor.moveToFirst()) {
                String json = cursor.getString(cursor.getColumnIndex("hashtags"));
                if (json != null) {
                    Type type = new TypeToken<List<String>>() {}.getType();
                    List<String> result = mGson.fromJson(json, type);
                    Collections.sort(result, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    return Observable.just(result);
                }
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }

        return Observable.just(Collections.<String>emptyList());
    }

    /**
     * Update-or-insert. The UPDATE keyed on channel_id runs first; only when it touched no row is
     * channel_id added and the row inserted, so a new row holds just these columns plus the table
     * defaults. The Boolean is_star is bound as 1 or 0. Always emits true.
     */
    public Observable<Boolean> setChannel(int channelId, String name, String purpose, boolean isstar) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("purpose", purpose);
            values.put("is_star", isstar);

            long result = mDb.update("ChatChannel", values, "channel_id = ?",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * Same update-or-insert, with every column taken from mChannelHelper.toContentValues; the
     * insert reuses those values unchanged. It emits the argument, not a re-read row.
     */
    public Observable<Channel> setChannel(Channel channel) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            int channelId = channel.channelId();
            ContentValues values = mChannelHelper.toContentValues(channel);
            long result = mDb.update("ChatChannel", values, "channel_id = ?", Integer.toString(channelId));
            if (result <= 0) {
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(channel);
    }

    /**
     * The star flag is written first and the row is then re-read; null is emitted when the row
     * cannot be read back.
     */
    public Observable<Channel> setChannelStar(int channelId, boolean isStar) {
        // The write transaction ends before the re-read, so the SELECT sees the committed value
        // and ChatChannel observers are notified when the transaction ends.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_star", isStar);

            long result = mDb.update("ChatChannel", values, "channel_id = ?",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        Channel channel = null;
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE channel_id = ?", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                channel = mChannelHelper.parseCursor(cursor);
            }

        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(channel);
    }

    /**
     * Replaces the whole ChatChannel table. The delete and every insert share one transaction, so
     * observers get one notification at the end. If an insert throws, the transaction is never
     * marked successful, and ending it rolls back the delete as well. An empty list leaves the
     * table empty.
     */
    public Observable<List<Channel>> setChannels(List<Channel> channels) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // Clear all existing channels
            mDb.delete("ChatChannel", null);

            for (Channel channel : channels) {
                ContentValues values = mChannelHelper.toContentValues(channel);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(channels);
    }

    /**
     * Writes only the lists that are non-null, so passing null for one keeps its stored column.
     * With both null, nothing is written and an empty Observable completes without emitting. The
     * emitted Members is built from the arguments and can hold a null list.
     */
    public Observable<Members> setChannelMember(int channelId, List<Integer> members, List<Integer> brokenUsers) {

        if (members == null && brokenUsers == null) {
            return Observable.empty();
        }

        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            if (members != null) {
                values.put("members", mGson.toJson(members));
            }
            if (brokenUsers != null) {
                values.put("broken_users", mGson.toJson(brokenUsers));
            }
            long result = mDb.update("ChatChannel", values, "channel_id = ?",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();

        } finally {
            transaction.end();
        }
        return Observable.just(new Members(members, brokenUsers));
    }

    /**
     * Appends memberIds to the stored members array without removing duplicates: stored [1, 2]
     * plus [2, 3] becomes [1, 2, 2, 3]. When the channel has no row, nothing is written, because
     * the read, merge and write all sit under moveToFirst. Always emits true.
     */
    public Observable<Boolean> inviteChannelMember(int channelId, List<Integer> memberIds) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT members FROM ChatChannel WHERE channel_id = ?", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                String tmpString = cursor.getString(cursor.getColumnIndex("members"));
                // Gson returns null for a NULL column, and that case is then treated as an empty
                // array. The array is read as int[] here, while other readers of members use
                // List<Integer>; both map to the same JSON number array.
                int[] intArray = mGson.fromJson(tmpString, new TypeToken<int[]>() {}.getType());

                List<Integer> list = new ArrayList<>();
                if (intArray != null && intArray.length > 0) {
                    for (int value : intArray) {
                        list.add(value);
                    }
                }
                for (int item : memberIds) {
                    list.add(item);
                }

                int[] newIntArray = new int[list.size()];
                for (int i = 0; i < list.size(); ++i) {
                    newIntArray[i] = list.get(i);
                }

                // Update into database
                ContentValues values = new ContentValues();
                values.put("members", mGson.toJson(newIntArray));
                long result = mDb.update("ChatChannel", values, "channel_id = ?",
                        Integer.toString(channelId));
                if (result <= 0) {
                    mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * A null list returns an empty list without opening a transaction or touching the row.
     * Otherwise the de-duplicated tags replace the stored column, and a row is inserted when the
     * channel is absent.
     */
    public Observable<List<String>> setChannelHashtags(int channelId, List<String> hashtags) {
        if (hashtags == null) {
            return Observable.just(Collections.<String>emptyList());
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        List<String> list;
        try {
            ContentValues values = new ContentValues();
            // distinct keeps the first occurrence of each tag in input order, and toList always
            // emits, so the default is not used. The list is stored in that order and sorted only
            // afterwards for the return value: ["b", "a", "b"] is stored as ["b", "a"] and
            // returned as ["a", "b"].
            list = Observable.from(hashtags)
                    .distinct()
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<String>emptyList());
            values.put("hashtags", mGson.toJson(list));

            long result = mDb.update("ChatChannel", values,
                    "channel_id = ?",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return Observable.just(list);
    }

    /**
     * Merges the new tags into the stored ones, skipping those already present, and writes the
     * union back with a plain UPDATE. When the channel has no row, the merge is skipped, the list
     * stays empty, the UPDATE matches nothing and an empty list is emitted. A null argument
     * returns an empty list without touching the database.
     */
    public Observable<List<String>> updateChannelHashtags(int channelId, List<String> hashtag) {
        if (hashtag == null) {
            return Observable.just(Collections.<String>emptyList());
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        List<String> hashtagList = new ArrayList<>();
        Cursor cursor = null;
        List<String> list;
        try {
            cursor = mDb.query("SELECT hashtags FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<String>>() {}.getType();
                List<String> tmpStringList = mGson.fromJson(cursor.getString(cursor.getColumnIndex("hashtags")), type);
                hashtagList = tmpStringList != null ? tmpStringList : new ArrayList<String>();
                for (String value : hashtag) {
                    if (!hashtagList.contains(value)) {
                        hashtagList.add(value);
                    }
                }
            }
            ContentValues values = new ContentValues();
            list = Observable.from(hashtagList)
                    .distinct()
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<String>emptyList());
            values.put("hashtags", mGson.toJson(list));
            mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }

        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return Observable.just(list);
    }

    /**
     * Reads the subscribes JSON as List<Long> and checks membership with the boxed postId, so Long
     * values are compared. The transaction is never marked successful, but nothing is written, so
     * ending it only releases it. Returns false when the row or the column is missing.
     */
    public Boolean isSubscribedPost(int channelId, Long postId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Long> subscribes = new ArrayList<>();
        Boolean result = false;
        try {
            cursor = mDb.query("SELECT subscribes FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<Long>>() {}.getType();
                subscribes = mGson.fromJson(cursor.getString(cursor.getColumnIndex("subscribes")), type);
                if (subscribes != null && subscribes.contains(postId)) {
                    return true;
                }
            }
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }

        return result;
    }

    /**
     * Adds to the comment unread counters of a channel, based on who sent the comment and whom it
     * mentions. No row is created when the channel is absent.
     */
    public void increaseUnreadComment(int channelId, int senderId, int[] mentions) {
        int myUserId = mPreferencesHelper.getMyUserId();

        // My own comments do not count as unread. For example, with my id 5 and sender 8 with
        // mentions [3, 5], both counters grow by 1. With sender 5, both deltas are 0; the UPDATE
        // still runs and still triggers observers.
        int unreadCountDiff = (myUserId == senderId)? 0 : 1;

        int unreadMentionCountDiff = 0;
        if (mentions != null) {
            for (int mention : mentions) {
                if (mention == myUserId && myUserId != senderId) {
                    unreadMentionCountDiff = 1;
                    break;
                }
            }
        }

        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // executeAndTrigger runs the raw UPDATE and then notifies ChatChannel observers. The
            // counters are increased inside SQL, adding to the stored value rather than writing a
            // number computed in Java.
            mDb.executeAndTrigger(
                    "ChatChannel",
                    "UPDATE ChatChannel SET unread_comment = unread_comment + ?, unread_mention_comment = unread_mention_comment + ?  WHERE channel_id = ?",
                    Integer.toString(unreadCountDiff),
                    Integer.toString(unreadMentionCountDiff),
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Adds postId to the channel's subscribes list when it is not already there, writes the list
     * back (inserting a row if the UPDATE matched none), and then emits the re-read channel. A
     * null postId skips the write and only re-reads.
     */
    public Observable<Channel> addChannelSubscribePost(int channelId, final Long postId) {
        if (postId == null) {
            return queryChannel(channelId);
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Long> list = new ArrayList<>();
        try {
            cursor = mDb.query("SELECT subscribes FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<Long>>() {}.getType();
                List<Long> tmpStringList = mGson.fromJson(cursor.getString(cursor.getColumnIndex("subscribes")), type);
                list = tmpStringList != null ? tmpStringList : new ArrayList<Long>();
                if (!list.contains(postId)) {
                    list.add(postId);
                }
            }
            ContentValues values = new ContentValues();
            values.put("subscribes", mGson.toJson(list));

            long result = mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return queryChannel(channelId);
    }

    /**
     * Mirror of addChannelSubscribePost: removes postId from subscribes, writes the list back with
     * the same insert fallback, and emits the re-read channel. A null postId only re-reads.
     */
    public Observable<Channel> deleteChannelSubscribePost(int channelId, final Long postId) {
        if (postId == null) {
            return queryChannel(channelId);
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Long> list = new ArrayList<>();
        try {
            cursor = mDb.query("SELECT subscribes FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<Long>>() {}.getType();
                List<Long> tmpStringList = mGson.fromJson(cursor.getString(cursor.getColumnIndex("subscribes")), type);
                list = tmpStringList != null ? tmpStringList : new ArrayList<Long>();
                if (list.contains(postId)) {
                    // postId is a Long object, so List.remove(Object) is chosen and the entry is
                    // removed by value, not by index.
                    list.remove(postId);
                }
            }
            ContentValues values = new ContentValues();
            values.put("subscribes", mGson.toJson(list));

            long result = mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return queryChannel(channelId);
    }

    /**
     * Records when comments were last viewed and resets both comment unread counters to 0 in the
     * same write. It inserts a row if the channel is absent, then emits the re-read channel.
     */
    public Observable<Channel> updateLastViewCommentAt(int channelId, long newLastViewCommentAt) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("last_view_comment_at", newLastViewCommentAt);
            values.put("unread_comment", 0);
            values.put("unread_mention_comment", 0);

            long result = mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            if (result <= 0) {
                values.put("channel_id", channelId);
                mDb.insert("ChatChannel", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryChannel(channelId);

    }

    /**
     * Returns 0 when the channel has no row. The whole row is parsed through mChannelHelper just
     * to read this one field.
     */
    public long getLastViewCommentAt(int channelId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Channel channel = mChannelHelper.parseCursor(cursor);
                result = channel.lastViewCommentAt();
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return result;
    }

    /**
     * Adds each id that is not already in broken_users: stored [4] plus [4, 8] gives [4, 8]. There
     * is no insert fallback, so a channel with no row stays without one. A null list only
     * re-reads.
     */
    public Observable<Channel> addChannelBrokenUsers(int channelId, List<Integer> userIds) {
        if (userIds == null) {
            return queryChannel(channelId);
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Integer> list = new ArrayList<>();
        try {
            cursor = mDb.query("SELECT broken_users FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<Integer>>() {}.getType();
                List<Integer> tmpStringList = mGson.fromJson(cursor.getString(cursor.getColumnIndex("broken_users")), type);
                list = tmpStringList != null ? tmpStringList : new ArrayList<Integer>();
                for (int userId: userIds) {
                    if (!list.contains(userId)) {
                        list.add(userId);
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("broken_users", mGson.toJson(list));

            mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return queryChannel(channelId);
    }

    public Observable<Channel> deleteChannelBrokenUsers(int channelId, List<Integer> userIds) {
        if (userIds == null) {
            return queryChannel(channelId);
        }
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        List<Integer> list = new ArrayList<>();
        try {
            cursor = mDb.query("SELECT broken_users FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Type type = new TypeToken<List<Integer>>() {}.getType();
                List<Integer> tmpStringList = mGson.fromJson(cursor.getString(cursor.getColumnIndex("broken_users")), type);
                list = tmpStringList != null ? tmpStringList : new ArrayList<Integer>();
                for (int userId: userIds) {
                    if (list.contains(userId)) {
                        // Integer.valueOf forces remove(Object). With stored [1, 4] and userId 4,
                        // remove(4) would be read as an index and throw; the boxed call removes
                        // the value 4 and leaves [1].
                        list.remove(Integer.valueOf(userId));
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("broken_users", mGson.toJson(list));

            mDb.update("ChatChannel", values,
                    "channel_id = ? ",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return queryChannel(channelId);
    }

    /**
     * Pairs the two lists by index, so the i-th key is written to the i-th channel id.
     * encryptedChannelKeys needs at least as many entries as channelIds, or get(i) throws and the
     * transaction rolls back every earlier update. Channels with no row are not created.
     */
    public void updateChannelEncrytpKeys(List<Integer> channelIds, List<String> encryptedChannelKeys) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            for (int i = 0; i < channelIds.size(); ++i) {
                ContentValues values = new ContentValues();
                values.put("channel_key_enc", encryptedChannelKeys.get(i));
                mDb.update("ChatChannel", values,
                        "channel_id = ? ",
                        Integer.toString(channelIds.get(i)));
            }

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

    }

    /**
     * Replaces every ChatUser row in one transaction, the same way setChannels does for channels.
     * Passing the transaction to closeSilently ends it, because SqlBrite's Transaction is
     * Closeable and its close() ends the transaction.
     */
    public Observable<List<User>> resetUsers(List<User> users) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // Clear all existing users
            mDb.delete("ChatUser", null);

            for (User user : users) {
                ContentValues values = mUserHelper.toContentValues(user);
                mDb.insert("ChatUser", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(transaction);
        }
        return Observable.just(users);
    }

    /**
     * Upserts each user by user_id in one transaction, without deleting users missing from the
     * list. Observers get one ChatUser notification when it ends.
     */
    public Observable<List<User>> setUsers(List<User> users) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            for (User user : users) {
                ContentValues values = mUserHelper.toContentValues(user);
                long result = mDb.update("ChatUser", values, "user_id = ?", Integer.toString(user.userId()));
                if (result <= 0) {
                    mDb.insert("ChatUser", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(transaction);
        }
        return Observable.just(users);
    }

    /**
     * Single-user upsert by user_id. It emits the argument, not a re-read row.
     */
    public Observable<User> setUser(User user) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = mUserHelper.toContentValues(user);
            long result = mDb.update("ChatUser", values, "user_id = ?", Integer.toString(user.userId()));
            if (result <= 0) {
                mDb.insert("ChatUser", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(user);
    }

    /**
     * Live single post by post_id. Nothing is emitted while the post has no row.
     */
    public Observable<Post> observePost(long postId) {
        return mDb.createQuery("ChatPost", "SELECT * FROM ChatPost WHERE post_id = ? ", Long.toString(postId))
                .mapToOne(new Func1<Cursor, Post>() {
                    @Override
                    public Post call(Cursor cursor) {
                        return mCursorParserHelper.parsePostFromCursor(cursor);
                    }
                });
    }

    /**
     * The inner SELECT takes the newestLimit newest parents (thread_id 0 or equal to the row's own
     * post_id), and the outer SELECT flips them back to ascending order. With create_at values 10,
     * 20, 30, 40 and limit 3, the inner query gives 40, 30, 20 and the result is 20, 30, 40.
     */
    public Observable<List<Post>> observeNewestPosts(int channelId, int newestLimit) {
        return mDb.createQuery("ChatPost",
                    "SELECT * FROM  ( SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id = 0 OR thread_id = post_id)  ORDER BY create_at DESC LIMIT ?  ) ORDER BY create_at ASC ",
                    Integer.toString(channelId),
                    Integer.toString(newestLimit))
                .mapToOneOrDefault(new Func1<Cursor, List<Post>>() {
                    @Override
                    public List<Post> call(Cursor cursor) {
                        return mCursorParserHelper.parsePostsFromCursor(cursor);
                    }
                }, Collections.<Post>emptyList());
    }

    public Observable<Boolean> updateAllOutdatedPosts() {
        int state = 3;
        // The device clock plus the stored offset from PreferencesHelper becomes the new create_at
        // of every restamped post.
        long currentCreateAt = System.currentTimeMillis() + mPreferencesHelper.getTimeDiff();

        // Move every post whose state is not 0 to state 3 with a fresh create_at
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("create_at", currentCreateAt);

        // Runs outside a transaction and across every channel. The flag is true only when no row
        // changed: 0 updated rows emit true, and 3 emit false.
        long result = mDb.update("ChatPost", values, "state != ? ",
                Integer.toString(0));
        return Observable.just(result == 0);
    }

    /**
     * Restamps every post of the channel with a non-zero state, comments included, then reads back
     * only the parents still in a non-zero state, in insertion (_id) order. The UPDATE is outside
     * the read's transaction, so it commits and notifies on its own.
     */
    public Observable<List<Post>> updateAndQueryOutdatedParents(int channelId) {
        int state = 3;
        long currentCreateAt = System.currentTimeMillis() + mPreferencesHelper.getTimeDiff();

        // Move every post of the channel whose state is not 0 to state 3 with a fresh create_at
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("create_at", currentCreateAt);

        mDb.update("ChatPost", values, "state != ?  AND channel_id = ? ",
                Integer.toString(0),
                Integer.toString(channelId));

        List<Post> parents = new ArrayList<>();

        // Read back the channel's parent posts whose state is not 0
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id = 0 OR thread_id = post_id)  AND state != ?  ORDER BY _id ASC ",
                    Integer.toString(channelId),
                    Integer.toString(0));
            if (cursor != null) {
                parents = mCursorParserHelper.parsePostsFromCursor(cursor);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(parents);
    }

    /**
     * The UPDATE matches every row with this thread_id, which includes the thread root when its
     * thread_id equals its own post_id. The read that follows excludes that root and returns only
     * the comments.
     */
    public Observable<List<Post>> updateAndQueryOutdatedComments(int channelId, long threadId) {
        int state = 3;
        long currentCreateAt = System.currentTimeMillis() + mPreferencesHelper.getTimeDiff();

        // Move every post of the thread whose state is not 0 to state 3 with a fresh create_at
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("create_at", currentCreateAt);

        mDb.update("ChatPost", values, "state != ?  AND channel_id = ?  AND thread_id = ? ",
                Integer.toString(0),
                Integer.toString(channelId),
                Long.toString(threadId));

        List<Post> comments = new ArrayList<>();
        // Read back the thread's comments whose state is not 0
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id != 0 AND thread_id != post_id)  AND state != ?  AND thread_id = ?  ORDER BY _id ASC ",
                    Integer.toString(channelId),
                    Integer.toString(0),
                    Long.toString(threadId));
            if (cursor != null) {
                comments = mCursorParserHelper.parsePostsFromCursor(cursor);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(comments);
    }

    /**
     * postId -1 means there is no anchor. Otherwise the parents around the anchor are read as two
     * windows inside one transaction and joined older-first.
     */
    public Observable<List<Post>> queryPosts(long postId, int channelId, int olderLimits, int newestLimits) {
        if (postId != -1) {
            List<Post> result = new ArrayList<>();
            BriteDatabase.Transaction transaction = mDb.newTransaction();
            Cursor olderCursor = null, newestCursor = null;
            try {
                // The older window includes the anchor itself (post_id <= postId). It keeps the
                // olderLimits most recent of those posts and flips them to ascending order.
                if (olderLimits > 0) {
                    olderCursor = mDb.query("SELECT * FROM  ( SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id = 0 OR thread_id = post_id)  AND post_id <= ?  ORDER BY create_at DESC  LIMIT ?  ) ORDER BY create_at ASC ",
                            Integer.toString(channelId),
                            Long.toString(postId),
                            Integer.toString(olderLimits));
                    if (olderCursor != null) {
                        List<Post> tmpList = mCursorParserHelper.parsePostsFromCursor(olderCursor);
                        if (tmpList != null) {
                            result.addAll(tmpList);
                        }
                    }
                }

                // The newer window uses post_id > postId and also sorts DESC before LIMIT. With
                // posts 40, 45, 50, 55, 60 in create_at order, anchor 50 and both limits 2, the
                // result is 45, 50 followed by 55, 60.
                if (newestLimits > 0) {
                    newestCursor = mDb.query("SELECT * FROM  ( SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id = 0 OR thread_id = post_id)  AND post_id > ?  ORDER BY create_at DESC  LIMIT ?  ) ORDER BY create_at ASC ",
                            Integer.toString(channelId),
                            Long.toString(postId),
                            Integer.toString(newestLimits));
                    if (newestCursor != null) {
                        List<Post> tmpList = mCursorParserHelper.parsePostsFromCursor(newestCursor);
                        if (tmpList != null) {
                            result.addAll(tmpList);
                        }
                    }
                }
                transaction.markSuccessful();

            } finally {
                IOUtils.closeSilently(olderCursor);
                IOUtils.closeSilently(newestCursor);
                transaction.end();
            }
            return Observable.just(result);
        } else {
            // Without an anchor, only olderLimits applies: that many newest parents are returned
            // oldest-first, and newestLimits is ignored.
            List<Post> result = new ArrayList<>();
            BriteDatabase.Transaction transaction = mDb.newTransaction();
            Cursor cursor = null;
            try {
                cursor = mDb.query("SELECT * FROM  ( SELECT * FROM ChatPost WHERE channel_id = ?  AND (thread_id = 0 OR thread_id = post_id)  ORDER BY create_at DESC  LIMIT ?  ) ORDER BY create_at ASC ",
                        Integer.toString(channelId),
                        Integer.toString(olderLimits));
                if (cursor != null) {
                    result = mCursorParserHelper.parsePostsFromCursor(cursor);
                }
                transaction.markSuccessful();
            } finally {
                IOUtils.closeSilently(cursor);
                transaction.end();
            }
            return Observable.just(result);
        }
    }

    /**
     * Live single comment matched on both thread_id and post_id. Nothing is emitted while it has
     * no row.
     */
    public Observable<Post> observeComment(long threadId, long postId) {
        return mDb.createQuery("ChatPost", "SELECT * FROM ChatPost WHERE thread_id = ?  AND post_id = ? ", Long.toString(threadId), Long.toString(postId))
                .mapToOne(new Func1<Cursor, Post>() {
                    @Override
                    public Post call(Cursor cursor) {
                        return mCursorParserHelper.parsePostFromCursor(cursor);
                    }
                });
    }

    /**
     * Live list of every post with this thread_id, newest first. It also includes the thread root
     * when the root's thread_id equals its post_id.
     */
    public Observable<List<Post>> observeComments(int channelId, long threadId) {
        return mDb.createQuery("ChatPost", " SELECT * FROM ChatPost WHERE channel_id = ?  AND thread_id = ?  ORDER BY create_at DESC ",
                    Integer.toString(channelId),
                    Long.toString(threadId))
                .mapToOneOrDefault(new Func1<Cursor, List<Post>>() {
                    @Override
                    public List<Post> call(Cursor cursor) {
                        return mCursorParserHelper.parsePostsFromCursor(cursor);
                    }
                }, Collections.<Post>emptyList());
    }

    /**
     * query posts by a list of post_id
     * @param postIds post_id
     * @param order direction to sort by create_at; when empty, posts keep the order of postIds
     * @return matched post
     */
    public Observable<List<Post>> queryPosts(List<Long> postIds, String order) {
        // The ids are bound parameters of an IN list, while order is appended as raw SQL text, so
        // it must be ASC, DESC, or empty or null.
        if (postIds == null || postIds.isEmpty()) {
            return Observable.just(Collections.<Post>emptyList());
        }
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();
        sb.append("SELECT * FROM ChatPost");
        sb.append(" WHERE post_id IN (");
        for (long postId : postIds) {
            if (!args.isEmpty()) {
                sb.append(" , ");
            }
            sb.append(" ? ");
            args.add(Long.toString(postId));
        }
        sb.append(" ) ");

        if (!TextUtils.isEmpty(order)) {
            sb.append(" ORDER BY create_at ");
            sb.append(order);
        }
        else {
            sb.append(" ORDER BY ");
            sb.append(" CASE post_id");
            // With no order given, each id's position decides the sort. For [30, 10] this appends
            // CASE post_id WHEN '30' THEN 1 WHEN '10' THEN 2 END, so the rows come back in the
            // order of postIds.
            for (int i = 0; i < postIds.size(); i++) {
                sb.append(" WHEN '");
                sb.append(postIds.get(i));
                sb.append("' THEN ");
                sb.append(i + 1);
            }
            sb.append(" END ");
        }

        String query = sb.toString();
        String[] params = args.toArray(new String[args.size()]);
        List<Post> result;

        BriteDatabase.Transaction transaction = mDb.newTransaction();
        result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query(query, params);
            if (cursor != null) {
                result = mCursorParserHelper.parsePostsFromCursor(cursor);
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(result);
    }

    /**
     * Live version of queryPosts(List, String). It matches ids with OR-ed equality tests instead
     * of IN, and the ordering rules are the same. A null or empty list returns a single empty
     * emission that never updates.
     */
    public Observable<List<Post>> observePosts(List<Long> postIds, String order) {
        if (postIds == null || postIds.isEmpty()) {
            return Observable.just(Collections.<Post>emptyList());
        }
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();
        sb.append("SELECT * FROM ChatPost");
        sb.append(" WHERE ");
        for (long postId : postIds) {
            if (!args.isEmpty()) {
                sb.append(" OR ");
            }
            sb.append("post_id = ?");
            args.add(Long.toString(postId));
        }

        if (!TextUtils.isEmpty(order)) {
            sb.append(" ORDER BY create_at ");
            sb.append(order);
        }
        else {
            sb.append(" ORDER BY ");
            sb.append(" CASE post_id");
            for (int i = 0; i < postIds.size(); i++) {
                sb.append(" WHEN '");
                sb.append(postIds.get(i));
                sb.append("' THEN ");
                sb.append(i + 1);
            }
            sb.append(" END ");
        }

        String query = sb.toString();
        String[] params = args.toArray(new String[args.size()]);

        return mDb.createQuery("ChatPost", query, params)
                .mapToOneOrDefault(new Func1<Cursor, List<Post>>() {
                    @Override
                    public List<Post> call(Cursor cursor) {
                        return mCursorParserHelper.parsePostsFromCursor(cursor);
                    }
                }, Collections.<Post>emptyList());
    }

    /**
     * Live list of posts in state 3 or 2 across all channels, in insertion order. The restamp
     * methods move non-zero states to 3, and this query picks those rows up.
     */
    public Observable<List<Post>> observeAllOutDatedPosts() {
        return mDb.createQuery("ChatPost", "SELECT * FROM ChatPost WHERE (state = ? OR state = ?)  ORDER BY _id ASC ",
                Integer.toString(3),
                Integer.toString(2))
                .mapToOneOrDefault(new Func1<Cursor, List<Post>>() {
                    @Override
                    public List<Post> call(Cursor cursor) {
                        return mCursorParserHelper.parsePostsFromCursor(cursor);
                    }
                }, Collections.<Post>emptyList());
    }

    /**
     * Comments of one thread in insertion order. The thread_id tests exclude the root row even
     * when its thread_id equals threadId.
     */
    public Observable<List<Post>> queryAllComments(int channelId, long threadId) {
        List<Post> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE (channel_id = ? )  AND (thread_id = ? )  AND (thread_id != 0 )  AND (thread_id != post_id )  ORDER BY _id ASC ",
                    Integer.toString(channelId),
                    Long.toString(threadId));
            if (cursor != null) {
                list = mCursorParserHelper.parsePostsFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(list);
    }

    public Observable<List<Post>> queryOutdatedComments(int channelId, long threadId) {
        List<Post> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE (state = ? OR state = ?)  AND (thread_id != 0 AND thread_id != post_id)  AND channel_id = ?  ORDER BY _id ASC ",
                    Integer.toString(3),
                    Integer.toString(2),
                    Integer.toString(channelId));
            if (cursor != null) {
                list = mCursorParserHelper.parsePostsFromCursor(cursor);
                // threadId -1 keeps the outdated comments of every thread in the channel. Any
                // other value filters in Java after the SQL read; for example, 70 keeps only posts
                // whose threadId() is 70.
                if (threadId != -1) {
                    Iterator<Post> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().threadId() != threadId) {
                            iterator.remove();
                        }
                    }
                }
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(list);
    }

    /**
     * Live form of queryOutdatedComments with the same -1 rule. threadId is final so the anonymous
     * mapper can use it on each re-run.
     */
    public Observable<List<Post>> observeOutdatedComments(int channelId, final long threadId) {
        return mDb.createQuery("ChatPost",
                    "SELECT * FROM ChatPost WHERE (state = ? OR state = ?)  AND (thread_id != 0 AND thread_id != post_id)  AND channel_id = ?  ORDER BY _id ASC ",
                    Integer.toString(3),
                    Integer.toString(2),
                    Integer.toString(channelId))
                .mapToOneOrDefault(new Func1<Cursor, List<Post>>() {
                    @Override
                    public List<Post> call(Cursor cursor) {
                        List<Post> list = mCursorParserHelper.parsePostsFromCursor(cursor);
                        if (threadId != -1) {
                            Iterator<Post> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().threadId() != threadId) {
                                    iterator.remove();
                                }
                            }
                        }
                        return list;
                    }
                }, Collections.<Post>emptyList());
    }

    /**
     * Treats the post as not pending.
     */
    public Observable<Post> setPost(Post post) {
        return setPost(post, false);
    }

    /**
     * A post with a non-zero tmpPostId is matched on tmp_post_id, so the row stored under that
     * temporary id is the one rewritten; otherwise the match is on post_id. When nothing matched,
     * the insert uses CONFLICT_IGNORE, so a row that clashes on a unique constraint is kept
     * instead of replaced. The re-read by post_id runs after the transaction ends and emits null
     * when no row has that id.
     */
    public Observable<Post> setPost(Post post, boolean isPending) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = mPostHelper.toContentValues(post, isPending);
            long result;
            if (post.tmpPostId() != 0L) {
                result = mDb.update("ChatPost", values, "tmp_post_id = ?",
                        Long.toString(post.tmpPostId()));

            } else {
                result = mDb.update("ChatPost", values, "post_id = ?",
                        Long.toString(post.postId()));
            }

            if (result <= 0) {
                mDb.insert("ChatPost", values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(post.postId());
    }

    /**
     * Update only, with no insert: if no row carries this tmp_post_id, nothing changes. The
     * re-read uses post.postId(), so it finds the row only if the row now holds that post_id.
     */
    public Observable<Post> updatePost(Post post) {
        // Update the post stored under its temporary id.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = mPostHelper.toContentValues(post, false);
            mDb.update("ChatPost", values, "tmp_post_id = ?",
                    Long.toString(post.tmpPostId()));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryPost(post.postId());
    }

    /**
     * Upserts each post by post_id, then re-reads them in input order, because queryPosts with a
     * null order sorts by each id's position in the list. The ids are collected here, so the
     * re-read runs before this method returns.
     */
    public Observable<List<Post>> setPosts(List<Post> posts) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            for (Post post : posts) {
                ContentValues values = mPostHelper.toContentValues(post);
                long result = mDb.update("ChatPost", values, "post_id = ?",
                        Long.toString(post.postId()));
                if (result <= 0) {
                    mDb.insert("ChatPost", values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        List<Long> ids = Observable.from(posts)
                .map(new Func1<Post, Long>() {
                    @Override
                    public Long call(Post post) {
                        return post.postId();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Long>emptyList());

        return queryPosts(ids, null);
    }

    public Observable<List<Post>> resetPosts(int channelId, List<Post> posts) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // Replaces the channel's settled parents. Only rows in state 0 are deleted, so posts
            // in any other state survive. An empty list deletes nothing and inserts nothing.
            if (!posts.isEmpty()) {
                // Clear the channel's parent posts in state 0 only
                mDb.delete("ChatPost",
                        "channel_id = ?  AND state = ?  AND (thread_id = 0 OR thread_id = post_id) ",
                        Integer.toString(channelId),
                        Integer.toString(0));
            }

            for (Post post : posts) {
                ContentValues values = mPostHelper.toContentValues(post);
                // CONFLICT_REPLACE overwrites any surviving row that clashes with an incoming
                // post.
                mDb.insert("ChatPost", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        // Unlike setPosts, the re-read is inside flatMap, so it runs when the caller subscribes
        // rather than when this method returns.
        return Observable.from(posts).map(new Func1<Post, Long>() {
            @Override
            public Long call(Post post) {
                return post.postId();
            }
        }).toList().flatMap(new Func1<List<Long>, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(List<Long> ids) {
                return queryPosts(ids, null);
            }
        });

    }

    /**
     * Same as resetPosts but for comments. Every state-0 comment of the whole channel, across all
     * threads, is deleted before the given comments are inserted, and the result is re-read in
     * input order on subscription.
     */
    public Observable<List<Post>> resetCommentPosts(int channelId, List<Post> comments) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            if (!comments.isEmpty()) {
                // Clear the channel's comments in state 0 only
                mDb.delete("ChatPost",
                        "channel_id = ?  AND state = ?  AND thread_id != 0 AND thread_id != post_id",
                        Integer.toString(channelId),
                        Integer.toString(0));
            }
            for (Post comment : comments) {
                ContentValues values = mPostHelper.toContentValues(comment);
                mDb.insert("ChatPost", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.from(comments).map(new Func1<Post, Long>() {
            @Override
            public Long call(Post post) {
                return post.postId();
            }
        }).toList().flatMap(new Func1<List<Long>, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(List<Long> ids) {
                return queryPosts(ids, null);
            }
        });
    }

    /**
     * Emits true only when a row with this post_id was actually deleted.
     */
    public Observable<Boolean> deletePost(long postId) {
        boolean result = false;
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            int affectedRows = mDb.delete("ChatPost", "post_id = ? ",
                    Long.toString(postId));
            if (affectedRows > 0) {
                result = true;
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return Observable.just(result);
    }

    /**
     * Deletes every row whose thread_id equals threadId, which includes the thread root when its
     * thread_id equals its own post_id. Emits true when any row went.
     */
    public Observable<Boolean> deleteComments(long threadId) {
        boolean result = false;
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            int affectedRows = mDb.delete("ChatPost", "thread_id = ? ",
                    Long.toString(threadId));
            if (affectedRows > 0) {
                result = true;
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return Observable.just(result);

    }

    /**
     * Each id is used as a thread id. The flag starts true and turns false as soon as one id
     * deletes nothing, but the later ids are still processed. An empty list emits true.
     */
    public Observable<Boolean> deleteComments(List<Long> commentIds) {
        boolean result = true;
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            for (long id : commentIds) {
                int affectedRows = mDb.delete("ChatPost", "thread_id = ? ",
                        Long.toString(id));
                result = result && affectedRows > 0;
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return Observable.just(result);
    }

    /**
     * Removes every post and comment of the channel. Emits true when at least one row was removed.
     */
    public Observable<Boolean> deleteChannelPosts(int channelId) {
        boolean result = false;
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            int affectedRows = mDb.delete("ChatPost", "channel_id = ? ",
                    Integer.toString(channelId));
            if (affectedRows > 0) {
                result = true;
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return Observable.just(result);
    }

    /**
     * Adds hashtag to the post's hashtags_additional JSON list unless contains already finds it; a
     * NULL column starts a new list. A post with no row leaves the database untouched. Emits true
     * whenever it returns.
     */
    public Observable<Boolean> setPostHashtag(long postId, Hashtag hashtag) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT hashtags_additional FROM ChatPost WHERE post_id = ?", Long.toString(postId));
            if (cursor.moveToFirst()) {
                Type type = new TypeToken<List<Hashtag>>() {}.getType();
                List<Hashtag> tmpHashtagList = mGson.fromJson(
                        cursor.getString(cursor.getColumnIndex("hashtags_additional")), type);
                tmpHashtagList = tmpHashtagList != null ? tmpHashtagList : new ArrayList<Hashtag>();
                if (!tmpHashtagList.contains(hashtag)) {
                    tmpHashtagList.add(hashtag);
                }

                ContentValues values = new ContentValues();
                values.put("hashtags_additional", mGson.toJson(tmpHashtagList));
                mDb.update("ChatPost", values, "post_id = ?",
                        Long.toString(postId));
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * Writes only when the stored list actually held the hashtag; a NULL column or an absent tag
     * changes nothing. Emits true either way.
     */
    public Observable<Boolean> deletePostHashtag(long postId, Hashtag hashtag) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT hashtags_additional FROM ChatPost WHERE post_id = ?", Long.toString(postId));
            if (cursor.moveToFirst()) {
                Type type = new TypeToken<List<Hashtag>>() {}.getType();
                List<Hashtag> tmpHashtagList = mGson.fromJson(
                        cursor.getString(cursor.getColumnIndex("hashtags_additional")), type);
                if (tmpHashtagList != null && tmpHashtagList.contains(hashtag)) {
                    tmpHashtagList.remove(hashtag);

                    ContentValues values = new ContentValues();
                    values.put("hashtags_additional", mGson.toJson(tmpHashtagList));
                    mDb.update("ChatPost", values, "post_id = ?",
                            Long.toString(postId));
                }
            }
            transaction.markSuccessful();
        } finally {
            IOUtils.closeSilently(cursor);
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * Stickers are matched on the pair of category_id and sticker_id. Each one is updated, or
     * inserted if that pair has no row, all in one transaction.
     */
    public Observable<List<Sticker>> setStickers(List<Sticker> stickers) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            for (Sticker sticker : stickers) {
                ContentValues values = mStickerHelper.toContentValues(sticker, true);
                long result = mDb.update("ChatSticker", values, "category_id = ? and sticker_id = ?",
                        Integer.toString(sticker.categoryId()),
                        Integer.toString(sticker.stickerId()));
                if (result <= 0) {
                    mDb.insert("ChatSticker", values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(stickers);
    }

    public Observable<Sticker> updatePositionAndRecent(Sticker sticker) {
        Cursor cursor = null;
        // 0 doubles as "not found", so a sticker already at position 0 and a sticker with no row
        // both skip the hand-over step.
        int originalPosition = 0;
        try {
            cursor = mDb.query("SELECT * FROM ChatSticker WHERE name = ? ", sticker.name());
            if (cursor != null && cursor.moveToFirst()) {
                originalPosition = cursor.getInt(cursor.getColumnIndex("position"));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        BriteDatabase.Transaction transaction = mDb.newTransaction();
        // recent uses the device clock, without the offset that is applied to post timestamps.
        long recent = System.currentTimeMillis();
        try {
            ContentValues values = new ContentValues();
            // The hand-over must run before the named sticker is set to 0. Rows with this
            // sticker_id that still sit at position 0 take the named sticker's old position (for
            // example 4), and the next UPDATE then moves the named sticker to 0.
            if (originalPosition != 0) {
                values.put("position", originalPosition);

                mDb.update("ChatSticker", values, "sticker_id = ? and position = 0 ",
                        Integer.toString(sticker.stickerId()));
            }

            // values is reused, so it is cleared before each UPDATE to keep one statement's
            // columns out of the next.
            values.clear();
            values.put("position", 0);
            mDb.update("ChatSticker", values, "name = ? ",
                    sticker.name());

            values.clear();
            values.put("recent", recent);
            mDb.update("ChatSticker", values, "name = ? ",
                    sticker.name());
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        // The returned sticker is rebuilt from the argument with position 0 and the new recent
        // value; it is not re-read from the table.
        return Observable.just(sticker.newBuilder()
                .position(0)
                .recent(recent)
                .build());

    }

    /**
     * Live single channel passed through updateAnonymousUsers on every ChatChannel change. Nothing
     * is emitted while the channel has no row.
     */
    public Observable<Channel> observeChannel(int channelId) {
        return mDb.createQuery("ChatChannel", "SELECT * FROM ChatChannel WHERE channel_id = ? ",
                    Integer.toString(channelId))
                .mapToOne(new Func1<Cursor, Channel>() {
                    @Override
                    public Channel call(Cursor cursor) {
                        Channel channel = mChannelHelper.parseCursor(cursor);
                        return updateAnonymousUsers(channel);
                    }
                });
    }

    /**
     * One-shot channel read passed through updateAnonymousUsers. Most channel writers return it to
     * emit the row's state after their transaction; it emits null when the cursor is null.
     */
    public Observable<Channel> queryChannel(int channelId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE channel_id = ? ", Integer.toString(channelId));
            if (cursor != null) {
                return Observable.just(updateAnonymousUsers(mCursorParserHelper.parseChannelFromCursor(cursor)));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(null);
    }

    /**
     * Finds the first chatbot channel whose stored members equal the given ones as a collection,
     * in any order. Sizes must match and every requested id must be present: [5, 9] matches a
     * channel holding [9, 5] but not [5, 9, 12]. Emits null when none matches.
     */
    public Observable<Channel> queryChatBotChannel(final List<Integer> members) {
        List<Channel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE type = ? ", "chatbot");
            while (cursor.moveToNext()) {
                result.add(mChannelHelper.parseCursor(cursor));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        for (final Channel channel : result) {
            final List<Integer> channelMember = channel.members();

            if (channelMember == null || channelMember.size() != members.size()) {
                continue;
            }
            Observable<Integer> observable = Observable.from(members)
                    .filter(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer userId) {
                            return !channelMember.contains(userId);
                        }
                    });
            // isEmpty emits true when the filter found no missing member. toBlocking reads that
            // single value at once, and since isEmpty always emits, the false default is never
            // used.
            if (observable.isEmpty().toBlocking().firstOrDefault(false)) {
                return Observable.just(channel);
            }
        }
        return Observable.just(null);
    }

    /**
     * Same membership match, over joined anonymous channels whose encrypted flag equals the
     * argument, so a plain and an encrypted conversation with the same people are told apart.
     */
    public Observable<Channel> queryChannel(final List<Integer> members, boolean encrypted) {
        List<Channel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE is_joined = ?  AND type = ?  AND encrypted = ? ",
                    Integer.toString(1),
                    "anonymous",
                    Integer.toString(encrypted? 1 : 0));
            result = mCursorParserHelper.parseChannelsFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        for (final Channel channel : result) {
            final List<Integer> channelMember = channel.members();

            if (channelMember == null || channelMember.size() != members.size()) {
                continue;
            }
            Observable<Integer> observable = Observable.from(members)
                    .filter(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer userId) {
                            return !channelMember.contains(userId);
                        }
                    });
            if (observable.isEmpty().toBlocking().firstOrDefault(false)) {
                return Observable.just(channel);
            }
        }
        return Observable.just(null);
    }

    /**
     * Emits true when a joined anonymous channel with exactly two members has a disabled, human,
     * non-guest user as its other member. For example, with my id 5 and members [5, 12], it is
     * true if user 12 is disabled. Group conversations and channels without members are skipped.
     */
    public Observable<Boolean> hasTalkedToDisabledUsers() {
        List<Channel> anonymousChannels;
        List<User> disabledUsers;

        // Get all anonymous conversations
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE is_joined = ?  AND type = ? ",
                    Integer.toString(1),
                    "anonymous");
            anonymousChannels = mCursorParserHelper.parseChannelsFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        // Get all disabled users
        try {
            // Reuses the cursor variable from the first read, which has already been closed in the
            // finally above.
            cursor = mDb.query("SELECT * FROM ChatUser WHERE type != 'bot'  AND human_type != 'guest'  AND is_disabled = 1 ");
            disabledUsers = mCursorParserHelper.parseUsersFromCursor(cursor);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        final List<Integer> disabledUserIds = Observable.from(disabledUsers)
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Integer>emptyList());


        if (anonymousChannels.size() > 0 && disabledUsers.size() > 0) {
            for (Channel channel : anonymousChannels) {

                final List<Integer> members = channel.members();
                if (members == null || members.size() != 2) {
                    continue;
                }
                // The filter drops my id, and first() takes the remaining member, which for a
                // two-member channel containing me is the other party.
                int otherUserId = Observable.from(members)
                        .filter(new Func1<Integer, Boolean>() {
                            @Override
                            public Boolean call(Integer userId) {
                                return mPreferencesHelper.getMyUserId() != userId;
                            }
                        })
                        .toBlocking().first();
                if (disabledUserIds.contains(otherUserId)) {
                    return Observable.just(true);
                }
            }
        }

        return Observable.just(false);
    }

    public Sticker getStickerByName(String name) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatSticker WHERE name = ?", name);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return mStickerHelper.parseCursor(cursor);
        }
        finally {
            IOUtils.closeSilently(cursor);
        }
    }

    public Observable<Integer> getStickerId(String sticker) {
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = mDb.query("SELECT sticker_id FROM ChatSticker WHERE name = ?", sticker);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("sticker_id"));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return Observable.just(result);
    }

    /**
     * Builds one WHERE clause from the excluded ids, an optional public-key test, and the fixed
     * disabled and guest tests. For except [2, 3] with isEncrypted false, this gives WHERE user_id
     * != ? AND user_id != ? AND is_disabled != 1 AND human_type != 'guest' ORDER BY username ASC.
     * An empty except list starts directly at is_disabled.
     */
    public Observable<List<User>> observeMembersExcept(List<Integer> except, boolean isEncrypted) {
        StringBuilder sb = new StringBuilder();
        List<String> args = new ArrayList<>();
        sb.append("SELECT * FROM ChatUser");
        sb.append(" WHERE ");
        if (!except.isEmpty()) {
            for (int userId: except) {
                if (!args.isEmpty()) {
                    sb.append(" AND ");
                }
                sb.append("user_id != ?");
                args.add(Integer.toString(userId));
            }
        }
        // Encrypted targets also need a non-null, non-empty public_key. The AND before it is added
        // only when an id test precedes it.
        if (isEncrypted) {
            if (!args.isEmpty()) {
                sb.append(" AND ");
            }
            sb.append("public_key IS NOT NULL ");
            sb.append(" AND ");
            sb.append("public_key != '' ");

            sb.append(" AND ");
            sb.append("is_disabled != 1 ");
        }
        // Joins the fixed tests to whatever came before. With no ids and no encryption, the clause
        // begins with is_disabled directly.
        if (!args.isEmpty() || isEncrypted) {
            sb.append(" AND ");
        }
        sb.append("is_disabled != 1 ");

        sb.append(" AND ");
        sb.append("human_type != 'guest' ");

        sb.append(" ORDER BY username ASC ");

        String query = sb.toString();
        String[] params = args.toArray(new String[args.size()]);
        return mDb.createQuery("ChatUser", query, params)
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());
    }

    /**
     * Splits memberIds into batches of 500, so no statement binds more than 500 parameters. Each
     * batch is its own live query ordered non-guests first, then by username, so the joined list
     * is sorted only within each batch. For example, 1200 ids give batches of 500, 500 and 200,
     * and nothing is emitted until all three have emitted. An empty list builds no query and
     * returns null.
     */
    public Observable<List<User>> observeMembers(List<Integer> memberIds) {
        final int int_limits = 500;
        int size = memberIds.size();
        Observable<List<User>> resultObservable = null;

        for (int index = 0; index < size; index += int_limits) {
            StringBuilder sb = new StringBuilder();
            List<String> args = new ArrayList<>();
            sb.append("SELECT * FROM ChatUser");
            sb.append(" WHERE ( ");
            for (int i = index; i < size && i < index + int_limits; ++i) {
                int userId = memberIds.get(i);
                if (!args.isEmpty()) {
                    sb.append(" OR ");
                }
                sb.append("user_id = ? ");
                args.add(Integer.toString(userId));
            }
            sb.append(" ) ");
            sb.append(" ORDER BY CASE ");
            sb.append(" WHEN human_type = 'guest' then 1 ");
            sb.append(" ELSE 0 ");
            sb.append(" END, username ASC ");

            String query = sb.toString();
            String[] params = args.toArray(new String[args.size()]);

            Observable<List<User>> observable = mFactory.createQuery(mDb, "ChatUser", query, params)
                    .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                        @Override
                        public List<User> call(Cursor cursor) {
                            return mCursorParserHelper.parseUsersFromCursor(cursor);
                        }
                    }, Collections.<User>emptyList());

            if (resultObservable == null) {
                resultObservable = observable;
            }
            else {
                // Each new batch is chained onto the previous combination, and the lists are
                // concatenated in batch order.
                resultObservable = Observable.combineLatest(resultObservable, observable, new Func2<List<User>, List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> first, List<User> second) {
                        List<User> all = new ArrayList<>(first);
                        all.addAll(second);
                        return all;
                    }
                });
            }
        }
        return resultObservable;
    }

    /**
     * Combines live anonymous conversations with live active human non-guest users into one
     * Anonymous list. Each anonymous channel is converted to a Conversation through
     * updateAnonymousUsers, so it carries its users and encryption flag.
     */
    public Observable<List<Anonymous>> observeAnonymous() {
        Observable<List<Conversation>> observable1 = mDb.createQuery("ChatChannel",
                "SELECT * FROM ChatChannel WHERE type = ? ",
                "anonymous")
                .mapToOneOrDefault(new Func1<Cursor, List<Channel>>() {
                    @Override
                    public List<Channel> call(Cursor cursor) {
                        return mCursorParserHelper.parseChannelsFromCursor(cursor);
                    }
                }, Collections.<Channel>emptyList())
                .map(new Func1<List<Channel>, List<Conversation>>() {
                    @Override
                    public List<Conversation> call(List<Channel> channels) {
                        List<Conversation> conversations = new ArrayList<>();
                        for (Channel channel : channels) {
                            Channel updatedChannel = updateAnonymousUsers(channel);
                            Conversation conversation = new Conversation.Builder()
                                    .myUserId(mPreferencesHelper.getMyUserId())
                                    .users(updatedChannel.users())
                                    .isEncrypted(updatedChannel.encrypted())
                                    .build();
                            conversations.add(conversation);
                        }
                        return conversations;
                    }
                });
        Observable<List<User>> observable2 = mDb.createQuery("ChatUser",
                "SELECT * FROM ChatUser WHERE type != 'bot'  AND human_type != 'guest'  AND is_disabled != 1 ")
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());

        return Observable.combineLatest(observable1, observable2, new Func2<List<Conversation>, List<User>, List<Anonymous>>() {
            @Override
            public List<Anonymous> call(List<Conversation> conversationList, final List<User> users) {
                // Copies users so that disabled members of conversations can be appended without
                // changing the list that was emitted.
                final List<User> allUsers = new ArrayList<>(users);
                List<Conversation> allConversations = Observable.from(conversationList)
                        .filter(new Func1<Conversation, Boolean>() {
                            @Override
                            public Boolean call(Conversation conversation) {
                                List<User> usersInConversation = conversation.users();
                                if (usersInConversation == null) {
                                    return false;
                                }
                                // Keep a conversation if:
                                // 1) It involves one of the disabled users.
                                // 2) It has more than two participants (including me).
                                if (!conversation.isDisabled() &&
                                        usersInConversation.size() <= 2) {
                                    return false;
                                }
                                return true;
                            }
                        })
                        .doOnNext(new Action1<Conversation>() {
                            @Override
                            public void call(Conversation conversation) {
                                List<User> disabledUsers = conversation.getDisabledUsers();
                                // Add the disabled users that the user query left out
                                for (User disabledUser : disabledUsers) {
                                    if (!allUsers.contains(disabledUser)) {
                                        allUsers.add(disabledUser);
                                    }
                                }
                            }
                        })
                        .toList().toBlocking().firstOrDefault(Collections.<Conversation>emptyList());

                // Kept conversations come first, followed by the users, including disabled ones
                // that appear in a kept conversation.
                List<Anonymous> anonymousList = new ArrayList<>();
                anonymousList.addAll(allConversations);
                anonymousList.addAll(allUsers);

                return anonymousList;
            }
        });
    }

    /**
     * Live list of every non-bot user that is not disabled, guests included, sorted by username.
     */
    public Observable<List<User>> observeHumans() {
        return mDb.createQuery("ChatUser", "SELECT * FROM ChatUser WHERE type != 'bot'  AND is_disabled != 1  ORDER BY username ASC ")
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());

    }

    /**
     * Like observeHumans, but bots whose bot_type is chatbot are admitted too.
     */
    public Observable<List<User>> observeHumansAndChatBots() {
        return mDb.createQuery("ChatUser", "SELECT * FROM ChatUser WHERE (type != 'bot'  OR bot_type = 'chatbot')  AND is_disabled != 1  ORDER BY username ASC ")
                .mapToOneOrDefault(new Func1<Cursor, List<User>>() {
                    @Override
                    public List<User> call(Cursor cursor) {
                        return mCursorParserHelper.parseUsersFromCursor(cursor);
                    }
                }, Collections.<User>emptyList());

    }

    /**
     * One-shot form of observeHumansAndChatBots with the same filter and order. It emits an empty
     * list when the cursor is null.
     */
    public Observable<List<User>> queryHumansAndChatBots() {
        List<User> userList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatUser WHERE (type != 'bot'  OR bot_type = 'chatbot')  AND is_disabled != 1  ORDER BY username ASC ");
            if (cursor != null) {
                userList = mCursorParserHelper.parseUsersFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(userList);
    }

    /**
     * Emits null when no row exists or the parser returns null. deleteUser uses it to return the
     * soft-deleted user.
     */
    public Observable<User> queryMember(int userId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatUser WHERE user_id = ? ",
                    Integer.toString(userId));
            if (cursor != null && cursor.moveToFirst()) {
                User user = mCursorParserHelper.parseUserFromCursor(cursor);
                if (user != null) {
                    return Observable.just(user);
                }
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(null);
    }

    /**
     * Reads every row flagged is_emoji = 1, in the order SQLite returns them, since there is no
     * ORDER BY.
     */
    public Observable<List<Sticker>> queryEmojis() {
        List<Sticker> emojis = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatSticker WHERE is_emoji = 1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    emojis.add(mStickerHelper.parseCursor(cursor));
                }
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(emojis);
    }

    /**
     * Only stickers with recent > 0 appear, so removeAll, which sets recent to 0, empties this
     * list. The EmojiOne.CATEGORY_FLAGS category is always excluded, and the most recently used
     * stickers come first.
     */
    public Observable<List<Sticker>> observeStickerRecent(boolean isEmoji) {
        return mDb.createQuery("ChatSticker",
                    "SELECT * FROM ChatSticker WHERE recent > 0  AND is_emoji = ?  AND category_id != ?  ORDER BY recent DESC ",
                    Integer.toString(isEmoji ? 1 : 0),
                    Integer.toString(EmojiOne.CATEGORY_FLAGS))
                .mapToList(new Func1<Cursor, Sticker>() {
                    @Override
                    public Sticker call(Cursor cursor) {
                        return mStickerHelper.parseCursor(cursor);
                    }
                });
    }

    /**
     * Live list of a category's stickers, re-emitted on any ChatSticker write, including
     * updatePositionAndRecent.
     */
    public Observable<List<Sticker>> observeStickers(int categoryId) {
        return mDb.createQuery("ChatSticker", "SELECT * FROM ChatSticker WHERE category_id = ? ",
                    Integer.toString(categoryId))
                .mapToList(new Func1<Cursor, Sticker>() {
                    @Override
                    public Sticker call(Cursor cursor) {
                        return mStickerHelper.parseCursor(cursor);
                    }
                });
    }

    /**
     * One-shot form of observeStickers, with no ORDER BY.
     */
    public Observable<List<Sticker>> queryStickers(int categoryId) {
        List<Sticker> stickers = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatSticker WHERE category_id = ?",
                    Integer.toString(categoryId));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    stickers.add(mStickerHelper.parseCursor(cursor));
                }
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(stickers);
    }

    /**
     * Most post writers end with this call to emit the post's state after their transaction. It
     * emits null when no row has this id.
     */
    public Observable<Post> queryPost(long postId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE post_id = ? ",
                    Long.toString(postId));
            if (cursor != null && cursor.moveToFirst()) {
                return Observable.just(mCursorParserHelper.parsePostFromCursor(cursor));
            }
        } finally {

            IOUtils.closeSilently(cursor);
        }
        return Observable.just(null);
    }

    /**
     * One-shot form of observeComment. Emits null when no row matches both ids.
     */
    public Observable<Post> queryComment(long threadId, long postId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatPost WHERE thread_id = ?  AND post_id = ? ",
                    Long.toString(threadId),
                    Long.toString(postId));
            if (cursor != null && cursor.moveToFirst()) {
                Post post = mCursorParserHelper.parsePostFromCursor(cursor);
                return Observable.just(post);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return Observable.just(null);
    }

    // update post's database "is_star" as '1'
    public Observable<Post> starPost(long postId){
        // Like the other single-flag post writers below, this updates without an insert fallback,
        // so a post with no row stays absent and the re-read emits null.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_star", 1);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "last_pin_at" and "thread_id" as new
    public Observable<Post> pinPost(long threadId, long last_pin_at){
        // Setting thread_id to the row's own post_id makes it pass the parent test (thread_id =
        // post_id) used by the post-list queries, while its comments, whose thread_id is this id,
        // are found by the comment queries.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("last_pin_at", last_pin_at);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(threadId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(threadId);
    }

    // update post's database "is_star" as '0'
    public Observable<Post> unstarPost(long postId){
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_star", 0);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "is_sticky" as '1'
    public Observable<Post> stickPost(long postId){
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_sticky", 1);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "is_sticky" as '0'
    public Observable<Post> unStickPost(long postId){
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_sticky", 0);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "thread_id" as its own post_id
    public Observable<Post> pinPost(long postId){
        // Same as the two-argument pinPost but leaves last_pin_at unchanged.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("thread_id", postId);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "thread_id" and "last_pin_at" as 0
    public Observable<Post> unpinPost(long postId){
        // With thread_id 0, the post still passes the parent test (thread_id = 0), and rows that
        // name it as their thread_id are left untouched.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("thread_id", 0);
            values.put("last_pin_at", 0);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "remind_at" as a new
    public Observable<Post> setReminder(long postId, long remind_at){
        // remind_at is stored exactly as given; deleteReminder writes 0 to clear it.
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("remind_at", remind_at);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryPost(postId);
    }

    // update post's database "remind_at" as '0'
    public Observable<Post> deleteReminder(long postId){
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("remind_at", 0);
            mDb.update("ChatPost", values, "post_id = ?",
                    Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryPost(postId);
    }

    /**
     * Reads the channel, removes every kicked id from its members and writes the remainder back.
     * Ids that are not members are ignored, so members [1, 2, 3] kicking [2, 9] leaves [1, 3].
     * Emits false without writing when the channel has no row.
     */
    public Observable<Boolean> kickUsers(int channelId, final List<Integer> kickUserIds) {
        // Get channel
        Cursor cursor = null;
        Channel channel = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE channel_id = ?",
                    Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                channel = mCursorParserHelper.parseChannelFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        if (channel != null) {
            // Exclude kicked users from channel's users
            List<Integer> members = channel.members();
            List<Integer> currentMembers = Observable.from(members)
                    .filter(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer userId) {
                            return !kickUserIds.contains(userId);
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Integer>emptyList());

            BriteDatabase.Transaction transaction = mDb.newTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("members", mGson.toJson(currentMembers));
                mDb.update("ChatChannel", values, "channel_id = ?",
                        Integer.toString(channelId));
                transaction.markSuccessful();
            } finally {
                transaction.end();
            }
            return Observable.just(true);
        }
        return Observable.just(false);
    }

    /**
     * Live list of saved searches, newest first. Each stored channel id and user id is resolved
     * with a blocking single-row read inside the row mapper, and ids with no local row are
     * dropped. Those reads are not part of the live query, so changes to ChatChannel or ChatUser
     * alone do not re-emit.
     */
    public Observable<List<Query>> observeQueries() {
        return mDb.createQuery("ChatSearch", "SELECT * FROM ChatSearch ORDER BY _id DESC ")
                .mapToList(new Func1<Cursor, Query>() {
                    @Override
                    public Query call(Cursor cursor) {
                        Query query = Db.SearchTable.parseCursor(cursor);
                        if (query.inChannels != null && !query.inChannels.isEmpty()) {
                            List<Channel> channels = new ArrayList<>();
                            for (int channelId: query.inChannels) {
                                Channel channel = getChannel(channelId);
                                if (channel != null) {
                                    if (channel.isConversation()) {
                                        // getChannel has already applied updateAnonymousUsers, so
                                        // a conversation's display name is built from its members;
                                        // the @ prefix is added on top of that.
                                        String name = "@" + channel.displayName();
                                        channel = channel.newBuilder()
                                                .name(name)
                                                .build();
                                    }
                                    channels.add(channel);
                                }
                            }
                            query.channels(channels);
                        }

                        if (query.fromUsers != null && !query.fromUsers.isEmpty()) {
                            List<User> fromUsers = new ArrayList<>();
                            for (int userId: query.fromUsers) {
                                User user = getUser(userId);
                                if (user != null) {
                                    fromUsers.add(user);
                                }
                            }
                            query.users(fromUsers);
                        }

                        if (query.mentions != null && !query.mentions.isEmpty()) {
                            List<User> mentionUsers = new ArrayList<>();
                            for (int userId: query.mentions) {
                                User user = getUser(userId);
                                if (user != null) {
                                    mentionUsers.add(user);
                                }
                            }
                            query.mention(mentionUsers);
                        }
                        return query;
                    }
                });
    }

    /**
     * Rows are keyed by query.hashCode() in the hash_code column, so saving a query with the same
     * hash as a stored one updates that row instead of adding a duplicate.
     */
    public Observable<Boolean> saveQuery(Query query) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = Db.SearchTable.toContentValues(query);
            if (mDb.update("ChatSearch", values, "hash_code = ?", Integer.toString(query.hashCode())) <= 0) {
                mDb.insert("ChatSearch", values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * Deletes by the same hashCode key used in saveQuery, so any stored query with that hash is
     * removed. Always emits true.
     */
    public Observable<Boolean> deleteQuery(Query query) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            mDb.delete("ChatSearch", "hash_code = ?", Integer.toString(query.hashCode()));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(true);
    }

    /**
     * Writes the same value to both unread and unread_mention, so setUnread(7, 0) clears both
     * counters of channel 7. Emits false when no row has that id.
     */
    public Observable<Boolean> setUnread(int channelId, int unread) {
        boolean result = false;
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("unread", unread);
            values.put("unread_mention", unread);
            int affectedRow = mDb.update("ChatChannel", values, "channel_id = ?", Integer.toString(channelId));
            if (affectedRow > 0) {
                result = true;
            }
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return Observable.just(result);
    }

    /**
     * Applies the same delta rules as increaseUnreadComment to the message counters unread and
     * unread_mention, then emits the re-read channel.
     */
    public Observable<Channel> increaseUnread(int channelId, int senderId, int[] mentions) {

        int myUserId = mPreferencesHelper.getMyUserId();

        int unreadCountDiff = (myUserId == senderId)? 0 : 1;

        int unreadMentionCountDiff = 0;
        if (mentions != null) {
            for (int mention : mentions) {
                if (mention == myUserId && myUserId != senderId) {
                    unreadMentionCountDiff = 1;
                    break;
                }
            }
        }

        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            mDb.executeAndTrigger(
                    "ChatChannel",
                    "UPDATE ChatChannel SET unread = unread + ?, unread_mention = unread_mention + ?  WHERE channel_id = ?",
                    Integer.toString(unreadCountDiff),
                    Integer.toString(unreadMentionCountDiff),
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryChannel(channelId);
    }

    /**
     * Stores the hide time without an insert fallback, so a channel with no row stays absent.
     */
    public Observable<Channel> updateLastHideAt(int channelId, long time) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues hideValues = new ContentValues();
            hideValues.put("last_hide_at", time);
            mDb.update("ChatChannel", hideValues, "channel_id = ?",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryChannel(channelId);
    }

    /**
     * Stores the view time and clears both message unread counters in one UPDATE. There is no
     * insert when the channel has no row.
     */
    public Observable<Channel> updateLastViewAt(int channelId, long newLastViewMessageAt) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("last_view_at", newLastViewMessageAt);
            values.put("unread", 0);
            values.put("unread_mention", 0);
            mDb.update("ChatChannel", values, "channel_id = ? ",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryChannel(channelId);
    }

    public Observable<Post> increaseCommentCount(long postId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // execute runs the SQL without sending a SqlBrite table trigger, unlike
            // executeAndTrigger used for the unread counters; the new count reaches the caller
            // through queryPost.
            mDb.execute("UPDATE ChatPost SET comment_count = comment_count + 1  WHERE post_id = ?", Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryPost(postId);
    }

    public Observable<Post> decreaseCommentCount(long postId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // Same path as increaseCommentCount. The decrement is done in SQL with no lower bound
            // applied here.
            mDb.execute("UPDATE ChatPost SET comment_count = comment_count - 1  WHERE post_id = ?", Long.toString(postId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
        return queryPost(postId);
    }

    /**
     * Keeps the row but sets is_joined to false. The channel then drops out of queries that
     * require is_joined = 1, while queryChannels(null), getChannel and queryChannel still return
     * it.
     */
    public Observable<Channel> disjoin(int channelId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("is_joined", false);
            mDb.update("ChatChannel", values,
                    "channel_id = ?",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryChannel(channelId);
    }

    /**
     * Deletes the row outright. The queryChannel that follows reads an id that no longer has a
     * row.
     */
    public Observable<Channel> closeChannel(int channelId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            mDb.delete("ChatChannel", "channel_id = ? ",
                    Integer.toString(channelId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryChannel(channelId);
    }

    /**
     * Soft delete: the user is only marked disabled. Queries filtering on is_disabled != 1 drop
     * them, while getUser and queryMember still find the row.
     */
    public Observable<User> deleteUser(int userId) {
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_disabled", true);

            mDb.update("ChatUser", values,
                    "user_id = ?",
                    Integer.toString(userId));
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }

        return queryMember(userId);
    }

    /**
     * Clears local data outside any transaction, so each statement commits and notifies on its
     * own. Emoji rows in ChatSticker are kept, with recent reset to 0. Users, channels, posts,
     * non-emoji stickers and saved searches are removed.
     */
    public void removeAll() {
        mDb.delete("ChatUser", null);
        mDb.delete("ChatChannel", null);
        mDb.delete("ChatPost", null);
        mDb.delete("ChatSticker", "is_emoji = 0");
        ContentValues values = new ContentValues();
        values.put("recent", 0);
        mDb.update("ChatSticker", values, "is_emoji = 1");
        mDb.delete("ChatSearch", null);
    }

    /**
     * Private single-channel read used by observeQueries. It applies updateAnonymousUsers and
     * returns null, not an Observable, when the channel has no row.
     */
    private Channel getChannel(int channelId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatChannel WHERE channel_id = ?",
                    Integer.toString(channelId));
            if (cursor != null && cursor.moveToFirst()) {
                Channel channel = mCursorParserHelper.parseChannelFromCursor(cursor);
                return updateAnonymousUsers(channel);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return null;
    }

    /**
     * Plain single-user read that returns null when no row exists. observeQueries and
     * updateAnonymousUsers call it synchronously.
     */
    public User getUser(int userId) {
        Cursor cursor = null;
        try {
            cursor = mDb.query("SELECT * FROM ChatUser WHERE user_id = ?",
                    Integer.toString(userId));
            if (cursor != null && cursor.moveToFirst()) {
                return mCursorParserHelper.parseUserFromCursor(cursor);
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        return null;
    }

    /**
     * Names synobot, conversation and chatbot channels for display.
     * For a conversation, the users are loaded from the channel members and
     * the channel name is made from their names.
     * @param channel Input Channel
     * @return An updated channel; conversations and chatbots now contain a user list.
     */
    public Channel updateAnonymousUsers(Channel channel) {
        if (channel == null) {
            return null;
        }

        String channelName;
        // Read once per call so that every branch compares members against the same id.
        int myUserId = mPreferencesHelper.getMyUserId();
        if (channel.isSynoBot()) {
            channelName = mContext.getString(com.zalvono.dschat.R.string.myspace);
            return channel.newBuilder().name(channelName).build();
        }
        else if (channel.isConversation()) {
            String myName = "";
            List<User> users = new ArrayList<>();
            List<Integer> members = channel.members();
            List<String> userNames = new ArrayList<>();
            if (members != null && !members.isEmpty()) {
                // Blocking one-shot read. The returned users keep queryMembers' username order,
                // while the display names are re-sorted below.
                users = queryMembers(members).toBlocking().first();
                for (User user : users) {
                    if (user != null) {
                        if (user.userId() == myUserId) {
                            myName = ChatUtil.displayUserName(user);
                        }
                        else {
                            userNames.add(ChatUtil.displayUserName(user));
                        }
                    }
                }
            }
            Collections.sort(userNames, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
            // For group conversation, put my name to the end.
            if (members != null && members.size() > 2) {
                userNames.add(myName);
            }

            channelName = TextUtils.join(", ", userNames);
            return channel.newBuilder()
                    .users(users)
                    .name(channelName)
                    .build();
        }
        else if (channel.isChatBot()) {
            List<User> users = new ArrayList<>();
            List<Integer> members = channel.members();
            int botId = -1;

            if (members != null && !members.isEmpty()) {
                // All members are loaded into users, me included, while only the bot's row decides
                // the name.
                users = queryMembers(members).toBlocking().first();
                for (int user: members) {
                    // The first member other than me names the channel
                    if (user != myUserId) {
                        botId = user;
                        break;
                    }
                }
            }
            // botId stays -1 when there are no members or every member is me. The name falls back
            // to channel.displayName() whenever getUser finds no row.
            User user = getUser(botId);
            channelName = user != null ? user.name() : channel.displayName();

            return channel.newBuilder()
                    .users(users)
                    .name(channelName)
                    .build();
        }
        else {
            // Other channel types keep their stored name and get no user list.
            return channel;
        }
    }

}
