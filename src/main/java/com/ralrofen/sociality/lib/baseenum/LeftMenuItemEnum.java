package com.ralrofen.sociality.lib.baseenum;

/**
 * Sections of the main page's menu.
 */
public enum LeftMenuItemEnum {
    BLOG_MY_BLOG
}
