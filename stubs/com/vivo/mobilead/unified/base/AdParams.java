// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.base;

/** Load options of one ad position, made with its Builder. */
public class AdParams {
    private final String positionId;
    private int refreshIntervalSeconds;
    private int nativeExpressWidth;
    private int videoPolicy;
    private int fetchTimeout;
    private String appTitle;
    private String appDesc;
    private int splashOrientation;

    private AdParams(String positionId) {
        this.positionId = positionId;
    }

    /** The position id given to the Builder (may be empty or null). */
    public String getPositionId() {
        return positionId;
    }

    /** Width (dp) asked for a native express ad. */
    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    @Override
    public String toString() {
        return "AdParams{positionId=" + positionId + ", refresh=" + refreshIntervalSeconds
                + ", expressWidth=" + nativeExpressWidth + ", videoPolicy=" + videoPolicy
                + ", fetchTimeout=" + fetchTimeout + ", appTitle=" + appTitle + ", appDesc=" + appDesc
                + ", splashOrientation=" + splashOrientation + "}";
    }

    /** Setters may be called as statements; build() makes the AdParams. */
    public static class Builder {
        private final AdParams params;

        public Builder(String positionId) {
            params = new AdParams(positionId);
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            params.refreshIntervalSeconds = seconds;
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            params.nativeExpressWidth = width;
            return this;
        }

        public Builder setVideoPolicy(int policy) {
            params.videoPolicy = policy;
            return this;
        }

        public Builder setFetchTimeout(int timeout) {
            params.fetchTimeout = timeout;
            return this;
        }

        public Builder setAppTitle(String title) {
            params.appTitle = title;
            return this;
        }

        public Builder setAppDesc(String desc) {
            params.appDesc = desc;
            return this;
        }

        public Builder setSplashOrientation(int orientation) {
            params.splashOrientation = orientation;
            return this;
        }

        public AdParams build() {
            return params;
        }
    }
}
