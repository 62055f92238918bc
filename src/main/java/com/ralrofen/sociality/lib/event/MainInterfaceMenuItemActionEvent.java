package com.ralrofen.sociality.lib.event;

/**
 * An action chosen in the main page's menu, e.g. "action_add_blog".
 */
public class MainInterfaceMenuItemActionEvent implements BaseEvent {

    public String action;

    public MainInterfaceMenuItemActionEvent(String action) {
        this.action = action;
    }
}
