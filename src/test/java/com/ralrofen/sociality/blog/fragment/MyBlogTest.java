/*
 * Checks the My blog page that MainActivity's menu opens, against the per-test server from
 * AppTestBase: its header, its rows, deleting after a confirm dialog, loading the next page, the
 * empty view and the dialog that edits the blog name and description. myBlog signs in, starts
 * MainActivity and chooses My blog; it also sets main, which every other helper reads, so each
 * test calls it first. list waits, laying out the window on each poll, until rows or the empty
 * view are on screen, and editDialog returns the dialog the Edit button shows.
 */
package com.ralrofen.sociality.blog.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.mpwh.AppTestBase;
import com.ralrofen.mpwh.R;
import com.ralrofen.mpwh.activity.MainActivity;
import com.ralrofen.sociality.blog.dialog.BlogDescDialog;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My blog (MyBlogFragment in the main page) and its name and description dialog (BlogDescDialog). */
public class MyBlogTest extends AppTestBase {

    /**
     * The page under test; null until myBlog has run.
     */
    private MainActivity main;

    /** Signs in, opens the main page and its My blog page from the menu. */
    private MainActivity myBlog(String name, String password) {
        signIn(name, password);
        main = start(MainActivity.class, new Intent());
        reopen();
        return main;
    }

    private void reopen() {
        shadowOf(main).clickMenuItem(R.id.page_action_my_blog);
        // Idling runs the menu's fragment change and starts its request; list() then waits for the
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the page shows what the server sent: rows or the empty view. */
    private RecyclerView list() {
        // Either rows or a shown empty view ends the wait, so callers assert which of the two they
        // got.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(main.getWindow().getDecorView());
                return ((RecyclerView) view(R.id.rvBlogList)).getChildCount() > 0
                        || view(R.id.lnlEmpty).isShown();
            }
        });
        return (RecyclerView) view(R.id.rvBlogList);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * row is an on-screen child index, not an adapter position.
     */
    private static String title(RecyclerView rv, int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    private BlogDescDialog editDialog() {
        view(R.id.btnEdit).performClick();
        // Assumes the latest dialog is the one btnEdit opened; any other dialog type fails the
        // cast.
        return (BlogDescDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myBlogShowsHeaderAndPostsAndDeletesAfterConfirming() {
        myBlog("bob", "bob123");
        UserBean bob = CacheUtils.getInstance().getUserBean();
        RecyclerView rv = list();
        assertEquals("Bob Runs", text(R.id.tvName));
        assertEquals("Running, food and the odd weekend away.", text(R.id.tvHeadLine));
        // The avatar check looks for the cached user's first picture in the text of the image
        // view's controller.
        String avatar = bob.getPictures().get(0).getPicture();
        assertTrue(String.valueOf(((SimpleDraweeView) view(R.id.ivAvatar))
                .getController()).contains(avatar));
        assertEquals(3, rv.getChildCount());
        assertEquals("Best pizza in town?", title(rv, 0));
        assertEquals("Morning run by the river", title(rv, 2));

        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Cancelling the confirm dialog leaves all three rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_negative).performClick();
        settle();
        assertEquals(3, rv.getChildCount());
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Confirming removes the row once the server answers; the wait lays out on each poll so
        // the child count catches up.
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_positive).performClick();
        final RecyclerView shown = rv;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(main.getWindow().getDecorView());
                return shown.getChildCount() == 2;
            }
        });
        assertEquals("Weekend plans", title(rv, 0));

        // Opening the page again reloads from the server, which shows the deletion was stored
        // there.
        reopen();
        rv = list();
        assertEquals(2, rv.getChildCount());
        assertEquals("Weekend plans", title(rv, 0));
    }

    @Test
    public void myBlogLoadsThePageThatFailed() {
        signIn("bob", "bob123");
        for (int i = 0; i < 20; i++) {
            publish("Post " + i);
        }
        myBlog("bob", "bob123");
        RecyclerView rv = list();
        assertEquals(20, rv.getAdapter().getItemCount());
        loadMoreFailingOnce(rv);
        // 23 = the first 20 plus 3 more (20 published and 3 seeded), so the page refused with the
        // stale token arrives on the retry.
        waitCount(rv, 23);
    }

    @Test
    public void deletingAPostAlreadyGoneKeepsTheRowAndSaysWhy() {
        myBlog("bob", "bob123");
        RecyclerView rv = list();
        Answer gone = new Answer();
        // The post in row 0 is deleted outside the app first, so the app's own deletion of it
        // fails.
        RequestHelper.deleteBlog(new HttpHelper(), "2003", gone);
        gone.await();
        rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_alert_positive).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "This post no longer exists".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the toast the row is still listed: the failed deletion removed nothing from the
        // list.
        layout(main.getWindow().getDecorView());
        assertEquals(3, rv.getChildCount());
        assertEquals("Best pizza in town?", title(rv, 0));
    }

    @Test
    public void myBlogWithoutPostsShowsEmptyView() {
        myBlog("carol", "carol123");
        // This account has no posts, so the list is hidden and the empty view shown.
        assertFalse(list().isShown());
        assertTrue(view(R.id.lnlEmpty).isShown());
    }

    @Test
    public void nameAndDescriptionAreSavedAndUpdateTheHeader() {
        myBlog("bob", "bob123");
        list();
        final Dialog dialog = editDialog();
        assertEquals("Bob Runs", ((EditText) dialog.findViewById(R.id.etBlogName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etBlogName)).setText("Bob Eats");
        ((EditText) dialog.findViewById(R.id.etBlogDescription)).setText("Only food now.");
        // Saving closes the dialog and updates the header at once; reopening below shows the
        // server kept both values.
        dialog.findViewById(R.id.ibPitch).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals("Bob Eats", text(R.id.tvName));
        assertEquals("Only food now.", text(R.id.tvHeadLine));

        reopen();
        list();
        assertEquals("Bob Eats", text(R.id.tvName));
        assertEquals("Only food now.", text(R.id.tvHeadLine));
    }

    @Test
    public void nameDialogNeedsBothFieldsAndCountsCharacters() {
        myBlog("carol", "carol123");
        list();
        Dialog dialog = editDialog();
        EditText name = (EditText) dialog.findViewById(R.id.etBlogName);
        EditText desc = (EditText) dialog.findViewById(R.id.etBlogDescription);
        TextView prompt = (TextView) dialog.findViewById(R.id.tvPrompt);
        // The prompt shows characters left for the focused field: 50 for the name, 50 - 5 = 45
        // after Carol, and 300 once the description has focus.
        assertEquals("50", prompt.getText().toString());
        dialog.findViewById(R.id.ibPitch).performClick();
        assertEquals("Please enter a blog name", ShadowToast.getTextOfLatestToast());
        name.setText("Carol");
        assertEquals("45", prompt.getText().toString());
        desc.requestFocus();
        assertEquals("300", prompt.getText().toString());
        desc.setText("  ");
        // Two spaces count toward the limit, 300 - 2 = 298, yet the save below still refuses the
        // description as missing.
        assertEquals("298", prompt.getText().toString());
        dialog.findViewById(R.id.ibPitch).performClick();
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());
        settle();
        // After both refusals the same dialog is still showing and the header name is still empty.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("", text(R.id.tvName));
    }
}
