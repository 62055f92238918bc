package com.ralrofen.mpwh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on a free port of this machine for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // the cached user outlives Robolectric's new Application per test
        CacheUtils.getInstance().setUserBean(null);
        server = new StubServer(0);
        server.start();
        System.setProperty("mpwh.base_url", "http://127.0.0.1:" + server.getPort());
    }

    /** Closes the pages a test started, so none of them answers a later test's events. */
    @After
    public void stopServer() {
        for (ActivityController<?> page : pages) {
            page.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("mpwh.base_url");
    }

    /** Signs in through the server as the app's sign-in page does, and caches the user. */
    protected UserBean signIn(String name, String password) {
        Answer answer = new Answer();
        RequestHelper.login(new HttpHelper(), name, password, answer);
        UserBean user = JSONObject.parseObject(answer.await(), UserBean.class);
        CacheUtils.getInstance().setUserBean(user);
        return user;
    }

    /** A request made behind the app's back, as the signed-in user; await() gives the body of its success. */
    protected class Answer extends CustomRequestCallBack {
        private volatile String body;
        private volatile String error;

        public Answer() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(String result) {
            body = result;
        }

        @Override
        public void onError(ErrorBean errorBean) {
            error = errorBean.getErrmsg();
        }

        public String await() {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return body != null || error != null;
                }
            });
            assertNull(error, error);
            return body;
        }
    }

    /** Pulls a list down from its top. */
    protected void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 300; y += 60) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    protected void publish(String title) {
        Answer a = new Answer();
        RequestHelper.blogPost(new HttpHelper(), title, "Some text.", null, a);
        a.await();
    }

    protected void postComments(String blogId, int n) {
        for (int i = 0; i < n; i++) {
            Answer answer = new Answer();
            RequestHelper.blogPostComment(new HttpHelper(), blogId, "more " + i, answer);
            answer.await();
        }
    }

    protected void waitCount(final RecyclerView rv, final int n) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
            }
        });
    }

    /** Asks a list for more while the server refuses the user (error 401), then asks again with it answering. */
    protected void loadMoreFailingOnce(RecyclerView list) {
        UserBean user = CacheUtils.getInstance().getUserBean();
        String token = user.token;
        user.token = "tok-stale";
        scrollToEnd(list);
        settle();
        user.token = token;
        scrollToEnd(list);
    }

    /** Scrolls a list to its end, a little up first so that a list already there moves. */
    protected void scrollToEnd(RecyclerView list) {
        list.stopScroll();
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** Runs the main looper until the condition holds (answers arrive from the server's threads). */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets requests in flight come back and be handled. */
    protected void settle() {
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T start(Class<T> page, Intent intent) {
        return controller(page, intent).get();
    }

    /** Starts a page whose later lifecycle the test drives; it is closed after the test. */
    protected <T extends Activity> ActivityController<T> controller(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        pages.add(controller);
        layout(controller.get().getWindow().getDecorView());
        return controller;
    }

    /** Measures and lays out a view tree so RecyclerView rows exist. */
    protected void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
