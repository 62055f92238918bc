package com.ralrofen.sociality.lib.bean.blog;

import java.util.List;

/**
 * A page of the feed, with the count of unseen comments on the caller's posts.
 */
public class BlogListBean {

    public int new_comment_cnt;
    public List<BlogBean> res;

    public int getNew_comment_cnt() {
        return new_comment_cnt;
    }

    public List<BlogBean> getRes() {
        return res;
    }
}
