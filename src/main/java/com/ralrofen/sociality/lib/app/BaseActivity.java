package com.ralrofen.sociality.lib.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.utils.MasonViewUtils;

/**
 * Activity base. onCreate shows the layout named by the class's @BindLayoutById (none: no
 * layout), injects views and clicks from the window's decor view, then runs setupPage().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mResources = getResources();
        BindLayoutById layout = getClass().getAnnotation(BindLayoutById.class);
        if (layout != null) {
            int layoutId = mResources.getIdentifier(layout.layoutId(), "layout", getPackageName());
            setContentView(layoutId);
            MasonViewUtils.getInstance(this).inject(this, getWindow().getDecorView());
        }
        setupPage();
    }

    /**
     * Page setup after the views are injected; ToolbarActivity adds its toolbar steps.
     */
    protected void setupPage() {
        initUI();
    }

    protected abstract void initUI();

    public void openPage(String name) {
        openPage(name, null);
    }

    public void openPage(String name, Bundle bundle) {
        ActivityUtils.openPage(this, name, bundle);
    }

    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
