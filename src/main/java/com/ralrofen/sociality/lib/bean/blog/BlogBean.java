package com.ralrofen.sociality.lib.bean.blog;

import android.graphics.Bitmap;

/**
 * One post in a list. voted is 1 when the caller liked it. bitmap is the local picture of a post
 * just published (never part of the JSON).
 */
public class BlogBean implements Cloneable {

    public String blog_id;
    public String topic;
    public String text;
    public String blog_pic;
    public String date_posted;
    public int vote_cnt;
    public int comments;
    public int voted;
    public BlogUserItemBean user_item;
    public transient Bitmap bitmap;

    public String getBlog_id() {
        return blog_id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBlog_pic() {
        return blog_pic;
    }

    public String getDate_posted() {
        return date_posted;
    }

    public void setDate_posted(String date_posted) {
        this.date_posted = date_posted;
    }

    public int getVote_cnt() {
        return vote_cnt;
    }

    public void setVote_cnt(int vote_cnt) {
        this.vote_cnt = vote_cnt;
    }

    public int getComments() {
        return comments;
    }

    public int getVoted() {
        return voted;
    }

    public boolean isVoted() {
        return voted == 1;
    }

    public void setVoted(boolean voted) {
        this.voted = voted ? 1 : 0;
    }

    public BlogUserItemBean getUser_item() {
        return user_item;
    }

    public void setUser_item(BlogUserItemBean user_item) {
        this.user_item = user_item;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public BlogBean clone() {
        try {
            return (BlogBean) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
