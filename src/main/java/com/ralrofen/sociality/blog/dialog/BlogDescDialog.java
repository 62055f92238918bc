/*
 * Full-screen dialog for editing the blog's name and description, prefilled from
 * BlogBaseInfoManager's current info. One shared TextWatcher updates tvPrompt with the characters
 * left, and promptShowType, which each field's focus listener sets, picks which field's limit
 * applies. Pressing ibPitch hides the keyboard and checks that both trimmed fields are non-empty.
 * It then sends blogSetting behind a progress dialog: on success it updates the cached user and
 * notifies blog-info observers, and on error or failure it clears the theme flag again. Every way
 * of closing the dialog goes through dismiss, which hides the soft keyboard first.
 */
package com.ralrofen.sociality.blog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.am.utility.utils.ToastHelper;
import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.manager.BlogBaseInfoManager;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.dialog.CustomProgressDialog;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.ProgressDialogUtil;
import com.ralrofen.sociality.lib.utils.ScreenUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;
import com.ralrofen.sociality.lib.viewinject.utils.MasonViewUtils;

/**
 * 博客名称与描述编辑对话框
 */
public class BlogDescDialog extends Dialog {
  private static final int PROMPT_SHOW_TYPE_TITLE = 1; // 标题编辑
  private static final int PROMPT_SHOW_TYPE_CONTENT = 2; // 描述编辑

  /**
   * Defaults only. initUI replaces both limits with the integer resources before any field is
   * filled.
   */
  private int titleLetterMaxCount = 50;
  private int contentLetterMaxCount = 300;
  /**
   * Chooses which limit the shared TextWatcher counts against, and follows whichever field last
   * gained focus.
   */
  private int promptShowType = PROMPT_SHOW_TYPE_TITLE;
  private InputMethodManager mInputMethodManager;

  public BlogDescDialog(Context context) {
    this(context, R.style.fullscreen_dialog);
  }

  public BlogDescDialog(Context context, int theme) {
    this(context, theme, null, null);
  }

  public BlogDescDialog(Context context, String title, String desc) {
    this(context, R.style.fullscreen_dialog, title, desc);
  }

  public BlogDescDialog(Context context, int theme, String title, String desc) {
    super(context, theme);
    mContext = context;
    initView();
  }

  private void initView() {
    View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_blog_desc, null);
    setContentView(contentView);
    MasonViewUtils.getInstance(mContext).inject(this, contentView);

    initUI();
  }

  private void initUI() {
    tvTitle.setText(R.string.blog_desc_dialog_title);
    ibPitch.setVisibility(View.VISIBLE);
    titleLetterMaxCount = mContext.getResources().getInteger(R.integer.blog_desc_name_max_length);
    // The filter is installed before the prefill, so an existing title longer than the limit is
    // cut when it is set.
    etBlogName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(titleLetterMaxCount) });
    if (BlogBaseInfoManager.getBlogInfo().getBlog_title() != null) {
      String title = BlogBaseInfoManager.getBlogInfo().getBlog_title();
      etBlogName.setText(title);
    }
    // The watcher is added after setText, so the prefill alone does not update the counter. The
    // counter is first shown when focus is requested below.
    etBlogName.addTextChangedListener(mTextWatcher);
    etBlogName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          promptShowType = PROMPT_SHOW_TYPE_TITLE;
          showLastLetters(titleLetterMaxCount - etBlogName.getText().length());
        }
      }
    });
    contentLetterMaxCount = mContext.getResources().getInteger(R.integer.blog_desc_max_length);
    etBlogDescription.setFilters(new InputFilter[] {
      new InputFilter.LengthFilter(contentLetterMaxCount) });
    if ( BlogBaseInfoManager.getBlogInfo().getBlog_descr() != null ) {
      String desc = BlogBaseInfoManager.getBlogInfo().getBlog_descr();
      etBlogDescription.setText(desc);
    }
    etBlogDescription.addTextChangedListener(mTextWatcher);
    etBlogDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          promptShowType = PROMPT_SHOW_TYPE_CONTENT;
          showLastLetters(contentLetterMaxCount - etBlogDescription.getText().length());
        }
      }
    });
    // This fires the name field's focus listener, which sets the title mode and shows the count.
    // For example, a limit of 50 and a 7-character title shows 43.
    etBlogName.requestFocus();
    //软键盘
    mInputMethodManager = (InputMethodManager) mContext
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // showSoftInput plus the forced toggle open the keyboard as the dialog appears, without
    // waiting for a tap on the field.
    mInputMethodManager.showSoftInput(etBlogName, InputMethodManager.SHOW_FORCED);
    mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
        InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * 显示剩余可输入字数
   *
   * @param count
   */
  public void showLastLetters(int count) {
    tvPrompt.setText("" + count);
  }

  private TextWatcher mTextWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (promptShowType == PROMPT_SHOW_TYPE_TITLE) {
        // s is the text of the field that changed. Only the focused field receives typing, so the
        // limit picked by promptShowType matches it.
        showLastLetters(titleLetterMaxCount - s.length());
      } else if (promptShowType == PROMPT_SHOW_TYPE_CONTENT) {
        showLastLetters(contentLetterMaxCount - s.length());
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  /**
   * 设置标题
   *
   * @param title
   */
  public void setTitle(String title) {
    tvTitle.setText(R.string.blog_desc_dialog_title);
  }

  /**
   * 设置标题
   *
   * @param id
   */
  @Override
  public void setTitle(int id) {
    tvTitle.setText(R.string.blog_desc_dialog_title);
  }

  @Override
  public void dismiss() {
    // The keyboard is hidden before the window goes away so it does not stay on screen. cancel()
    // and back presses also end up here.
    ScreenUtils.hideSoftKeyboardIfShow(this);
    super.dismiss();
  }

  /**
   * 物理返回键
   */
  @Override
  public void onBackPressed() {
    dismiss();
  }

  /**
   * 点击事件监听
   *
   * @param view
   */
  @OnClickEvent(ids = { "ibHomeIndicate", "ibPitch"})
  public void onClickEvent(View view) {
    int id = view.getId();
    // Only the two ids named in the annotation reach this method.
    if (id == R.id.ibHomeIndicate) {
      dismiss();
    } else if (id == R.id.ibPitch) {
      httpAddBlog();
    }
  }

  /**
   * 上传blog名字　描述
   */
  private void httpAddBlog() {
    // 收起键盘　
    ScreenUtils.hideSoftKeyboardIfShow(this);

    final String blogName = etBlogName.getText().toString().trim();
    // The name is checked before the description, and an empty field stops the submit with a toast
    // before any request is sent.
    if (TextUtils.isEmpty(blogName)) {
      ToastHelper.showToast(BaseApplication.getInstance(), R.string.blog_desc_name_requested);
      return;
    }
    final String blogDesc = etBlogDescription.getText().toString().trim();
    if (TextUtils.isEmpty(blogDesc)) {
      ToastHelper.showToast(BaseApplication.getInstance(), R.string.blog_desc_description_requested);
      return;
    }

    // Set just before the request. onError and onFailure clear it again.
    CacheUtils.getInstance().getUserBean().setBlogHasTheme();
    final CustomProgressDialog loadingDialog = ProgressDialogUtil.getCustomProgressDialog(mContext);
    loadingDialog.show();
    RequestHelper.blogSetting(new HttpHelper(), blogName, blogDesc,
      new CustomRequestCallBack(mContext) {
        @Override
        public void onSuccess(String result) {
          loadingDialog.dismiss();
          // The cached user is marked as having blog settings and then persisted, and the trimmed
          // values are sent to listeners. cancel() then closes the dialog through dismiss.
          CacheUtils.getInstance().getUserBean().setHas_blog_setting(1);
          CacheUtils.getInstance().updateUserBean();

          BlogBaseInfoManager.notifyAllBlogInfo(blogName, blogDesc);

          cancel();
        }

        @Override
        public void onError(ErrorBean errorBean) {
          loadingDialog.dismiss();
          CacheUtils.getInstance().getUserBean().setUnBlogHasTheme();// 需要将此置回
        }

        @Override
        public void onFailure(HttpException error, String msg) {
          // The base class's failure handling runs first, then the same cleanup as onError.
          super.onFailure(error, msg);
          loadingDialog.dismiss();
          CacheUtils.getInstance().getUserBean().setUnBlogHasTheme();
        }
      });
  }

  @BindViewById(id = "tvTitle")
  private TextView tvTitle;
  @BindViewById(id = "etBlogName")
  private EditText etBlogName;
  @BindViewById(id = "etBlogDescription")
  private EditText etBlogDescription;
  @BindViewById(id = "tvPrompt")
  private TextView tvPrompt;
  @BindViewById(id = "ibPitch")
  private ImageButton ibPitch;
  private Context mContext;
}
