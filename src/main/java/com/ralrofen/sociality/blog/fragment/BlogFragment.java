/*
 * Shows the blog list, filtered by a BlogStateEnum that is read from the arguments or changed
 * later through EventBus, and paged in groups of 20. refresh reloads page 0 and replaces the list;
 * loadMore advances pageNum and appends. Both fill the list that the adapter shows. Either
 * response can carry a count of new comments, which puts a badge on tvNewComment, and tapping it
 * opens the new-comment list. Events from elsewhere trigger a refresh after publishing or a filter
 * change, or update one blog's vote or comment count in place without a request.
 */
package com.ralrofen.sociality.blog.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.activity.BlogCommentActivity;
import com.ralrofen.sociality.blog.adapter.BlogListAdapter;
import com.ralrofen.sociality.blog.event.BlogCommentEvent;
import com.ralrofen.sociality.blog.event.BlogPublicEvent;
import com.ralrofen.sociality.blog.event.BlogVoteEvent;
import com.ralrofen.sociality.lib.baseenum.BlogStateEnum;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.bean.blog.BlogListBean;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.event.ChangeBlogStateEvent;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;
import com.ralrofen.sociality.lib.widget.BadgeView;
import com.ralrofen.sociality.lib.widget.ProgressCombineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 博客列表Fragment
 */
public class BlogFragment extends BlogBaseFragment implements XRecyclerView.LoadingListener, IntentExtraDataKeyConfig {


    //界面效果相关的变量
    @BindViewById(id = "rvBlogList")
    private XRecyclerView rvBlogList;
    @BindViewById(id = "mProgressCombineView")
    private ProgressCombineView mProgressCombineView;
    @BindViewById(id = "tvNewComment")
    private TextView tvNewComment;
    private BlogListAdapter mBlogListAdapter;

    private LinearLayoutManager mLayoutManager;

    //控制逻辑相关的变量
    //筛选的状态
    private BlogStateEnum state = BlogStateEnum.All;
    /**
     * Page last requested; refresh resets it to 0, and loadMore raises it before sending.
     */
    private int pageNum = 0;
    private int offset = 20;
    /**
     * Backing list shared with mBlogListAdapter; changes reach the screen only after
     * notifyDataSetChanged.
     */
    private List<BlogBean> blogList = new ArrayList<>();
    private HttpHelper httpHelper = new HttpHelper();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog, container, false);
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        super.viewCreated(view, savedInstanceState);

        //获取传递过来的值
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without this key yields null, which is handled just below.
            state = (BlogStateEnum) bundle.getSerializable("extra_blog_state");
        }

        // A null state from the arguments falls back to showing all blogs.
        if (state == null) {
            state = BlogStateEnum.All;
        }

        initUI();
    }

    private void initUI() {

        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvBlogList.setLayoutManager(mLayoutManager);
        rvBlogList.setRefreshProgressStyle(17);
        rvBlogList.setLoadingMoreProgressStyle(17);
        rvBlogList.setArrowImageView(R.drawable.iconfont_downgrey);

        mBlogListAdapter = new BlogListAdapter(mContext,
                blogList);
        rvBlogList.setAdapter(mBlogListAdapter);
        rvBlogList.setLoadingListener(this);
        // Starts the first refresh as the fragment opens.
        rvBlogList.pullToRefresh();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        String orderBy = "";
        // Only the Recommend filter sends an orderBy; every other state, including null, sends an
        // empty string.
        if (state == BlogStateEnum.Recommend) {
            orderBy = "3";
        }
        pageNum = 0;
        // The page number and page size are sent as strings.
        RequestHelper.getBlogList(httpHelper, "" + pageNum, "" + offset, orderBy, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String result) {
                rvBlogList.refreshComplete();
                // The old list is cleared before the body is checked, so an empty body ends with
                // an empty list and the empty view.
                blogList.clear();

                if (!TextUtils.isEmpty(result)) {
                    BlogListBean blogListBean = JSONObject.parseObject(result, BlogListBean.class);
                    // A new-comment count of 0 leaves the badge as it was; any other count goes to
                    // showAccessManager.
                    if (blogListBean.getNew_comment_cnt() != 0) {
                        showAccessManager(blogListBean.new_comment_cnt);
                    }
                    blogList.addAll(blogListBean.getRes());
                }
                mBlogListAdapter.notifyDataSetChanged();

                if (mBlogListAdapter.getItemCount() <= 0) {
                    mProgressCombineView.showEmpty(null, "", mResources.getString(R.string.blog_my_blog_empty));
                } else {
                    mProgressCombineView.showContent();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The retry button shows loading and calls refresh again, which starts over at
                // page 0.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        refresh();
                    }
                });
                rvBlogList.refreshComplete();
            }

            @Override
            public void onError(ErrorBean errorBean) {
                ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                rvBlogList.refreshComplete();
            }
        });
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        String orderBy = "";
        if (state == BlogStateEnum.Recommend) {
            orderBy = "3";
        }
        // pageNum is advanced before the request is sent. Only refresh resets it to 0.
        // A failed page steps it back; a page answered after a refresh is dropped.
        pageNum++;
        final int page = pageNum;
        RequestHelper.getBlogList(httpHelper, "" + pageNum, "" + offset, orderBy, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String result) {
                rvBlogList.loadMoreComplete();
                // Example: loadMore raises pageNum to 1 and sends its request, then a refresh
                // resets pageNum to 0; when page 1 arrives, page is not equal to pageNum, so it is
                // not appended.
                if (!TextUtils.isEmpty(result) && page == pageNum) {
                    BlogListBean blogListBean = JSONObject.parseObject(result, BlogListBean.class);
                    if (blogListBean.getNew_comment_cnt() != 0) {
                        showAccessManager(blogListBean.new_comment_cnt);
                    }
                    blogList.addAll(blogListBean.getRes());
                }
                mBlogListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Runs the base callback's failure handling first, then stops the load-more
                // indicator.
                super.onFailure(error, msg);
                rvBlogList.loadMoreComplete();
                // The step back applies only while this is still the latest page, so a refresh
                // that happened in between keeps its 0.
                if (page == pageNum) {
                    pageNum--;
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                ToastUtils.textToast(getContext(), errorBean.getErrmsg());
                rvBlogList.loadMoreComplete();
                if (page == pageNum) {
                    pageNum--;
                }
            }
        });
    }

    /**
     * 如果评论有未读,显示tvNewComment
     */
    private void showAccessManager(int count) {
        // Each positive count creates a new BadgeView on tvNewComment and stores it in the view's
        // tag, where the else branch and onCommentButtonClick look it up.
        if (count > 0) {
            tvNewComment.setVisibility(View.VISIBLE);
            BadgeView badgeView = new BadgeView(mContext, tvNewComment);
            badgeView.setText("" + count);
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(mResources.getDimensionPixelSize(R.dimen.blog_new_comment_badge_margin_right)
                    , mResources.getDimensionPixelSize(R.dimen.blog_new_comment_badge_margin_top));
            badgeView.show();
            tvNewComment.setTag(badgeView);
        } else {
            // A count of zero or less hides the badge kept in the tag and then the text.
            BadgeView badgeView = (BadgeView) tvNewComment.getTag();
            badgeView.hide();
            tvNewComment.setVisibility(View.GONE);
        }
    }

    /**
     * 新评论点击事件
     */
    @OnClickEvent(ids = "tvNewComment")
    public void onCommentButtonClick(View view) {
        // Hides the text and the badge stored by showAccessManager before leaving this screen.
        tvNewComment.setVisibility(View.GONE);
        BadgeView badgeView = (BadgeView) tvNewComment.getTag();
        badgeView.hide();

        // The extras use BlogCommentsFragment's keys and values: new comments only, with
        // pull-to-refresh off.
        Bundle bd = new Bundle();
        bd.putInt(BlogCommentsFragment.EXTRA_COMMENT_TYPE, BlogCommentsFragment.COMMENT_TYPE_NEW);
        bd.putBoolean(BlogCommentsFragment.EXTRA_IS_REFRESH_ENABLE, false);
        ActivityUtils.switchActivity(mContext, BlogCommentActivity.class, bd);
    }

    /**
     * 添加博客 EventBus 事件
     *
     * @param event 博客事件
     * @throws CloneNotSupportedException
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogPublicEvent(BlogPublicEvent event) throws CloneNotSupportedException {
        if (event != null && event.mBlogBean != null) {
            // 刷新博客列表
            rvBlogList.pullToRefresh();
        }
    }

    /**
     * 切换个人博客对应的状态
     *
     * @param event 博客filter事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBlogStateEvent(ChangeBlogStateEvent event) {
        if (event != null) {
            // The state is set before refreshing so that refresh picks the matching orderBy.
            state = event.blogState;
            onRefresh();
        }
    }

    /**
     * 点赞 EventBus 事件
     *
     * @param event 点赞事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogVoteEvent(BlogVoteEvent event) {
        if (event != null && !TextUtils.isEmpty(event.blogId)) {
            String blogId = event.blogId;
            if (blogList != null) {
                for (BlogBean blogBean : blogList) {
                    // Only the first blog with a matching id is changed; the loop stops there.
                    if (blogId.equals(blogBean.getBlog_id())) {
                        // Adds one to the local count (for example, 4 becomes 5) and marks the
                        // blog as voted; nothing is sent to the server here.
                        int likeCntNew = blogBean.vote_cnt + 1;
                        blogBean.setVote_cnt(likeCntNew);
                        blogBean.setVoted(true);
                        if (rvBlogList != null) {
                            mBlogListAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 评论的 EventBus 事件
     *
     * @param event 评论事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlogCommentEvent(BlogCommentEvent event) {
        if (event != null && !TextUtils.isEmpty(event.blogId)) {
            String blogId = event.blogId;
            if (blogList != null) {
                for (BlogBean blogBean : blogList) {
                    if (blogId.equals(blogBean.blog_id)) {
                        // Each event raises the matching blog's comment count by one, for example
                        // from 2 to 3.
                        blogBean.comments++;
                        if (rvBlogList != null) {
                            mBlogListAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

}
