/*
 * Drives the app's channel, conversation, profile and chat-bot screens through a logged-in
 * MainActivity, then checks each outcome by querying the server over its web API. Every test
 * starts with loginAs, which stores the activity in the main field that the drawer, entered and
 * channelMenu helpers read, so those helpers only work after it. Screen actions go through click,
 * menu, tap and confirm, each of which idles afterwards so the work the UI queued has run before
 * the next step. Server state is read with ask, and serverHolds polls it because the app's writes
 * reach the server asynchronously.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.ui.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of channels, conversations and people (J37-J47), from their screens against the stand-in server. */
public class ChannelPeopleTest extends AppTestBase {
    /**
     * Set by loginAs and null before it; every helper that looks up fragments reads it.
     */
    private MainActivity main;

    /** The stand-in's answer (data) to an api call made as that user, to check what the server holds. */
    private JsonObject ask(String user, String api, String method, String args) throws Exception {
        // Every call goes to version 6 of the entry point, with the api name appended last so the
        // caller's method and args follow it.
        String base = "http://" + address() + "/webapi/entry.cgi?version=6&api=";
        // Logs in afresh on each call; the password is the account name with any "guest_" prefix
        // removed, so "guest_carol" logs in with "carol" and "alice" with "alice".
        JsonObject r = JsonParser.parseReader(new InputStreamReader(new URL(base + "SYNO.API.Auth&method=login&account="
                + user + "&passwd=" + user.replace("guest_", "")).openStream())).getAsJsonObject();
        // The session id from the login's data object is passed as _sid on the real request.
        String sid = r.getAsJsonObject("data").get("sid").getAsString();
        // The caller's args are appended as given, after the session id; only the data object of
        // the answer is returned.
        r = JsonParser.parseReader(new InputStreamReader(new URL(base + api + "&method=" + method + "&_sid=" + sid + "&"
                + args).openStream())).getAsJsonObject();
        return r.getAsJsonObject("data");
    }

    /** Logs in through the app's start; returns the channel the main screen opens first. */
    private int loginAs(String user) {
        // Uses the same password rule as ask, so the UI and the server checks act as the same
        // account.
        main = login(user, user.replace("guest_", ""));
        // entered() is -1 until a ChannelFragment is present, so this waits for the main screen's
        // first channel.
        waitFor("first channel", () -> entered() > 0);
        return entered();
    }

    /** Waits until the main screen shows another channel than that one; returns it. */
    private int enteredOther(int before) {
        // The "> 0" part skips the moment between two fragments when no channel is shown and
        // entered() is -1.
        waitFor("another channel entered", () -> entered() > 0 && entered() != before);
        return entered();
    }

    /**
     * The drawer is looked up by its container id rather than by tag.
     */
    private DrawerFragment drawer() {
        return (DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer);
    }

    /** Waits until the main screen shows the channel. */
    private void entered(final int channelId) {
        waitFor("channel " + channelId + " entered", () -> entered() == channelId);
    }

    /** The channel the main screen shows, or -1. */
    private int entered() {
        // The tag is the simple class name, the same literal "ChannelFragment" that other lookups
        // in this class use.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getSimpleName());
        // The channel id comes from the fragment's arguments, so it is known as soon as the
        // fragment is added.
        return f == null ? -1 : f.getArguments().getInt("channelId");
    }

    /** Opens the channel as a drawer row does and picks the channel menu's item; the fragment it shows. */
    private <T extends Fragment> T channelMenu(int channelId, int item, Class<T> cls) {
        // Only selects when another channel is shown, so a channel that is already open is not
        // opened a second time.
        if (entered() != channelId) main.onSelectChannel(channelId);
        entered(channelId);
        ChannelFragment cf = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment");
        // The options item is picked only once the fragment is resumed, so its menu handling runs
        // in a resumed fragment.
        waitFor("channel resumed", cf::isResumed);
        // A RoboMenuItem that carries only the item id is enough for the fragment's switch on the
        // id.
        cf.onOptionsItemSelected(new RoboMenuItem(item));
        // The screen the item opens is added to the channel fragment's own child manager, which is
        // where shown waits for it.
        return shown(cf.getChildFragmentManager(), cls);
    }

    /** Polls the stand-in until the text of the answer's part contains the value. */
    private void serverHolds(String user, String api, String method, String args, String part, String value) {
        // Each poll logs in again through ask. String.valueOf gives the JSON text of the part, or
        // "null" when it is absent, so the value is matched as a substring, e.g. "[1,2,3]" against
        // user_ids.
        waitFor(part + " holds " + value, () -> String.valueOf(ask(user, api, method, args).get(part)).contains(value));
    }

    /** Taps the view of the fragment. */
    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** Presses the positive button of the confirmation dialog shown last. */
    private static void confirm() {
        // The latest dialog can be a framework AlertDialog or a support one, and both are handled;
        // any other kind of dialog fails the cast.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the toolbar's menu item. */
    static void menu(Toolbar toolbar, int id) {
        // Runs the item's handler as a tap on it would, with no flags.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the row that shows the text in a list (its first clickable view). */
    static void tap(final View list, final String text) {
        // Waits until a TextView with exactly that text exists under the list, since rows are
        // bound asynchronously.
        waitFor(text + " shown", () -> find(list, text) != null);
        // The text itself is usually inside the row, so the walk climbs to the first clickable
        // ancestor; it expects such an ancestor to exist.
        View v = find(list, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * compared character by character, or null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void startConversation() throws Exception {
        // The first channel is kept so that enteredOther can tell when the new conversation has
        // been opened.
        int home = loginAs("alice");
        drawer().onInviteAnonymous();
        AnonymousInviteFragment f = shown(drawer().getChildFragmentManager(), AnonymousInviteFragment.class);
        // Filtering first keeps the row for Bob among the shown rows before the tap.
        f.mFilterView.setText("bob");
        tap(f.mRecyclerView, "Bob");
        menu(f.mToolbar, R.id.talk);
        // The server's copy of the newly opened channel is read; its members [2,3] are alice and
        // bob, with bob being user 3 as the profile test shows.
        JsonObject ch = ask("alice", "SYNO.Chat.Channel", "get", "channel_id=" + enteredOther(home)).getAsJsonObject("channel");
        assertEquals("anonymous", ch.get("type").getAsString());
        // The comparison is on JSON text, so it also checks the order of the members.
        assertEquals("[2,3]", ch.get("members").toString());
    }

    @Test
    public void createChannel() throws Exception {
        int home = loginAs("alice");
        drawer().onCreateNamed();
        NamedChannelFragment list = shown(main.getSupportFragmentManager(), NamedChannelFragment.class);
        // The menu is inflated after the fragment is shown, so the create item is awaited before
        // it is tapped.
        waitFor("create menu", () -> list.mToolbar.getMenu().findItem(R.id.create) != null);
        menu(list.mToolbar, R.id.create);
        NamedCreateFragment f = shown(list.getChildFragmentManager(), NamedCreateFragment.class);
        f.mTitleText.setText("my plans");
        // "my plans" contains a space and leaves done disabled with the invalid-name error, while
        // "plans" enables it; only these two inputs are checked.
        assertFalse(f.mToolbar.getMenu().findItem(R.id.done).isEnabled());
        assertEquals(main.getString(R.string.error_invalid_name), String.valueOf(f.mTitleInputLayout.getError()));
        f.mTitleText.setText("plans");
        assertTrue(f.mToolbar.getMenu().findItem(R.id.done).isEnabled());
        click(f, R.id.members_layout);
        NamedMemberFragment members = shown(f.getChildFragmentManager(), NamedMemberFragment.class);
        click(members, R.id.invite_layout);
        NamedInviteFragment pick = shown(members.getChildFragmentManager(), NamedInviteFragment.class);
        pick.mFilterView.setText("bob");
        tap(pick.mRecyclerView, "bob (Bob)");
        menu(pick.mToolbar, R.id.invite);
        waitFor("member listed", () -> find(members.mRecyclerView, "bob (Bob)") != null);
        // The toolbar's back arrow has no id here, so it is taken as the last ImageButton child of
        // the toolbar.
        View nav = null;
        for (int i = 0; i < members.mToolbar.getChildCount(); i++)
            if (members.mToolbar.getChildAt(i) instanceof ImageButton) nav = members.mToolbar.getChildAt(i);
        nav.performClick(); // the toolbar's back arrow hands the picked members on
        // The create screen lists picked members by nickname, so bob is shown as "Bob" there,
        // while the pickers show "bob (Bob)".
        waitFor("members shown", () -> f.mMembersView.getText().toString().equals("Bob"));
        menu(f.mToolbar, R.id.done);
        // A named channel created this way is expected to be private, with alice and bob as
        // members.
        JsonObject ch = ask("alice", "SYNO.Chat.Channel", "get", "channel_id=" + enteredOther(home)).getAsJsonObject("channel");
        assertEquals("plans", ch.get("name").getAsString());
        assertEquals("private", ch.get("type").getAsString());
        assertEquals("[2,3]", ch.get("members").toString());
    }

    @Test
    public void inviteMember() throws Exception {
        loginAs("alice");
        // Channel 11 is opened and its invite item is picked; alice is already a member there.
        InviteFragment f = channelMenu(11, R.id.invite, InviteFragment.class);
        f.mFilterView.setText("bob");
        tap(f.mRecyclerView, "bob (Bob)");
        menu(f.mToolbar, R.id.invite);
        // After the invite the server lists members 1, 2 and 3.
        serverHolds("alice", "SYNO.Chat.Channel.Member", "get", "channel_id=11", "user_ids", "[1,2,3]");
    }

    @Test
    public void removeButtonOfAPickedPersonUnpicksThem() throws Exception {
        loginAs("alice");
        InviteFragment f = channelMenu(11, R.id.invite, InviteFragment.class);
        f.mFilterView.setText("bob");
        tap(f.mRecyclerView, "bob (Bob)");
        // Picking a person adds a chip to mSelectedView; the test waits for it before removing it.
        waitFor("bob picked", () -> f.mSelectedView.getChildCount() > 0);
        // Each chip carries its own remove button, found within the first chip.
        f.mSelectedView.getChildAt(0).findViewById(R.id.remove_button).performClick();
        idle();
        assertTrue(f.mSelectedAdapter.getUsers().isEmpty());
        // With nobody picked the invite item is disabled.
        assertFalse(f.mToolbar.getMenu().findItem(R.id.invite).isEnabled());
    }

    @Test
    public void kickMember() throws Exception {
        loginAs("admin");
        MemberFragment f = channelMenu(12, R.id.members, MemberFragment.class);
        // The edit item appears only after the member list loads; the members are selected for
        // kicking in edit mode.
        waitFor("edit menu", () -> f.mToolbar.getMenu().findItem(R.id.edit) != null);
        menu(f.mToolbar, R.id.edit);
        tap(f.mRecyclerView, "bob (Bob)");
        menu(f.mEditToolbar, R.id.kick);
        // Only user 1 stays after bob is kicked from channel 12.
        serverHolds("admin", "SYNO.Chat.Channel.Member", "get", "channel_id=12", "user_ids", "[1]");
    }

    @Test
    public void messageFromProfile() throws Exception {
        int home = loginAs("alice");
        // Someone else's id opens ProfileFragment with a message button, while alice's own id 2
        // opens ProfileEditFragment, as editProfile shows.
        drawer().onEnterProfile(3);
        ProfileFragment f = shown(main.getSupportFragmentManager(), ProfileFragment.class);
        waitFor("profile shown", () -> f.mNameView.getText().toString().equals("bob (Bob)"));
        // The operation button opens a one-to-one conversation, the same as the invite screen does
        // in startConversation.
        f.operationButton.performClick();
        JsonObject ch = ask("alice", "SYNO.Chat.Channel", "get", "channel_id=" + enteredOther(home)).getAsJsonObject("channel");
        assertEquals("anonymous", ch.get("type").getAsString());
        assertEquals("[2,3]", ch.get("members").toString());
    }

    /**
     * Native graphics mode makes the picked image decode with its real pixels, which the width
     * check further down relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfile() throws Exception {
        loginAs("alice");
        drawer().onEnterProfile(2);
        ProfileEditFragment f = shown(main.getSupportFragmentManager(), ProfileEditFragment.class);
        waitFor("nickname shown", () -> f.mNicknameText.getText().toString().equals("Alice"));
        f.mNicknameText.setText("Ally");
        f.mDescriptionText.setText("likes tea");
        click(f, R.id.avatar);
        // The avatar dialog's photo option starts the content picker, which is caught as the next
        // activity started for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "me.png");
        // An 8 by 8 PNG in the cache serves as the picked photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Returning the picked photo makes the screen start a crop for a result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the crop screen writes the square it cut to the output it was given
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // No crop activity runs, so the test writes the image to the output Uri the crop intent
        // named and returns that Uri.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // The avatar shows the 8-pixel-wide image that was written.
        assertEquals(8, f.mAvatarView.getDrawable().getIntrinsicWidth());
        menu(f.mToolbar, R.id.save);
        // The nickname is polled until saved; the description is then checked once in the same
        // user record.
        serverHolds("alice", "SYNO.Chat.User", "list", "user_ids=[2]", "users", "\"nickname\":\"Ally\"");
        assertTrue(ask("alice", "SYNO.Chat.User", "list", "user_ids=[2]").toString().contains("likes tea"));
    }

    @Test
    public void changeChannelSettings() throws Exception {
        loginAs("alice");
        ChannelSettingFragment f = channelMenu(11, R.id.setting, ChannelSettingFragment.class);
        // The settings load the channel asynchronously; a non-empty name shows they have loaded
        // before anything is changed.
        waitFor("name shown", () -> f.mTitleText.getText().length() > 0);
        f.mDescriptionText.setText("Off topic");
        f.mFavoriteSwitch.setChecked(true);
        click(f, R.id.notification);
        ListView levels = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the last notification level; the server then holds notification_mobile as "none".
        levels.performItemClick(null, levels.getCount() - 1, 0);
        menu(f.mToolbar, R.id.save);
        // The description field is stored on the server as purpose, and the favourite switch as
        // is_star.
        serverHolds("alice", "SYNO.Chat.Channel", "get", "channel_id=11", "channel", "\"purpose\":\"Off topic\"");
        String ch = ask("alice", "SYNO.Chat.Channel", "get", "channel_id=11").toString();
        // The whole channel JSON is the failure message, so a failed check shows what the server
        // held.
        assertTrue(ch, ch.contains("\"is_star\":true") && ch.contains("\"notification_mobile\":\"none\""));
    }

    @Test
    public void leaveChannel() throws Exception {
        int home = loginAs("alice");
        ChannelSettingFragment f = channelMenu(11, R.id.setting, ChannelSettingFragment.class);
        waitFor("name shown", () -> f.mTitleText.getText().length() > 0);
        // Leaving asks for confirmation, and afterwards the main screen goes back to the first
        // channel.
        click(f, R.id.leave);
        confirm();
        waitFor("back home", () -> entered() == home);
        // Read as admin, since alice is no longer a member; only user 1 remains.
        assertEquals("[1]", ask("admin", "SYNO.Chat.Channel.Member", "get", "channel_id=11").get("user_ids").toString());
    }

    @Test
    public void promoteConversation() throws Exception {
        // The conversation is made over the API before login, so the app finds it when it starts.
        int cid = ask("alice", "SYNO.Chat.Channel.Anonymous", "initiate", "user_ids=[3]").get("channel_id").getAsInt();
        loginAs("alice");
        ChannelSettingFragment setting = channelMenu(cid, R.id.setting, ChannelSettingFragment.class);
        // Promoting opens a naming screen inside the settings' child manager.
        click(setting, R.id.promote_to_channel);
        PromoteChannelFragment f = shown(setting.getChildFragmentManager(), PromoteChannelFragment.class);
        f.mTitleText.setText("duo");
        menu(f.mToolbar, R.id.done);
        serverHolds("alice", "SYNO.Chat.Channel", "get", "channel_id=" + cid, "channel", "\"name\":\"duo\"");
        // Promoting turns the conversation into a private channel under the new name.
        assertTrue(ask("alice", "SYNO.Chat.Channel", "get", "channel_id=" + cid).toString().contains("\"type\":\"private\""));
    }

    @Test
    public void closeChannel() throws Exception {
        loginAs("admin");
        ChannelSettingFragment setting = channelMenu(11, R.id.setting, ChannelSettingFragment.class);
        // Channel management is done as admin, and the close row is its first action.
        click(setting, R.id.channel_management);
        ChannelManageFragment f = shown(setting.getChildFragmentManager(), ChannelManageFragment.class);
        // The close description names the channel, here "random", once the channel has loaded.
        waitFor("channel loaded", () -> f.mCloseDescription.getText().toString().contains("random"));
        click(f, R.id.close_layout);
        confirm();
        // Polls the admin's channel list until "random" no longer appears in it.
        waitFor("closed", () -> !ask("admin", "SYNO.Chat.Channel", "list", "").toString().contains("\"random\""));
        // The app also stops showing the closed channel 11.
        waitFor("channel left", () -> entered() != 11);
    }

    @Test
    public void openChatBot() throws Exception {
        int home = loginAs("alice");
        work(SyncService.class, SyncService.ACTION_RECONNECT); // the link check the job scheduler would run
        drawer().onEnterChatBot();
        ChatBotFragment f = shown(drawer().getChildFragmentManager(), ChatBotFragment.class);
        // "helper" is the bot row that the list shows.
        tap(f.mRecyclerView, "helper");
        JsonObject ch = ask("alice", "SYNO.Chat.Channel", "get", "channel_id=" + enteredOther(home)).getAsJsonObject("channel");
        assertEquals("chatbot", ch.get("type").getAsString());
        // The chatbot conversation holds the bot as user 101 and alice as user 2.
        assertEquals("[101,2]", ch.get("members").toString());
        ChannelFragment cf = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment");
        waitFor("the bot's welcome note", () -> rows(cf.mRecyclerView).contains("Hello!"));
        // the bot (the stand-in bot) answers with buttons; a tap on one gets its answer to it
        waitFor("composer", () -> cf.mMessageView.isEnabled());
        // The composer is enabled only once the conversation is ready, which the line before waits
        // for.
        cf.mMessageView.setText("hi bot");
        cf.mSendView.performClick();
        // The bot's reply quotes the message that was sent.
        waitFor("bot's answer", () -> find(cf.mRecyclerView, "You said: \"hi bot\"") != null);
        // Tapping the "No" button in the bot's reply sends the press, which the bot answers with
        // the value it carries.
        tap(cf.mRecyclerView, "No");
        waitFor("bot's answer to the tap", () -> find(cf.mRecyclerView, "@alice pressed No (answer = no)") != null);
    }

    @Test
    public void unsubscribeBotThenReopen() throws Exception {
        // The bot conversation is opened over the API before login, so the app shows it at start.
        int bot = ask("alice", "SYNO.Chat.Channel.Chatbot", "initiate", "user_id=101").get("channel_id").getAsInt();
        int home = loginAs("alice");
        ChannelSettingFragment setting = channelMenu(bot, R.id.setting, ChannelSettingFragment.class);
        waitFor("bot loaded", () -> setting.mTitleText.getText().length() > 0);
        click(setting, R.id.unsubscribe);
        confirm();
        // Unsubscribing blocks the bot on the server, and its conversation is closed.
        serverHolds("alice", "SYNO.Chat.Channel.Chatbot", "list_blocked", "", "block_user_ids", "[101]");
        waitFor("back home", () -> entered() == home);
        // The app's database drops the closed conversation; the query emits null once it is gone.
        waitFor("closed conversation dropped", () -> get(DatabaseHelper.class).queryChannel(bot).toBlocking().first() == null);
        drawer().onEnterChatBot();
        ChatBotFragment f = shown(drawer().getChildFragmentManager(), ChatBotFragment.class);
        // Tapping the blocked bot keeps the first channel shown and asks for confirmation first;
        // confirming unblocks it and opens a new conversation.
        tap(f.mRecyclerView, "helper");
        assertEquals(home, entered());
        confirm();
        enteredOther(home);
        // After that the server's blocked list is empty again.
        assertEquals("[]", ask("alice", "SYNO.Chat.Channel.Chatbot", "list_blocked", "").get("block_user_ids").toString());
    }

    @Test
    public void archiveChannel() throws Exception {
        // A post is created before login, so channel 12 already has content when it is opened.
        ask("admin", "SYNO.Chat.Post", "create", "channel_id=12&message=hi");
        loginAs("admin");
        main.onSelectChannel(12);
        // The fragment is looked up anew on each poll, since a new one replaces the old one when
        // the channel changes.
        waitFor("posts shown", () -> {
            ChannelFragment cf = (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment");
            return cf != null && cf.getArguments().getInt("channelId") == 12 && cf.mAdapter.getItemCount() > 0;
        });
        ChannelSettingFragment setting = channelMenu(12, R.id.setting, ChannelSettingFragment.class);
        click(setting, R.id.channel_management);
        ChannelManageFragment f = shown(setting.getChildFragmentManager(), ChannelManageFragment.class);
        // Waits until the description names the channel, here "team", and the archive row is
        // visible.
        waitFor("archive offered", () -> f.mArchiveDescription.getText().toString().contains("team")
                && f.mArchiveLayout.getVisibility() == View.VISIBLE);
        click(f, R.id.archive_layout);
        confirm();
        // The archive is listed under id 12, the same as the channel id.
        serverHolds("admin", "SYNO.Chat.Archive", "list", "", "archives", "\"archive_id\":12");
    }

    @Test
    public void joinPublicChannel() throws Exception {
        // Logs in as "guest_carol" with the password "carol".
        loginAs("guest_carol");
        drawer().onCreateNamed();
        NamedChannelFragment f = shown(main.getSupportFragmentManager(), NamedChannelFragment.class);
        // The named-channel list shows "random (2)" for channel 11; tapping the row joins and
        // opens it.
        tap(f.mRecyclerView, "random (2)");
        entered(11);
        // Carol, user 4, is added to the two members who were there before.
        assertEquals("[1,2,4]", ask("guest_carol", "SYNO.Chat.Channel.Member", "get", "channel_id=11").get("user_ids").toString());
    }
}
