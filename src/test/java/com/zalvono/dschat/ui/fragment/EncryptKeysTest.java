/*
 * Drives EncryptActivity's passphrase dialogs for each encryptOption (set up, unlock, change,
 * renew, reset) and checks the key pair kept in PreferencesHelper against the copy the server
 * returns, whose private key is decrypted with SodiumHelper and the passphrase. The api helper
 * posts web API calls with the session id the app stored, so it only works after login. Two tests
 * restart the server over https with encryption allowed and a public key for bob, open an
 * encrypted conversation through the invite screen and check that the server holds only ciphertext
 * and that an opened file is decrypted into the private cache.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.zalvono.dschat.AppTestBase;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.ui.activity.AccountScreensTest;
import com.zalvono.dschat.ui.activity.EncryptActivity;
import com.zalvono.dschat.ui.activity.MainActivity;
import com.zalvono.dschat.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Scanner;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J48-J52: end-to-end keys, from EncryptActivity as the settings open it, against the stand-in server. */
public class EncryptKeysTest extends AppTestBase {

    /** Starts EncryptActivity as the settings entry of the option does. */
    private EncryptActivity open(int option) {
        // The encryptOption extra chooses which dialog the activity shows, e.g. SETUP shows
        // CreatePassphraseFragment.
        return start(EncryptActivity.class, new Intent(app, EncryptActivity.class).putExtra("encryptOption", option));
    }

    /** The shown dialog of the dialog fragment under tag. */
    static AlertDialog dialog(final FragmentManager fm, final String tag) {
        // Waits for the fragment and for its dialog, which exists only once the fragment has been
        // shown.
        waitFor(tag, () -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /** Types the passphrase (and its confirmation, where asked) and presses OK. */
    static void enter(AlertDialog d, String passphrase) {
        ((EditText) d.findViewById(R.id.passcode)).setText(passphrase);
        // The unlock dialogs have no confirm field, so findViewById gives null and the passphrase
        // is typed once.
        EditText confirm = d.findViewById(R.id.confirm);
        if (confirm != null) confirm.setText(passphrase);
        // The caller waits for the result; nothing is idled here.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the activity finished and checks it reported success. */
    private static void succeeded(Activity a) {
        // isFinishing turns true once the activity calls finish, after which the result code it
        // set can be read.
        waitFor("success", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private PreferencesHelper prefs() {
        // A new helper on each call reads the values stored at that moment, so the tests see
        // changes the app makes.
        return new PreferencesHelper(app, new Gson());
    }

    /** Sends one web API request to the stand-in with the app's session; returns its data. */
    static JsonObject api(String address, Context app, String api, String method, int version, String... fields) throws Exception {
        // Builds a form body; the session id is the one the app stored at login, so each call acts
        // as the logged-in user.
        StringBuilder b = new StringBuilder("api=" + api + "&method=" + method + "&version=" + version
                + "&_sid=" + new PreferencesHelper(app, new Gson()).getSid());
        // fields alternate name and value, with only the values URL-encoded; an odd count throws
        // at the missing value.
        for (int i = 0; i < fields.length; i += 2) b.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/webapi/entry.cgi").openConnection();
        // Enabling output makes HttpURLConnection send a POST with the body.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) {
            // The "\A" delimiter makes the Scanner read the whole answer as a single token.
            JsonObject r = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            // A false success fails the test with the full answer as the message.
            assertEquals(r.toString(), true, r.get("success").getAsBoolean());
            // Returns null when the answer has no data object, as some set calls give.
            return r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : null;
        }
    }

    /** The key pair the server holds for alice (user 2). */
    private JsonObject serverKeys() throws Exception {
        // Reads users[0].user_props.key_pair from a user list call that asks only for user 2.
        return api(address(), app, "SYNO.Chat.User", "list", 2, "user_ids", "[2]").getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("user_props").getAsJsonObject("key_pair");
    }

    /** Checks the server holds the local key pair, its private key readable with the passphrase. */
    private void serverHolds(String passphrase) throws Exception {
        SyKeyPair local = prefs().getKeyPair();
        JsonObject keys = serverKeys();
        assertEquals(local.publicKey(), keys.get("public_key").getAsString());
        // The decrypted private key must equal the local one, which shows both that the same pair
        // was uploaded and that the passphrase opens it.
        byte[] priv = new SodiumHelper().decryptPrivateKey(keys.get("private_key_enc").getAsString(), passphrase);
        assertEquals(local.privateKey(), new String(priv, StandardCharsets.UTF_8));
    }

    /** J48 through its dialog: the new pair is kept here and on the server. */
    private void setUpKeys(String passphrase) {
        // The set-up dialog is CreatePassphraseFragment, with a passphrase and a confirm field.
        EncryptActivity a = open(EncryptActivity.SETUP);
        enter(dialog(a.getSupportFragmentManager(), "CreatePassphraseFragment"), passphrase);
        succeeded(a);
    }

    @Test
    public void setupPassphrase() throws Exception {
        login("alice", "alice");
        setUpKeys("first passphrase");
        serverHolds("first passphrase");
    }

    @Test
    public void newPassphraseNeedsEightCharactersTypedTwice() {
        login("alice", "alice");
        EncryptActivity a = open(EncryptActivity.SETUP);
        AlertDialog d = dialog(a.getSupportFragmentManager(), "CreatePassphraseFragment");
        EditText pass = d.findViewById(R.id.passcode), confirm = d.findViewById(R.id.confirm);
        // Five characters, below the minimum of 8, show the length error and keep OK disabled.
        pass.setText("short");
        assertEquals(app.getString(R.string.error_min_input_length_required, "8"),
                String.valueOf(((TextInputLayout) d.findViewById(R.id.passcode_Layout)).getError()));
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Long enough, but the confirm field is still empty, so OK stays disabled.
        pass.setText("long enough");
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A confirmation differing only in letter case still keeps OK disabled.
        confirm.setText("long enougH");
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        confirm.setText("long enough");
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void wrongPassphraseDoesNotUnlock() throws Exception {
        login("alice", "alice");
        setUpKeys("first passphrase");
        EncryptActivity a = open(EncryptActivity.DECRYPT);
        // An unlock with the wrong passphrase shows the invalid-passphrase error and leaves the
        // activity open.
        enter(dialog(a.getSupportFragmentManager(), "PassphraseFragment"), "not the passphrase");
        String error = app.getString(R.string.error_invalid_passphrase);
        waitFor("error", () -> error.equals(dialogText()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void unlockKeysMadeElsewhere() throws Exception {
        login("alice", "alice");
        // another device of alice's sets up a key pair
        SyKeyPair made = SyKeyPair.generateKeyPair();
        // The public key and encrypted private key are sent as JSON text made by Gson, and the app
        // learns of them through its own sync.
        api(address(), app, "SYNO.Chat.User", "set", 2, "public_key", new Gson().toJson(made.publicKey()),
                "private_key_enc", new Gson().toJson(new SodiumHelper().encryptPrivateKey(made.privateKey(), "other device")));
        // Waits until the stored pair carries the new public key; before that the stored pair can
        // still be null.
        waitFor("the new public key here", () -> made.publicKey().equals(prefs().getKeyPair() == null ? null : prefs().getKeyPair().publicKey()));
        EncryptActivity a = open(EncryptActivity.DECRYPT);
        // The passphrase of the other device unlocks the pair here, and the private key is then
        // stored locally.
        enter(dialog(a.getSupportFragmentManager(), "PassphraseFragment"), "other device");
        succeeded(a);
        assertEquals(made.privateKey(), prefs().getKeyPair().privateKey());
    }

    @Test
    public void changePassphrase() throws Exception {
        login("alice", "alice");
        setUpKeys("first passphrase");
        // Changing the passphrase keeps the private key the same; only its server copy is
        // encrypted again, under the new passphrase.
        String priv = prefs().getKeyPair().privateKey();
        EncryptActivity a = open(EncryptActivity.CHANGE);
        enter(dialog(a.getSupportFragmentManager(), "ChangePasscodeFragment"), "second passphrase");
        succeeded(a);
        assertEquals(priv, prefs().getKeyPair().privateKey());
        serverHolds("second passphrase");
    }

    @Test
    public void renewKeyPair() throws Exception {
        login("alice", "alice");
        setUpKeys("first passphrase");
        String pub = prefs().getKeyPair().publicKey();
        // the set-up's own events are taken here first
        renamed("Al");
        // the socket's events wait until this device has saved its renewed pair, as over a slow link
        Looper socket = ((HandlerThread) ReflectionHelpers.getField(get(SocketHelper.class), "mHandlerThread")).getLooper();
        // SocketHelper's handler thread is read by reflection and its looper is paused, so socket
        // events queue up during the renewal and are run after it.
        shadowOf(socket).pause();
        EncryptActivity a = open(EncryptActivity.RENEW);
        // Renewing asks for the current passphrase, and the new pair stays under it.
        enter(dialog(a.getSupportFragmentManager(), "RenewKeyFragment"), "first passphrase");
        succeeded(a);
        shadowOf(socket).unPause();
        // Once this rename has been taken, the queued events have run too, so the checks below see
        // the state after them.
        renamed("Ally");
        assertNotEquals(pub, prefs().getKeyPair().publicKey());
        serverHolds("first passphrase");
    }

    /** Another device of alice's renames her; once that event is taken here, every earlier one is too. */
    private void renamed(String nickname) throws Exception {
        api(address(), app, "SYNO.Chat.User", "set", 2, "nickname", nickname);
        // Polls the app's database until member 2 carries the new nickname.
        waitFor("the rename here", () -> nickname.equals(get(DatabaseHelper.class).queryMember(2).toBlocking().first().nickname()));
    }

    /** Over https with encryption allowed: alice sets up her keys and opens an encrypted conversation with bob (who
     * has keys); returns its shown channel. */
    private ChannelFragment conversationWithBob() throws Exception {
        // Only bob's public key goes to the server; his private key stays in this object.
        SyKeyPair bob = SyKeyPair.generateKeyPair();
        // Restarts the server over https with encryption allowed and bob's key added to users[2].
        restartHttps(AccountScreensTest.dataWith(d -> {
            d.getAsJsonObject("settings").addProperty("allow_encryption", true);
            d.getAsJsonArray("users").get(2).getAsJsonObject().add("user_props", // bob
                    JsonParser.parseString("{\"key_pair\":{\"public_key\":\"" + bob.publicKey() + "\"}}"));
        }));
        MainActivity main = login("alice", "alice");
        // The fragment is looked up on each call, since opening the conversation replaces it.
        Supplier<ChannelFragment> shown = () -> (ChannelFragment) main.getSupportFragmentManager().findFragmentByTag("ChannelFragment");
        waitFor("first channel", () -> shown.get() != null);
        int home = shown.get().getArguments().getInt("channelId");
        // Alice's keys are set up before the conversation is opened.
        setUpKeys("first passphrase");
        DrawerFragment drawer = (DrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.drawer);
        drawer.onInviteAnonymous();
        waitFor("invite", () -> drawer.getChildFragmentManager().findFragmentByTag("AnonymousInviteFragment") != null);
        AnonymousInviteFragment f = (AnonymousInviteFragment) drawer.getChildFragmentManager().findFragmentByTag("AnonymousInviteFragment");
        // The encrypt switch is turned on before bob is picked, so the conversation is created
        // encrypted.
        f.mEncryptSwitch.setChecked(true);
        f.mFilterView.setText("bob");
        ChannelPeopleTest.tap(f.mRecyclerView, "Bob");
        ChannelPeopleTest.menu(f.mToolbar, R.id.talk);
        // Waits for a channel other than the first one, with its composer present and enabled.
        waitFor("conversation", () -> shown.get().getArguments().getInt("channelId") != home && shown.get().mMessageView != null
                && shown.get().mMessageView.isEnabled());
        return shown.get();
    }

    /** J37 encrypted, over https: my message in a conversation with bob (who has keys) shows as I typed it, while
     * the server holds its ciphertext. */
    @Test
    public void encryptedConversation() throws Exception {
        ChannelFragment cf = conversationWithBob();
        cf.mMessageView.setText("secret hello");
        cf.mSendView.performClick();
        Post[] sent = new Post[1];
        waitFor("sent", () -> {
            // A post by alice (creator 2) with state 0 counts as sent; the last such post in the
            // list is kept.
            for (Post p : cf.mAdapter.getPosts()) if (p.creatorId() == 2 && p.state() == 0) sent[0] = p;
            return sent[0] != null;
        });
        assertTrue(rows(cf.mRecyclerView).contains("secret hello"));
        // Fetches the channel's posts over https through the app's own OkHttpClient, bypassing the
        // app's decryption.
        String held = get(OkHttpClient.class).newCall(new Request.Builder().url("https://" + address()
                + "/webapi/entry.cgi?api=SYNO.Chat.Post&method=list&version=6&channel_id=" + cf.getArguments().getInt("channelId")).build())
                .execute().body().string();
        // The server has the post's id but not its plaintext.
        assertTrue(held, held.contains("\"post_id\":" + sent[0].postId()) && !held.contains("secret hello"));
    }

    /** A file of an encrypted conversation opens decrypted from the app's private cache, not external storage. */
    @Test
    public void opensAnEncryptedFileFromThePrivateCache() throws Exception {
        ChannelFragment cf = conversationWithBob();
        int cid = cf.getArguments().getInt("channelId");
        SodiumHelper sodium = new SodiumHelper();
        SyKeyPair keys = prefs().getKeyPair();
        // The channel key is decrypted from the channel's stored encrypted key with alice's pair.
        byte[] key = sodium.decryptChannelKey(get(DatabaseHelper.class).queryChannel(cid).toBlocking().first().channelKeyEnc(),
                keys.publicKey(), keys.privateKey());
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "agenda: lunch".getBytes(StandardCharsets.UTF_8));
        File sealed = new File(app.getCacheDir(), "sealed");
        // The notes are encrypted with the channel key and written to a file in the cache.
        Files.write(sealed.toPath(), sodium.encryptFile(notes, key));
        // The encrypted file is posted to the conversation as "notes.txt".
        Post post = cf.mAccountManager.createPost(cid, "", 0, "the notes", "notes.txt", sealed, false, null).toBlocking().first();
        // Write permission is granted up front so that the permission check started on opening
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the library keeps the first test's application in a static; a fresh process would start with this one
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Dexter.initialize(app);
        // Opening goes through Dexter's permission check, which starts DexterActivity; the test
        // starts that activity itself.
        cf.onOpen(post.postId(), post.threadId(), "notes.txt", true);
        waitFor("the permission check", () -> shadowOf(app).peekNextStartedActivity() != null);
        start(DexterActivity.class, shadowOf(app).getNextStartedActivity());
        Activity main = cf.getActivity();
        waitFor("the opened file", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The file is opened through a Uri whose first path segment names the provider root.
        Uri opened = shadowOf(main).getNextStartedActivity().getData();
        // the provider's "cache" root is the private cache
        assertEquals(opened.toString(), "cache", opened.getPathSegments().get(0));
        // The part of the path after "/cache/" is relative to the app's cache directory.
        File file = new File(app.getCacheDir(), opened.getPath().substring("/cache/".length()));
        assertEquals("agenda: lunch", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // and no file in the external cache holds the plaintext
        List<Path> external;
        // Walks the whole external cache and collects its regular files to check that none holds
        // the plaintext.
        try (Stream<Path> walk = Files.walk(app.getExternalCacheDir().toPath())) {
            external = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : external) {
            assertNotEquals(f.toString(), "agenda: lunch", new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        }
        // the clean-up of each start removes it
        FileUtil.deleteTempFolder(app);
        // Waits until the clean-up has removed the decrypted file.
        waitFor("the decrypted file deleted", () -> !file.exists());
    }

    @Test
    public void resetForgottenPassphrase() throws Exception {
        login("alice", "alice");
        setUpKeys("first passphrase");
        String pub = prefs().getKeyPair().publicKey();
        EncryptActivity a = open(EncryptActivity.DECRYPT);
        PassphraseFragment p = (PassphraseFragment) a.getSupportFragmentManager().findFragmentByTag("PassphraseFragment");
        // The unlock dialog's neutral button opens ForgetPasscodeFragment inside
        // PassphraseFragment's child manager.
        dialog(a.getSupportFragmentManager(), "PassphraseFragment").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        enter(dialog(p.getChildFragmentManager(), "ForgetPasscodeFragment"), "new passphrase");
        succeeded(a);
        // Resetting makes a new pair under the new passphrase, so the public key changes.
        assertNotEquals(pub, prefs().getKeyPair().publicKey());
        serverHolds("new passphrase");
    }
}
