/*
 * Wraps one BlogStateEnum in a BaseEvent so it can be posted on EventBus; subscribers read the
 * public blogState field.
 */
package com.ralrofen.sociality.lib.event;

import com.ralrofen.sociality.lib.baseenum.BlogStateEnum;

/**
 * Switches the blog feed filter.
 */
public class ChangeBlogStateEvent implements BaseEvent {

    public BlogStateEnum blogState;

    public ChangeBlogStateEvent(BlogStateEnum blogState) {
        this.blogState = blogState;
    }
}
