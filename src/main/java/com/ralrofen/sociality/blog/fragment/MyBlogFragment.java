/*
 * Shows the signed-in user's own blog: a header with avatar, blog title and description, and a
 * paged list of the user's posts with an empty placeholder. Pull-to-refresh and load-more from the
 * XRecyclerView both go through httpGetBlogList. The isLoading flag keeps one request in flight,
 * and isRefresh decides whether results replace or extend blogList. Each successful response also
 * passes the blog title and description to BlogBaseInfoManager, which writes them into the header
 * TextViews registered in initView and removed in onDestroyView. EventBus handlers patch blogList
 * in place for new posts, votes and comments, and displayEmpty switches between list and
 * placeholder after each change.
 */
package com.ralrofen.sociality.blog.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.activity.BlogPublishActivity;
import com.ralrofen.sociality.blog.adapter.BlogUserBlogListAdapter;
import com.ralrofen.sociality.blog.dialog.BlogDescDialog;
import com.ralrofen.sociality.blog.event.BlogCommentEvent;
import com.ralrofen.sociality.blog.event.BlogPublicEvent;
import com.ralrofen.sociality.blog.event.BlogVoteEvent;
import com.ralrofen.sociality.blog.manager.BlogBaseInfoManager;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.bean.blog.BlogInfoBean;
import com.ralrofen.sociality.lib.bean.blog.BlogUserListBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the list's loading listener for refresh and load-more, and as the adapter's listener for
 * deleted posts.
 */
public class MyBlogFragment extends BlogBaseFragment implements XRecyclerView.LoadingListener, BlogUserBlogListAdapter.OnUserOperBlogListener, ActivityIntentConfig{
    @BindViewById(id = "ivAvatar")
    private SimpleDraweeView ivAvatar;
    @BindViewById(id = "tvName")
    private TextView tvName;
    @BindViewById(id = "tvHeadLine")
    private TextView tvHeadLine;
    @BindViewById(id = "rvBlogList")
    private XRecyclerView rvBlogList;
    @BindViewById(id = "lnlEmpty")
    private LinearLayout lnlEmpty;
    @BindViewById(id = "lnlHead")
    private LinearLayout lnlHead;
    /**
     * True for a request started by onRefresh, false for one from onLoadMore; the callbacks read
     * it to pick refreshComplete or loadMoreComplete and to replace or append items.
     */
    private boolean isRefresh = false;
    /**
     * Zero-based page index sent with each request; onRefresh resets it to 0.
     */
    private int pageNum = 0;
    /**
     * Sent as a string with every request next to pageNum; nothing in this class changes it.
     */
    private int offset = 20;
    /**
     * The cached user's id as text, so the list always requests that user's own posts.
     */
    private String profId;
    private LinearLayoutManager mLayoutManager;
    private BlogUserBlogListAdapter mBlogUserBlogListAdapter;
    private List<BlogBean> blogList = new ArrayList<>();
    private HttpHelper httpHelper = new HttpHelper();
    /**
     * Set before each request and cleared in every callback, so a second refresh or load-more
     * cannot start while one is running.
     */
    private volatile boolean isLoading = false;
    private BlogInfoBean mBlogInfoBean;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_blog, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);
        // Reads the cached user bean, so it must be cached before this view is created;
        // concatenating with "" turns the id into a string.
        profId = "" + CacheUtils.getInstance().getUserBean().getUsr_id();
        initView();
    }

    private void initView() {
        // Defaults to the male drawable; a gender value outside the listed codes keeps this
        // default.
        int image = R.drawable.main_avartar_male;
        String gender = CacheUtils.getInstance().getUserBean().getGender();
        if ("2".equals(gender) || "32".equals(gender)) {
            image = R.drawable.main_avartar_male;
        } else if ("1".equals(gender) || "256".equals(gender)) {
            image = R.drawable.main_avartar_female;
        } else if ("16".equals(gender) || "64".equals(gender)) {
            image = R.drawable.main_avartar_couple;
        }
        // The gender-based drawable is set on the view before PhotoLoader.setMyAvatar is called on
        // it.
        ivAvatar.setImageResource(image);
        PhotoLoader.setMyAvatar(ivAvatar);
        // Registers the header views with the manager so title and description updates reach them;
        // onDestroyView must remove them again.
        BlogBaseInfoManager.addBlogThemeTitle(tvName, true);
        BlogBaseInfoManager.addBlogThemeDesc(tvHeadLine, true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBlogList.setLayoutManager(mLayoutManager);
        rvBlogList.setRefreshProgressStyle(17);
        rvBlogList.setLoadingMoreProgressStyle(17);
        rvBlogList.setArrowImageView(R.drawable.iconfont_downgrey);
        rvBlogList.setHasFixedSize(true);
        // The adapter is given blogList; this class changes blogList directly and then calls
        // notifyDataSetChanged.
        mBlogUserBlogListAdapter = new BlogUserBlogListAdapter(mContext, blogList, true);
        // Lets the adapter report deletions to onDeleteBlogListener.
        mBlogUserBlogListAdapter.mOnUserOperBlogListener = this;
        rvBlogList.setAdapter(mBlogUserBlogListAdapter);
        rvBlogList.setLoadingListener(this);
        // Starts the first load as a refresh; the loading listener is set just before, so the
        // refresh reaches onRefresh.
        rvBlogList.pullToRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取日志列表数据
     */
    private void httpGetBlogList() {
        // Sends pageNum and offset as strings together with profId.
        RequestHelper.getBlogInfo(httpHelper, pageNum + "", offset + "", profId, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String result) {
                isLoading = false;
                // On a refresh the old items are dropped only once a response arrives, so a failed
                // refresh keeps showing the previous posts.
                if (isRefresh){
                    rvBlogList.refreshComplete();
                    blogList.clear();
                } else {
                    rvBlogList.loadMoreComplete();
                }
                isLoading = false;
                // An empty result adds nothing but still calls displayEmpty; after a refresh the
                // list was already cleared, so the placeholder appears.
                if (!TextUtils.isEmpty(result)) {
                    BlogUserListBean blogUserListBean = JSONObject.parseObject(result, BlogUserListBean.class);
                    mBlogInfoBean = blogUserListBean.getBlog_info();
                    // Updates the shared blog info and every registered title and description
                    // view, including this fragment's header.
                    BlogBaseInfoManager.notifyAllBlogInfo(mBlogInfoBean.getBlog_title(), mBlogInfoBean.getBlog_descr());
                    if (isRefresh) {
                        blogList.clear();
                    }
                    // New items go after the existing ones, so load-more results extend the end of
                    // the list.
                    blogList.addAll(blogUserListBean.getRes());
                    mBlogUserBlogListAdapter.notifyDataSetChanged();
                }
                displayEmpty();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed refresh leaves pageNum at 0 and the old items in place.
                super.onFailure(error, msg);
                isLoading = false;
                if (isRefresh){
                    rvBlogList.refreshComplete();
                } else {
                    rvBlogList.loadMoreComplete();
                    // Example: a load-more raises pageNum from 1 to 2, fails and returns it to 1,
                    // so the next load-more asks for page 2 again.
                    pageNum--;
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                // Handled like onFailure, but without calling the base callback.
                isLoading = false;
                if (isRefresh){
                    rvBlogList.refreshComplete();
                } else {
                    rvBlogList.loadMoreComplete();
                    pageNum--;
                }
            }
        });
    }

    /**
     * 显示列表中有无数据
     */
    private void displayEmpty(){
        // Follows the adapter's item count: a positive count shows the list and hides the
        // placeholder, otherwise the reverse.
        if (mBlogUserBlogListAdapter.getItemCount() > 0){
            rvBlogList.setVisibility(View.VISIBLE);
            lnlEmpty.setVisibility(View.GONE);
        } else {
            rvBlogList.setVisibility(View.GONE);
            lnlEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound by annotation to the three view ids listed.
     */
    @OnClickEvent(ids = {"ivAvatar", "btnPostBlog", "btnEdit"})
    public void onClickEvent(View v) {
        int id = v.getId();
        if (id == R.id.ivAvatar) {
            openPage("MyProfile");
        } else if (id == R.id.btnEdit) {
            BlogDescDialog dialog = new BlogDescDialog(getActivity());
            dialog.show();
        } else if (id == R.id.btnPostBlog) {
            // Posting needs a blog theme; without one the description dialog is shown first.
            if(CacheUtils.getInstance().getUserBean().isBlogHasTheme()) {
                ActivityUtils.switchActivity(mContext, BlogPublishActivity.class);
            } else {
                BlogDescDialog dialog = new BlogDescDialog(getActivity());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // When the dialog is cancelled, the publish screen opens only if the
                        // shared blog info now holds a non-null title and a non-null description.
                        if(BlogBaseInfoManager.getBlogInfo().getBlog_title() != null && BlogBaseInfoManager.getBlogInfo().getBlog_descr()!=null) {
                            ActivityUtils.switchActivity(mContext, BlogPublishActivity.class);
                        }
                    }
                });
                dialog.show();
            }
        } else if (id == R.id.btnEdit) {
            BlogDescDialog dialog = new BlogDescDialog(getActivity());
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the header views before super, so later manager updates no longer write into
        // this destroyed view hierarchy.
        BlogBaseInfoManager.removeTitleView(tvName);
        BlogBaseInfoManager.removeDescView(tvHeadLine);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, as the list and adapter are changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogPublicEvent(BlogPublicEvent event) throws CloneNotSupportedException {
        if (event != null) {
            if (event.mBlogBean != null) {
                // A clone is inserted, so the list item is a separate object from the event's
                // bean; clone can throw the declared exception.
                BlogBean blogBean = event.mBlogBean.clone();
                // Index 0 puts the new post at the top; displayEmpty follows because the list may
                // have been empty before.
                blogList.add(0, blogBean);
                mBlogUserBlogListAdapter.notifyDataSetChanged();
                displayEmpty();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogVoteEvent(BlogVoteEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.blogId)) {
                String blogId = event.blogId;
                if (blogList != null) {
                    for (BlogBean blogBean : blogList) {
                        if (blogId.equals(blogBean.getBlog_id())) {
                            // Adds one to the vote count and marks the post voted; the break stops
                            // after the first post whose id matches.
                            int likeCntNew = blogBean.vote_cnt + 1;
                            blogBean.setVote_cnt(likeCntNew);
                            blogBean.setVoted(true);
                            if (rvBlogList != null) {
                                mBlogUserBlogListAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogCommentEvent(BlogCommentEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.blogId)) {
                String blogId = event.blogId;
                if (blogList != null) {
                    for (BlogBean blogBean : blogList) {
                        if (blogId.equals(blogBean.blog_id)) {
                            // Adds one comment to the first post whose blog_id matches, then stops
                            // searching.
                            blogBean.comments++;
                            if (rvBlogList != null) {
                                mBlogUserBlogListAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh requested while another request runs is ended at once so the refresh indicator
        // stops.
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            httpGetBlogList();
        } else {
            rvBlogList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more requested while another request runs does nothing.
        if (!isLoading) {
            isLoading = true;
            // The page index advances before the request, so the first load-more asks for page 1.
            // A load-more that fails steps it back.
            pageNum++;
            isRefresh = false;
            httpGetBlogList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDeleteBlogListener(int blogCnt) {
        // After the adapter deletes a post, only the empty state is re-checked here.
        displayEmpty();
    }
}
