package com.ralrofen.sociality.lib.baseenum;

/**
 * Blog feed filter.
 */
public enum BlogStateEnum {
    All,
    Recommend
}
