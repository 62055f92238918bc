/*
 * Turns a path and a parameter map into a URL-encoded POST that runs on a shared pool of daemon
 * threads, then posts the outcome back to the main looper. There, deliver picks onFailure, onError
 * or onSuccess. post builds the URL, the body and the token on the calling thread, and send does
 * the blocking connection work. Both threads share the returned HttpHandler: send registers its
 * connection on it, and both the worker and the main-thread runnable check isCancelled, so a
 * request cancelled before delivery reaches no callback.
 */
package com.ralrofen.sociality.lib.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.ralrofen.sociality.lib.bean.ErrorBean;
import com.ralrofen.sociality.lib.bean.profile.UserBean;
import com.ralrofen.sociality.lib.constant.HttpConstant;
import com.ralrofen.sociality.lib.utils.CacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends form posts to the server off the main thread, with the signed-in user's token in the
 * X-Token header, and hands the answer to the callback on the main looper.
 */
public class HttpHelper {

    private static final String TOKEN_HEADER = "X-Token";

    /**
     * The cached pool adds a thread for each concurrent request and reuses idle ones. The threads
     * are daemons, so a pending request never keeps the VM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        }
    });

    /** Base URL: system property mpwh.base_url if set, else HttpConstant.BASE_URL. */
    private static String getBaseUrl() {
        String base = System.getProperty("mpwh.base_url");
        if (base == null || base.length() == 0) {
            base = HttpConstant.BASE_URL;
        }
        // A trailing slash is cut because post adds its own. For example, a base ending in "api/"
        // with the path "user/login" gives ".../api/user/login".
        return base != null && base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public HttpHandler post(String path, Map<String, String> params, final CustomRequestCallBack callBack) {
        final String url = getBaseUrl() + "/" + path;
        final String body = encode(params);
        // The token is read once, on the calling thread, so the request carries the session of
        // whichever user was cached when post was called. With no signed-in user, send leaves out
        // the token header.
        UserBean user = CacheUtils.getInstance().getUserBean();
        final String token = user != null ? user.getToken() : null;
        // Delivery always goes to the main thread, whatever thread called post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final HttpHandler handler = new HttpHandler();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                HttpException failure = null;
                try {
                    answer = send(url, body, token, handler);
                } catch (HttpException e) {
                    failure = e;
                }
                // Checked here on the worker and again on the main thread, because a cancel can
                // come between the end of send and the queued delivery.
                if (handler.isCancelled()) {
                    return;
                }
                final String result = answer;
                final HttpException error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!handler.isCancelled()) {
                            deliver(result, error, callBack);
                        }
                    }
                });
            }
        });
        return handler;
    }

    private static void deliver(String result, HttpException error, CustomRequestCallBack callBack) {
        // A transport error or a non-200 status arrives here as an HttpException and goes to
        // onFailure, whose default shows a network-error toast.
        if (error != null) {
            Log.w("HttpHelper", "request failed: " + error.getMessage());
            callBack.onFailure(error, error.getMessage());
            return;
        }
        ErrorBean errorBean = null;
        try {
            Object json = JSON.parse(result);
            if (json instanceof JSONObject) {
                String errcode = ((JSONObject) json).getString("errcode");
                // Only a JSON object with a non-empty errcode other than "0" counts as a server
                // error. For example, {"errcode":"0",...} or an object without errcode goes to
                // onSuccess as the raw string.
                if (errcode != null && errcode.length() > 0 && !"0".equals(errcode)) {
                    errorBean = ((JSONObject) json).toJavaObject(ErrorBean.class);
                }
            }
        } catch (RuntimeException notJson) {
            // not JSON: handed over as it is
        }
        if (errorBean != null) {
            callBack.onError(errorBean);
        } else {
            callBack.onSuccess(result);
        }
    }

    private static String send(String url, String body, String token, HttpHandler handler) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connection is handed to the shared handler first. A request that was already
            // cancelled throws here, before anything is sent.
            handler.setConnection(conn);
            if (handler.isCancelled()) {
                throw new HttpException("cancelled", null);
            }
            // 15 s to connect and 30 s waiting for data, so a stalled server ends as a failure
            // instead of blocking a worker indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (token != null) {
                conn.setRequestProperty(TOKEN_HEADER, token);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is a failure, and the body is
            // not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException("HTTP " + status, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The body is collected in 8 KB chunks and decoded as UTF-8 only once it is complete,
            // so a multi-byte character split across two chunks stays intact.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            // IO and runtime errors, such as a malformed URL or a connection that is not HTTP, are
            // wrapped so that the worker has only one exception type to catch.
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are dropped, so an optional parameter such as a missing picture is
                // simply left out. For example, a=x y, b=null, c=1&2 gives "a=x+y&c=1%262".
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
