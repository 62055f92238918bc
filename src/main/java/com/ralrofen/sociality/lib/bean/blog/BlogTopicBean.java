package com.ralrofen.sociality.lib.bean.blog;

/**
 * The post at the head of its detail page. voted is 1 when the caller liked it.
 */
public class BlogTopicBean {

    public int author_id;
    public String topic;
    public String text;
    public String pic;
    public String date_posted;
    public int voted;
    public BlogUserItemBean user_item;

    public int getAuthor_id() {
        return author_id;
    }

    public String getText() {
        return text;
    }

    public String getPic() {
        return pic;
    }

    public int getVoted() {
        return voted;
    }

    public BlogUserItemBean getUser_item() {
        return user_item;
    }
}
