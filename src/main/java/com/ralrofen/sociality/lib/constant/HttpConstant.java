package com.ralrofen.sociality.lib.constant;

/**
 * Server addresses, set by the application at start.
 */
public class HttpConstant {

    public static String BASE_URL;
    public static String BASE_PAY_URL;
    public static String APP_BUNDLEID;
}
