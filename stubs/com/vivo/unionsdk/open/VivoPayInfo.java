// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** One pay request, made with its Builder; the stand-in keeps what tests read. */
public class VivoPayInfo {
    private String cpOrderNo;
    private String vivoSignature;
    private String notifyUrl;

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /** Chained setters; build() makes the VivoPayInfo. */
    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            return this;
        }

        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
