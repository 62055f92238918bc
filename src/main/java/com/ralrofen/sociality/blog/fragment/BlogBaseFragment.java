/*
 * Shared base for the blog fragments: it registers each instance with the default EventBus once
 * its view is made, and unregisters it when the fragment detaches or is destroyed. While
 * registered, each instance listens for main-menu actions on the main thread. The add-blog action
 * opens the publishing screen, or first a dialog asking for a blog theme when the cached user has
 * none. A static flag shared by all instances lets only one of them act on an add-blog action
 * within a 200 ms window, so several live blog fragments do not each open a screen.
 */
package com.ralrofen.sociality.blog.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrofen.sociality.blog.activity.BlogPublishActivity;
import com.ralrofen.sociality.blog.dialog.BlogDescDialog;
import com.ralrofen.sociality.blog.manager.BlogBaseInfoManager;
import com.ralrofen.sociality.lib.app.BaseFragment;
import com.ralrofen.sociality.lib.event.MainInterfaceMenuItemActionEvent;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 博客Fragment基类
 * */
public abstract class BlogBaseFragment extends BaseFragment {

    //标记当前是否添加博客
    protected volatile static boolean doAddNewBlog = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view; subclasses override this with their own layout.
        return null;
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Subclasses must call super.viewCreated, or their @Subscribe methods never receive
        // events. A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        // Drops the EventBus subscription so a detached fragment no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogFilterEvent(MainInterfaceMenuItemActionEvent event) {
        if (event != null) {
            // The flag is static, so when several blog fragments receive the same posted event,
            // the first one sets it and the rest skip it; the action string must match exactly.
            if (event.action.equals("action_add_blog") && !doAddNewBlog) {
                doAddNewBlog = true;
                doAddBlogAction();
                // Handler() binds to the current thread's looper, which is the main thread under
                // ThreadMode.MAIN, and clears the flag 200 ms later so a later add action can run
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAddNewBlog = false;
                    }
                }, 200);
            }
        }
    }

    /**
     * 用于添加博客,如果用户没有博客主题,那么弹出输入主题的对话框
     */
    private void doAddBlogAction() {
        // Users whose cached profile already has a blog theme go straight to publishing.
        if (CacheUtils.getInstance().getUserBean().isBlogHasTheme()) {
            ActivityUtils.switchActivity(mContext, BlogPublishActivity.class);
        } else {
            BlogDescDialog dialog = new BlogDescDialog(mContext);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog opens publishing only if BlogBaseInfoManager now holds
                    // both a blog title and a description; otherwise the user stays on this
                    // screen.
                    if (BlogBaseInfoManager.getBlogInfo().getBlog_title() != null && BlogBaseInfoManager
                            .getBlogInfo()
                            .getBlog_descr() != null) {
                        ActivityUtils.switchActivity(mContext, BlogPublishActivity.class);
                    }
                }
            });
            dialog.show();
        }
    }
}
