/*
 * Builds AccountManager by hand, without the app's graph, from the generated factories, with each
 * dependency handed in as a lambda provider. It then runs it over HTTP against a StandInServer
 * started fresh for each test. The single test is ordered: the encryption data fetched first feeds
 * both login attempts, and the successful login's session carries the later calls. The channel
 * found in the list is where the post is created and then read back. Every call is made
 * synchronous with toBlocking().first(), so errors surface in the test thread.
 */
package com.zalvono.dschat.data;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.google.gson.Gson;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.DatabaseHelper_Factory;
import com.zalvono.dschat.data.local.DbOpenHelper;
import com.zalvono.dschat.data.local.DbOpenHelper_Factory;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.local.SpannableParser_Factory;
import com.zalvono.dschat.data.local.StickerHelper;
import com.zalvono.dschat.data.local.StickerHelper_Factory;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.SocketHelper_Factory;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.SynoSharedPrefsCookiePersistor;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.EncryptVo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URI;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Drives AccountManager against the stand-in server: login, channel list, post create, post list. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, "stubs/server/data.json", "127.0.0.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginListCreateAndRead() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        final Gson gson = new Gson();
        HttpUrl base = HttpUrl.parse("http://127.0.0.1:" + server.port() + "/");
        final PreferencesHelper prefs = new PreferencesHelper(ctx, gson);
        // The persistent cookie jar keeps the cookies the login sets, so later calls on the same
        // client send them.
        final OkHttpClient ok = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SynoSharedPrefsCookiePersistor(ctx))).build();
        final WebApiService web = WebApiService.Creator.newService(ok, base);
        StreamService stream = StreamService.Creator.newService(ok, base);
        final ApiManager apis = new ApiManager(prefs);
        final StickerHelper stickers = StickerHelper_Factory.create(() -> gson).get();
        final DbOpenHelper open = DbOpenHelper_Factory.create(() -> ctx, () -> stickers).get();
        final DatabaseHelper db = DatabaseHelper_Factory.create(() -> ctx, () -> open, () -> prefs, () -> gson, () -> stickers).get();
        final SpannableParser parser = SpannableParser_Factory.create(() -> db).get();
        final Socket socket = IO.socket(URI.create(base.toString()));
        SocketHelper socketHelper = SocketHelper_Factory.create(() -> ctx, () -> socket, () -> db, () -> prefs, () -> gson,
                () -> web, () -> apis, () -> parser, () -> ok).get();
        AccountManager am = new AccountManager(ctx, ok, web, stream, apis, db, prefs, null, gson, null, socketHelper, parser);

        // queryAll is drained to its first emission before any network call.
        am.queryAll().toBlocking().first();
        // The encryption data is fetched once and reused for both the wrong and the right login.
        EncryptVo.CipherDataVo cipher = am.fetchEncrypt().toBlocking().first();
        try {
            am.login(new MyAccount.Builder().baseUrl(base).account("alice").password("wrong").build(), cipher).toBlocking().first();
            fail("wrong password accepted");
        } catch (ApiException e) {
            assertEquals(400, e.getError());
        }
        assertNotNull(am.login(new MyAccount.Builder().baseUrl(base).account("alice").password("alice").build(), cipher)
                .toBlocking().first().sid);
        // userLogin must report true once the session from the password login is in place.
        assertTrue(am.userLogin().toBlocking().first());

        List<Channel> channels = am.fetchChannels().toBlocking().first();
        Channel general = null;
        boolean mySpace = false;
        for (Channel c : channels) {
            if ("general".equals(c.name())) general = c;
            // A channel of type synobot must be in the list, alongside the one named general.
            mySpace |= "synobot".equals(c.type());
        }
        assertNotNull(general);
        assertTrue(mySpace);

        Post tmp = am.createTempPost(general.channelId(), "hello from the test", "normal").toBlocking().first();
        // The temporary post carries a local id; the server post must come back in state 0, with a
        // positive id that differs from the temporary one.
        Post sent = am.createServerPost(tmp).toBlocking().first();
        assertEquals(0, sent.state());
        assertTrue(sent.postId() > 0 && sent.postId() != tmp.postId());

        // Refetches the channel's posts with the counts 40 and 40 and no starting post; the post
        // just sent must be last, with its text intact.
        List<Post> posts = am.fetchServerPostsAndReset(null, general.channelId(), 40, 40).toBlocking().first();
        Post last = posts.get(posts.size() - 1);
        assertEquals(sent.postId(), last.postId());
        assertEquals("hello from the test", last.message());
    }
}
