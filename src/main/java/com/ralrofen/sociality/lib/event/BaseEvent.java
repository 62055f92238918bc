package com.ralrofen.sociality.lib.event;

/**
 * Marker for EventBus events.
 */
public interface BaseEvent {
}
