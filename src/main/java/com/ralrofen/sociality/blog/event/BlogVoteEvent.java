/*
 * Carries the id of a blog that got a vote; BlogFragment adds one vote to that blog.
 */
package com.ralrofen.sociality.blog.event;

import com.ralrofen.sociality.lib.event.BaseEvent;

/**
 * 有关博客点赞的事件类
 */
public class BlogVoteEvent implements BaseEvent {

    public String blogId;

    public BlogVoteEvent(String blogId) {
        this.blogId = blogId;
    }
}
