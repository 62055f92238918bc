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
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.xmpp.XMPPManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 (app start), 2 (sign in) and 15 (profiles), and the rules they rest on.
 */
public class StartTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ACache cache = ACache.get(app);

    @Test
    public void signedInUserJoinsChatAndOpensMain() throws Exception {
        signIn("bob", "bob123");
        cache.put("acache_key_version_code", version());
        cache.put("acache_user_name", "bob");
        cache.put("acache_pass_word", "bob123");
        assertTrue(dispatch().isFinishing());
        assertOpened(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return XMPPManager.getInstance().isAuthenticated();
            }
        });
    }

    @Test
    public void dispatcherRoutes() throws Exception {
        UserBean user = signIn("bob", "bob123");
        // first launch (no version cached) and a newer version than the cached one: Splash, user dropped
        for (String cached : new String[]{null, "0"}) {
            if (cached != null) {
                cache.put("acache_key_version_code", cached);
                CacheUtils.getInstance().setUserBean(user);
            }
            dispatch();
            assertOpened(SplashActivity.class);
            assertNull(CacheUtils.getInstance().getUserBean());
            assertEquals(version(), cache.getAsString("acache_key_version_code"));
        }
        // no cached user: Splash
        assertTrue(dispatch().isFinishing());
        assertOpened(SplashActivity.class);
        // signed-in user: the main page
        CacheUtils.getInstance().setUserBean(user);
        assertTrue(dispatch().isFinishing());
        assertOpened(MainActivity.class);
        // conflicted user: the page only closes
        user.setConflict(true);
        CacheUtils.getInstance().setUserBean(user);
        assertTrue(dispatch().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void secondLoginElsewhereMarksUserConflicted() throws Exception {
        signIn("alice", "alice123");
        cache.put("acache_key_version_code", version());
        cache.put("acache_user_name", "alice");
        cache.put("acache_pass_word", "alice123");
        XMPPManager.getInstance().login();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return XMPPManager.getInstance().isAuthenticated();
            }
        });
        assertFalse(CacheUtils.getInstance().getUserBean().isConflict());
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost("127.0.0.1").setPort(5222).setXmppDomain("localhost")
                .setUsernameAndPassword("alice", "alice123").setResource("mpwh")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        try {
            other.connect().login();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return CacheUtils.getInstance().getUserBean().isConflict();
                }
            });
            assertTrue(dispatch().isFinishing());
            assertNull(nextStarted());
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void signInCachesUserAndDispatches() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        ((EditText) splash.findViewById(R.id.etSplashUserName)).setText("bob");
        ((EditText) splash.findViewById(R.id.etSplashPassword)).setText("bob123");
        splash.findViewById(R.id.btnSplashSignIn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CacheUtils.getInstance().getUserBean() != null;
            }
        });
        assertEquals("1002", CacheUtils.getInstance().getUserBean().getUsr_id());
        assertEquals("bob", cache.getAsString("acache_user_name"));
        assertEquals("bob123", cache.getAsString("acache_pass_word"));
        assertOpened(DispatcherActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        EditText name = (EditText) splash.findViewById(R.id.etSplashUserName);
        EditText password = (EditText) splash.findViewById(R.id.etSplashPassword);
        View signIn = splash.findViewById(R.id.btnSplashSignIn);
        // an empty field: a toast and no request (the server's answer would add a second toast)
        for (String[] fields : new String[][]{{"", "bob123"}, {"bob", ""}}) {
            name.setText(fields[0]);
            password.setText(fields[1]);
            int shown = ShadowToast.shownToastCount();
            signIn.performClick();
            settle();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(splash.getString(R.string.page_sign_in_empty), ShadowToast.getTextOfLatestToast());
        }
        // wrong password: the server's message, nothing cached, nothing opened
        password.setText("wrong");
        signIn.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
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
                layout(main.getWindow().getDecorView());
                return list.getChildCount() > 0;
            }
        });
        // a feed row's avatar: that author's profile
        String[][] authors = {{"bob", "Man", "Boston, MA, US"}, {"alice", "Woman", "Austin, TX, US"}};
        for (String[] author : authors) {
            rowOf(main, list, author[0]).findViewById(R.id.ivAvatar).performClick();
            Intent intent = nextStarted();
            assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(author[0], ((UserProfileItemBean) intent.getSerializableExtra("user_profile")).getUsername());
            assertProfile(start(UserProfileActivity.class, intent), author);
        }
        // My blog's avatar: the cached user's own profile
        shadowOf(main).clickMenuItem(R.id.page_action_my_blog);
        settle();
        Fragment myBlog = main.getSupportFragmentManager().findFragmentById(R.id.flPageMainContent);
        myBlog.getView().findViewById(R.id.ivAvatar).performClick();
        Intent intent = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getSerializableExtra("user_profile"));
        assertProfile(start(UserProfileActivity.class, intent), new String[]{"carol", "Couple", "Denver, CO, US"});
    }

    /** The feed row written by the given author, scrolling down until it is laid out. */
    private View rowOf(MainActivity main, RecyclerView list, String author) {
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

    private DispatcherActivity dispatch() {
        return Robolectric.buildActivity(DispatcherActivity.class).setup().get();
    }

    private void assertOpened(Class<?> page) {
        Intent intent = nextStarted();
        assertNotNull(intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
    }

    private String version() throws Exception {
        return "" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }
}
