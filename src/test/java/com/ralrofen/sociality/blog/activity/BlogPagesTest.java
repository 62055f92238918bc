/*
 * Robolectric tests cover the other blog screens: an author's blog page, publishing a post, the
 * signed-in user's blog list and the list of comments on the user's posts. Each test signs in,
 * starts the screen, waits for its list to show rows and checks text, started intents, dialogs and
 * toasts. Pagination and error handling are tested by publishing or posting enough data for a
 * second page and by pointing the base-URL property at a dead port. Two tests go across screens: a
 * comment made in a detail opened from the author's page is shown there after restart, and a post
 * published from the publish screen appears at the top of the main screen's blog list.
 */
package com.ralrofen.sociality.blog.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;
import com.ralrofen.mpwh.activity.ImageSelectorActivity;
import com.ralrofen.mpwh.activity.MainActivity;
import com.ralrofen.mpwh.activity.UserProfileActivity;
import com.ralrofen.sociality.lib.event.CropedServiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The author's blogs, publishing a post and the comments on my posts. */
public class BlogPagesTest extends AppTestBase {

    /** The list with id once it shows rows. */
    private RecyclerView list(final Activity page, final int id) {
        // Runs pending main-thread work first, then lays out again on each poll until the list has
        // at least one child view.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(page.getWindow().getDecorView());
                RecyclerView rv = (RecyclerView) page.findViewById(id);
                return rv.getChildCount() > 0;
            }
        });
        return (RecyclerView) page.findViewById(id);
    }

    private static String text(RecyclerView rv, int row, int id) {
        // Reads by child index, not by adapter position, so it matches a position only while the
        // list is scrolled to the top.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private Intent author(int userId, String name) {
        // Besides the author, the intent carries the detail that opened the page, which the page
        // sends back when the user presses back.
        return new Intent().putExtra("extra_user_id", userId).putExtra("extra_user_name", name)
                .putExtra("extra_blog_id", "2001").putExtra("extra_is_comment", 3)
                .putExtra("extra_reply_user_name", "alice");
    }

    @Test
    public void authorsBlogShowsHeaderAndAllPostsOpensProfileAndGoesBack() {
        signIn("alice", "alice123");
        BlogOtherUserActivity page = start(BlogOtherUserActivity.class, author(1002, "bob"));
        RecyclerView rv = list(page, R.id.rvBlogList);
        assertEquals("Bob Runs", text(rv, 0, R.id.tvName));
        assertEquals("Running, food and the odd weekend away.", text(rv, 0, R.id.tvHeadLine));
        // One header row plus bob's three posts, newest first.
        assertEquals(4, rv.getChildCount());
        assertEquals("Best pizza in town?", text(rv, 1, R.id.tvTitle));
        assertEquals("Weekend plans", text(rv, 2, R.id.tvTitle));
        assertEquals("Morning run by the river", text(rv, 3, R.id.tvTitle));

        rv.getChildAt(0).findViewById(R.id.ivAvatar).performClick();
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is started from the intent the avatar tap sent, to check that it carries
        // bob's identity.
        UserProfileActivity shown = start(UserProfileActivity.class, profile);
        assertEquals("bob", ((TextView) shown.findViewById(R.id.tvProfileName)).getText().toString());

        page.onBackPressed();
        Intent detail = nextStarted();
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2001", detail.getStringExtra("extra_blog_id"));
        assertEquals(3, detail.getIntExtra("extra_is_comment", 0));
        assertEquals("alice", detail.getStringExtra("extra_reply_user_name"));
        // Going back reopens the detail with CLEAR_TOP and the reply extras it came with, and the
        // author page finishes.
        assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void authorsBlogFollowsCommentsMadeInADetailOpenedFromIt() {
        signIn("alice", "alice123");
        ActivityController<BlogOtherUserActivity> controller = controller(BlogOtherUserActivity.class,
                author(1002, "bob"));
        BlogOtherUserActivity page = controller.get();
        RecyclerView rv = list(page, R.id.rvBlogList);
        // Row 1 is post 2003, which has one comment at this point.
        assertEquals("1", text(rv, 1, R.id.tvComment));
        rv.getChildAt(1).findViewById(R.id.lnlRootView).performClick();
        Intent intent = nextStarted();
        assertEquals("2003", intent.getStringExtra("extra_blog_id"));
        // Pausing and stopping the page stands for it being covered by the detail while the
        // comment is made.
        controller.pause().stop();
        final BlogDetailActivity detail = start(BlogDetailActivity.class, intent);
        final RecyclerView messages = list(detail, R.id.rvBlogMessageList);
        ((EditText) detail.findViewById(R.id.etCommentReal)).setText("Tony's, every time");
        detail.findViewById(R.id.btnCommentOk).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Header plus the existing comment plus the new one gives 3.
                return messages.getAdapter().getItemCount() == 3;
            }
        });
        // After the page comes back to the front its comment count for post 2003 has risen from 1
        // to 2.
        controller.restart().start().resume();
        layout(page.getWindow().getDecorView());
        assertEquals("2", text(rv, 1, R.id.tvComment));
    }

    @Test
    public void authorsBlogLoadsMorePagesShowsEmptyTextAndRetries() {
        signIn("bob", "bob123");
        // Bob already has 3 posts, so 22 more make 25, more than a first page of 20.
        for (int i = 0; i < 22; i++) {
            publish("Post " + i);
        }
        BlogOtherUserActivity page = start(BlogOtherUserActivity.class, author(1002, "bob"));
        final RecyclerView rv = list(page, R.id.rvBlogList);
        // Header plus a first page of 20 posts gives 21.
        assertEquals(21, rv.getAdapter().getItemCount());
        loadMoreFailingOnce(rv);
        // After the failed load-more is retried, the header and all 25 posts give 26.
        waitCount(rv, 26);

        // Carol (1003) has no posts, so the page shows its empty message instead of rows.
        BlogOtherUserActivity empty = start(BlogOtherUserActivity.class, author(1003, "carol"));
        final View message = empty.findViewById(R.id.lib_pcv_empty_message);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return message.isShown();
            }
        });
        assertEquals("No posts yet", ((TextView) message).getText().toString());

        String base = System.getProperty("mpwh.base_url");
        System.setProperty("mpwh.base_url", "http://127.0.0.1:1");
        // Started while the base URL points at the dead port, so the first load fails and the
        // retry view is shown.
        BlogOtherUserActivity offline = start(BlogOtherUserActivity.class, author(1002, "bob"));
        final View retry = offline.findViewById(R.id.lib_pcv_error_retry);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return retry.isShown();
            }
        });
        // The base URL is restored before tapping retry, so the second load succeeds and shows the
        // same 21 items.
        System.setProperty("mpwh.base_url", base);
        retry.performClick();
        assertEquals(21, list(offline, R.id.rvBlogList).getAdapter().getItemCount());
    }

    @Test
    public void publishWithPhotoReachesMyBlogAndServer() {
        signIn("bob", "bob123");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.page_action_my_blog);
        // My-blog rows start with a post, not a header, so bob's three posts give three children.
        assertEquals(3, list(main, R.id.rvBlogList).getChildCount());

        final BlogPublishActivity page = start(BlogPublishActivity.class, new Intent());
        ((EditText) page.findViewById(R.id.etBlogTitle)).setText("Trail mix");
        ((EditText) page.findViewById(R.id.etBlogContent)).setText("Nuts and raisins.");
        TextView upload = (TextView) page.findViewById(R.id.tvUploadPhoto);
        upload.performClick();
        assertEquals(ImageSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Posts the cropped bitmap straight on the bus, standing for the image selector's result.
        EventBus.getDefault().post(new CropedServiceEvent(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Once a photo is attached the upload label's text is cleared.
        assertEquals("", upload.getText().toString());
        shadowOf(page).clickMenuItem(R.id.action_done);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });

        RecyclerView rv = list(main, R.id.rvBlogList);
        // The new post is put at row 0 of the main screen's list, so the count goes from three to
        // four.
        assertEquals(4, rv.getChildCount());
        assertEquals("Trail mix", text(rv, 0, R.id.tvTitle));
        ((XRecyclerView) rv).pullToRefresh();
        settle();
        layout(main.getWindow().getDecorView());
        assertEquals("Trail mix", text(rv, 0, R.id.tvTitle));
        View picture = rv.getChildAt(0).findViewById(R.id.ivPicture);
        assertTrue(picture.isShown());
        assertTrue(String.valueOf(((SimpleDraweeView) picture).getController())
                .contains("/pic/"));
    }

    @Test
    public void publishNeedsTitleAndTextCountsAndAsksBeforeLeavingADraft() {
        signIn("bob", "bob123");
        BlogPublishActivity page = start(BlogPublishActivity.class, new Intent());
        EditText title = (EditText) page.findViewById(R.id.etBlogTitle);
        EditText content = (EditText) page.findViewById(R.id.etBlogContent);
        TextView prompt = (TextView) page.findViewById(R.id.tvPrompt);
        shadowOf(page).clickMenuItem(R.id.action_done);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        title.setText("Hello");
        // The prompt shows characters left: "Hello" has 5, so 55 remain from a title limit of 60.
        assertEquals("55", prompt.getText().toString());
        shadowOf(page).clickMenuItem(R.id.action_done);
        assertEquals("Please enter the text", ShadowToast.getTextOfLatestToast());
        // Neither missing-field check opens a dialog; both only show toasts.
        assertNull(ShadowDialog.getLatestDialog());
        content.requestFocus();
        content.setText("abc");
        // With the content field focused the prompt counts its characters instead: 3 typed leaves
        // 1997, a limit of 2000.
        assertEquals("1997", prompt.getText().toString());

        page.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Back on a draft asks first; the negative button closes the dialog and keeps the page
        // open.
        ask.findViewById(R.id.lib_alert_negative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        // The positive button drops the draft and finishes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_positive).performClick();
        assertTrue(page.isFinishing());

        BlogPublishActivity blank = start(BlogPublishActivity.class, new Intent());
        int asked = ShadowDialog.getShownDialogs().size();
        blank.onBackPressed();
        assertTrue(blank.isFinishing());
        // A blank page finishes at once on back, and the number of shown dialogs stays the same.
        assertEquals(asked, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void commentsOnMyPostsLoadThePageThatFailed() {
        signIn("alice", "alice123");
        // Alice's 20 comments plus the 4 bob's posts already have give 24, more than a first page
        // of 20.
        postComments("2001", 20);
        signIn("bob", "bob123");
        RecyclerView rv = list(start(BlogCommentActivity.class, new Intent()), R.id.rvBlogCommentList);
        // Unlike the other lists this one has no header row, so the first page is exactly 20
        // items.
        assertEquals(20, rv.getAdapter().getItemCount());
        loadMoreFailingOnce(rv);
        // The retried second page brings the list to all 24 comments.
        waitCount(rv, 24);
    }

    @Test
    public void commentsOnMyPostsNewOrAllOpenDetailAndGetMarkedSeen() {
        signIn("bob", "bob123");
        // Type 1 lists only the comments bob has not seen yet, two of them at this point.
        Intent fresh = new Intent().putExtra("extra_comment_type", 1);
        RecyclerView rv = list(start(BlogCommentActivity.class, fresh), R.id.rvBlogCommentList);
        assertEquals(2, rv.getChildCount());
        assertEquals("alice", text(rv, 0, R.id.tvUserName));
        assertEquals("Try Tony's on 5th street.", text(rv, 0, R.id.tvReplay));
        assertEquals("carol", text(rv, 1, R.id.tvUserName));

        // The reply button opens the detail in mode 3 with the commenter's name, so the reply is
        // armed there.
        rv.getChildAt(0).findViewById(R.id.btnReply).performClick();
        Intent reply = nextStarted();
        assertEquals(BlogDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("2003", reply.getStringExtra("extra_blog_id"));
        assertEquals(3, reply.getIntExtra("extra_is_comment", -1));
        assertEquals("alice", reply.getStringExtra("extra_reply_user_name"));
        // Tapping the row itself opens the detail in mode 0, with no reply armed.
        rv.getChildAt(1).performClick();
        Intent item = nextStarted();
        assertEquals("2001", item.getStringExtra("extra_blog_id"));
        assertEquals(0, item.getIntExtra("extra_is_comment", -1));

        // Lets pending work finish before the lists are opened again.
        settle();
        Intent all = new Intent().putExtra("extra_comment_type", 0);
        // Type 0 lists all four comments on bob's posts, seen or not.
        assertEquals(4, list(start(BlogCommentActivity.class, all), R.id.rvBlogCommentList).getChildCount());
        final View empty = start(BlogCommentActivity.class, fresh).findViewById(R.id.lib_pcv_empty_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.isShown();
            }
        });
        // Opening the new-comments list again shows it empty, because the two comments were marked
        // seen when it was first shown.
        assertEquals("0 comments on your posts", ((TextView) empty).getText().toString());
    }
}
