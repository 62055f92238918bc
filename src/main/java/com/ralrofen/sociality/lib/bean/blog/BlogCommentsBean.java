package com.ralrofen.sociality.lib.bean.blog;

import java.util.List;

/**
 * A page of comments on the caller's posts.
 */
public class BlogCommentsBean {

    public List<BlogCommentBean> result;

    public List<BlogCommentBean> getResult() {
        return result;
    }
}
