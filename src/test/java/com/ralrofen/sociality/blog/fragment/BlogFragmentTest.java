/*
 * Checks MainActivity's feed under Robolectric against the server that AppTestBase starts for each
 * test. Each test signs in, seeds or changes posts, votes and comments through RequestHelper,
 * opens the page, then runs the main looper until the RecyclerView rvBlogList holds the expected
 * items. The helpers lay out the window after each wait, because rows and their view holders exist
 * only after a layout; titles, favorite and comment then read those rows. Expected titles, counts
 * and post ids follow from the posts the server holds for its seeded accounts.
 */
package com.ralrofen.sociality.blog.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;
import com.ralrofen.mpwh.activity.MainActivity;
import com.ralrofen.sociality.blog.activity.BlogCommentActivity;
import com.ralrofen.sociality.blog.activity.BlogDetailActivity;
import com.ralrofen.sociality.blog.activity.BlogPublishActivity;
import com.ralrofen.sociality.blog.dialog.BlogDescDialog;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed, its filters, the new-comments badge, votes from the lists and adding a post, through MainActivity,
 * which hosts BlogFragment and MyBlogFragment.
 */
public class BlogFragmentTest extends AppTestBase {

    /**
     * Titles of the five posts the feed holds at start, in the order it shows them; the first test
     * expects items 2 to 4 as the last three rows once 21 newer posts sit above them.
     */
    private static final List<String> BY_TIME = Arrays.asList("Best pizza in town?", "Weekend plans",
            "Reading list", "My first blog post", "Morning run by the river");

    @Test
    public void feedShowsPostsRefreshesOnPullAndLoadsMore() {
        signIn("bob", "bob123");
        for (int i = 0; i < 20; i++) {
            publish("Post " + i);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        // The first page stops at 20 items although 25 posts exist (20 published plus 5 seeded),
        // and the newest published post comes first.
        RecyclerView rv = feed(main, 20);
        assertEquals(Arrays.asList("Post 19", "Post 18", "Post 17"), titles(rv).subList(0, 3));

        publish("Fresh");
        pull(rv);
        waitRows(rv, "Fresh", 0);
        // A pull refresh replaces the first page instead of adding to it: 26 posts now exist, yet
        // the count stays 20.
        assertEquals(20, rv.getAdapter().getItemCount());

        loadMoreFailingOnce(rv); // the page that failed comes on the next try
        // 26 = the 20 already shown plus the remaining 6, so the page refused with the stale token
        // is loaded exactly once on the second try.
        waitCount(rv, 26);
        rv.scrollToPosition(25);
        // scrollToPosition only takes effect at the next layout, so the window is laid out before
        // the bottom rows are read.
        layout(main.getWindow().getDecorView());
        List<String> bottom = titles(rv);
        assertEquals(BY_TIME.subList(2, 5), bottom.subList(bottom.size() - 3, bottom.size()));
    }

    @Test
    public void feedViewMadeAgainLoadsAgain() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        feed(main, 5);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.flPageMainContent);
        // Detaching and attaching destroys the fragment's view and makes it again with a new
        // rvBlogList while the fragment lives on, so the list is looked up afresh below.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rvBlogList);
        // Waiting for the last of the five titles at row 4 means the new view has loaded again and
        // laid out every row.
        waitRows(rv, BY_TIME.get(4), 4);
        assertEquals(BY_TIME, titles(rv));
    }

    @Test
    public void recommendedFilterOrdersByVotesAndAllGoesBack() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView rv = feed(main, 5);
        assertEquals(BY_TIME, titles(rv));

        // The recommended filter reorders the same five posts by votes, so waiting for its top
        // title is enough to know it has loaded.
        shadowOf(main).clickMenuItem(R.id.page_action_recommended);
        waitRows(rv, "My first blog post", 0);
        assertEquals(Arrays.asList("My first blog post", "Morning run by the river", "Weekend plans",
                "Reading list", "Best pizza in town?"), titles(rv));

        shadowOf(main).clickMenuItem(R.id.page_action_all);
        waitRows(rv, BY_TIME.get(0), 0);
        assertEquals(BY_TIME, titles(rv));
    }

    @Test
    public void newCommentsBadgeOpensTheNewComments() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        feed(main, 5);
        TextView button = (TextView) main.findViewById(R.id.tvNewComment);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The badge TextView is kept in the button's tag; the server reports 2 new comments for
        // this account.
        TextView badge = (TextView) button.getTag();
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // One click hides both views and opens BlogCommentActivity with comment type 1.
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        Intent started = nextStarted();
        assertEquals(BlogCommentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_comment_type", -1));
    }

    @Test
    public void feedEmptyNetworkErrorRetryAndServerErrorToast() throws Exception {
        signIn("alice", "alice123");
        // Deleting two posts as one account and three as the other leaves the feed empty, which
        // brings up the empty view.
        delete("2004", "2005");
        UserBean bob = signIn("bob", "bob123");
        delete("2001", "2002", "2003");
        final MainActivity empty = start(MainActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.findViewById(R.id.lib_pcv_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No posts yet", ((TextView) empty.findViewById(R.id.lib_pcv_empty_message)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.rvBlogList).getVisibility());
        // Published now so that the page started after the retry has exactly one post to show.
        publish("Back again");

        // Opening a socket on port 0 and closing it at once yields a local port nothing listens
        // on, so the next page's requests fail and show the error view.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("mpwh.base_url", "http://127.0.0.1:" + closed.getLocalPort());
        final MainActivity offline = start(MainActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return offline.findViewById(R.id.lib_pcv_error).getVisibility() == View.VISIBLE;
            }
        });
        // The address is set back before the retry click, so the retry reaches the server and
        // lists the post published above.
        System.setProperty("mpwh.base_url", "http://127.0.0.1:" + server.getPort());
        offline.findViewById(R.id.lib_pcv_error_retry).performClick();
        RecyclerView rv = feed(offline, 1);
        assertEquals(Arrays.asList("Back again"), titles(rv));
        assertEquals(View.GONE, offline.findViewById(R.id.lib_pcv_error).getVisibility());

        // A token the server refuses makes the next page's request fail with error 401, which the
        // app shows as the sign-in toast.
        bob.token = "tok-stale";
        CacheUtils.getInstance().setUserBean(bob);
        start(MainActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Please sign in first".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void voteFromFeedCountsAtOnceAndStays() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView rv = feed(main, 5);
        // A disabled button marks a post already voted on; a post with no votes shows an empty
        // count rather than 0.
        assertFalse(favorite(rv, 3).isEnabled()); // 2004: bob voted before
        TextView pizza = favorite(rv, 0);
        assertEquals("", pizza.getText().toString());

        // The count rises and the button disables at once, before the server has answered.
        pizza.performClick();
        assertEquals("1", pizza.getText().toString());
        assertFalse(pizza.isEnabled());

        settle();
        shadowOf(main).clickMenuItem(R.id.page_action_all); // reload: the server kept the vote
        settle();
        layout(main.getWindow().getDecorView());
        assertEquals("1", favorite(rv, 0).getText().toString());
        assertFalse(favorite(rv, 0).isEnabled());
    }

    @Test
    public void listVoteUndoneOnServerErrorInFeedAndMyBlog() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView rv = feed(main, 5);
        vote("2005"); // behind the app's back: its row still shows "not voted"
        final TextView reading = favorite(rv, 2);
        // The click shows 2 at once, but the server already holds this account's vote, so the
        // request fails; the count goes back to 1 and the button is enabled again, which the wait
        // watches for.
        reading.performClick();
        assertEquals("2", reading.getText().toString());
        assertFalse(reading.isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reading.isEnabled();
            }
        });
        assertEquals("1", reading.getText().toString());

        shadowOf(main).clickMenuItem(R.id.page_action_my_blog);
        settle();
        rv = feed(main, 3);
        assertEquals(Arrays.asList("Best pizza in town?", "Weekend plans", "Morning run by the river"), titles(rv));
        // Only the second row's post gets a vote behind the app's back: its click fails and drops
        // from 3 to 2, while the first row's vote succeeds and stays at 1, disabled.
        vote("2002");
        final TextView pizza = favorite(rv, 0);
        final TextView weekend = favorite(rv, 1);
        pizza.performClick();
        weekend.performClick();
        assertEquals("1", pizza.getText().toString());
        assertEquals("3", weekend.getText().toString());
        assertFalse(pizza.isEnabled() || weekend.isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return weekend.isEnabled();
            }
        });
        assertEquals("2", weekend.getText().toString());
        assertEquals("1", pizza.getText().toString());
        assertFalse(pizza.isEnabled());
    }

    @Test
    public void likeAndCommentInDetailUpdateTheFeedRow() {
        signIn("bob", "bob123");
        final MainActivity main = start(MainActivity.class, new Intent());
        final RecyclerView rv = feed(main, 5);
        assertEquals("1", comment(rv, 0).getText().toString());
        // Tapping row 0 only records the intent for BlogDetailActivity; Robolectric does not start
        // it, so the test starts it with that intent.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lnlRootView).performClick();
        Intent intent = nextStarted();
        assertEquals("2003", intent.getStringExtra("extra_blog_id"));
        final BlogDetailActivity detail = start(BlogDetailActivity.class, intent);
        settle();

        final View like = detail.findViewById(R.id.btnLike);
        like.performClick();
        // The like button turns disabled once the like has gone through.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !like.isEnabled();
            }
        });
        ((TextView) detail.findViewById(R.id.etCommentReal)).setText("Try the one on Main St.");
        detail.findViewById(R.id.btnCommentOk).performClick();
        // The still-open main page's row must go from 1 to 2 comments; laying out inside the
        // condition rebinds the row before each check.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(main.getWindow().getDecorView());
                return "2".equals(comment(rv, 0).getText().toString());
            }
        });
        assertEquals("1", favorite(rv, 0).getText().toString());
        assertFalse(favorite(rv, 0).isEnabled());
        assertEquals("2", favorite(rv, 1).getText().toString()); // other rows unchanged
    }

    @Test
    public void addPostFromMenuPublishesWithThemeElseAsksForTheName() {
        BlogBaseFragment.doAddNewBlog = false; // a static flag an earlier test may have left set
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        feed(main, 5);
        shadowOf(main).clickMenuItem(R.id.page_action_add_post);
        // This account already has a blog name, so Add post goes straight to BlogPublishActivity
        // and shows no dialog.
        assertEquals(BlogPublishActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        signIn("carol", "carol123");
        shadowOf(main).clickMenuItem(R.id.page_action_add_post);
        // This account has no blog name, so Add post shows BlogDescDialog and starts no page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BlogDescDialog);
        assertTrue(dialog.isShowing());
        assertNull(nextStarted());

        // saving with no name is refused and leaves the user without a blog name
        ((EditText) dialog.findViewById(R.id.etBlogName)).setText("");
        dialog.findViewById(R.id.ibPitch).performClick();
        assertEquals(main.getString(R.string.blog_desc_name_requested), ShadowToast.getTextOfLatestToast());
        // Closing the dialog and choosing Add post again still shows the dialog, which confirms
        // the refused save set no name.
        dialog.findViewById(R.id.ibHomeIndicate).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(main).clickMenuItem(R.id.page_action_add_post);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlogDescDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());
    }

    // ---- helpers ----

    /** The list on the main page once it holds n posts, laid out. */
    private RecyclerView feed(Activity main, int n) {
        // Waits for exactly n items, then lays out the window so the rows that favorite and
        // comment look up exist.
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rvBlogList);
        waitCount(rv, n);
        layout(main.getWindow().getDecorView());
        return rv;
    }

    /**
     * Polls, laying out each time, until the on-screen child at position holds title; child
     * indexes equal adapter positions only while the list sits at its top.
     */
    private void waitRows(final RecyclerView rv, final String title, final int position) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(rv.getRootView());
                List<String> shown = titles(rv);
                return shown.size() > position && title.equals(shown.get(position));
            }
        });
    }

    /** Titles of the rows on screen, top to bottom. */
    private List<String> titles(RecyclerView rv) {
        // Only rows attached at the last layout are read, so comparing a whole list holds only
        // when every item fits in the 1080x1920 window.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private TextView favorite(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // lay out before using this.
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvFavorite);
    }

    private TextView comment(RecyclerView rv, int position) {
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvComment);
    }

    private void vote(String blogId) {
        Answer a = new Answer();
        // Votes as the signed-in account outside the app; await fails the test if the server
        // refuses the vote.
        RequestHelper.blogVote(new HttpHelper(), blogId, "1", a);
        a.await();
    }

    private void delete(String... blogIds) {
        for (String id : blogIds) {
            // Each deletion is awaited before the next one is sent, so a refused deletion fails
            // the test at its own id.
            Answer a = new Answer();
            RequestHelper.deleteBlog(new HttpHelper(), id, a);
            a.await();
        }
    }
}
