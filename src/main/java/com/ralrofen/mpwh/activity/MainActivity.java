package com.ralrofen.mpwh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ralrofen.mpwh.R;
import com.ralrofen.sociality.blog.activity.BlogCommentActivity;
import com.ralrofen.sociality.blog.fragment.BlogFragment;
import com.ralrofen.sociality.blog.fragment.MyBlogFragment;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.baseenum.BlogStateEnum;
import com.ralrofen.sociality.lib.baseenum.LeftMenuItemEnum;
import com.ralrofen.sociality.lib.event.ChangeBlogStateEvent;
import com.ralrofen.sociality.lib.event.LeftMenuItemClickEvent;
import com.ralrofen.sociality.lib.event.MainInterfaceMenuItemActionEvent;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main page: hosts the blog feed or my blog, and offers the blog actions in its menu.
 */
@BindLayoutById(layoutId = "page_main")
public class MainActivity extends ToolbarActivity {

    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered while other pages are on top (the detail page posts BLOG_MY_BLOG).
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setTitle(R.string.page_main_title);
    }

    @Override
    protected void initUI() {
        showBlogFragment(BlogStateEnum.All);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.page_action_add_post) {
            EventBus.getDefault().post(new MainInterfaceMenuItemActionEvent("action_add_blog"));
        } else if (id == R.id.page_action_all) {
            showFeed(BlogStateEnum.All);
        } else if (id == R.id.page_action_recommended) {
            showFeed(BlogStateEnum.Recommend);
        } else if (id == R.id.page_action_my_blog) {
            EventBus.getDefault().post(new LeftMenuItemClickEvent(LeftMenuItemEnum.BLOG_MY_BLOG));
        } else if (id == R.id.page_action_comments) {
            ActivityUtils.switchActivity(mContext, BlogCommentActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeftMenuItemClickEvent(LeftMenuItemClickEvent event) {
        if (event != null && event.item == LeftMenuItemEnum.BLOG_MY_BLOG) {
            showFragment(new MyBlogFragment());
        }
    }

    /** Switches the feed shown, or brings the feed back in place of my blog. */
    private void showFeed(BlogStateEnum state) {
        if (mCurrentFragment instanceof BlogFragment) {
            EventBus.getDefault().post(new ChangeBlogStateEvent(state));
        } else {
            showBlogFragment(state);
        }
    }

    private void showBlogFragment(BlogStateEnum state) {
        BlogFragment fragment = new BlogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_blog_state", state);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        mCurrentFragment = fragment;
        // The event may arrive while another page is on top (state already saved).
        getSupportFragmentManager().beginTransaction().replace(R.id.flPageMainContent, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
