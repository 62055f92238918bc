/*
 * Carries a published BlogBean over EventBus; BlogFragment reloads its list from page 0 when the
 * bean is not null.
 */
package com.ralrofen.sociality.blog.event;

import com.ralrofen.sociality.lib.bean.blog.BlogBean;
import com.ralrofen.sociality.lib.event.BaseEvent;

/**
 * 有关博客发布的事件,携带博客Bean对象
 */
public class BlogPublicEvent implements BaseEvent {

    public BlogBean mBlogBean;

    public BlogPublicEvent(BlogBean blogBean) {
        this.mBlogBean = blogBean;
    }
}
