package com.ralrofen.sociality.lib.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.viewinject.utils.MasonViewUtils;

/**
 * Fragment base: createView() makes the view; views and clicks are injected from it before
 * viewCreated() runs.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected Resources mResources;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mResources = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MasonViewUtils.getInstance(mContext).inject(this, view);
        viewCreated(view, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void viewCreated(View view, Bundle savedInstanceState) {
    }

    public void openPage(String name) {
        ActivityUtils.openPage(mContext, name, null);
    }
}
