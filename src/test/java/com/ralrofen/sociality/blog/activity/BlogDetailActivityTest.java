/*
 * Robolectric tests drive the blog detail screen through the shared test base: each test signs in,
 * opens the detail with the extras a feed row would send, waits for rows to appear, then checks
 * views, toasts, started intents and the server's copy of the post. The helpers at the end build
 * intents from the server's answer, wait for list growth and lay out rows so they can be read.
 * Events posted to other screens are caught by a subscriber that is registered before each test
 * and unregistered after it. Pointing the base-URL property at a dead port makes a single request
 * fail, and restoring it lets the next one succeed.
 */
package com.ralrofen.sociality.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;
import com.ralrofen.sociality.blog.event.BlogCommentEvent;
import com.ralrofen.sociality.blog.event.BlogVoteEvent;
import com.ralrofen.sociality.lib.baseenum.LeftMenuItemEnum;
import com.ralrofen.sociality.lib.dialog.GalleryDialogFragment;
import com.ralrofen.sociality.lib.event.LeftMenuItemClickEvent;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The header sits at adapter position 0 and comments start at position 1, newest first, which the
 * row indices in every test rely on.
 */
public class BlogDetailActivityTest extends AppTestBase {

    /** Collects the events the detail posts to other screens. */
    public static class Events {
        /**
         * Holds strings for vote and comment events and the menu enum itself for menu events, so
         * tests check membership with contains.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onVote(BlogVoteEvent e) {
            got.add("vote " + e.blogId);
        }

        @Subscribe
        public void onComment(BlogCommentEvent e) {
            got.add("comment " + e.blogId);
        }

        @Subscribe
        public void onMenu(LeftMenuItemClickEvent e) {
            got.add(e.item);
        }
    }

    private final Events events = new Events();

    @Before
    public void listen() {
        // EventBus.getDefault() is process-wide, so the subscriber must be removed in the @After
        // method or it would keep collecting events in later tests.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void detailShowsTopicCommentsCountsAndPages() {
        signIn("alice", "alice123");
        // Adds 20 comments to the 3 that post 2001 already has, so the post has 23 in all and
        // spans two pages.
        postComments("2001", 20);
        final BlogDetailActivity a = open(fromFeed("2001"));
        View head = row(a, 0);
        assertEquals("Morning run by the river", text(head, R.id.tvTitle));
        assertEquals("Six miles along the river before breakfast.", text(head, R.id.tvContent));
        // The count comes from the intent extra taken from the server: 3 original comments plus 20
        // posted gives 23.
        assertEquals("23 Responses", text(head, R.id.tvResponseCount));
        assertEquals("4 Likes", text(head, R.id.tvLikeCount));
        // Row 1 holds the most recently posted comment, which shows that the list runs newest
        // first.
        assertEquals("more 19", text(row(a, 1), R.id.tvComment));
        assertEquals("alice", text(row(a, 2), R.id.tvCommentUserName));
        // One header row plus the first page of 20 comments gives 21 items.
        assertEquals(21, list(a).getAdapter().getItemCount());

        String base = System.getProperty("mpwh.base_url");
        // Port 1 has no listener, so the load-more triggered by the scroll fails and the list must
        // keep its 21 items.
        System.setProperty("mpwh.base_url", "http://127.0.0.1:1"); // no server: the load-more fails
        scrollToEnd(list(a));
        settle();
        // The property is restored before the retry so that the next load-more reaches the server.
        System.setProperty("mpwh.base_url", base);
        loadMoreFailingOnce(list(a));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(a.getWindow().getDecorView());
                // After the retry the adapter holds the header plus all 23 comments, 24 items;
                // layout is redone on each poll so that the new rows get bound.
                return list(a).getAdapter().getItemCount() == 24;
            }
        });
        // Positions 21 to 23 are the three older comments that came in with the second page.
        assertEquals("@alice The river loop, six miles.", text(row(a, 21), R.id.tvComment));
        assertEquals("Looks lovely! Which trail is it?", text(row(a, 23), R.id.tvComment));
    }

    @Test
    public void closedCommentsAndGoneBlog() {
        signIn("bob", "bob123");
        BlogDetailActivity closed = open(fromFeed("2002"));
        EditText etComment = (EditText) closed.findViewById(R.id.etComment);
        assertFalse(etComment.isEnabled());
        // A post with closed comments disables the comment field and swaps its hint for the
        // closed-comments text.
        assertEquals(closed.getString(R.string.blog_detail_hint_comment_closed), etComment.getHint().toString());

        // the post is deleted while it is shown: the next refresh gets 701
        final BlogDetailActivity a = open(fromFeed("2003"));
        assertTrue(moreItem(a).isVisible());
        Answer deleted = new Answer();
        // The post is deleted straight through the request helper, not through the screen, so the
        // open detail still shows the old data.
        RequestHelper.deleteBlog(new HttpHelper(), "2003", deleted);
        deleted.await();
        // Pull-to-refresh fetches the post again, and the screen reacts to the deleted post by
        // showing the deleted layout.
        pull(list(a));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.llDelete).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.rlComment).getVisibility());
        // The more menu item is hidden as well, so there is no author page to open for a post that
        // is gone.
        assertFalse(moreItem(a).isVisible());
    }

    @Test
    public void entryModes() {
        signIn("bob", "bob123");
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 1 (feed's comment button, no comments yet): the keyboard is closed
        imm.showSoftInput(new View(RuntimeEnvironment.getApplication()), 0);
        Intent one = fromFeed("2003");
        // Mode 1 opens post 2003, which has no comments, so there is nothing to scroll to and only
        // the keyboard is checked.
        one.putExtra("extra_is_comment", 1);
        open(one);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // 2 (feed's comment button, with comments): the comments scroll to the top
        postComments("2001", 20);
        Intent two = fromFeed("2001");
        two.putExtra("extra_is_comment", 2);
        final BlogDetailActivity scrolled = open(two);
        final LinearLayoutManager lm = (LinearLayoutManager) list(scrolled).getLayoutManager();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Advances the main looper's clock on each poll so that any delayed scroll posted
                // by the screen gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                layout(scrolled.getWindow().getDecorView());
                // First visible position 1 means the header has scrolled off and the first comment
                // is at the top.
                return lm.findFirstVisibleItemPosition() == 1;
            }
        });

        // 3 (Reply in the comments list): a reply to that user is armed and sent as a reply
        Intent three = new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class);
        three.putExtra("extra_blog_id", "2003");
        three.putExtra("extra_reply_user_name", "alice");
        // 1001 is alice's author id, the same value that the next test reads back from the stored
        // comment.
        three.putExtra("extra_comment_author_id", 1001);
        three.putExtra("extra_is_comment", 3);
        BlogDetailActivity a = open(three);
        assertEquals("@alice", ((TextView) a.findViewById(R.id.tvCommentTitle)).getText().toString());
        send(a, "Tony's it is");
        // The shown text gets the "@alice " prefix, but the server keeps the bare text with the
        // reply target in a separate field.
        assertEquals("@alice Tony's it is", text(row(a, 1), R.id.tvComment));
        // Index 0 of blog_messages is the newest comment, here the one just sent.
        JSONObject stored = detail("2003").getJSONArray("blog_messages").getJSONObject(0);
        assertEquals("Tony's it is", stored.getString("text"));
        assertEquals("alice", stored.getString("reply_to"));
    }

    @Test
    public void commentAppearsFirstAndReachesServerAndFeed() {
        signIn("alice", "alice123");
        BlogDetailActivity a = open(fromFeed("2001"));
        assertEquals("3 Responses", text(row(a, 0), R.id.tvResponseCount));
        send(a, "Nice photo!");
        assertEquals("Nice photo!", text(row(a, 1), R.id.tvComment));
        assertEquals("alice", text(row(a, 1), R.id.tvCommentUserName));
        // The response count goes up from 3 to 4 as soon as the comment is added to the list.
        assertEquals("4 Responses", text(row(a, 0), R.id.tvResponseCount));
        JSONObject stored = detail("2001").getJSONArray("blog_messages").getJSONObject(0);
        assertEquals("Nice photo!", stored.getString("text"));
        assertEquals(1001, stored.getIntValue("author_id"));
        // The feed is told through a BlogCommentEvent carrying the post id.
        assertTrue(events.got.contains("comment 2001"));
    }

    @Test
    public void commentRules() {
        signIn("alice", "alice123");
        BlogDetailActivity a = open(fromFeed("2001"));
        EditText real = (EditText) a.findViewById(R.id.etCommentReal);
        // Sending with an empty field shows a toast and leaves the send button enabled, so no
        // request was started.
        a.findViewById(R.id.btnCommentOk).performClick();
        assertEquals(a.getString(R.string.blog_detail_message_required), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btnCommentOk).isEnabled());
        real.setText("   hi");
        assertEquals("hi", real.getText().toString());
        // Four blanks before one letter: all leading blanks are removed and the cursor ends at 1,
        // just after the remaining letter.
        real.setText("    a"); // more blanks than text
        assertEquals("a", real.getText().toString());
        assertEquals(1, real.getSelectionStart());
        real.setText("   ");
        // Text made only of blanks is cut down to the empty string.
        assertEquals("", real.getText().toString());
    }

    @Test
    public void replyToTappedComment() {
        signIn("alice", "alice123");
        BlogDetailActivity a = open(fromFeed("2001"));
        TextView title = (TextView) a.findViewById(R.id.tvCommentTitle);
        View own = row(a, 3);
        assertEquals("alice", text(own, R.id.tvCommentUserName));
        // Tapping the signed-in user's own comment does not arm a reply; the title stays the plain
        // comments title.
        own.findViewById(R.id.lnlCommentRootView).performClick();
        assertEquals(a.getString(R.string.blog_detail_comments_title), title.getText().toString());

        View carol = row(a, 2);
        assertEquals("carol", text(carol, R.id.tvCommentUserName));
        carol.findViewById(R.id.lnlCommentRootView).performClick();
        // Tapping another user's comment sets the title to "@" plus that user's name, and the next
        // send goes out as a reply to them.
        assertEquals("@carol", title.getText().toString());
        send(a, "Sure, come along");
        assertEquals("@carol Sure, come along", text(row(a, 1), R.id.tvComment));
        // a reply counts as a comment, here and in the feed
        assertEquals("4 Responses", text(row(a, 0), R.id.tvResponseCount));
        assertTrue(events.got.contains("comment 2001"));
        JSONObject stored = detail("2001").getJSONArray("blog_messages").getJSONObject(0);
        assertEquals("Sure, come along", stored.getString("text"));
        assertEquals("carol", stored.getString("reply_to"));
    }

    @Test
    public void likeRaisesCountAndTellsFeed() {
        signIn("carol", "carol123");
        final BlogDetailActivity a = open(fromFeed("2001"));
        final View like = a.findViewById(R.id.btnLike);
        assertTrue(like.isEnabled());
        assertEquals("4 Likes", text(row(a, 0), R.id.tvLikeCount));
        like.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count is read from the header row, so each poll scrolls back to position 0
                // and lays it out again.
                return "5 Likes".equals(text(row(a, 0), R.id.tvLikeCount));
            }
        });
        // A successful like disables the button so the same user cannot like the post twice from
        // this screen.
        assertFalse(like.isEnabled());
        assertTrue(events.got.contains("vote 2001"));
        // The server's vote_cnt rises from 4 to 5, matching the header.
        assertEquals(5, detail("2001").getJSONObject("topic_info").getIntValue("vote_cnt"));
    }

    @Test
    public void likeRulesAlreadyVotedAndError() {
        signIn("alice", "alice123");
        Intent intent = fromFeed("2001");
        // With extra_voted set to 0 the like button starts disabled, so the screen does not need
        // to ask the server.
        intent.putExtra("extra_voted", 0);
        assertFalse(open(intent).findViewById(R.id.btnLike).isEnabled());

        signIn("carol", "carol123");
        final BlogDetailActivity a = open(fromFeed("2001"));
        String base = System.getProperty("mpwh.base_url");
        // The like request fails against the dead port; the progress spinner is hidden again and
        // the button stays usable.
        System.setProperty("mpwh.base_url", "http://127.0.0.1:1"); // no server: the like can be tried again
        a.findViewById(R.id.btnLike).performClick();
        settle();
        System.setProperty("mpwh.base_url", base);
        assertEquals(View.GONE, a.findViewById(R.id.pbLike).getVisibility());
        Answer voted = new Answer();
        // Records carol's vote on the server behind the screen's back, so the next tap gets the
        // already-liked answer.
        RequestHelper.blogVote(new HttpHelper(), "2001", "1", voted);
        voted.await();
        a.findViewById(R.id.btnLike).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "You already liked this post".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(a.findViewById(R.id.btnLike).isEnabled());
        // The already-liked answer leaves the button enabled and the count unchanged at 4.
        assertEquals("4 Likes", text(row(a, 0), R.id.tvLikeCount));
    }

    @Test
    public void headerPictureOpensGallery() {
        signIn("alice", "alice123");
        // Reads the picture URL from the server first so that the gallery's image controller can
        // be checked against it.
        String pic = detail("2001").getJSONObject("topic_info").getString("pic");
        BlogDetailActivity a = open(fromFeed("2001"));
        row(a, 0).findViewById(R.id.ivPicture).performClick();
        settle();
        GalleryDialogFragment gallery = null;
        // Scans all fragments because the gallery is added as a dialog fragment with no tag looked
        // up here.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryDialogFragment) {
                gallery = (GalleryDialogFragment) f;
            }
        }
        assertNotNull(gallery);
        assertTrue(gallery.getDialog().isShowing());
        SimpleDraweeView big = (SimpleDraweeView) gallery.getView().findViewById(R.id.ivGalleryPicture);
        // The drawee controller's string form includes the image URI, so this checks that the
        // full-size view loads the header's picture.
        assertTrue(big.getController().toString().contains(pic));
    }

    @Test
    public void moreMenuOpensAuthorsBlogOrMyBlog() {
        signIn("alice", "alice123");
        // Post 2001 is bob's, so the more menu opens bob's blog page with his user id 1002 and
        // closes the detail.
        BlogDetailActivity bobs = open(fromFeed("2001"));
        bobs.onOptionsItemSelected(moreItem(bobs));
        Intent started = nextStarted();
        assertEquals(BlogOtherUserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1002, started.getIntExtra("extra_user_id", 0));
        assertTrue(bobs.isFinishing());

        // Post 2004 belongs to alice, so the menu posts BLOG_MY_BLOG to the main screen instead of
        // starting any activity.
        BlogDetailActivity own = open(fromFeed("2004"));
        own.onOptionsItemSelected(moreItem(own));
        assertTrue(events.got.contains(LeftMenuItemEnum.BLOG_MY_BLOG));
        assertNull(nextStarted());
        assertTrue(own.isFinishing());
    }

    // ---- helpers ----

    /** The extras the feed's row tap sends, from the server's copy of the post. */
    private Intent fromFeed(String blogId) {
        // Taking the extras from the server's copy keeps the counts in the intent equal to what
        // the server stores, including comments posted earlier in the test.
        JSONObject topic = detail(blogId).getJSONObject("topic_info");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class);
        i.putExtra("extra_open_from", "all");
        i.putExtra("extra_blog_id", blogId);
        i.putExtra("extra_user_name", topic.getJSONObject("user_item").getString("username"));
        i.putExtra("extra_user_gender", topic.getJSONObject("user_item").getString("gender"));
        i.putExtra("extra_voted", topic.getIntValue("voted"));
        i.putExtra("extra_like_cnt", topic.getIntValue("vote_cnt"));
        i.putExtra("extra_comment_cnt", topic.getIntValue("comments"));
        return i;
    }

    /** Starts the detail and waits for its first page. */
    private BlogDetailActivity open(Intent intent) {
        // The adapter is empty until the first page arrives, so the wait ends once at least the
        // header row is there.
        final BlogDetailActivity a = start(BlogDetailActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() > 0;
            }
        });
        return a;
    }

    private void send(final BlogDetailActivity a, String text) {
        ((EditText) a.findViewById(R.id.etCommentReal)).setText(text);
        // The count is taken before the click; the wait then ends once the sent comment has been
        // added as a row.
        final int before = list(a).getAdapter().getItemCount();
        a.findViewById(R.id.btnCommentOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(a).getAdapter().getItemCount() > before;
            }
        });
    }

    private static RecyclerView list(BlogDetailActivity a) {
        return (RecyclerView) a.findViewById(R.id.rvBlogMessageList);
    }

    /** The row at an adapter position, scrolled into view. */
    private View row(BlogDetailActivity a, int position) {
        // RecyclerView binds a holder only for laid-out rows, so the row is scrolled to and the
        // decor view laid out first; otherwise findViewHolderForAdapterPosition would return null.
        list(a).scrollToPosition(position);
        layout(a.getWindow().getDecorView());
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MenuItem moreItem(BlogDetailActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_blog_detail_more);
    }

    /** The server's answer for a post and its first page of comments. */
    private JSONObject detail(String blogId) {
        Answer answer = new Answer();
        // Reads the post back through the app's own request helper and blocks on the answer, so
        // tests can compare the screen with what the server stores.
        RequestHelper.getBlogDetail(new HttpHelper(), "0", "20", blogId, answer);
        return JSONObject.parseObject(answer.await());
    }
}
