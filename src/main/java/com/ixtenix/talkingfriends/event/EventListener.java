package com.ixtenix.talkingfriends.event;

/**
 * Hears the events it was added for on the EventBus.
 */
public interface EventListener {

    void onEvent(int eventId, Object eventData);
}
