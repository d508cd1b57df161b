package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.ui.adapter.EmojiAdapter;
import com.zalvono.dschat.widget.StickerImageSpan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J19-J29: write posts and act on them from the channel screen of alice, against the stand-in server. */
public class PostActionsTest extends AppTestBase {
    static final int GENERAL = 10;
    MainActivity main;
    ChannelFragment channel;

    /** Logs alice in and opens channel general as the drawer does; waits for admin's welcome post. */
    void open() {
        main = login("alice", "alice");
        main.onSelectChannel(GENERAL);
        waitFor("channel screen", () -> {
            channel = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment");
            return channel != null && channel.mMessageView != null && channel.mMessageView.isEnabled() && find(null, 1) != null;
        });
    }

    /** The sent post the channel screen shows with this message (any, if null) by this creator (any, if 0), or null. */
    Post find(String message, int creator) {
        for (Post p : channel.mAdapter.getPosts())
            if ((message == null || message.equals(p.message())) && (creator == 0 || p.creatorId() == creator) && p.state() == 0) return p;
        return null;
    }

    Post shown(String message, int creator) {
        waitFor("post " + message, () -> find(message, creator) != null);
        return find(message, creator);
    }

    static boolean has(List<Post> posts, String message) {
        for (Post p : posts) if (message.equals(p.message())) return true;
        return false;
    }

    /** The post as the server now holds it, read through the app's own request. */
    Post server(long postId) {
        return channel.mAccountManager.fetchPost(GENERAL, postId).toBlocking().first();
    }

    /** Types a text into the composer and presses send (the click guard lets the next click through on idle). */
    void type(String text) {
        channel.mMessageView.setText(text);
        channel.mSendView.performClick();
        idle();
    }

    /** Runs the main looper with its clock moved on (animations, delayed posts). */
    static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-press on a post (the adapter's onShowOption) and a tap on the action sheet's button with this label. */
    void sheet(Post post, String label) {
        View[] b = new View[1];
        waitFor("button " + label, () -> (b[0] = button(post, label)) != null);
        (b[0].hasOnClickListeners() ? b[0] : (View) b[0].getParent()).performClick();
        idle();
    }

    /** Long-press on a post; the action sheet's button with this label, or null. */
    View button(Post post, String label) {
        channel.onShowOption(post, channel.getView());
        tick(200);
        return byText(shadowOf(app).getLatestPopupWindow().getContentView(), label);
    }

    /** The dialog the channel screen opened under its class name, once it has its view. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T child(Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> {
            tick(50);
            Fragment f = channel.getChildFragmentManager().findFragmentByTag(cls.getSimpleName());
            return f != null && f.getView() != null;
        });
        return (T) channel.getChildFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = byText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** The first list or grid under v that holds items, or null. */
    static AdapterView<?> list(View v) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Waits until a list or grid under v holds items (pagers lay out their pages on a frame) and returns it. */
    static AdapterView<?> listIn(View v) {
        waitFor("items", () -> {
            tick(50);
            return list(v) != null;
        });
        return list(v);
    }

    /** J19: the composer's send puts the text on the server and shows it as sent; the field is cleared. Blank
     * text sends nothing. */
    @Test
    public void sendText() {
        open();
        type("   ");
        type("hello #news");
        Post p = shown("hello #news", 2);
        assertEquals("hello #news", server(p.postId()).message());
        assertEquals("", channel.mMessageView.getText().toString());
        for (Post x : channel.mAccountManager.fetchServerPostsAndReset(null, GENERAL, 40, 40).toBlocking().first())
            assertTrue(x.message() == null || !x.message().trim().isEmpty() || !"normal".equals(x.type()));
    }

    /** J19 failure: with the server gone a send shows as failed; the failed post's sheet discards it. */
    @Test
    public void failedPostDiscarded() {
        open();
        server.stop();
        type("lost");
        int[] at = new int[1];
        waitFor("failed post", () -> {
            tick(50);
            at[0] = -1;
            List<Post> ps = channel.mAdapter.getPosts();
            for (int i = 0; i < ps.size(); i++) if ("lost".equals(ps.get(i).message()) && ps.get(i).state() == 2) at[0] = i;
            return at[0] >= 0 && channel.mRecyclerView.findViewHolderForAdapterPosition(at[0]) != null;
        });
        channel.mRecyclerView.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.post_layout).performClick();
        tick(200);
        byText(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.delete)).performClick();
        waitFor("failed post gone", () -> !has(channel.mAdapter.getPosts(), "lost")
                && !has(channel.mAccountManager.observeDBNewestPosts(GENERAL, 40).toBlocking().first(), "lost"));
    }

    /** J20: a slash command goes to its bot (the stand-in bot), whose answer appears in the channel: a conference
     * command through the slash API, another registered command sent as my own post. */
    @Test
    public void slashCommand() {
        open();
        waitFor("slash commands", () -> !channel.mAccountManager.querySlashCommands().toBlocking().first().isEmpty());
        type("/jitsi now");
        shown("You said: \"/jitsi now\"", 103);
        type("/dice 20");
        shown("/dice 20", 2);
        String roll = shown(null, 104).message();
        assertTrue(roll, roll.matches("@alice rolled ([1-9]|1[0-9]|20) \\(1-20\\)"));
    }

    /** J21: an emoji from the emoji panel goes into the text and is sent with it; a tap on a sticker in the
     * sticker panel posts it as a sticker. */
    @Test
    public void emojiAndSticker() {
        open();
        channel.showEmoji();
        listIn(child(EmojiPagerFragment.class).getView()).performItemClick(null, 0, 0);
        idle();
        Editable text = channel.mMessageView.getText();
        StickerImageSpan[] shownEmoji = text.getSpans(0, text.length(), StickerImageSpan.class);
        assertEquals(1, shownEmoji.length);
        channel.mSendView.performClick();
        assertEquals("normal", server(shown(shownEmoji[0].getName(), 2).postId()).type());
        channel.showSticker();
        listIn(child(StickerPagerFragment.class).getView()).performItemClick(null, 0, 0);
        assertEquals("sticker", server(shown(":cat_hi:", 2).postId()).type());
    }

    /** J22: the posts panel's new-post dialog starts a pinned thread on the server. */
    @Test
    public void newThread() {
        open();
        main.showPosts(GENERAL);
        PostFragment[] posts = new PostFragment[1];
        waitFor("posts panel", () -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(TabPostFragment.TAG);
            for (Fragment f : tab == null ? Collections.<Fragment>emptyList() : tab.getChildFragmentManager().getFragments())
                if (f instanceof PostFragment && f.getView() != null) posts[0] = (PostFragment) f;
            return posts[0] != null;
        });
        posts[0].getView().findViewById(R.id.operation).performClick();
        CreatePostFragment[] create = new CreatePostFragment[1];
        waitFor("new post dialog", () -> (create[0] = (CreatePostFragment) posts[0].getFragmentManager()
                .findFragmentByTag("CreatePostFragment")) != null && create[0].getView() != null);
        create[0].mMessageView.setText("topic");
        create[0].mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        Post held = server(shown("topic", 2).postId());
        assertEquals(held.postId(), held.threadId());
        assertTrue(held.lastPinAt() != 0);
    }

    /** J23: a file from the picker goes through the upload dialog to the server as a file post. */
    @Test
    public void upload() throws Exception {
        open();
        File f = new File(app.getCacheDir(), "notes.txt");
        Files.write(f.toPath(), "some notes".getBytes(StandardCharsets.UTF_8));
        channel.mFileView.performClick();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(f)));
        in.callActivityOnResume(main);
        child(UploadFragment.class).mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        Post[] p = new Post[1];
        waitFor("file post", () -> {
            for (Post x : channel.mAdapter.getPosts()) if (x.file() != null && x.state() == 0) p[0] = x;
            return p[0] != null;
        });
        assertEquals("notes.txt", server(p[0].postId()).file().name());
    }

    /** A picture provider: one picture named without an extension, of 200 MB by its size column. */
    public static class Pictures extends ContentProvider {
        static File data;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{"IMG_0001", 200L * 1024 * 1024});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(data, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A picked picture whose name has no extension, bigger than the server's limit (100 MB): it is refused with
     * the size error, as the upload would not make it smaller. */
    @Test
    public void uploadOfAnOversizedPictureWithoutExtensionIsRefused() throws Exception {
        open();
        Pictures.data = new File(app.getCacheDir(), "picture");
        Files.write(Pictures.data.toPath(), "not really a jpeg".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(Pictures.class, "com.zalvono.dschat.test.pictures");
        channel.mFileView.performClick();
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.zalvono.dschat.test.pictures/1")));
        in.callActivityOnResume(main);
        child(UploadFragment.class).mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        waitFor("size error", () -> app.getString(R.string.error_file_size_exceed).equals(dialogText()));
        for (Post x : channel.mAdapter.getPosts()) assertNull(x.file());
    }

    /** J24: "Edit" on my latest post (and no other) saves the new text on the server; "Delete" there removes the
     * post. */
    @Test
    public void editAndDelete() {
        open();
        type("older");
        type("draft");
        Post p = shown("draft", 2);
        sheet(p, "Edit");
        assertNull(button(shown("older", 2), "Edit"));
        assertNull(button(find(null, 1), "Edit"));
        EditPostFragment edit = child(EditPostFragment.class);
        waitFor("text to edit", () -> "draft".equals(edit.mMessageView.getText().toString()));
        edit.mMessageView.setText("final");
        edit.mToolbar.getMenu().performIdentifierAction(R.id.save, 0);
        waitFor("edit on server", () -> "final".equals(server(p.postId()).message()));
        sheet(shown("final", 2), "Edit");
        child(EditPostFragment.class).mToolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("post gone", () -> find("final", 2) == null);
        try {
            server(p.postId());
            fail("deleted post still on the server");
        } catch (ApiException e) {
            assertEquals(402, e.getError());
        }
    }

    /** J24 failure: with the server gone a save shows the error; the edit dialog keeps the typed text. */
    @Test
    public void failedEditKeepsText() {
        open();
        type("draft");
        sheet(shown("draft", 2), "Edit");
        EditPostFragment edit = child(EditPostFragment.class);
        waitFor("text to edit", () -> "draft".equals(edit.mMessageView.getText().toString()));
        server.stop();
        edit.mMessageView.setText("final");
        edit.mToolbar.getMenu().performIdentifierAction(R.id.save, 0);
        waitFor("error", () -> app.getString(R.string.error_network_not_available).equals(dialogText()));
        assertEquals("final", edit.mMessageView.getText().toString());
    }

    /** J25: "Add reaction" and a tap on an emoji add my reaction on the server; a long press on the chip lists
     * who reacted; a tap on my chip takes it back; a tap on a slot of an emoji's quick-reaction bar reacts. */
    @Test
    public void react() {
        open();
        Post p = find(null, 1);
        sheet(p, "Add reaction");
        EmojiFragment emoji = child(EmojiFragment.class);
        listIn(emoji.mGridView).performItemClick(null, 0, 0);
        waitFor("reaction on server", () -> !server(p.postId()).reactions().isEmpty());
        assertEquals(Collections.singletonList(2), server(p.postId()).reactions().get(0).userIds());
        channel.onLongClickReaction(server(p.postId()).reactions().get(0));
        waitFor("who reacted", () -> {
            SelectedMemberFragment who = (SelectedMemberFragment) main.getSupportFragmentManager().findFragmentByTag("SelectedMemberFragment");
            return who != null && who.mAdapter.getItemCount() == 1;
        });
        channel.onDeleteReaction(p.postId(), server(p.postId()).reactions().get(0), 0);
        waitFor("reaction removed", () -> server(p.postId()).reactions().isEmpty());
        // a long press on an emoji opens its quick-reaction bar; its last shown slot is tapped
        sheet(p, "Add reaction");
        EmojiFragment again = child(EmojiFragment.class);
        again.mPeopleButton.performClick();
        waitFor("people emoji", () -> !((EmojiAdapter) again.mGridView.getAdapter()).isRecent());
        AdapterView<?> grid = listIn(again.mGridView);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View bar = shadowOf(app).getLatestPopupWindow().getContentView(), slot = null;
        for (int id : new int[]{R.id.index0, R.id.index1, R.id.index2, R.id.index3, R.id.index4, R.id.index5})
            if (bar.findViewById(id).isShown()) slot = bar.findViewById(id);
        slot.performClick();
        waitFor("reaction from the bar", () -> !server(p.postId()).reactions().isEmpty());
    }

    /** J26: "Add hashtag" with a typed tag tags the post on the server; the chip's delete removes the tag. */
    @Test
    public void hashtag() {
        open();
        Post p = find(null, 1);
        sheet(p, "Add hashtag");
        HashtagFragment tag = child(HashtagFragment.class);
        tag.mHashtagText.setText("todo");
        tag.mToolbar.getMenu().performIdentifierAction(R.id.done, 0);
        waitFor("hashtag on server", () -> server(p.postId()).hashtagsAdditional().size() == 1);
        assertEquals("todo", server(p.postId()).hashtagsAdditional().get(0).hashtag());
        channel.onDeleteHashtag(p.postId(), server(p.postId()).hashtagsAdditional().get(0));
        waitFor("hashtag removed", () -> server(p.postId()).hashtagsAdditional().isEmpty()
                && app.getString(R.string.toast_hashtag_deleted).equals(channel.mJobTextView.getText().toString()));
    }

    /** J26: a tap on a suggested tag of the channel (from the welcome post's #general) fills it in. */
    @Test
    public void hashtagSuggestion() {
        open();
        sheet(find(null, 1), "Add hashtag");
        HashtagFragment tag = child(HashtagFragment.class);
        waitFor("suggestion", () -> {
            tag.mHashtagText.setText("gen");
            idle();
            return tag.mRecyclerView.getChildCount() > 0;
        });
        tag.mRecyclerView.getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals("general", tag.mHashtagText.getText().toString());
    }

    /** J27: "Add bookmark" on the action sheet stars the post on the server; "Remove bookmark" unstars it. */
    @Test
    public void bookmark() {
        open();
        Post p = find(null, 1);
        sheet(p, "Add bookmark");
        waitFor("star", () -> server(p.postId()).isStar());
        sheet(find(null, 1), "Remove bookmark");
        waitFor("unstar", () -> !server(p.postId()).isStar());
    }

    /** J28: "Pin message" pins the post on the server and says so; "Unpin message" unpins it. */
    @Test
    public void pin() {
        open();
        Post p = find(null, 1);
        sheet(p, "Pin message");
        waitFor("pin", () -> server(p.postId()).lastPinAt() != 0);
        waitFor("pinned toast", () -> app.getString(R.string.tip_msg_pinned).equals(toastText()));
        sheet(find(null, 1), "Unpin message");
        waitFor("unpin", () -> server(p.postId()).lastPinAt() == 0);
    }

    /** J29: "Copy text" puts the post's text on the clipboard. */
    @Test
    public void copy() {
        open();
        Post p = find(null, 1);
        sheet(p, "Copy text");
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(p.spannable().toString().startsWith("Welcome to #general"));
        assertEquals(p.spannable().toString(), cb.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
