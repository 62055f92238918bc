package com.ralrofen.sociality.lib.bean.blog;

/**
 * A comment on the detail page; reply_to is the user name it answers, if any.
 */
public class BlogMessageBean {

    public int author_id;
    public BlogUserItemBean user_item;
    public String text;
    public String reply_to;
    public String date_posted;

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public BlogUserItemBean getUser_item() {
        return user_item;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReply_to() {
        return reply_to;
    }

    public void setReply_to(String reply_to) {
        this.reply_to = reply_to;
    }

    public String getDate_posted() {
        return date_posted;
    }

    public void setDate_posted(String date_posted) {
        this.date_posted = date_posted;
    }
}
