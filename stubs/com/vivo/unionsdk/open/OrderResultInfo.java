// Plain stand-in for the vendor's SDK (vivo union SDK), written for this project; not vendor code.
package com.vivo.unionsdk.open;

/** One order as the stand-in reports it. */
public class OrderResultInfo {

    /** State of an order. */
    public enum OrderStatus {
        SUCCESS, CANCEL, FAILED, UNKNOWN
    }

    private final String cpOrderNumber;
    private final String transNo;
    private final OrderStatus orderStatus;

    /** Public so that tests can build missed orders (see VivoUnionSDK.addMissOrder). */
    public OrderResultInfo(String cpOrderNumber, String transNo, OrderStatus orderStatus) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.orderStatus = orderStatus;
    }

    /** The SDK side order number. */
    public String getTransNo() {
        return transNo;
    }

    /** The game's own order number (VivoPayInfo cpOrderNo). */
    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", transNo=" + transNo + ", status=" + orderStatus + "}";
    }
}
