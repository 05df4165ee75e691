package cn.norrovia.events;

/**
 * One dispatch of an event: its name, its data, and whether a listener stopped it.
 */
public class ULEvent {

    public String type;
    public Object data;
    private boolean stopped;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Listeners after the current one are not called for this dispatch.
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
