/*
 * Gson mapping for the online UAN activation request, reused across its steps. The app sets the
 * member's details and the captcha answer before step 2 and the OTP before step 3. SessionStateId
 * and AdditionalData first come from the step 1 captcha response. SessionStateId, AdditionalData
 * and OtpId have getters as well as setters, so the value each step returns can be stored here and
 * sent with the next. The remaining fields have setters only.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * The online UAN activation request. The member's details and the captcha answer go with step 2,
 * the OTP with step 3. The session fields come back from each step and are sent with the next.
 */
public class OnlineActUANModel {
    @SerializedName("UAN")
    private String UAN;
    @SerializedName("Name")
    private String Name;
    @SerializedName("DateofBirth")
    private String DateofBirth;
    @SerializedName("MobileNo")
    private String MobileNo;
    /**
     * The member's reading of the CaptchaBase64 image from step 1.
     */
    @SerializedName("Captcha")
    private String Captcha;
    /**
     * The OTP the member types; nothing here checks it against the OtpLength from step 1.
     */
    @SerializedName("OtpValue")
    private String OtpValue;
    @SerializedName("SessionStateId")
    private String SessionStateId;
    @SerializedName("AdditionalData")
    private String AdditionalData;
    /**
     * No counterpart exists in the step 1 captcha response, so it stays null until a later step's
     * reply supplies it.
     */
    @SerializedName("OtpId")
    private String OtpId;

    public void setUAN(String UAN) {
        this.UAN = UAN;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setDateofBirth(String dateofBirth) {
        DateofBirth = dateofBirth;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public void setCaptcha(String captcha) {
        Captcha = captcha;
    }

    public void setOtpValue(String otpValue) {
        OtpValue = otpValue;
    }

    public String getSessionStateId() {
        return SessionStateId;
    }

    public void setSessionStateId(String sessionStateId) {
        SessionStateId = sessionStateId;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        AdditionalData = additionalData;
    }

    public String getOtpId() {
        return OtpId;
    }

    public void setOtpId(String otpId) {
        OtpId = otpId;
    }
}
