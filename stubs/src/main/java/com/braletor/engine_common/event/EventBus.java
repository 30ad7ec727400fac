package com.braletor.engine_common.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine's event bus (com.braletor.engine_common.event.EventBus): one instance
 * per process; postEvent hands each event, on the posting thread, to every registered listener.
 * The channel managers post their results here (1100: third-party login done) and the SDK host
 * listens.
 */
public class EventBus {

    /** Receives every event posted after it registers. */
    public interface Listener {
        void onEvent(int eventCode, Map data);
    }

    private static final EventBus INSTANCE = new EventBus();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void postEvent(int eventCode, Map data) {
        for (Listener listener : listeners) {
            listener.onEvent(eventCode, data);
        }
    }
}
