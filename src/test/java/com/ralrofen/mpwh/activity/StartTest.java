package com.ralrofen.mpwh.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start (the dispatcher's routes and the chat login), signing in and profiles, and the rules they rest on.
 */
public class StartTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ACache cache = ACache.get(app);

    @Test
    public void everyStartOfSignedInUserJoinsChat() throws Exception {
        signIn("carol", "carol123");
        // A cached version code marks this start as not the first launch; dispatcherRoutes shows
        // that a first launch would drop the user and open Splash.
        cache.put("acache_key_version_code", version());
        cache.put("acache_user_name", "carol");
        cache.put("acache_pass_word", "carol123");
        // the start right after signing in: the main page and the chat login; the dispatcher blanks the hand-over
        assertTrue(dispatch().isFinishing());
        assertOpened(MainActivity.class);
        assertTrue(TextUtils.isEmpty(cache.getAsString("acache_user_name")));
        // Returns only after a second login of carol has set the conflict flag, which proves the
        // app's own chat session was open.
        chatElsewhere("carol", "carol123").disconnect();
        // signed in elsewhere: the user is conflicted and the page only closes
        assertTrue(dispatch().isFinishing());
        assertNull(nextStarted());
        // a later start with carol still cached signs in to chat again
        UserBean carol = CacheUtils.getInstance().getUserBean();
        carol.setConflict(false);
        // Saved so that the next dispatcher start reads the cleared flag.
        CacheUtils.getInstance().updateUserBean();
        assertTrue(dispatch().isFinishing());
        assertOpened(MainActivity.class);
        // The first start blanked the hand-over, so this second conflict proves the chat login
        // used the credentials kept under XMPPManager's own keys.
        chatElsewhere("carol", "carol123").disconnect();
    }

    @Test
    public void dispatcherRoutes() throws Exception {
        signIn("bob", "bob123");
        // first launch (no version cached): Splash, the user dropped, and the dispatcher closes
        assertTrue(dispatch().isFinishing());
        assertOpened(SplashActivity.class);
        assertNull(CacheUtils.getInstance().getUserBean());
        // The dispatcher stores the version in the same string form that version() builds.
        assertEquals(version(), cache.getAsString("acache_key_version_code"));
        // no cached user: Splash
        assertTrue(dispatch().isFinishing());
        assertOpened(SplashActivity.class);
    }

    @Test
    public void signInCachesUserAndDispatches() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        ((EditText) splash.findViewById(R.id.etSplashUserName)).setText("bob");
        ((EditText) splash.findViewById(R.id.etSplashPassword)).setText("bob123");
        splash.findViewById(R.id.btnSplashSignIn).performClick();
        // Sign-in answers arrive on server threads, so the looper runs until the user is cached.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheUtils.getInstance().getUserBean() != null;
            }
        });
        // The id the server gives for bob, read back from the cached user.
        assertEquals("1002", CacheUtils.getInstance().getUserBean().getUsr_id());
        assertEquals("bob", cache.getAsString("acache_user_name"));
        assertEquals("bob123", cache.getAsString("acache_pass_word"));
        assertOpened(DispatcherActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInRefusesWrongPassword() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        ((EditText) splash.findViewById(R.id.etSplashUserName)).setText("bob");
        ((EditText) splash.findViewById(R.id.etSplashPassword)).setText("wrong");
        splash.findViewById(R.id.btnSplashSignIn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The toast is the only sign of refusal; waiting for it makes the checks below run
                // after the answer has come.
                return "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(CacheUtils.getInstance().getUserBean());
        assertTrue(TextUtils.isEmpty(cache.getAsString("acache_user_name")));
        assertTrue(TextUtils.isEmpty(cache.getAsString("acache_pass_word")));
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void avatarsOpenProfiles() {
        signIn("carol", "carol123");
        final MainActivity main = start(MainActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rvBlogList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Laid out on each try, because rows exist only after a layout pass once the feed
                // has arrived.
                layout(main.getWindow().getDecorView());
                return list.getChildCount() > 0;
            }
        });
        // a feed row's avatar: that author's profile
        rowOf(main, list, "alice").findViewById(R.id.ivAvatar).performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertProfile(start(UserProfileActivity.class, profile), new String[]{"alice", "Woman", "Austin, TX, US"});
        // My blog's avatar: the cached user's own profile
        shadowOf(main).clickMenuItem(R.id.page_action_my_blog);
        // Lets the fragment switch, and the requests it makes, finish before its view is read.
        settle();
        Fragment myBlog = main.getSupportFragmentManager().findFragmentById(R.id.flPageMainContent);
        myBlog.getView().findViewById(R.id.ivAvatar).performClick();
        Intent intent = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // There is no user extra, and the profile page then shows the cached user, carol, as the
        // assertion below checks.
        assertNull(intent.getSerializableExtra("user_profile"));
        assertProfile(start(UserProfileActivity.class, intent), new String[]{"carol", "Couple", "Denver, CO, US"});
    }

    /** The feed row written by the given author, scrolling down until it is laid out. */
    private View rowOf(MainActivity main, RecyclerView list, String author) {
        // Up to 10 rounds of scrolling 600 pixels, so rows as far as about 6000 pixels down can be
        // reached before the search fails.
        for (int tries = 0; tries < 10; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvUserName);
                if (name != null && author.equals(name.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            list.scrollBy(0, 600);
            layout(main.getWindow().getDecorView());
        }
        throw new AssertionError("no row by " + author);
    }

    private void assertProfile(UserProfileActivity page, String[] expected) {
        assertEquals(expected[0], ((TextView) page.findViewById(R.id.tvProfileName)).getText().toString());
        assertEquals(expected[1], ((TextView) page.findViewById(R.id.tvProfileGender)).getText().toString());
        assertEquals(expected[2], ((TextView) page.findViewById(R.id.tvProfilePlace)).getText().toString());
    }

    /** Starts the dispatcher, and closes it when it finishes itself. */
    private DispatcherActivity dispatch() {
        ActivityController<DispatcherActivity> controller = Robolectric.buildActivity(DispatcherActivity.class).setup();
        // A dispatcher that finished itself is taken through pause, stop and destroy here, because
        // it is not in the base class's list of pages closed after each test.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        // Returned even when destroyed, so the caller can still check isFinishing.
        return controller.get();
    }

    /** Signs the account in to chat elsewhere, again and again, until that ends the app's chat session. */
    private XMPPTCPConnection chatElsewhere(final String name, final String password) {
        // A one-element array, so the Callable can replace the connection it makes on each try.
        final XMPPTCPConnection[] other = new XMPPTCPConnection[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (other[0] != null) {
                    // The previous try's connection is closed before a new one logs in with the
                    // same resource.
                    other[0].disconnect();
                }
                other[0] = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setHost("127.0.0.1").setPort(5222).setXmppDomain("localhost")
                        .setUsernameAndPassword(name, password).setResource("mpwh")
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
                try {
                    other[0].connect().login();
                    // Gives the server time to end the app's session and the listener time to set
                    // the flag.
                    Thread.sleep(200);
                } catch (Exception e) {
                    // the app's own login ended this one first: try again
                }
                // Needs a cached user; waitFor repeats the call, sleeping 20 ms between tries, for
                // up to 10 seconds.
                return CacheUtils.getInstance().getUserBean().isConflict();
            }
        });
        return other[0];
    }

    private void assertOpened(Class<?> page) {
        // Takes the next intent off the queue, so consecutive calls check consecutive starts.
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
    }

    private String version() throws Exception {
        // Built as a string so that it compares with what ACache.getAsString returns.
        return "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }
}
