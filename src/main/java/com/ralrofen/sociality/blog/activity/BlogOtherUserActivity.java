/*
 * Shows one user's blog: a header with avatar, title and description, then a paged list of their
 * posts from the server. Pull-to-refresh reloads page 0 and replaces the list, and load-more
 * raises pageNum and appends; the isLoading flag stops a new request while one is in flight. A
 * failed load-more lowers pageNum again so the same page is asked for next time. A
 * BlogCommentEvent raises the comment count of the matching post. Back, from the toolbar or the
 * device key, returns to BlogDetailActivity with the extras this page received.
 */
package com.ralrofen.sociality.blog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.adapter.BlogUserBlogListAdapter;
import com.ralrofen.sociality.blog.event.BlogCommentEvent;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.bean.blog.BlogUserListBean;
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;
import com.ralrofen.sociality.lib.viewinject.utils.MasonViewUtils;
import com.ralrofen.sociality.lib.widget.ProgressCombineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayoutById(layoutId = "activity_blog_other_user")
public class BlogOtherUserActivity extends ToolbarActivity implements XRecyclerView.LoadingListener, ActivityIntentConfig, IntentExtraDataKeyConfig {

    @BindViewById(id = "rvBlogList")
    private XRecyclerView rvBlogList;
    @BindViewById(id = "tvEmpty")
    private TextView tvEmpty;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private TextView tvHeadLine;

    private LinearLayoutManager mLayoutManager;
    private View headerView;
    /**
     * String form of the int extra extra_user_id; a missing id becomes "0".
     */
    private String profId = "";
    private String userName = "";
    private String gender;
    private String blogId;
    private int isVoted;
    private int isComment;
    private String replyUserName;
    private int commentAuthorId;

    /**
     * Zero-based page index, raised by load-more and reset to 0 by refresh.
     */
    private int pageNum = 0;
    /**
     * Fixed value sent with pageNum in every blog-list request.
     */
    private int offset = 20;
    private boolean isRefresh = false;
    private BlogUserBlogListAdapter mBlogOtherUserBlogListAdapter;
    private List<BlogBean> blogList = new ArrayList<BlogBean>();
    private HttpHelper httpHelper = new HttpHelper();

    /**
     * Set true just before each request and false at the start of each callback, so refresh and
     * load-more can't overlap.
     */
    private volatile boolean isLoading = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            back();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void back() {
        // Returns the blog, vote, comment and reply values received in getExtraData, with
        // extra_open_from set to "all".
        Bundle bundle = new Bundle();
        bundle.putString("extra_open_from", "all");
        bundle.putString("extra_user_name", userName);
        bundle.putString("extra_blog_id", blogId);
        bundle.putInt("extra_voted", isVoted);
        bundle.putInt("extra_is_comment", isComment);
        bundle.putString("extra_reply_user_name", replyUserName);
        bundle.putInt("extra_comment_author_id", commentAuthorId);
        // FLAG_ACTIVITY_CLEAR_TOP is passed so an existing BlogDetailActivity below this page can
        // be reused instead of a new copy being stacked.
        ActivityUtils.switchActivity(mContext, BlogDetailActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    protected void getExtraData() {
        profId = "" + getIntent().getIntExtra("extra_user_id", 0);
        userName = getIntent().getStringExtra("extra_user_name");
        // An empty name becomes "" so the toolbar title and returned bundle never contain "null"
        // from string concatenation.
        if (TextUtils.isEmpty(userName)) {
            userName = "";
        }
        gender = getIntent().getStringExtra("extra_user_gender");
        // Gender "0" is the fallback, used for the header avatar and the profile opened from it.
        if (TextUtils.isEmpty(gender)) {
            gender = "0";
        }
        blogId = getIntent().getStringExtra("extra_blog_id");
        isVoted = getIntent().getIntExtra("extra_voted", 0);
        isComment = getIntent().getIntExtra("extra_is_comment", 0);
        replyUserName = getIntent().getStringExtra("extra_reply_user_name");
        commentAuthorId = getIntent().getIntExtra("extra_comment_author_id", 0);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle(userName + mResources.getString(R.string.blog_blog_name_suffix));
    }

    @Override
    protected void initUI() {
        // Registered here and unregistered in onDestroy; onBlogCommentEvent is delivered only
        // between the two.
        EventBus.getDefault().register(this);
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBlogList.setLayoutManager(mLayoutManager);
        rvBlogList.setRefreshProgressStyle(17);
        rvBlogList.setLoadingMoreProgressStyle(17);
        rvBlogList.setArrowImageView(R.drawable.iconfont_downgrey);
        rvBlogList.setHasFixedSize(true);

        // 此代码用于高度固定的情况下，以增加性能
        rvBlogList.setHasFixedSize(true);
        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // the adapter adds it as the header.
        headerView = LayoutInflater.from(BlogOtherUserActivity.this).inflate(R.layout.blogs_header_view, rvBlogList, false);
        ivAvatar = (SimpleDraweeView) headerView.findViewById(R.id.ivAvatar);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        tvHeadLine = (TextView) headerView.findViewById(R.id.tvHeadLine);
        // The header is outside the page's layout, so its avatar click is wired here.
        MasonViewUtils.getInstance(mContext).inject(this, headerView);

        mBlogOtherUserBlogListAdapter = new BlogUserBlogListAdapter(mContext, blogList);
        mBlogOtherUserBlogListAdapter.setHeaderView(headerView);
        rvBlogList.setAdapter(mBlogOtherUserBlogListAdapter);

        rvBlogList.setLoadingListener(this);
        // No request is made directly here; the first page loads through the refresh listener set
        // just above.
        rvBlogList.pullToRefresh();
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            httpGetBlogList();
        } else {
            // A refresh during a running load only closes the refresh indicator; the running
            // request finishes and updates the list.
            rvBlogList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // Without the guard a second load-more could raise pageNum twice before the first reply.
        // Here a busy load-more does nothing.
        if (!isLoading) {
            isLoading = true;
            ++pageNum;
            isRefresh = false;
            httpGetBlogList();
        }
    }

    @SuppressWarnings("deprecation")
    private void httpGetBlogList() {
        // Makes a refresh ask for page 0 even if the retry or refresh path didn't reset pageNum.
        if (isRefresh) {
            pageNum = 0;
        }
        RequestHelper.getBlogInfo(httpHelper, pageNum + "", offset + "", profId, new CustomRequestCallBack(mContext) {

            @Override
            public void onSuccess(String result) {
                isLoading = false;
                // The old items are cleared only when the new page arrives, so they stay visible
                // while a refresh is running.
                if (isRefresh) {
                    rvBlogList.refreshComplete();
                    blogList.clear();
                } else {
                    rvBlogList.loadMoreComplete();
                }
                if (!TextUtils.isEmpty(result)) {
                    BlogUserListBean blogUserListBean = JSONObject.parseObject(result, BlogUserListBean.class);

                    // The header is refilled from each response, load-more pages included.
                    PhotoLoader.setUserAvatar(ivAvatar, gender + "", blogUserListBean.getBlog_info().getPicture());
                    tvName.setText(blogUserListBean.getBlog_info().getBlog_title());
                    tvHeadLine.setText(blogUserListBean.getBlog_info().getBlog_descr());
                    PhotoLoader.setCropPictureSmall(ivAvatar, blogUserListBean.getBlog_info().getPicture(), null, null);

                    blogList.addAll(blogUserListBean.getRes());
                    mBlogOtherUserBlogListAdapter.notifyDataSetChanged();
                }

                // The empty view or the content is chosen from the adapter's item count after the
                // update.
                if (mBlogOtherUserBlogListAdapter.getItemCount() <= 0) {
                    mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.blog_my_blog_empty));
                } else {
                    mProgressCombineView.showContent();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isLoading = false;
                // The retry view restarts from page 0 as a refresh, unless a load is already
                // running.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        if (!isLoading) {
                            isLoading = true;
                            pageNum = 0;
                            isRefresh = true;
                            httpGetBlogList();
                        }
                    }

                });
                if (isRefresh) {
                    rvBlogList.refreshComplete();
                } else {
                    rvBlogList.loadMoreComplete();
                    // Undoes the rise from onLoadMore: with pageNum 2, a load-more asks for 3,
                    // fails and returns to 2, so the next load-more asks for 3 again.
                    --pageNum;
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                isLoading = false;
                ToastUtils.textToast(getBaseContext(), errorBean.getErrmsg());
                if (isRefresh) {
                    rvBlogList.refreshComplete();
                } else {
                    rvBlogList.loadMoreComplete();
                    --pageNum;
                }
            }
        });
    }

    /**
     * Bound to the avatar in the header through the injection in initUI; the profile is built from
     * the intent extras, not from the response.
     */
    @OnClickEvent(ids = "ivAvatar")
    public void onAvatarClick(View view) {
        UserProfileItemBean userBean = new UserProfileItemBean();
        userBean.setUsername(userName);
        userBean.setUsr_id(profId);
        userBean.setGender(gender);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_profile", userBean);
        ActivityUtils.openPage(mContext, "UserProfile", bundle);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogCommentEvent(BlogCommentEvent event) {
        if (event != null && !TextUtils.isEmpty(event.blogId)) {
            String blogId = event.blogId;
            if (blogList != null) {
                for (BlogBean blogBean : blogList) {
                    if (blogId.equals(blogBean.blog_id)) {
                        ++blogBean.comments;
                        if (rvBlogList != null) {
                            mBlogOtherUserBlogListAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
