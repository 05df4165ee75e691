// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** One pay request, made with its Builder. */
public class VivoPayInfo {
    private final String appId;
    private final String cpOrderNo;
    private final String orderAmount;
    private final String productDesc;
    private final String productName;
    private final String vivoSignature;
    private final String extUid;
    private final String extInfo;
    private final String notifyUrl;

    private VivoPayInfo(Builder b) {
        appId = b.appId;
        cpOrderNo = b.cpOrderNo;
        orderAmount = b.orderAmount;
        productDesc = b.productDesc;
        productName = b.productName;
        vivoSignature = b.vivoSignature;
        extUid = b.extUid;
        extInfo = b.extInfo;
        notifyUrl = b.notifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }

    public String getExtUid() {
        return extUid;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /** Chained setters; build() makes the VivoPayInfo. */
    public static class Builder {
        private String appId;
        private String cpOrderNo;
        private String orderAmount;
        private String productDesc;
        private String productName;
        private String vivoSignature;
        private String extUid;
        private String extInfo;
        private String notifyUrl;

        public Builder() {
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            this.extUid = extUid;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
