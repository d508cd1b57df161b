/*
 * Runs Robolectric tests of browsing and reading with alice signed in, driving MainActivity and
 * its fragments through views and public calls while seeding posts, pins, stars and logins
 * directly over HTTP on the server's web API. as() builds each request from key/value pairs and
 * fails the test unless the reply reports success. It gets its session from sid(), which logs each
 * user in once and caches the id in sids. Many tests seed data with post() or postNotes(), open
 * channel 10 or a side panel, then poll with waitRows(), shown() or page() until the UI catches
 * up. Some checks read state back from the server or AccountManager to prove an action reached it.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.adapter.RecipientAdapter;
import com.zalvono.dschat.widget.RecipientEditText;
import com.zalvono.dschat.widget.SpanEditText;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse and read: drawer, channel, jump, thread, thread list, pinned posts, bookmarks, search (alice signed in). */
public class BrowseReadTest extends AppTestBase {
    /**
     * The activity under test; the jump tests replace it with one started from an Intent, so later
     * calls to shown() and open() act on that new activity.
     */
    private MainActivity main;
    /**
     * Session id per user name, filled lazily by sid() and reused for every later call as that
     * user within one test instance.
     */
    private final Map<String, String> sids = new HashMap<>();

    @Before
    public void signIn() throws Exception {
        main = login("alice", "alice");
        // The link check the app's foreground start enqueues on the JobScheduler, which Robolectric never runs.
        work(SyncService.class, SyncService.ACTION_RECONNECT);
        // Each test body starts only after the preferences report the link as checked.
        waitFor("link checked", () -> get(PreferencesHelper.class).isLinkChecked());
    }

    /** Another user's call to the stand-in's web API (key, value pairs); returns its data. */
    private JsonObject as(String user, String api, String method, String... kv) throws Exception {
        // Example: as("admin", api, "pin", "post_id", "5") yields
        // version=6&api=…&method=pin&_sid=<admin's session>&post_id=5.
        StringBuilder q = new StringBuilder("version=6&api=" + api + "&method=" + method + "&_sid=" + sid(user));
        // kv is read in pairs; keys go in as written and only values are URL-encoded as UTF-8. An
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        JsonObject r = JsonParser.parseReader(new InputStreamReader(
                new URL("http://" + address() + "/webapi/entry.cgi?" + q).openStream())).getAsJsonObject();
        // The whole reply is the assertion message, so a failed call shows the server's answer in
        // the test report.
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        // instanceof is false both when data is absent and when it is not an object; either way
        // callers get an empty object instead of null.
        return r.get("data") instanceof JsonObject ? r.getAsJsonObject("data") : new JsonObject();
    }

    private String sid(String user) throws Exception {
        // The placeholder is stored before logging in because as() calls sid() again for the login
        // request itself; that nested call finds the key and returns at once instead of recursing
        // forever.
        if (!sids.containsKey(user)) {
            sids.put(user, "");
            // The real session id from the login reply then replaces the placeholder.
            sids.put(user, as(user, "SYNO.API.Auth", "login", "account", user, "passwd", user).get("sid").getAsString());
        }
        return sids.get(user);
    }

    private long post(String user, int channelId, String message, long threadId) throws Exception {
        // A threadId of 0 makes a top-level post; any other value adds a comment to that thread.
        // The returned post id feeds later pin, star and thread calls.
        return as(user, "SYNO.Chat.Post", "create", "channel_id", "" + channelId, "message", message,
                "thread_id", "" + threadId).get("post_id").getAsLong();
    }

    private <T extends Fragment> T shown(Class<T> cls, int container) {
        // Polls until the fragment currently in that container is of the wanted class, since
        // transactions are committed asynchronously.
        waitFor(cls.getSimpleName(), () -> cls.isInstance(main.getSupportFragmentManager().findFragmentById(container)));
        return cls.cast(main.getSupportFragmentManager().findFragmentById(container));
    }

    private ChannelFragment open(int channelId) {
        // Opening is asynchronous; the returned fragment is whatever ChannelFragment ends up in
        // the left container.
        main.onSelectChannel(channelId);
        return shown(ChannelFragment.class, R.id.left_container);
    }

    /** The rows of the fragment's list once they show the text. */
    private List<String> waitRows(Fragment f, String text) {
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        // contains needs a row equal to the whole text, not one that merely includes it.
        waitFor(text + " in " + f.getClass().getSimpleName(), () -> rows(list).contains(text));
        return rows(list);
    }

    /** The page of that type in a tab panel, once its view exists. */
    private <T extends Fragment> T page(Fragment tabs, Class<T> cls) {
        // Only a page whose view exists counts, because callers look up views on the returned
        // fragment right away.
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) return true;
            return false;
        });
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        // Reached only if the page left the child manager between the wait and this lookup.
        throw new AssertionError();
    }

    @Test
    public void drawerMovesChannelWithNewPostToUnread() throws Exception {
        // The drawer's list is nested inside the drawer view, so it is looked up in two steps.
        RecyclerView drawer = main.findViewById(R.id.drawer).findViewById(R.id.recycler_view);
        String channels = app.getString(R.string.channel);
        waitFor("channels", () -> rows(drawer).contains("random"));
        // Before any new post, random sits below the channel header, in the plain channel section.
        assertTrue(rows(drawer).indexOf("random") > rows(drawer).indexOf(channels));
        // Channel 11 is the one the drawer lists as random.
        post("admin", 11, "news", 0);
        waitFor("random among unread", () -> rows(drawer).indexOf("random") < rows(drawer).indexOf(channels));
        // The new post also puts the unread header above random and shows the unread indicator.
        assertTrue(rows(drawer).indexOf(app.getString(R.string.unread)) < rows(drawer).indexOf("random"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void channelShowsHistoryAndLivePosts() throws Exception {
        // Posted before the channel opens, so it arrives with the history; the second post arrives
        // while the list is on screen.
        post("admin", 10, "older post", 0);
        ChannelFragment channel = open(10);
        waitRows(channel, "older post");
        post("admin", 10, "live post", 0);
        List<String> rows = waitRows(channel, "live post");
        assertTrue(rows.toString(), rows.indexOf("older post") < rows.indexOf("live post"));
        // The welcome line for alice is part of general's history.
        assertTrue(rows.toString(), rows.contains("Welcome to #general, @alice!"));
        // read: the server holds no unread post of the channel for alice
        waitFor("channel read", () -> as("alice", "SYNO.Chat.Channel", "get", "channel_id", "10")
                .getAsJsonObject("channel").get("unread").getAsInt() == 0);
    }

    @Test
    public void avatarOfAPostOpensItsAuthorsProfile() throws Exception {
        post("admin", 10, "hello from admin", 0);
        ChannelFragment channel = open(10);
        RecyclerView list = channel.getView().findViewById(R.id.recycler_view);
        waitRows(channel, "hello from admin");
        // Taps the avatar of each visible row showing the text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), new ArrayList<>()).contains("hello from admin")) list.getChildAt(i).findViewById(R.id.avatar).performClick();
        String tag = ProfileFragment.class.getSimpleName();
        waitFor("profile", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The profile is opened for the post's author; the test expects admin to have user id 1.
        assertEquals(1, main.getSupportFragmentManager().findFragmentByTag(tag).getArguments().getInt("userId"));
    }

    @Test
    public void jumpScrollsToThePost() throws Exception {
        long target = post("admin", 11, "jump target", 0);
        // Thirty newer posts push the target far from the newest end of the list.
        for (int i = 0; i < 30; i++) post("admin", 11, "filler " + i, 0);
        // as a notification tap starts it
        main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("channelId", 11).putExtra("postId", target));
        RecyclerView list = shown(ChannelFragment.class, R.id.left_container).getView().findViewById(R.id.recycler_view);
        waitFor("the post on screen", () -> texts(list, new ArrayList<>()).contains("jump target"));
        // If the list had opened at its newest end, filler 29 would be visible; its absence shows
        // the list is positioned at the target.
        assertFalse(texts(list, new ArrayList<>()).contains("filler 29"));
    }

    @Test
    public void threadShowsCommentsAndTakesOne() throws Exception {
        long root = post("admin", 10, "thread root", 0);
        post("admin", 10, "first comment", root);
        CommentFragment thread = thread("thread root");
        waitRows(thread, "first comment");
        ((TextView) thread.getView().findViewById(R.id.message)).setText("my reply");
        thread.getView().findViewById(R.id.send).performClick();
        waitRows(thread, "my reply");
        // Listing the thread as admin proves the reply reached the server and not only the local
        // list.
        JsonObject comments = as("admin", "SYNO.Chat.Post", "list", "channel_id", "10", "thread_id", "" + root);
        assertTrue(comments.toString(), comments.toString().contains("my reply"));
    }

    /** Opens general and taps the comment count of the post with that text; returns the thread dialog. */
    private CommentFragment thread(String rootText) {
        // Always works in channel 10, so callers must post their root there.
        ChannelFragment channel = open(10);
        RecyclerView list = channel.getView().findViewById(R.id.recycler_view);
        waitRows(channel, rootText);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(rootText)) list.getChildAt(i).findViewById(R.id.comment).performClick();
        String tag = CommentFragment.class.getSimpleName();
        // The dialog is added to the channel fragment's child manager, tagged with its class's
        // simple name.
        waitFor("thread", () -> channel.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (CommentFragment) channel.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void threadRowsOpenAFileAndLoadOlderComments() throws Exception {
        long root = post("admin", 10, "long thread", 0);
        // Twenty text comments plus the file make 21 comments in the thread.
        for (int i = 0; i < 20; i++) post("admin", 10, "comment " + i, root);
        postNotes(root);
        CommentFragment thread = thread("long thread");
        RecyclerView list = thread.getView().findViewById(R.id.recycler_view);
        waitRows(thread, "notes.txt");
        // a page of 20 comments: the file is the last row, the "view more" row the second
        int last = list.getAdapter().getItemCount() - 1;
        // scrollToPosition followed by idle() lets the row bind; findViewHolderForAdapterPosition
        // returns null for positions not laid out.
        list.scrollToPosition(last);
        idle();
        list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.file_attachment).performClick();
        // Tapping the file attachment opens a download dialog inside the thread dialog.
        shown(thread.getChildFragmentManager(), DownloadFragment.class);
        list.scrollToPosition(1);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_view_more).performClick();
        // With 21 comments and a page of 20, comment 0, the oldest, appears only once the older
        // page has loaded.
        waitRows(thread, "comment 0");
    }

    @Test
    public void threadListShowsFollowedThread() throws Exception {
        // Alice writes the root and admin replies, and the test expects the thread to appear in
        // alice's thread list.
        long root = post("alice", 10, "my question", 0);
        post("admin", 10, "an answer", root);
        open(10);
        main.showThreads(10);
        // The thread list is one page of the tab panel shown in the right container.
        CommentsFragment threads = page(shown(TabBookmarkFragment.class, R.id.right_container), CommentsFragment.class);
        waitRows(threads, "my question");
    }

    @Test
    public void pinnedPanelListsPinnedPostsOnly() throws Exception {
        long pinned = post("admin", 10, "pinned one", 0);
        post("admin", 10, "plain one", 0);
        // Pinned as admin; the panel must show that post and leave the other one out.
        as("admin", "SYNO.Chat.Post", "pin", "post_id", "" + pinned);
        open(10);
        main.showPosts(10);
        PostFragment posts = page(shown(TabPostFragment.class, R.id.right_container), PostFragment.class);
        assertFalse(waitRows(posts, "pinned one").contains("plain one"));
        // With a pinned row present, the empty-state text must not be shown.
        assertFalse(posts.getView().findViewById(R.id.empty_text_view).isShown());
    }

    @Test
    public void pinnedPanelRowOpensItsFileItsThreadAndItsSheet() throws Exception {
        // A top-level post carrying the notes.txt file, so the pinned row has a file to open.
        long pinned = postNotes(0);
        as("admin", "SYNO.Chat.Post", "pin", "post_id", "" + pinned);
        open(10);
        main.showPosts(10);
        PostFragment posts = page(shown(TabPostFragment.class, R.id.right_container), PostFragment.class);
        waitRows(posts, "notes.txt");
        // The only pinned post is the first child of the list.
        View row = ((RecyclerView) posts.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        row.findViewById(R.id.open).performClick();
        shown(posts.getChildFragmentManager(), DownloadFragment.class);
        row.findViewById(R.id.comment).performClick();
        shown(posts.getChildFragmentManager(), CommentFragment.class);
        // The option button's popup must offer unpinning, since the post is pinned.
        assertTrue(texts(popupOf(row.findViewById(R.id.option)), new ArrayList<>()).contains(app.getString(R.string.unpin_message)));
    }

    @Test
    public void bookmarksListStarredPostsOnly() throws Exception {
        long starred = post("admin", 10, "keep this", 0);
        post("admin", 10, "not this", 0);
        // Starred in alice's session, the user signed into the app.
        as("alice", "SYNO.Chat.Post", "star", "post_id", "" + starred);
        open(10);
        main.showBookmarks(10);
        BookmarkFragment bookmarks = page(shown(TabBookmarkFragment.class, R.id.right_container), BookmarkFragment.class);
        assertFalse(waitRows(bookmarks, "keep this").contains("not this"));
    }

    @Test
    public void bookmarkRowOpensItsFileAndItsMoreButtonShowsTheSheet() throws Exception {
        long id = postNotes(0);
        as("alice", "SYNO.Chat.Post", "star", "post_id", "" + id);
        open(10);
        main.showBookmarks(10);
        BookmarkFragment bookmarks = page(shown(TabBookmarkFragment.class, R.id.right_container), BookmarkFragment.class);
        // The row is found by the caption postNotes gives the file post.
        waitRows(bookmarks, "the notes");
        View row = ((RecyclerView) bookmarks.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        row.findViewById(R.id.open).performClick();
        shown(bookmarks.getChildFragmentManager(), DownloadFragment.class);
        assertTrue(texts(popupOf(row.findViewById(R.id.more)), new ArrayList<>()).contains(app.getString(R.string.remove_bookmark)));
    }

    @Test
    public void searchFindsPostsByKeyword() throws Exception {
        // The kiwi post is in channel 11 while channel 10 is open, so the search must reach beyond
        // the open channel.
        post("admin", 11, "kiwi season", 0);
        post("admin", 10, "apple season", 0);
        open(10);
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        ((SearchView) main.findViewById(R.id.search)).setQuery("kiwi", true);
        assertFalse(waitRows(search, "kiwi season").contains("apple season"));
        // a hit opens its context in the panel
        ((RecyclerView) search.getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.card).performClick();
        waitRows(shown(SearchChannelFragment.class, R.id.right_container), "kiwi season");
    }

    @Test
    public void searchHitOptionButtonStarsIt() throws Exception {
        long kiwi = post("admin", 10, "kiwi season", 0);
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        ((SearchView) main.findViewById(R.id.search)).setQuery("kiwi", true);
        waitRows(search, "kiwi season");
        // The option button's popup is a ListView, so its actions can be clicked by position.
        ListView menu = (ListView) popupOf(((RecyclerView) search.getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.option));
        // The position clicked is the index of the add-bookmark label among the popup's texts.
        menu.performItemClick(null, texts(menu, new ArrayList<>()).indexOf(app.getString(R.string.add_bookmark)), 0);
        AccountManager am = get(AccountManager.class);
        // Each poll fetches the post again and checks its star flag.
        waitFor("starred", () -> am.fetchPost(10, kiwi).toBlocking().first().isStar());
    }

    @Test
    public void searchStarsTwoHitsInARow() throws Exception {
        long kiwi = post("admin", 10, "kiwi season", 0), plum = post("admin", 10, "plum season", 0);
        open(10);
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        ((SearchView) main.findViewById(R.id.search)).setQuery("season", true);
        waitRows(search, "plum season");
        // the second star is tapped while the first request has not gone out yet
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> io);
        search.onAddBookmark(kiwi);
        search.onAddBookmark(plum);
        // Restores the default IO scheduler before the queued actions run, so later work does not
        // stay frozen.
        RxJavaHooks.setOnIOScheduler(null);
        // Runs both queued requests back to back; both posts must end up starred.
        io.triggerActions();
        AccountManager am = get(AccountManager.class);
        waitFor("both starred", () -> am.fetchPost(10, kiwi).toBlocking().first().isStar() && am.fetchPost(10, plum).toBlocking().first().isStar());
    }

    // ---- rules and branches the jobs rest on

    @Test
    public void starredChannelMovesUnderFavourites() throws Exception {
        RecyclerView drawer = main.findViewById(R.id.drawer).findViewById(R.id.recycler_view);
        String favourites = app.getString(R.string.favorite);
        waitFor("channels", () -> rows(drawer).contains("random"));
        // With no starred channel, the drawer has no favourites header.
        assertFalse(rows(drawer).contains(favourites));
        as("alice", "SYNO.Chat.Channel", "star", "channel_id", "11");
        waitFor("favourites", () -> rows(drawer).contains(favourites));
        List<String> rows = rows(drawer);
        // After starring random, the expected order is favourites header, random, channel header.
        assertTrue(rows.toString(), rows.indexOf(favourites) < rows.indexOf("random")
                && rows.indexOf("random") < rows.indexOf(app.getString(R.string.channel)));
    }

    @Test
    public void channelNotJoinedFallsBackToMySpace() {
        // Waiting for general first makes the switch to channel 12 start from a shown channel.
        waitRows(open(10), "Welcome to #general, @alice!");
        // Alice is not a member of channel 12, so the app must fall back.
        main.onSelectChannel(12);
        int mySpace = get(PreferencesHelper.class).getMySpaceChannelId();
        // Checks the channelId argument of whichever fragment holds the left container.
        waitFor("my space", () -> main.getSupportFragmentManager().findFragmentById(R.id.left_container)
                .getArguments().getInt("channelId") == mySpace);
        // The fallback is also recorded as the entered channel in the preferences.
        assertEquals(mySpace, get(PreferencesHelper.class).getEnteredChannelId());
    }

    @Test
    public void typingOfAnotherMemberShows() throws Exception {
        ChannelFragment channel = open(10);
        waitRows(channel, "Welcome to #general, @alice!");
        // admin's socket (Engine.IO polling): open, enter general on it, send typing
        String base = "http://" + address() + "/sc/socket.io/?EIO=3&transport=polling";
        // A "\A" delimiter makes next() return the whole handshake reply as one token.
        Scanner handshake = new Scanner(new URL(base + "&_sid=" + sid("admin")).openStream()).useDelimiter("\\A");
        // Keeps only the value of the sid field in the handshake, the id of admin's socket
        // connection.
        String conn = handshake.next().replaceAll("(?s).*?\"sid\":\"([^\"]+)\".*", "$1");
        // Entering general with that connection id puts admin's socket in channel 10, where alice
        // is reading.
        as("admin", "SYNO.Chat.Channel", "enter", "channel_id", "10", "conn_id", conn);
        HttpURLConnection typing = (HttpURLConnection) new URL(base + "&sid=" + conn).openConnection();
        typing.setDoOutput(true);
        String packet = "42[\"client.user.typing\",0]";
        // The body is the packet preceded by its length in characters and a colon; this packet is
        // 26 characters long, so the body starts with 26:.
        typing.getOutputStream().write((packet.length() + ":" + packet).getBytes("UTF-8"));
        assertEquals(200, typing.getResponseCode());
        View shown = channel.getView().findViewById(R.id.typing_layout);
        // The typing bar becomes visible only when the event reaches alice's channel view.
        waitFor("typing shown", () -> shown.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.user_is_typing), ((TextView) channel.getView().findViewById(R.id.typing)).getText().toString());
    }

    @Test
    public void advancedSearchFiltersByPerson() throws Exception {
        post("admin", 10, "season of admin", 0);
        // Both posts match the keyword but have different authors, so only the person filter can
        // tell them apart.
        post("alice", 10, "season of alice", 0);
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        ((SearchView) main.findViewById(R.id.search)).setQuery("season", false);
        // A fake menu item carrying the advanced id opens the advanced search form.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.advanced));
        waitFor("advanced search", () -> search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()) != null);
        View form = search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()).getView();
        RecipientEditText from = form.findViewById(R.id.from_user);
        // The from field can only resolve a name once its adapter has loaded the people.
        waitFor("people", () -> ((RecipientAdapter) from.getAdapter()).find("admin") != null);
        from.setText("admin");
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        assertFalse(waitRows(search, "season of admin").contains("season of alice"));
    }

    @Test
    public void editOfASavedQueryOpensAdvancedSearch() throws Exception {
        get(AccountManager.class).saveQuery(new Query.Builder().keyword("kiwi").build()).toBlocking().first();
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        RecyclerView list = search.getView().findViewById(R.id.recycler_view);
        // With no search run, the list shows saved queries; a row mentioning kiwi is the saved
        // one.
        waitFor("saved query", () -> list.getChildCount() > 0 && rows(list).toString().contains("kiwi"));
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        waitFor("advanced search", () -> search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()) != null);
    }

    @Test
    public void searchButtonOfASavedQueryRunsItAndTheRowAloneDoesNot() throws Exception {
        post("admin", 10, "kiwi pie", 0);
        get(AccountManager.class).saveQuery(new Query.Builder().keyword("kiwi").build()).toBlocking().first();
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        RecyclerView list = search.getView().findViewById(R.id.recycler_view);
        waitFor("saved query", () -> list.getChildCount() > 0 && rows(list).toString().contains("kiwi"));
        RecyclerView.Adapter<?> queries = list.getAdapter();
        // Tapping the row body must not run the query: the list keeps the same adapter rather than
        // switching to results.
        list.getChildAt(0).findViewById(R.id.container).performClick();
        assertSame(queries, list.getAdapter());
        // The row's search button runs the query, and results replace the saved queries.
        list.getChildAt(0).findViewById(R.id.advanced_search).performClick();
        waitRows(search, "kiwi pie");
    }

    @Test
    public void advancedSearchCommitsATypedSecondPersonOnDone() {
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.advanced));
        waitFor("advanced search", () -> search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()) != null);
        View form = search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()).getView();
        RecipientEditText from = form.findViewById(R.id.from_user);
        RecipientAdapter people = (RecipientAdapter) from.getAdapter();
        waitFor("people", () -> people.find("admin") != null);
        from.requestFocus();
        // Admin is already a committed recipient, so bob has to become the second one.
        from.setRecipients(Collections.singletonList(people.find("admin")));
        from.append("bo");
        // Typing "bo" filters the suggestions; the wait ends when bob is first.
        waitFor("bob offered", () -> people.getCount() > 0 && "bob".equals(people.getItem(0).recipientName()));
        // Done must be consumed and commit the typed text as bob, after admin.
        assertTrue(from.onEditorAction(from, EditorInfo.IME_ACTION_DONE, null));
        List<String> names = new ArrayList<>();
        for (Recipient r : from.getRecipients()) names.add(r.recipientName());
        assertEquals(Arrays.asList("admin", "bob"), names);
    }

    @Test
    public void advancedSearchKeepsTheNextTagWhenASeparatorIsDeleted() {
        main.showSearch(null);
        SearchFragment search = shown(SearchFragment.class, R.id.left_container);
        search.onOptionsItemSelected(new RoboMenuItem(R.id.advanced));
        waitFor("advanced search", () -> search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()) != null);
        SpanEditText tags = search.getChildFragmentManager().findFragmentByTag(AdvancedSearchFragment.class.getSimpleName()).getView().findViewById(R.id.hashtag);
        tags.requestFocus();
        for (String tag : new String[] {"kiwi", "lime"}) {
            tags.append(tag);
            // Done commits each typed tag, so the text holds kiwi, a separator, then lime.
            tags.onEditorAction(tags, EditorInfo.IME_ACTION_DONE, null);
        }
        // backspace over the separator after kiwi
        tags.setSelection("kiwi".length() + 1);
        tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        List<Recipient> left = tags.getRecipients();
        // The delete removes kiwi together with its separator and leaves lime as the only tag.
        assertEquals(1, left.size());
        assertEquals("lime", left.get(0).recipientName());
    }

    @Test
    public void followingAThreadIsKeptByTheServer() throws Exception {
        long root = post("admin", 10, "to follow", 0);
        post("admin", 10, "a reply", root);
        CommentFragment thread = thread("to follow");
        // The toolbar menu is kept so the same items can be checked after the toggle.
        Menu menu = ((Toolbar) thread.getView().findViewById(R.id.toolbar)).getMenu();
        waitRows(thread, "a reply");
        menu.performIdentifierAction(R.id.subscribe, 0);
        // The server's list of followed threads for alice must include the root id.
        waitFor("followed", () -> as("alice", "SYNO.Chat.Channel", "get", "channel_id", "10").getAsJsonObject("channel")
                .getAsJsonArray("subscribes").contains(new JsonPrimitive(root)));
        // After following, the menu offers unfollow and hides follow.
        waitFor("unfollow offered", () -> menu.findItem(R.id.unsubscribe).isVisible() && !menu.findItem(R.id.subscribe).isVisible());
    }

    @Test
    public void jumpToCommentOpensItsThread() throws Exception {
        long root = post("admin", 10, "root of jump", 0);
        long comment = post("admin", 10, "jumped comment", root);
        // The threadId extra makes the start open the comment's thread, not only the channel.
        main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("channelId", 10)
                .putExtra("postId", comment).putExtra("threadId", root));
        ChannelFragment channel = shown(ChannelFragment.class, R.id.left_container);
        waitRows(shown(channel.getChildFragmentManager(), CommentFragment.class), "jumped comment");
        // The channel itself also shows the root post behind the thread dialog.
        waitRows(channel, "root of jump");
    }

    @Test
    public void markAllReadClearsUnreadComments() throws Exception {
        long root = post("alice", 10, "asked", 0);
        post("admin", 10, "answered", root);
        open(10);
        main.showThreads(10);
        CommentsFragment threads = page(shown(TabBookmarkFragment.class, R.id.right_container), CommentsFragment.class);
        waitRows(threads, "asked");
        // Admin's reply is the single unread comment before mark-all-read.
        assertEquals(1, as("alice", "SYNO.Chat.Channel", "get", "channel_id", "10").getAsJsonObject("channel").get("unread_comment").getAsInt());
        // Tapping mark-all-read must bring the server's unread comment count to 0.
        threads.getView().findViewById(R.id.mark_all_read).performClick();
        waitFor("comments read", () -> as("alice", "SYNO.Chat.Channel", "get", "channel_id", "10")
                .getAsJsonObject("channel").get("unread_comment").getAsInt() == 0);
    }

    /** Alice shares the text file notes.txt ("the notes") in general, in the thread or (0) as a post; its post id. */
    private long postNotes(long threadId) throws Exception {
        File notes = new File(app.getCacheDir(), "notes.txt");
        // The file holds a short text so the upload has content.
        Files.write(notes.toPath(), "agenda".getBytes(StandardCharsets.UTF_8));
        // Posts to channel 10 as the signed-in user through AccountManager, blocking for the first
        // emission, and returns the new post's id.
        return get(AccountManager.class).createPost(10, "", threadId, "the notes", "notes.txt", notes, false, null).toBlocking().first().postId();
    }

    /** The files panel of general once it lists a text file alice shared there. */
    private FileFragment filesPanel() throws Exception {
        postNotes(0);
        open(10);
        main.showFiles(10);
        FileFragment files = page(shown(TabPostFragment.class, R.id.right_container), FileFragment.class);
        RecyclerView list = files.getView().findViewById(R.id.recycler_view);
        // Waits for a bound row as well as its text, so callers can use getChildAt(0) safely.
        waitFor("notes.txt row", () -> list.getChildCount() > 0 && rows(list).contains("notes.txt"));
        return files;
    }

    @Test
    public void filesPanelRowOpensItsFile() throws Exception {
        FileFragment files = filesPanel();
        ((RecyclerView) files.getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.body).performClick();
        shown(files.getChildFragmentManager(), DownloadFragment.class);
    }

    @Test
    public void filesPanelOptionButtonShowsTheActionSheet() throws Exception {
        // The option popup of the file row must offer jumping to its post.
        assertTrue(texts(popupOf(((RecyclerView) filesPanel().getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.option)), new ArrayList<>()).contains(app.getString(R.string.jump_to_post)));
    }

    @Test
    public void linksPanelListsEachLinkOnce() throws Exception {
        // The first link appears in both posts, the second only in one.
        post("admin", 10, "see http://a.example/1 and http://b.example/2", 0);
        post("admin", 10, "again http://a.example/1", 0);
        open(10);
        main.showUrls(10);
        UrlFragment links = page(shown(TabPostFragment.class, R.id.right_container), UrlFragment.class);
        List<String> rows = waitRows(links, "http://b.example/2");
        // A link posted twice must still appear in exactly one row.
        assertEquals(rows.toString(), 1, rows.stream().filter("http://a.example/1"::equals).count());
    }
}
