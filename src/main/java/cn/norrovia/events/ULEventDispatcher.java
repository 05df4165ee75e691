package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus. Listeners of a name run by priority (higher first, then in the order
 * they were added) until one stops the event.
 */
public class ULEventDispatcher {

    private static ULEventDispatcher instance;

    // event name -> listeners, already in call order
    public Map<String, List<ULEventListener>> eventsMap = new HashMap<String, List<ULEventListener>>();

    private ULEventDispatcher() {
    }

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<ULEventListener> list = eventsMap.get(type);
        if (list == null) {
            list = new ArrayList<ULEventListener>();
            eventsMap.put(type, list);
        }
        // insert after every listener of the same or a higher priority
        int index = 0;
        // The >= keeps equal priorities in add order: adding A(5), B(0), C(5) gives the call order
        // A, C, B.
        while (index < list.size() && list.get(index).priority >= priority) {
            index++;
        }
        list.add(index, new ULEventListener(priority, callBack));
    }

    /**
     * Calls the listeners of type in order with a new ULEvent. Returns whether any was called.
     */
    public boolean dispatchEventWith(String type, Object data) {
        List<ULEventListener> copy;
        // The lock is released before callbacks run, so a listener may add listeners without
        // blocking; ones added mid-dispatch are not called in this dispatch.
        synchronized (this) {
            List<ULEventListener> list = eventsMap.get(type);
            if (list == null || list.isEmpty()) {
                return false;
            }
            // a copy, so listeners may add or remove listeners while it runs
            copy = new ArrayList<ULEventListener>(list);
        }
        ULEvent event = new ULEvent(data);
        for (ULEventListener listener : copy) {
            listener.callBack.callEvent(event);
            if (event.isStopped()) {
                break;
            }
        }
        // True whenever a listener was called, even if the first one stopped the event.
        return true;
    }

    /**
     * A registered callback and its priority.
     */
    public static class ULEventListener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        ULEventListener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
