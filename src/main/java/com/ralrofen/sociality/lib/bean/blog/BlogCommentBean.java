package com.ralrofen.sociality.lib.bean.blog;

import com.ralrofen.sociality.lib.bean.PictureBean;

/**
 * A comment on one of the caller's posts, with its commenter and a preview of the post.
 */
public class BlogCommentBean {

    public String blog_id;
    public int author_id;
    public String username;
    public String gender;
    public PictureBean picture;
    public String text;
    public String reply_to;
    public String date_posted;
    public String blog_name;
    public String blog_text;
    public String blog_pic;

    public String getBlog_id() {
        return blog_id;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public String getUsername() {
        return username;
    }

    public String getGender() {
        return gender;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public String getText() {
        return text;
    }

    public String getReply_to() {
        return reply_to;
    }

    public boolean isReplyComment() {
        return reply_to != null && reply_to.length() > 0;
    }

    public String getDate_posted() {
        return date_posted;
    }

    public String getBlog_name() {
        return blog_name;
    }

    public String getBlog_text() {
        return blog_text;
    }

    public String getBlog_pic() {
        return blog_pic;
    }
}
