/*
 * Shows one blog post with its comment list, and lets the user like the post, comment on it or
 * reply to a comment. getExtraData reads the Intent extras: author name, gender, counts and entry
 * mode. initTopBar and initUI then build the toolbar, the input bars and the list, and the list's
 * load requests go through httpGetBlogDetail. Its response fills the topic row and the messages,
 * and initUserInfo fills the author header. pageNum, isRefresh and isLoading are shared between
 * onRefresh, onLoadMore and the request callbacks. onButtonClick picks a request from commentType,
 * which the reply and edit listeners, the keyboard listener and the entry mode set. Successful
 * posts and votes update the adapter locally and post EventBus events.
 */
package com.ralrofen.sociality.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flurry.android.FlurryAgent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.adapter.BlogMessageListAdapter;
import com.ralrofen.sociality.blog.event.BlogCommentEvent;
import com.ralrofen.sociality.blog.event.BlogVoteEvent;
import com.ralrofen.sociality.blog.manager.SnappingLinearLayoutManager;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.baseenum.LeftMenuItemEnum;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogDetailsBean;
import com.ralrofen.sociality.lib.bean.blog.BlogMessageBean;
import com.ralrofen.sociality.lib.bean.blog.BlogTopicBean;
import com.ralrofen.sociality.lib.bean.blog.BlogUserItemBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.bean.profile.UserProfileItemBean;
import com.ralrofen.sociality.lib.config.ActivityIntentConfig;
import com.ralrofen.sociality.lib.config.IntentExtraDataKeyConfig;
import com.ralrofen.sociality.lib.event.LeftMenuItemClickEvent;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.manager.PhotoLoader;
import com.ralrofen.sociality.lib.mustache.manager.MustacheManager;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.view.KeyboardListenerRelativeLayout;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * blog detail
 * use Custom-Toolbar
 */
@BindLayoutById(layoutId = "activity_blog_detail")
public class BlogDetailActivity extends ToolbarActivity implements XRecyclerView
        .LoadingListener, ActivityIntentConfig, IntentExtraDataKeyConfig {

    /**
     * Keys for the Intent extras that getExtraData reads and that doMoreAction writes into the
     * bundle for BlogOtherUserActivity. EXTRA_OPEN_FROM_ALL and EXTRA_OPEN_FROM_MY_BLOG are values
     * for the EXTRA_OPEN_FROM key rather than keys.
     */
    public static final String EXTRA_BLOG_ID = "extra_blog_id";
    public static final String EXTRA_COMMENT_AUTHOR_ID = "extra_comment_author_id";
    public static final String EXTRA_COMMENT_COUNT = "extra_comment_cnt";
    public static final String EXTRA_IS_COMMENT = "extra_is_comment";
    public static final String EXTRA_LIKE_COUNT = "extra_like_cnt";
    public static final String EXTRA_OPEN_FROM = "extra_open_from";
    public static final String EXTRA_OPEN_FROM_ALL = "all";
    public static final String EXTRA_OPEN_FROM_MY_BLOG = "my_blog";
    public static final String EXTRA_REPLY_USER_NAME = "extra_reply_user_name";
    public static final String EXTRA_USER_GENDER = "extra_user_gender";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_USER_ON_HOLD = "extra_user_on_hold";
    public static final String EXTRA_VOTED = "extra_voted";

    /**
     * Views are bound by the id strings given in the BindViewById annotations, so each string has
     * to match an id in the activity_blog_detail layout.
     */
    @BindViewById(id = "rvBlogMessageList")
    private XRecyclerView rvBlogMessageList;
    @BindViewById(id = "lnlBottom")
    private LinearLayout lnlBottom;
    /**
     * lnlBottom is the resting bottom bar and lnlBottomComment is the editing bar. The keyboard
     * listener in initUI shows one and hides the other.
     */
    @BindViewById(id = "lnlBottomComment")
    private LinearLayout lnlBottomComment;
    @BindViewById(id = "btnLike")
    private ImageButton btnLike;
    @BindViewById(id = "btnCommentOk")
    private ImageButton btnCommentOk;
    /**
     * etComment is the field in the resting bar. etCommentReal is the field typed into while the
     * keyboard is up, and keyboardHidden copies its text back to etComment so the draft stays
     * visible.
     */
    @BindViewById(id = "etComment")
    private EditText etComment;
    @BindViewById(id = "etCommentReal")
    private EditText etCommentReal;
    @BindViewById(id = "pbLike")
    private ProgressBar pbLike;
    @BindViewById(id = "rlComment")
    private RelativeLayout rlComment;
    @BindViewById(id = "tvCommentTitle")
    private TextView tvCommentTitle;
    /**
     * rlRootView reports the soft keyboard opening and closing through its size listener, and that
     * listener drives the swap between the two bottom bars.
     */
    @BindViewById(id = "rlRootView")
    private KeyboardListenerRelativeLayout rlRootView;
    /**
     * llDelete is made visible only when the detail request fails with error code 701.
     */
    @BindViewById(id = "llDelete")
    private LinearLayout llDelete;

    /**
     * Kept from onCreateOptionsMenu so that onError can hide every item. It is null until the menu
     * has been created, which is why onError checks it.
     */
    private Menu mMenu;
    /**
     * Chooses which request onButtonClick sends. It goes back to COMMON whenever the keyboard
     * hides and after a reply succeeds.
     */
    private CommentType commentType = CommentType.COMMON;
    private LinearLayoutManager mLayoutManager;
    /**
     * Lets the entry-mode handling in onSuccess run once, on the first response that parses.
     */
    private boolean isFirstEntering = true;
    /**
     * Stays 0 until initUserInfo sets it from the response. doMoreAction and openUserProfile do
     * nothing while it is 0.
     */
    private int userId; //blog's author' id
    private int userOnHold = 0;//1 if the author is on hold, else 0
    /**
     * Shared by the list loads and the comment requests. voteBlog creates its own HttpHelper for
     * each vote.
     */
    private HttpHelper httpHelper = new HttpHelper();
    private BlogMessageListAdapter mBlogMessageAdapter;
    /**
     * The same list instance is handed to the adapter, so changing it and calling
     * notifyDataSetChanged updates the view. After a refresh, index 0 holds a row with author_id
     * -10000 and the messages start at index 1.
     */
    private ArrayList<BlogMessageBean> blogMessageList = new ArrayList<>();
    /**
     * True while a detail request is in flight. onRefresh and onLoadMore both check it so that
     * page requests never overlap.
     */
    private volatile boolean isLoading = false;
    private boolean isRefresh = false;
    /**
     * pageNum is the page index sent with each detail request, starting from 0 on refresh. offset
     * is sent alongside it; both go out as strings.
     */
    private int pageNum = 0;
    private int offset = 20;
    /**
     * getExtraData restores this default when the extra is missing or empty.
     */
    private String openFrom = EXTRA_OPEN_FROM_ALL;
    private MustacheManager mMustacheManager = MustacheManager.getInstance();
    /**
     * Starts as an empty bean so openUserProfile can call getTopic_info before any response
     * arrives. Each parsed response replaces it.
     */
    private BlogDetailsBean mBlogDetailBean = new BlogDetailsBean();
    /**
     * The comment chosen by the reply or edit listener. In REPLY mode onButtonClick replies to
     * this comment's author.
     */
    private BlogMessageBean msgBean = new BlogMessageBean();
    private String userName; //blog's author's username
    private String blogId; //blog's id
    private int isVoted; //blog's voted value
    /**
     * The default 0, used when the extra is missing, matches none of the first-load branches in
     * onSuccess.
     */
    private int isComment;// entry mode: 1, 2 or 3
    private boolean isVoting = false;
    /**
     * Seeded from the Intent for the REPLY_2 title. replyComment overwrites it with the target's
     * username and clears it after a reply succeeds. addMessage copies it into reply_to.
     */
    private String replyUserName;
    /**
     * Reply target id taken from the Intent. It is used only in REPLY_2 mode.
     */
    private int commentAuthorId;
    /**
     * Both counts are seeded from the Intent and handed to the adapter. A successful vote or post
     * raises them by one locally instead of reloading.
     */
    private int likeCnt = 0; // blog like count
    private int commentCnt = 0; // blog comment count
    private String gender;

    /**
     * COMMON posts a plain comment and REPLY replies to msgBean. REPLY_2 replies to
     * commentAuthorId from the Intent. For EDIT, onButtonClick sends no request.
     */
    private enum CommentType {
        COMMON,
        REPLY,
        EDIT,
        REPLY_2
    }

    /**
     * Nothing happens before the first successful load sets userId. If the author is the current
     * user, this posts a LeftMenuItemClickEvent for BLOG_MY_BLOG and closes the screen. Otherwise
     * it opens BlogOtherUserActivity with this screen's state and closes it.
     */
    private void doMoreAction() {
        if (userId != 0) {
            FlurryAgent.logEvent("ViewBlogStep2");
            final String usrId = CacheUtils.getInstance().getUserBean().getUsr_id();
            // The cached id is a String, so the int userId is turned into text for the comparison:
            // a userId of 42 is compared as "42".
            if (usrId.equals(userId + "")) {
                closeKeyBoard();
                EventBus.getDefault().post(new LeftMenuItemClickEvent(LeftMenuItemEnum.BLOG_MY_BLOG));
                finish();
            } else {
                closeKeyBoard();
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_USER_ID, userId);
                bundle.putString(EXTRA_USER_NAME, userName);
                bundle.putString(EXTRA_USER_GENDER, gender);
                bundle.putString(EXTRA_BLOG_ID, blogId);
                bundle.putInt(EXTRA_VOTED, isVoted);
                bundle.putInt(EXTRA_IS_COMMENT, isComment);
                bundle.putString(EXTRA_REPLY_USER_NAME, replyUserName);
                bundle.putInt(EXTRA_COMMENT_AUTHOR_ID, commentAuthorId);
                // With FLAG_ACTIVITY_CLEAR_TOP, if BlogOtherUserActivity is already in the task,
                // the activities above it are closed instead of another copy being stacked.
                // finish() then removes this screen as well.
                ActivityUtils.switchActivity(mContext, BlogOtherUserActivity.class, bundle,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved so that the onError handler can hide the menu items when the blog is gone.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_blog_detail_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here and lets the superclass decide for any other
        // id.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_blog_detail_more) {
            doMoreAction();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * get extra data from intent
     */
    @Override
    protected void getExtraData() {
        // int extras that are missing default to 0, and missing String extras come back null.
        Intent intent = getIntent();
        if (intent != null) {
            userOnHold = intent.getIntExtra(EXTRA_USER_ON_HOLD, 0);
            openFrom = intent.getStringExtra(EXTRA_OPEN_FROM);
            userName = intent.getStringExtra(EXTRA_USER_NAME);
            blogId = intent.getStringExtra(EXTRA_BLOG_ID);
            isVoted = intent.getIntExtra(EXTRA_VOTED, 0);
            isComment = intent.getIntExtra(EXTRA_IS_COMMENT, 0);
            replyUserName = intent.getStringExtra(EXTRA_REPLY_USER_NAME);
            commentAuthorId = intent.getIntExtra(EXTRA_COMMENT_AUTHOR_ID, 0);
            likeCnt = intent.getIntExtra(EXTRA_LIKE_COUNT, 0);
            gender = intent.getStringExtra(EXTRA_USER_GENDER);
            commentCnt = intent.getIntExtra(EXTRA_COMMENT_COUNT, 0);
        }

        // Covers both a missing extra and an empty one.
        if (TextUtils.isEmpty(openFrom)) {
            openFrom = EXTRA_OPEN_FROM_ALL;
        }
    }

    /**
     * init toolbar elements
     * override initTopBar
     */
    @Override
    protected void initTopBar() {
        // The Intent's gender and name are used here because no response has arrived yet.
        // initUserInfo overwrites the logo, title and subtitle later.
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);

        //default logo is male
        int logoId = R.drawable.main_avartar_male;
        // "2" or "32" selects the same male drawable as the default. "1" or "256" selects female,
        // and "16" or "64" selects couple. Any other value, null included, keeps the male
        // drawable.
        if ("2".equals(gender) || "32".equals(gender)){
            logoId = R.drawable.main_avartar_male;
        }else if ("1".equals(gender) || "256".equals(gender)){
            logoId = R.drawable.main_avartar_female;
        }else if ("16".equals(gender) || "64".equals(gender)){
            logoId = R.drawable.main_avartar_couple;
        }
        mCustomLogo.setImageResource(logoId);
        mCustomLogo.setVisibility(View.VISIBLE);
        // Tapping the logo opens the author's profile, once userId is known.
        mCustomLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile();
            }
        });
        // The standard title and subtitle are cleared so only the custom title views show.
        mToolbar.setTitle("");
        mToolbar.setSubtitle("");

        mCustomTitle.setTextAppearance(mContext, R.style.ToolbarTitle);
        mCustomTitle.setBackgroundColor(Color.TRANSPARENT);
        mCustomTitle.setVisibility(View.VISIBLE);
        mCustomTitle.setText(userName);

        mCustomSubTitle.setTextAppearance(mContext, R.style.ToolbarSubTitle);
        // The subtitle stays empty until initUserInfo builds it from the response.
        mCustomSubTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initUI() {
        // The resting comment field stays disabled until a detail response arrives.
        etComment.setEnabled(false);
        etComment.setClickable(false);
        etComment.setFocusableInTouchMode(false);

        isFirstEntering = true;
        FlurryAgent.logEvent("ViewBlogStep");

        rlRootView.setOnSizeChangedListener(new KeyboardListenerRelativeLayout.onSizeChangedListener() {
            @Override
            public void keyboardShown() {
                // Swaps to the editing bar, moves focus to the real field and dims the comment
                // area.
                lnlBottom.setVisibility(View.INVISIBLE);
                lnlBottomComment.setVisibility(View.VISIBLE);
                etCommentReal.requestFocus();
                rlComment.setBackgroundColor(getResources().getColor(R.color.black_transparent));
            }

            @Override
            public void keyboardHidden() {
                // Copies the draft back to the resting field and restores the default title.
                // Setting COMMON means a reply target chosen earlier is dropped whenever the
                // keyboard closes.
                etComment.setText(etCommentReal.getText());
                lnlBottom.setVisibility(View.VISIBLE);
                lnlBottomComment.setVisibility(View.INVISIBLE);
                rlComment.setBackgroundColor(getResources().getColor(R.color.transparent));
                tvCommentTitle.setText(getResources().getString(R.string.blog_detail_comments_title));
                commentType = CommentType.COMMON;
            }
        });

        // already voted: disable the like button
        if (isVoted == 1) {
            // initUserInfo later sets this button again from the response's voted value.
            btnLike.setEnabled(false);
        }

        // strips leading blanks from the comment text
        etCommentReal.addTextChangedListener(new TextWatcher() {
            // Holds the latest text seen by onTextChanged, which afterTextChanged reads.
            CharSequence temp;
            boolean running = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // A nested call raised by setText finds running already true and returns at once.
                if (!running) {
                    running = true;
                } else {
                    return;
                }
                String str = temp.toString();
                // Text made only of whitespace is cleared entirely: "   " becomes "".
                if (TextUtils.isEmpty(str.trim())) {
                    e.clear();
                    etCommentReal.setText(e);
                    etCommentReal.setSelection(0);
                    running = false;
                } else {
                    if (temp.length() > 0) {
                        // A single character reaching this point is not blank, so it has no
                        // leading space to strip.
                        if (temp.length() == 1) {
                            running = false;
                            return;
                        }

                        // location ends at the index of the last leading space. For "  hi", i=0
                        // and i=1 are spaces, so location is 1 and the text becomes "hi" from
                        // index 2. Only the space character is counted, and text not starting with
                        // a space is left as is.
                        int location = 0;
                        boolean flag = false;
                        for (int i = 0; i < temp.length(); i++) {
                            if (temp.charAt(i) != ' ') {
                                break;
                            }
                            location = i;
                            flag = true;
                        }
                        if (flag) {
                            etCommentReal.setText(temp.subSequence(location + 1, temp.length()));
                            // temp now holds the shortened text, so the cursor goes to its end.
                            etCommentReal.setSelection(temp.length());
                        }
                    }
                    running = false;
                }
            }
        });

        // Builds the list last, after the keyboard listener and the text watcher are in place.
        initBlogMessageList();
    }

    /**
     * Acts only when the author is known and not on hold. The current user's own post opens the
     * MyProfile page. Otherwise a UserProfileItemBean built from this screen's data is passed
     * under "user_profile".
     */
    private void openUserProfile() {
        if (userId != 0 && 1 != userOnHold) {
            FlurryAgent.logEvent("ViewBlogStep3");
            closeKeyBoard();
            final String usrId = CacheUtils.getInstance().getUserBean().getUsr_id();
            if (usrId.equals(userId + "")) {
                openPage("MyProfile");
            } else {
                UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
                userProfileItemBean.setUsr_id(userId + "");
                userProfileItemBean.setGender(gender);
                userProfileItemBean.setUsername(userName);
                // Until a response with topic info and user_item arrives, the profile carries only
                // id, gender and name.
                if (mBlogDetailBean.getTopic_info() != null &&
                        mBlogDetailBean.getTopic_info().getUser_item() != null) {
                    userProfileItemBean.setAge(mBlogDetailBean.getTopic_info().getUser_item().getAge());
                    userProfileItemBean.setPicture(mBlogDetailBean.getTopic_info().getUser_item().getPicture());
                    userProfileItemBean.setCity(mBlogDetailBean.getTopic_info().getUser_item().getCity());
                    userProfileItemBean.setState(mBlogDetailBean.getTopic_info().getUser_item().getState());
                    userProfileItemBean.setCountry(mBlogDetailBean.getTopic_info().getUser_item().getCountry());
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("user_profile", userProfileItemBean);
                openPage("UserProfile", bundle);
            }
        }
    }

    private void initBlogMessageList() {
        // use a linear layout manager
        mLayoutManager = new SnappingLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // The SnappingLinearLayoutManager is kept in mLayoutManager so publishBlogComment can
        // scroll it with an offset.
        rvBlogMessageList.setLayoutManager(mLayoutManager);

        rvBlogMessageList.setRefreshProgressStyle(17);
        rvBlogMessageList.setLoadingMoreProgressStyle(17);
        rvBlogMessageList.setArrowImageView(R.drawable.iconfont_downgrey);

        rvBlogMessageList.setHasFixedSize(true);
        // The adapter gets the shared list and the starting counts. Later changes are pushed
        // through setLikeCnt and setCommentCnt.
        mBlogMessageAdapter = new BlogMessageListAdapter(mContext, blogMessageList,
                likeCnt, commentCnt);
        mBlogMessageAdapter.mFragmentManager = getSupportFragmentManager();
        mBlogMessageAdapter.setOnReplyListener(new BlogMessageListAdapter.onReplyListener() {
            @Override
            public void reply(BlogMessageBean msgBean) {
                tvCommentTitle.setText("@" + msgBean.getUser_item().getUsername());
                BlogDetailActivity.this.msgBean = msgBean;
                commentType = CommentType.REPLY;
                etCommentReal.requestFocus();
                InputMethodManager inputMgr = (InputMethodManager) etCommentReal.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void edit(BlogMessageBean msgBean) {
                closeKeyBoard();
                tvCommentTitle.setText(getResources().getString(R.string.Edit));
                BlogDetailActivity.this.msgBean = msgBean;
                commentType = CommentType.EDIT;
            }
        });
        rvBlogMessageList.setAdapter(mBlogMessageAdapter);
        rvBlogMessageList.setHasFixedSize(true);
        // This activity receives the list's onRefresh and onLoadMore calls.
        rvBlogMessageList.setLoadingListener(this);
        rvBlogMessageList.pullToRefresh();//first load.
    }

    /**
     * The isLoading guard drops a refresh while any request is in flight, ending the pull. It is
     * cleared in onSuccess, onError and onFailure.
     */
    @Override
    public void onRefresh() {
        // Starts from page 0 and sets isRefresh, so the callbacks rebuild the list instead of
        // appending.
        if (!isLoading) {
            isLoading = true;
            pageNum = 0;
            isRefresh = true;
            httpGetBlogDetail();
        } else {
            rvBlogMessageList.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
        // pageNum is advanced before the request, and onError and onFailure step it back so the
        // same page is asked for again. Unlike onRefresh, a call made while loading does not call
        // loadMoreComplete.
        if (!isLoading) {
            isLoading = true;
            pageNum++;
            isRefresh = false;
            httpGetBlogDetail();
        }
    }

    /**
     * get blog detail http
     */
    private void httpGetBlogDetail() {
        // A refresh always requests page 0, whatever pageNum held.
        if (isRefresh) {// refresh
            pageNum = 0;
        }
        RequestHelper.getBlogDetail(httpHelper, pageNum + "", offset + "", blogId, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String str) {
                // Clears the guard and enables the resting field on any success, even one with an
                // empty body.
                isLoading = false;
                etComment.setEnabled(true);
                etComment.setClickable(true);
                etComment.setFocusableInTouchMode(true);
                if (TextUtils.isEmpty(str)) {
                } else {
                    BlogDetailsBean blogDetailsBean = JSONObject.parseObject(str, BlogDetailsBean.class);
                    if (blogDetailsBean == null) {
                    } else {
                        mBlogDetailBean = blogDetailsBean;
                        // Any positive can_comment value allows comments, and zero or a negative
                        // value closes them with a different hint.
                        if (mBlogDetailBean.blog_setting.can_comment > 0) {
                            etComment.setEnabled(true);
                            etComment.setHint(getString(R.string.blog_detail_hint_write_comment));
                        } else {
                            etComment.setEnabled(false);
                            etComment.setHint(getString(R.string.blog_detail_hint_comment_closed));
                        }
                        BlogTopicBean blogTopicBean = blogDetailsBean.getTopic_info();
                        // The author header is refreshed from the topic info on each successful
                        // load, refreshes and load-more pages alike.
                        if (blogTopicBean != null && !"".equals(blogTopicBean)) {
                            initUserInfo(blogDetailsBean);
                        }
                        // A refresh hands the topic to the adapter, empties the list and adds the
                        // row at index 0 before the page's messages. A load-more only appends. A
                        // refresh with 20 messages gives 21 rows, and a next page of 5 gives 26.
                        if (isRefresh) {
                            mBlogMessageAdapter.mBlogTopicBean = mBlogDetailBean.getTopic_info();
                            rvBlogMessageList.refreshComplete();
                            blogMessageList.clear();
                            BlogMessageBean blogMessageBean = new BlogMessageBean();
                            blogMessageBean.author_id = -10000;
                            blogMessageList.add(blogMessageBean);
                        } else {
                            rvBlogMessageList.loadMoreComplete();
                        }
                        if (blogDetailsBean.blog_messages != null && blogDetailsBean.blog_messages.size() > 0) {
                            blogMessageList.addAll(blogDetailsBean.blog_messages);
                        }
                        mBlogMessageAdapter.notifyDataSetChanged();

                        // Entry modes 1 and 3 act only when can_comment is exactly 1. Mode 3
                        // switches to REPLY_2 with an orange "@replyUserName" title, so the next
                        // send replies to commentAuthorId.
                        if (isFirstEntering) {
                            if (isComment == 1) {
                                if (blogDetailsBean.getBlog_setting().getCan_comment() == 1) {
                                    closeKeyBoard();
                                }
                            } else if (isComment == 2) {
                                // Both scroll calls target 1, the first message after the row at
                                // index 0, when there is at least one item, and 0 when the adapter
                                // is empty. With 21 items both give 1.
                                rvBlogMessageList.smoothScrollToPosition(mBlogMessageAdapter.getItemCount() >= 1 ?
                                        1 : mBlogMessageAdapter.getItemCount());
                                rvBlogMessageList.smoothScrollToPosition(mBlogMessageAdapter.getItemCount() <
                                        1 ? mBlogMessageAdapter.getItemCount() : 1);
                            } else if (isComment == 3) {
                                if (blogDetailsBean.getBlog_setting().getCan_comment() == 1) {
                                    closeKeyBoard();
                                    commentType = CommentType.REPLY_2;
                                    tvCommentTitle.setText("@" + replyUserName);
                                    tvCommentTitle.setTextColor(getResources().getColor(R.color.text_orange));
                                }
                            }
                            // Cleared only after a parsed response, so if the first load fails,
                            // the next successful load applies the entry mode.
                            isFirstEntering = false;
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorBean errorBean) {
                isLoading = false;
                // For a load-more, pageNum is stepped back: if page 3 fails it returns to 2, so
                // the next onLoadMore asks for 3 again.
                if (isRefresh) {
                    rvBlogMessageList.refreshComplete();
                } else {
                    rvBlogMessageList.loadMoreComplete();
                    pageNum--;
                }
                if (errorBean.getErrcode().equals("701")) {//blog no longer exists
                    // The notice replaces the comment area, and the logo and every menu item are
                    // hidden.
                    llDelete.setVisibility(View.VISIBLE);
                    rlComment.setVisibility(View.GONE);
                    mCustomLogo.setVisibility(View.GONE);
                    if (mMenu != null) {
                        for (int i = 0; i < mMenu.size(); i++) {
                            mMenu.getItem(i).setVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                // Same paging bookkeeping as onError, without the 701 handling.
                isLoading = false;
                if (isRefresh) {
                    rvBlogMessageList.refreshComplete();
                } else {
                    rvBlogMessageList.loadMoreComplete();
                    pageNum--;
                }
            }
        });
    }

    private void initUserInfo(BlogDetailsBean blogDetailsBean) {
        BlogTopicBean blogTopicBean = blogDetailsBean.getTopic_info();
        // userId is set on every call. When the author is on hold only the title changes, and
        // gender, userName, subtitle, avatar and like button keep their earlier state.
        userId = blogTopicBean.getAuthor_id();

        if (1 == userOnHold) {
            mCustomTitle.setText(blogTopicBean.getUser_item().getUsername());
        } else {
            userName = blogTopicBean.getUser_item().getUsername();
            gender = blogTopicBean.getUser_item().getGender();

            // Builds the tail of the subtitle. With a gender label, city "Lyon", no state and
            // country "France", it gives "<label>, Lyon, France". The state is added only when a
            // country is present, and with only a city the text ends in "Lyon, ".
            StringBuffer buffer = new StringBuffer();
            BlogUserItemBean blogUserItemBean = blogTopicBean.getUser_item();

            if (blogUserItemBean != null && gender != null) {
                String strGender =
                        mMustacheManager.getGender().getData(gender);
                if (!TextUtils.isEmpty(strGender)) {
                    buffer.append(strGender).append(", ");
                }
            }

            if (blogUserItemBean != null && !TextUtils.isEmpty(blogUserItemBean.city)) {
                buffer.append(blogUserItemBean.city + ", ");
            }

            if (blogUserItemBean != null && !TextUtils.isEmpty(blogUserItemBean.country)) {
                if (!TextUtils.isEmpty(blogUserItemBean.state)) {
                    buffer.append(blogUserItemBean.state + ", ");
                }
                buffer.append(blogUserItemBean.country);
            }

            // When hide_profile is set and true, the hidden-profile text is shown. When it is set
            // and false, the line is age, " · ", then the tail. When it is empty, the separator is
            // "·" with no spaces.
            if (blogTopicBean != null && blogTopicBean.getUser_item() != null && !TextUtils.isEmpty(blogTopicBean.getUser_item()
                    .getHide_profile())) {

                if (blogTopicBean.getUser_item().isHide_profile()) {
                    mCustomSubTitle.setText(getResources().getString(R.string.profile_hidden));
                } else {
                    mCustomSubTitle.setText(blogTopicBean.getUser_item().getAge() + " · " + buffer.toString());
                }
            } else {
                mCustomSubTitle.setText(blogTopicBean.getUser_item().getAge() + "·" + buffer.toString());
            }

            // When hide_photo is set and true, the male drawable is shown whatever the gender.
            // Otherwise the current user's own avatar is loaded for their own post, and any other
            // author's picture is loaded with their gender.
            if (blogTopicBean != null && blogTopicBean.getUser_item() != null && !TextUtils.isEmpty(blogTopicBean.getUser_item()
                    .getHide_photo())) {

                if (blogTopicBean.getUser_item().isHide_photo()) {
                    mCustomLogo.setImageResource(R.drawable.main_avartar_male);
                } else {
                    final String usrId = CacheUtils.getInstance().getUserBean().getUsr_id();
                    if (usrId.equals(userId + "")) {
                        PhotoLoader.setMyAvatar(mCustomLogo);
                    } else {
                        PhotoLoader.setUserAvatar(mCustomLogo, gender, blogTopicBean.getUser_item().getPicture());
                    }
                }
            } else {
                final String usrId = CacheUtils.getInstance().getUserBean().getUsr_id();
                if (usrId.equals(userId + "")) {
                    PhotoLoader.setMyAvatar(mCustomLogo);
                } else {
                    PhotoLoader.setUserAvatar(mCustomLogo, gender, blogTopicBean.getUser_item().getPicture());
                }
            }

            mCustomTitle.setText(blogTopicBean.getUser_item().getUsername());
            // The like button is enabled only when the response's voted value is 0, overriding the
            // Intent-based setting from initUI.
            btnLike.setEnabled(blogTopicBean.getVoted() == 0);
        }
    }

    @OnClickEvent(ids = {"btnLike", "btnCommentOk", "btnCommentBack"})
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCommentOk) {
            // The send button is disabled to block a double submit. The empty-text and EDIT
            // branches give it back at once, and each request callback gives it back on
            // completion.
            btnCommentOk.setEnabled(false);
            // Only emptiness is checked here, because the text watcher has already cleared text
            // made only of whitespace.
            if (!TextUtils.isEmpty(etCommentReal.getText().toString())) {
                if (commentType == CommentType.COMMON) {
                    publishBlogComment();
                } else if (commentType == CommentType.REPLY) {
                    replyComment(msgBean);
                } else if (commentType == CommentType.REPLY_2) {
                    replyComment(commentAuthorId);
                } else {
                    // No request is sent for an edit, so the button is given back at once.
                    btnCommentOk.setEnabled(true);
                }
            } else {
                ToastUtils.textToast(BaseApplication.getInstance(), R.string.blog_detail_message_required);
                btnCommentOk.setEnabled(true);
            }
        } else if (id == R.id.btnCommentBack) {
            closeKeyBoard();
        } else if (id == R.id.btnLike) {
            voteBlog();
        }
    }

    private void publishBlogComment() {
        // The fields are cleared only in onSuccess, so addMessage there still reads the text that
        // was posted.
        closeKeyBoard();
        String content = etCommentReal.getText().toString();
        RequestHelper.blogPostComment(httpHelper, blogId, content, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String str) {
                BlogMessageBean blogMessageBean = addMessage();
                // A plain comment replies to nobody, whatever reply target is still kept.
                blogMessageBean.setReply_to(null);
                // Inserted at 1, after the row at index 0, so the newest comment comes first.
                blogMessageList.add(1, blogMessageBean);
                mBlogMessageAdapter.setCommentCnt(++commentCnt); // update comment count in the list
                mBlogMessageAdapter.notifyDataSetChanged();
                etCommentReal.setText("");
                etComment.setText("");
                // Posts a BlogCommentEvent with this blog's id to any EventBus subscribers.
                EventBus.getDefault().post(new BlogCommentEvent(blogId));
                mLayoutManager.scrollToPositionWithOffset(2, 0); // show the newly posted comment
                btnCommentOk.setEnabled(true);
            }

            @Override
            public void onError(ErrorBean errorBean) {
                ToastUtils.textToast(BaseApplication.getInstance(), errorBean.errmsg);
                btnCommentOk.setEnabled(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                btnCommentOk.setEnabled(true);
            }
        });
    }

    /**
     * add message
     *
     * @return blog message bean
     */
    private BlogMessageBean addMessage() {
        // Builds a local copy of the posted message from the cached user, so the list shows it
        // without a reload. Integer.parseInt throws a NumberFormatException if the cached usr_id
        // is not numeric.
        BlogMessageBean blogMessageBean = new BlogMessageBean();

        UserBean userBean = CacheUtils.getInstance().getUserBean();
        BlogUserItemBean blogUserItemBean = new BlogUserItemBean();
        blogUserItemBean.gender = String.valueOf(userBean.getGender());
        blogUserItemBean.username = userBean.getUsername();
        blogUserItemBean.usr_id = userBean.getUsr_id();
        blogMessageBean.user_item = blogUserItemBean;
        // The first of the user's pictures, if there is one, becomes the message avatar.
        if (userBean.getPictures() != null && userBean.getPictures().size() > 0) {
            blogMessageBean.getUser_item().setPicture(userBean.getPictures().get(0));
        }

        blogMessageBean.setAuthor_id(Integer.parseInt(userBean.getUsr_id()));
        // reply_to carries replyUserName, the reply target, which is cleared after a reply
        // succeeds. A plain comment's success clears reply_to itself.
        blogMessageBean.setReply_to(replyUserName);
        blogMessageBean.setText(etCommentReal.getText().toString());
        // The date shows the localized "Just now" text instead of a server time.
        blogMessageBean.setDate_posted(getResources().getString(R.string.Just_now));
        return blogMessageBean;
    }

    private void replyComment(BlogMessageBean blogMessageBean) {
        closeKeyBoard();
        // Sets the reply target's name before sending, so that addMessage on success records it in
        // reply_to. The author id goes with the request as the reply target.
        replyUserName = blogMessageBean.getUser_item().getUsername();
        RequestHelper.blogPostComment(httpHelper, blogId, etCommentReal.getText().toString(),
                blogMessageBean.getAuthor_id() + "", new CustomRequestCallBack(mContext) {
                    @Override
                    public void onSuccess(String str) {
                        BlogMessageBean blogMessageBean = addMessage();
                        blogMessageList.add(1, blogMessageBean);
                        mBlogMessageAdapter.setCommentCnt(++commentCnt);
                        mBlogMessageAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new BlogCommentEvent(blogId));
                        // Success returns to plain comment mode and clears the target name. Unlike
                        // publishBlogComment, this path does not scroll the list.
                        commentType = CommentType.COMMON;
                        replyUserName = "";
                        etCommentReal.setText("");
                        etComment.setText("");
                        btnCommentOk.setEnabled(true);
                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        ToastUtils.textToast(BaseApplication.getInstance(), errorBean.errmsg);
                        btnCommentOk.setEnabled(true);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        super.onFailure(error, msg);
                        btnCommentOk.setEnabled(true);
                    }
                });
    }

    /**
     * reply 2
     *
     * @param commentAuthorId id of the comment's author
     */
    private void replyComment(int commentAuthorId) {
        // Wraps the Intent's comment author id and reply name in a minimal bean so the bean-based
        // overload can be reused. That overload then sets replyUserName to the same name again.
        BlogMessageBean blogMessageBean = new BlogMessageBean();
        blogMessageBean.setAuthor_id(commentAuthorId);

        BlogUserItemBean blogUserItemBean = new BlogUserItemBean();
        blogUserItemBean.username = replyUserName;
        blogMessageBean.user_item = blogUserItemBean;

        replyComment(blogMessageBean);
    }

    /**
     * Sends the vote value "1" with a fresh HttpHelper. Success raises likeCnt, pushes it to the
     * adapter and disables the button. An error re-enables the button, while a failure only stops
     * the spinner and leaves the button as it was.
     */
    private void voteBlog() {
        // isVoting blocks a second vote while one is in flight. It is cleared on success, on error
        // and on failure.
        if (!isVoting) {
            isVoting = true;
            pbLike.setVisibility(View.VISIBLE);
            RequestHelper.blogVote(new HttpHelper(), blogId, "1", new CustomRequestCallBack(mContext) {
                @Override
                public void onSuccess(String s) {
                    likeCnt++;
                    mBlogMessageAdapter.setLikeCnt(likeCnt); // update likeCnt value to adapter

                    mBlogMessageAdapter.notifyDataSetChanged();
                    isVoting = false;
                    pbLike.setVisibility(View.GONE);
                    btnLike.setEnabled(false);

                    // Posts a BlogVoteEvent with this blog's id to any EventBus subscribers.
                    EventBus.getDefault().post(new BlogVoteEvent(blogId));
                }

                @Override
                public void onError(ErrorBean errorBean) {
                    isVoting = false;
                    pbLike.setVisibility(View.GONE);
                    btnLike.setEnabled(true);
                    ToastUtils.textToast(BaseApplication.getInstance(), errorBean.errmsg);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    isVoting = false;
                    pbLike.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, as the toolbar's home item does.
        finish();
    }
}
