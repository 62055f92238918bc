package com.ralrofen.sociality.lib.bean.blog;

import com.ralrofen.sociality.lib.bean.PictureBean;

/**
 * A user's blog name and description, with the user's picture.
 */
public class BlogInfoBean {

    public String blog_title;
    public String blog_descr;
    public PictureBean picture;

    public String getBlog_title() {
        return blog_title;
    }

    public void setBlog_title(String blog_title) {
        this.blog_title = blog_title;
    }

    public String getBlog_descr() {
        return blog_descr;
    }

    public void setBlog_descr(String blog_descr) {
        this.blog_descr = blog_descr;
    }

    public PictureBean getPicture() {
        return picture;
    }
}
