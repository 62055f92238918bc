package com.ralrofen.mpwh.activity;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.am.utility.cache.ACache;
import com.ralrofen.sociality.lib.app.BaseActivity;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.http.CustomRequestCallBack;
import com.ralrofen.sociality.lib.http.HttpHelper;
import com.ralrofen.sociality.lib.http.RequestHelper;
import com.ralrofen.sociality.lib.utils.ActivityUtils;
import com.ralrofen.sociality.lib.utils.CacheUtils;
import com.ralrofen.sociality.lib.utils.ToastUtils;
import com.ralrofen.sociality.lib.viewinject.annotation.BindLayoutById;
import com.ralrofen.sociality.lib.viewinject.annotation.BindViewById;
import com.ralrofen.sociality.lib.viewinject.annotation.OnClickEvent;

/**
 * Sign-in page: on success the user is cached and the dispatcher takes over.
 */
@BindLayoutById(layoutId = "page_splash")
public class SplashActivity extends BaseActivity {

    @BindViewById(id = "etSplashUserName")
    private EditText etSplashUserName;
    @BindViewById(id = "etSplashPassword")
    private EditText etSplashPassword;

    @Override
    protected void initUI() {
    }

    @OnClickEvent(ids = "btnSplashSignIn")
    public void onSignIn(View view) {
        final String name = etSplashUserName.getText().toString().trim();
        final String password = etSplashPassword.getText().toString();
        closeKeyBoard();
        RequestHelper.login(new HttpHelper(), name, password, new CustomRequestCallBack(mContext) {
            @Override
            public void onSuccess(String result) {
                UserBean user = JSONObject.parseObject(result, UserBean.class);
                CacheUtils.getInstance().setUserBean(user);
                ACache.get(mContext).put("acache_user_name", name);
                ACache.get(mContext).put("acache_pass_word", password);
                ActivityUtils.switchActivity(mContext, DispatcherActivity.class);
                finish();
            }

            @Override
            public void onError(ErrorBean errorBean) {
                ToastUtils.textToast(mContext, errorBean.getErrmsg());
            }
        });
    }
}
