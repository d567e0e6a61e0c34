/*
 * Read-only view of one order. It has private fields with getters and no setters or constructor,
 * so values arrive only by reflective mapping. amount is a primitive double, so an absent value
 * reads as 0 rather than null.
 */
package com.norrerio.pf.models;

/**
 * One insurance order of the user, with the state of its payment.
 */
public class EPFOInsuranceOrderModel {

    private String orderId;
    private String productName;
    private String planName;
    private String customerName;
    private double amount;
    private String status;
    private String orderDate;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPlanName() {
        return planName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
