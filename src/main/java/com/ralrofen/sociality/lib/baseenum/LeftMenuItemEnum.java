package com.ralrofen.sociality.lib.baseenum;

/**
 * Sections of the main page's menu.
 */
public enum LeftMenuItemEnum {
    BLOG_ALL,
    BLOG_RECOMMEND,
    BLOG_MY_BLOG
}
