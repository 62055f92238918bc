/*
 * Hosts a BlogCommentsFragment under a toolbar with a back icon and the comment title. The comment
 * type and the refresh flag come from the launching intent's extras and are passed unchanged to
 * the fragment, which replaces the content of the flContent container. Missing extras leave the
 * defaults: type COMMENT_TYPE_NORMAL and refresh off.
 */
package com.ralrofen.sociality.blog.activity;

import android.os.Bundle;

import com.ralrofen.sociality.blog.R;
import com.ralrofen.sociality.blog.fragment.BlogCommentsFragment;
import com.ralrofen.sociality.lib.app.ToolbarActivity;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;

@BindLayoutById(layoutId = "activity_blog_comment")
public class BlogCommentActivity extends ToolbarActivity {

	public static final String EXTRA_COMMENT_TYPE = "extra_comment_type";
	/**
	 * Values for EXTRA_COMMENT_TYPE; any other int is passed on to the fragment as is.
	 */
	public static final int COMMENT_TYPE_NEW = 1;
	public static final int COMMENT_TYPE_NORMAL = 0;

	public static final String EXTRA_IS_REFRESH_ENABLE = "extra_is_refresh_enable";

	private int commentType = COMMENT_TYPE_NORMAL;
	private boolean isRefreshEnable;

	@Override
	protected void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, which equals COMMENT_TYPE_NORMAL;
			// getBoolean returns false.
			commentType = bundle.getInt(EXTRA_COMMENT_TYPE);
			isRefreshEnable = bundle.getBoolean(EXTRA_IS_REFRESH_ENABLE);
		}
	}

	@Override
	protected void initTopBar() {
		mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
		mToolbar.setTitle(R.string.blog_comment_title);
	}

	@Override
	protected void initUI() {
		BlogCommentsFragment blogCommentsFragment = BlogCommentsFragment.newInstance(commentType, isRefreshEnable);
		// Uses the values getExtraData set. commitAllowingStateLoss lets the commit go through
		// after state has been saved, and the transaction may be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.flContent, blogCommentsFragment).commitAllowingStateLoss();
	}
}
