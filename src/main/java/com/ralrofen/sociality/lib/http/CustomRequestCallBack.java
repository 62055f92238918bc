package com.ralrofen.sociality.lib.http;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.ralrofen.sociality.lib.R;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.utils.ToastUtils;

/**
 * Answer of a request, called on the main thread: onSuccess with the body, onError for an error
 * answer of the server, onFailure when the server was not reached or answered with a bad status.
 */
public abstract class CustomRequestCallBack {

    // private, so it shadows nothing in the callers' anonymous subclasses
    private Context context;

    public CustomRequestCallBack(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(String result);

    public abstract void onError(ErrorBean errorBean);

    public void onFailure(HttpException error, String msg) {
        ToastUtils.textToast(context, R.string.lib_http_network_error);
    }
}
