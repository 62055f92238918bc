// Stand-in for xUtils' com.lidroid.xutils.exception.HttpException; the library is not served.
// Says why a request failed: the server was not reached, or answered with a status other than 200.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
