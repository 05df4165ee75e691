package cn.norrovia.events;

/**
 * One dispatch of an event: its data, and whether a listener stopped it.
 */
public class ULEvent {

    public Object data;
    /**
     * Each dispatch gets a new event, so a stop never carries over to the next one.
     */
    private boolean stopped;

    /**
     * Package-private: only the dispatcher creates events.
     */
    ULEvent(Object data) {
        this.data = data;
    }

    /**
     * Listeners after the current one are not called for this dispatch.
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    boolean isStopped() {
        return stopped;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
