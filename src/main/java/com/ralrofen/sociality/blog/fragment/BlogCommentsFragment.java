/*
 * Shows a paged list of blog comments, either all of them or only new ones, as chosen by the
 * arguments that newInstance builds. The list loads through the XRecyclerView loading callbacks.
 * onRefresh restarts at page 0 and onLoadMore asks for the next page; both call
 * httpGetBlogCommentList, which fills the list behind the adapter. The isLoading flag lets only
 * one request run at a time, and isRefresh tells the callback whether to replace the list or
 * append to it, and which loading indicator to stop. A successful refresh also sends a separate
 * comment-status update whose answer is ignored.
 */
package com.ralrofen.sociality.blog.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.adapter.BlogCommentListAdapter;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogCommentBean;
import com.ralrofen.sociality.lib.bean.blog.BlogCommentsBean;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.widget.ProgressCombineView;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客评论列表的显示区域
 */
public class BlogCommentsFragment extends BlogBaseFragment implements XRecyclerView
        .LoadingListener {

    //参数常量
    public static final String EXTRA_COMMENT_TYPE = "extra_comment_type";
    /**
     * Whether the user may pull the list down to refresh it.
     */
    public static final String EXTRA_IS_REFRESH_ENABLE = "extra_is_refresh_enable";
    //评论的类型:所有评论;或者只是新评论
    public static final int COMMENT_TYPE_NORMAL = 0;
    /**
     * Sent as commentType with the request; BlogFragment passes it to open the list of new
     * comments.
     */
    public static final int COMMENT_TYPE_NEW = 1;

    //界面效果相关的变量
    @BindViewById(id = "rvBlogCommentList")
    private XRecyclerView rvBlogCommentList;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;
    private LinearLayoutManager mLayoutManager;
    private BlogCommentListAdapter mBlogCommentListAdapter;

    //逻辑相关的变量
    private int pageNum = 0;
    /**
     * Page size sent with every request; pageNum counts pages from 0.
     */
    private int offset = 20;
    private int commentType;//评论的类型
    private List<BlogCommentBean> blogCommentBeanList = new ArrayList<>();
    /**
     * Set before each request to say whether it refreshes (clear and replace) or loads more
     * (append).
     */
    private boolean isRefresh = true;
    private HttpHelper httpHelper = new HttpHelper();
    /**
     * True from the moment a request is sent until one of its callbacks runs; onRefresh,
     * onLoadMore and the retry button check it before sending.
     */
    private volatile boolean isLoading = false;
    //控制是否可以刷新
    private boolean isRefreshEnable;

    /**
     * The arguments are read back in viewCreated. A missing bundle or key leaves commentType at 0
     * (COMMENT_TYPE_NORMAL) and refresh disabled.
     */
    public static BlogCommentsFragment newInstance(int commentType, boolean isRefreshEnable) {
        BlogCommentsFragment fragment = new BlogCommentsFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_COMMENT_TYPE, commentType);
        args.putBoolean(EXTRA_IS_REFRESH_ENABLE, isRefreshEnable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_comment, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Registers with EventBus before the arguments are read and the list starts loading.
        super.viewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            commentType = extras.getInt(EXTRA_COMMENT_TYPE);
            isRefreshEnable = extras.getBoolean(EXTRA_IS_REFRESH_ENABLE);
        }

        initUI();
    }

    protected void initUI() {

        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBlogCommentList.setLayoutManager(mLayoutManager);
        rvBlogCommentList.setRefreshProgressStyle(17);
        rvBlogCommentList.setLoadingMoreProgressStyle(17);
        rvBlogCommentList.setArrowImageView(R.drawable.iconfont_downgrey);
        rvBlogCommentList.setHasFixedSize(true);

        mBlogCommentListAdapter = new BlogCommentListAdapter(mContext,
                blogCommentBeanList);
        rvBlogCommentList.setAdapter(mBlogCommentListAdapter);
        rvBlogCommentList.setPullRefreshEnabled(isRefreshEnable);
        // Routes pull and load-more gestures to this fragment's onRefresh and onLoadMore.
        rvBlogCommentList.setLoadingListener(this);
        // Asks the list to start a refresh as soon as the fragment opens.
        rvBlogCommentList.pullToRefresh();
    }

    /**
     * Requests page pageNum holding up to offset comments of commentType. Each callback first
     * clears isLoading, then stops whichever indicator isRefresh names.
     */
    private void httpGetBlogCommentList() {

        RequestHelper.getBlogCommentList(httpHelper, pageNum, offset, commentType,
                new CustomRequestCallBack(mContext) {
                    @Override
                    public void onSuccess(String result) {
                        isLoading = false;
                        // A refresh replaces the list: the old comments are cleared before the new
                        // page is added, and the status update is sent.
                        if (isRefresh) {
                            rvBlogCommentList.refreshComplete();
                            blogCommentBeanList.clear();
                            httpUpdateBlogCommentViewStatus();
                        } else {
                            rvBlogCommentList.loadMoreComplete();
                        }

                        // An empty body adds nothing; a non-empty body is parsed by fastjson into
                        // BlogCommentsBean, and its result list is appended.
                        if (!TextUtils.isEmpty(result)) {

                            BlogCommentsBean blogCommentsBean = JSONObject.parseObject
                                    (result, BlogCommentsBean.class);
                            blogCommentBeanList.addAll(blogCommentsBean.getResult());
                            mBlogCommentListAdapter.notifyDataSetChanged();
                        }

                        // The empty-state text is the blog_comment_tips_no_data string formatted
                        // with a count of 0.
                        if (mBlogCommentListAdapter.getItemCount() == 0) {
                            String str = String.format(mResources.getString(R.string
                                            .blog_comment_tips_no_data),
                                    0);
                            mProgressCombineView.showEmpty(null, str, "");
                        } else {
                            mProgressCombineView.showContent();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        isLoading = false;
                        if (isRefresh) {
                            rvBlogCommentList.refreshComplete();
                        } else {
                            rvBlogCommentList.loadMoreComplete();
                            // Stepping back undoes the increment made in onLoadMore so the next
                            // load-more asks for the same page again: if page 2 fails, pageNum
                            // returns to 1, and the next pull asks for 2.
                            pageNum--;
                        }
                        mProgressCombineView.showNetworkError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProgressCombineView.showLoading();
                                // The retry restarts from page 0 as a refresh, and only when no
                                // other request is running.
                                if (!isLoading) {
                                    isLoading = true;
                                    pageNum = 0;
                                    isRefresh = true;
                                    httpGetBlogCommentList();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        isLoading = false;
                        if (isRefresh) {
                            rvBlogCommentList.refreshComplete();
                        } else {
                            rvBlogCommentList.loadMoreComplete();
                            // Same rollback as onFailure, but here the server's error message is
                            // shown as a toast instead of the network-error view.
                            pageNum--;
                        }
                        ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                    }
                });
    }

    /**
     * 更新评论的状态
     */
    private void httpUpdateBlogCommentViewStatus() {

        // Sent after each successful refresh; its onSuccess and onError do nothing, so the answer
        // changes nothing on this screen.
        RequestHelper.updateBlogCommentsViewStatus(httpHelper, new CustomRequestCallBack
                (mContext) {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(ErrorBean errorBean) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // If a request is already running, the refresh indicator is stopped at once and no request
        // is sent.
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            httpGetBlogCommentList();
        } else {
            rvBlogCommentList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more while a request runs is ignored; otherwise pageNum moves ahead, for example
        // from 0 to 1, before the request is sent.
        if (!isLoading) {
            isLoading = true;
            pageNum++;
            isRefresh = false;
            httpGetBlogCommentList();
        }
    }
}
