/*
 * Screen where the user writes a blog post with a title, a body and an optional picture, then
 * submits it. A focus listener and a text watcher share editType, so one counter label shows the
 * characters left for whichever field is being edited. The done menu item checks both fields,
 * shows a cancelable progress dialog and sends the post. On a non-empty response it builds a local
 * BlogBean from the server JSON, the typed text and the cached user profile, posts it on the
 * EventBus and closes. The picture arrives through an EventBus subscription after the image
 * selector page is opened, so registration happens in initUI and is undone in onDestroy.
 */
package com.ralrofen.sociality.blog.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.flurry.android.FlurryAgent;
import com.lidroid.xutils.http.HttpHandler;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.event.BlogPublicEvent;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.bean.blog.BlogUserItemBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.dialog.CustomAlertDialog;
import com.ralrofen.sociality.lib.dialog.CustomProgressDialog;
import com.ralrofen.sociality.lib.event.CropedServiceEvent;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.ProgressDialogUtil;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.utils.Utils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@BindLayoutById(layoutId = "activity_blog_publish")
public class BlogPublishActivity extends ToolbarActivity {
    @BindViewById(id = "etBlogTitle")
    private EditText etBlogTitle;
    @BindViewById(id = "etBlogContent")
    private EditText etBlogContent;
    @BindViewById(id = "tvPrompt")
    private TextView tvPrompt;
    @BindViewById(id = "tvUploadPhoto")
    private TextView tvUploadPhoto;

    private boolean isFirstInputTitle = true;
    private boolean isFirstInputContent = true;
    /**
     * Character budgets for the title and body. The counter label shows limit minus current
     * length; for example, twelve title characters give 60 - 12 = 48.
     */
    private int titleLimit = 60;
    private int contentLimit = 2000;
    /**
     * Cropped picture from the selector, null until one arrives. It is passed as is to the post
     * request and set on the local BlogBean after success.
     */
    private Bitmap uploadBitmap;
    private static final int EDIT_TYPE_TITLE = 1;
    private static final int EDIT_TYPE_CONTENT = 2;
    /**
     * Tells the shared TextWatcher which field it is counting for. The focus listener sets it; it
     * starts as the title because initUI focuses the title first.
     */
    private int editType = EDIT_TYPE_TITLE;
    private CustomProgressDialog loadingDialog;
    /**
     * Handle of the current publish request, kept so that cancelling the progress dialog can abort
     * it. Each publish replaces it.
     */
    private HttpHandler mHttpHandler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish_blog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar arrow goes through the same discard check as the hardware back key.
        if (id == android.R.id.home) {
            back();
        } else if (id == R.id.action_done) {
            httpPublishBlog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Checks the title, then the body, both trimmed, so text made only of whitespace counts as
     * empty. Either failure shows a toast and sends nothing.
     */
    private void httpPublishBlog() {
        closeKeyBoard();
        final String topic = etBlogTitle.getText().toString().trim();
        if (TextUtils.isEmpty(topic)) {
            ToastUtils.textToast(BaseApplication.getInstance(), R.string.blog_publish_title_requested);
        } else {
            final String blogContent = etBlogContent.getText().toString().trim();
            if (TextUtils.isEmpty(blogContent)) {
                ToastUtils.textToast(BaseApplication.getInstance(), R.string.blog_publish_content_requested);
            } else {
                loadingDialog.show();
                mHttpHandler = RequestHelper.blogPost(new HttpHelper(), topic, blogContent, uploadBitmap, new CustomRequestCallBack(mContext) {
                    @Override
                    public void onSuccess(String result) {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        // An empty success body dismisses the dialog but leaves the screen open
                        // and posts no event.
                        if (!TextUtils.isEmpty(result)) {
                            UserBean user = CacheUtils.getInstance().getUserBean();
                            BlogUserItemBean blogUserItemBean = new BlogUserItemBean();
                            blogUserItemBean.setUsr_id(user.getUsr_id() + "");
                            blogUserItemBean.setUsername(user.getUsername());
                            // The age comes from the cached year, month and day strings through
                            // Integer.parseInt, so a non-numeric stored value throws
                            // NumberFormatException here.
                            blogUserItemBean.setAge(Utils.calculateAge(Integer.parseInt(user.getAge_year()), Integer.parseInt(user.getAge_month()), Integer.parseInt(user.getAge_day())) + "");
                            blogUserItemBean.setGender(user.getGender() + "");
                            blogUserItemBean.setCity(user.getCity());
                            blogUserItemBean.setState(user.getState() + "");
                            blogUserItemBean.setCountry(user.getCountry() + "");

                            // The server JSON fills the bean first. Topic, text, author, picture,
                            // a fixed posting-time string and a zero vote count are then set from
                            // local data, so the new post can be shown without fetching it again.
                            BlogBean blogBean = JSONObject.parseObject(result, BlogBean.class);
                            blogBean.setTopic(topic);
                            blogBean.setText(blogContent);
                            blogBean.setUser_item(blogUserItemBean);
                            blogBean.setBitmap(uploadBitmap);
                            blogBean.setDate_posted(getResources().getString(R.string.blog_publish_post_time));
                            blogBean.vote_cnt = 0;

                            // Subscribers receive the finished bean before this screen closes.
                            EventBus.getDefault().post(new BlogPublicEvent(blogBean));
                            finish();
                            FlurryAgent.logEvent("BlogPublishStepSuccess");
                        }
                    }

                    @Override
                    public void onError(ErrorBean errorBean) {
                        if (loadingDialog != null) {
                            loadingDialog.cancel();
                        }
                        FlurryAgent.logEvent("BlogPublishStepFailed");
                        ToastUtils.textToast(BaseApplication.getInstance(), R.string.blog_publish_failed);
                    }
                });
                // The cancel listener is attached after the request has started, so mHttpHandler
                // already holds the current request when the user dismisses the dialog.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mHttpHandler.cancel();
                    }
                });
            }
        }
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle(R.string.blog_publish_title);
    }

    @Override
    protected void initUI() {
        FlurryAgent.logEvent("BlogPublishStep");
        // Registers so that onPhotoUploaded receives CropedServiceEvent posts while the screen
        // exists.
        EventBus.getDefault().register(this);
        etBlogTitle.setText("");
        etBlogTitle.addTextChangedListener(mTextWatcher);
        etBlogTitle.setOnFocusChangeListener(mOnFocusChangeListener);

        etBlogContent.addTextChangedListener(mTextWatcher);
        etBlogContent.setOnFocusChangeListener(mOnFocusChangeListener);

        etBlogTitle.requestFocus();

        loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
        // A cancelable dialog lets back or an outside touch dismiss it, which aborts the request
        // through the listener set when publishing.
        loadingDialog.setCancelable(true);
    }

    /**
     * Points the counter at the view whose focus changed and recomputes it from that field's
     * current length. The label is made visible only on gaining focus and is never hidden here.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.etBlogTitle) {
                editType = EDIT_TYPE_TITLE;
                tvPrompt.setText("" + (titleLimit - etBlogTitle.getText().toString().length()));
            } else if (id == R.id.etBlogContent) {
                editType = EDIT_TYPE_CONTENT;
                tvPrompt.setText("" + (contentLimit - etBlogContent.getText().toString().length()));
            }
            if (hasFocus) {
                tvPrompt.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is attached to both fields, so it relies on editType rather than on
            // which field fired. For example, a body of 1995 characters shows 2000 - 1995 = 5.
            switch (editType) {
                case EDIT_TYPE_TITLE:
                    tvPrompt.setText("" + (titleLimit - s.length()));
                    break;
                case EDIT_TYPE_CONTENT:
                    tvPrompt.setText("" + (contentLimit - s.length()));
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Closes at once only when both fields are empty. The check is not trimmed, so a single space
     * counts as content. Otherwise a confirmation dialog appears: OK finishes the screen and
     * Cancel does nothing.
     */
    private void back() {
        String strTitle = etBlogTitle.getText().toString();
        String strContent = etBlogContent.getText().toString();
        if (TextUtils.isEmpty(strTitle) && TextUtils.isEmpty(strContent)) {
            closeKeyBoard();
            finish();
        } else {
            closeKeyBoard();
            new CustomAlertDialog(mContext)
                    .builder()
                    .setMsg(R.string.blog_publish_tips_exist)
                    .setPositiveButton(R.string.OK, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    @OnClickEvent(ids = "tvUploadPhoto")
    public void uploadPhoto(View view) {
        FlurryAgent.logEvent("BlogPublishStep4");
        closeKeyBoard();
        Bundle bundle = new Bundle();
        // The selected, cropped picture comes back through onPhotoUploaded, not as an activity
        // result.
        bundle.putInt("ImageSelectorCallFrom", -1);
        openPage("ImageSelector", bundle);
    }

    @Subscribe
    public void onPhotoUploaded(CropedServiceEvent event) {
        // Null bitmaps are ignored, so any earlier picture stays. Bounds are set from the
        // drawable's intrinsic size because setCompoundDrawables does not size the drawable
        // itself; the label text is then cleared so only the picture shows.
        if (event.cropedBitmap != null) {
            uploadBitmap = event.cropedBitmap;
            Drawable drawable = new BitmapDrawable(mResources, event.cropedBitmap);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvUploadPhoto.setCompoundDrawables(drawable, null, null, null);
            tvUploadPhoto.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
