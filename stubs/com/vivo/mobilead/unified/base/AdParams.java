// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.unified.base;

/** Load options of one ad position, made with its Builder. */
public class AdParams {
    private final String positionId;
    private final int refreshIntervalSeconds;
    private final int nativeExpressWidth;
    private final int videoPolicy;
    private final int fetchTimeout;
    private final String appTitle;
    private final String appDesc;
    private final int splashOrientation;

    private AdParams(Builder b) {
        positionId = b.positionId;
        refreshIntervalSeconds = b.refreshIntervalSeconds;
        nativeExpressWidth = b.nativeExpressWidth;
        videoPolicy = b.videoPolicy;
        fetchTimeout = b.fetchTimeout;
        appTitle = b.appTitle;
        appDesc = b.appDesc;
        splashOrientation = b.splashOrientation;
    }

    /** The position id given to the Builder (may be empty or null). */
    public String getPositionId() {
        return positionId;
    }

    /** Width (dp) asked for a native express ad; 0 when not set. */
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
        private final String positionId;
        private int refreshIntervalSeconds;
        private int nativeExpressWidth;
        private int videoPolicy;
        private int fetchTimeout;
        private String appTitle;
        private String appDesc;
        private int splashOrientation;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setRefreshIntervalSeconds(int seconds) {
            this.refreshIntervalSeconds = seconds;
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            this.nativeExpressWidth = width;
            return this;
        }

        public Builder setVideoPolicy(int policy) {
            this.videoPolicy = policy;
            return this;
        }

        public Builder setFetchTimeout(int timeout) {
            this.fetchTimeout = timeout;
            return this;
        }

        public Builder setAppTitle(String title) {
            this.appTitle = title;
            return this;
        }

        public Builder setAppDesc(String desc) {
            this.appDesc = desc;
            return this;
        }

        public Builder setSplashOrientation(int orientation) {
            this.splashOrientation = orientation;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
