package com.ralrofen.sociality.lib.app;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrofen.sociality.lib.R;

/**
 * Activity with the toolbar of lib_toolbar.xml as its support action bar. Setup order:
 * find toolbar and custom views, setSupportActionBar, getExtraData(), initTopBar(), initUI().
 * The home (navigation) item closes the page unless onOptionsItemSelected is overridden to
 * handle it.
 */
public abstract class ToolbarActivity extends BaseActivity {

    protected Toolbar mToolbar;
    protected SimpleDraweeView mCustomLogo;
    protected TextView mCustomTitle;
    protected TextView mCustomSubTitle;

    @Override
    protected void setupPage() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mCustomLogo = (SimpleDraweeView) findViewById(R.id.ivCustomLogo);
        mCustomTitle = (TextView) findViewById(R.id.tvCustomTitle);
        mCustomSubTitle = (TextView) findViewById(R.id.tvCustomSubTitle);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getExtraData();
        initTopBar();
        keepToolbarTitle();
        initUI();
    }

    /**
     * A title set straight on mToolbar would be replaced by the activity label when the window
     * title is applied (onPostCreate); passing it through the action bar keeps it.
     */
    private void keepToolbarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (mToolbar != null && actionBar != null) {
            actionBar.setTitle(mToolbar.getTitle());
            actionBar.setSubtitle(mToolbar.getSubtitle());
        }
    }

    protected void getExtraData() {
    }

    protected void initTopBar() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
