package com.ralrofen.sociality.lib.bean;

/**
 * An error answer of the server: {"errcode":"701","errmsg":"..."}.
 */
public class ErrorBean {

    public String errcode;
    public String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
