package com.norrerio.pf.models;

/**
 * A loan survey answer: the chosen option's number and its text, or the typed text.
 */
public class LoanSurveyRequestModel {

    private String deviceId;
    private int responseCode;
    private String responseText;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
