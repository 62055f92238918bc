/*
 * Carries the id of a commented blog over EventBus; BlogFragment adds one to that blog's comment
 * count.
 */
package com.ralrofen.sociality.blog.event;

import com.ralrofen.sociality.lib.event.BaseEvent;

/**
 * 有关博客评论的事件类,携带被评论博客的id
 */
public class BlogCommentEvent implements BaseEvent {

    public String blogId;

    public BlogCommentEvent(String blogId) {
        this.blogId = blogId;
    }
}
