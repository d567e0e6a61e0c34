package com.norrerio.pf.models;

/**
 * The payment page of a new insurance order.
 */
public class EPFOInsurancePaymentUrlModel {

    private String paymentURL;

    public String getPaymentURL() {
        return paymentURL;
    }
}
