package com.ralrofen.sociality.lib.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.am.utility.cache.ACache;
import com.ralrofen.sociality.lib.app.BaseApplication;
import com.ralrofen.sociality.lib.bean.profile.UserBean;

/**
 * The signed-in user, kept as JSON in ACache so it survives restarts.
 */
public class CacheUtils {

    private static final String KEY_USER = "acache_key_user_bean";
    private static final CacheUtils INSTANCE = new CacheUtils();

    private UserBean mUserBean;

    private CacheUtils() {
    }

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The cached user, or null when nobody is signed in.
     */
    public synchronized UserBean getUserBean() {
        if (mUserBean == null) {
            String json = ACache.get(BaseApplication.getInstance()).getAsString(KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                mUserBean = JSON.parseObject(json, UserBean.class);
            }
        }
        return mUserBean;
    }

    public synchronized void setUserBean(UserBean userBean) {
        mUserBean = userBean;
        String json = userBean == null ? "" : JSON.toJSONString(userBean);
        ACache.get(BaseApplication.getInstance()).put(KEY_USER, json);
    }

    /**
     * Saves the changes made to the cached user.
     */
    public synchronized void updateUserBean() {
        setUserBean(mUserBean);
    }
}
