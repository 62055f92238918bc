package com.ralrofen.sociality.lib.bean.blog;

import java.util.List;

/**
 * One user's blog: its name and description, and a page of the user's posts.
 */
public class BlogUserListBean {

    public BlogInfoBean blog_info;
    public List<BlogBean> res;

    public BlogInfoBean getBlog_info() {
        return blog_info;
    }

    public List<BlogBean> getRes() {
        return res;
    }
}
