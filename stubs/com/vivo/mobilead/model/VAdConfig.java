// Plain stand-in for the vendor's SDK (vivo ad SDK), written for this project; not vendor code.
package com.vivo.mobilead.model;

/** Init options of the ad SDK, made with its Builder; the stand-in reads only the media id. */
public class VAdConfig {
    private String mediaId;

    public String getMediaId() {
        return mediaId;
    }

    /** Chained setters; build() makes the VAdConfig. */
    public static class Builder {
        private final VAdConfig config = new VAdConfig();

        public Builder setMediaId(String mediaId) {
            config.mediaId = mediaId;
            return this;
        }

        /**
         * This stub drops the argument; the vivo SDK config keeps it.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setCustomController(VCustomController controller) {
            return this;
        }

        public VAdConfig build() {
            return config;
        }
    }
}
