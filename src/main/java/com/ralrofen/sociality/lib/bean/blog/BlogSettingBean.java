package com.ralrofen.sociality.lib.bean.blog;

/**
 * Settings of one post: can_comment is 1 when comments are open, 0 when closed.
 */
public class BlogSettingBean {

    public int can_comment;

    public int getCan_comment() {
        return can_comment;
    }
}
