/*
 * Holds one process-wide copy of the current blog title and description, together with lists of
 * TextViews that display them. notifyAllBlogInfo stores both values and writes them into every
 * registered view. Views stay in the lists until their owner removes them, as MyBlogFragment does
 * in onDestroyView.
 */
package com.ralrofen.sociality.blog.manager;

import android.widget.TextView;

import com.ralrofen.sociality.lib.bean.blog.BlogInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：日志信息管理类，提供常用的操作方法
 */

public class BlogBaseInfoManager {
    /**
     * Single shared instance; getBlogInfo returns it, so callers see the values set by
     * notifyAllBlogInfo.
     */
    private static BlogInfoBean blogInfo = new BlogInfoBean();
    /**
     * Adding does not check for duplicates, and List.remove(Object) drops only the first match.
     */
    private static List<TextView> mTitleList = new ArrayList<>();
    private static List<TextView> mDescList = new ArrayList<>();

    public static BlogInfoBean getBlogInfo() {
        return blogInfo;
    }

    private static void addTitleView(TextView title){
        mTitleList.add(title);
    }

    private static void addDescView(TextView desc){
        mDescList.add(desc);
    }

    public static void removeTitleView(TextView title){
        mTitleList.remove(title);
    }

    public static void removeDescView(TextView desc){
        mDescList.remove(desc);
    }

    public static void addBlogThemeTitle(TextView title, boolean isNeedToAdd){
        // When isNeedToAdd is false the call does nothing.
        if (isNeedToAdd){
            addTitleView(title);
        }
    }

    public static void addBlogThemeDesc(TextView desc, boolean isNeedToAdd){
        if (isNeedToAdd){
            addDescView(desc);
        }
    }

    public static void notifyBlogTitle(String title){
        for (int i = 0; i < mTitleList.size(); i++) {
            TextView view = mTitleList.get(i);
            // A null title leaves every view's text unchanged; null entries in the list are
            // skipped.
            if (view != null && title != null) {
                view.setText(title);
            }
        }
    }

    public static void notifyBlogDesc(String desc){
        for (int i = 0; i < mDescList.size(); i++) {
            TextView view = mDescList.get(i);
            if (view != null && desc != null) {
                view.setText(desc);
            }
        }
    }

    public static void notifyAllBlogInfo(String title, String desc) {
        // The values are stored even when null, while the views are updated only for non-null
        // values.
        blogInfo.setBlog_title(title);
        blogInfo.setBlog_descr(desc);
        notifyBlogTitle(title);
        notifyBlogDesc(desc);
    }
}
