// Stand-in for xUtils' com.lidroid.xutils.http.HttpHandler; the library is not served.
// A running request: cancel() drops its connection and its callback is then never called.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
