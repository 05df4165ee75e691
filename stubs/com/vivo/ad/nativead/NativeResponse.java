// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.ad.nativead;

/**
 * One native ad: texts and image urls the app lays out itself, and the click report.
 */
public class NativeResponse {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final String targetTitle;
    private final Runnable clickReporter;

    /**
     * @param clickReporter run by reportClick (may be null)
     */
    public NativeResponse(String title, String desc, String iconUrl, String imgUrl, String targetTitle, Runnable clickReporter) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.targetTitle = targetTitle;
        this.clickReporter = clickReporter;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /** Logo url; may be empty. */
    public String getIconUrl() {
        return iconUrl;
    }

    /** Main image url; may be empty. */
    public String getImgUrl() {
        return imgUrl;
    }

    /** Text of the call-to-action (e.g. 查看详情). */
    public String getTargetTitle() {
        return targetTitle;
    }

    /** The app calls this when the player taps its view of the ad. */
    public void reportClick() {
        if (clickReporter != null) {
            clickReporter.run();
        }
    }

    @Override
    public String toString() {
        return "NativeResponse{title=" + title + ", desc=" + desc + "}";
    }
}
