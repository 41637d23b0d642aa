package com.ixtenix.talkingfriends.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One bus for the whole app. Events are delivered synchronously on the firing thread, to the
 * listeners of that id in the order they were added.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventId, list);
        }
        list.add(listener);
    }

    public void fireEvent(int eventId) {
        fireEvent(eventId, null);
    }

    public void fireEvent(int eventId, Object eventData) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.get(eventId);
            if (list == null) {
                return;
            }
            // A listener may add listeners while it hears the event.
            list = new ArrayList<>(list);
        }
        for (EventListener listener : list) {
            listener.onEvent(eventId, eventData);
        }
    }
}
