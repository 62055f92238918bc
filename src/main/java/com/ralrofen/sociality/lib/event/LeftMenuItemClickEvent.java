package com.ralrofen.sociality.lib.event;

import com.ralrofen.sociality.lib.baseenum.LeftMenuItemEnum;

/**
 * Asks the main page to show a menu section.
 */
public class LeftMenuItemClickEvent implements BaseEvent {

    public LeftMenuItemEnum item;

    public LeftMenuItemClickEvent(LeftMenuItemEnum item) {
        this.item = item;
    }
}
