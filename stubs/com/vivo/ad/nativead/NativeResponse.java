// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.ad.nativead;

import java.util.function.Consumer;

/**
 * One native ad: the texts the app lays out itself, and the click report. The stand-in's ad has
 * no images.
 */
public class NativeResponse {
    private final String title;
    private final String desc;
    private final Consumer<NativeResponse> clickReporter;

    /** @param clickReporter gets this response on reportClick */
    public NativeResponse(String title, String desc, Consumer<NativeResponse> clickReporter) {
        this.title = title;
        this.desc = desc;
        this.clickReporter = clickReporter;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /** Logo url: none. */
    public String getIconUrl() {
        return "";
    }

    /** Text of the call-to-action. */
    public String getTargetTitle() {
        return "查看详情";
    }

    /** The app calls this when the player taps its view of the ad. */
    public void reportClick() {
        clickReporter.accept(this);
    }
}
