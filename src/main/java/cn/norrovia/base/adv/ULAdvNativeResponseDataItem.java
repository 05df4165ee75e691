package cn.norrovia.base.adv;

import android.view.ViewGroup;

/** A loaded native ad: the SDK response, the container view that hosts it, and its click. */
public class ULAdvNativeResponseDataItem {
    private final Object response;
    private final ViewGroup containerView;
    private final Runnable clickAction;

    public ULAdvNativeResponseDataItem(Object response, ViewGroup containerView, Runnable clickAction) {
        this.response = response;
        this.containerView = containerView;
        this.clickAction = clickAction;
    }

    /** The SDK's native response (for vivo a NativeResponse). */
    public Object getResponse() {
        return response;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    /** Reports a click on the ad to the SDK. */
    public void onClick() {
        // clickAction runs on the calling thread. A null clickAction throws here.
        clickAction.run();
    }
}
