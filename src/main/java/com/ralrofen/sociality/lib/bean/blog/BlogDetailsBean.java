package com.ralrofen.sociality.lib.bean.blog;

import java.util.List;

/**
 * A post's detail page: the post, a page of its comments and its settings.
 */
public class BlogDetailsBean {

    public BlogTopicBean topic_info;
    public List<BlogMessageBean> blog_messages;
    public BlogSettingBean blog_setting;

    public BlogTopicBean getTopic_info() {
        return topic_info;
    }

    public BlogSettingBean getBlog_setting() {
        return blog_setting;
    }
}
