package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * Step 1 of the online UAN activation: the captcha image (Base64), the session the next steps
 * continue, and the length of the OTP that step 2 sends.
 */
public class OnlineUANActCaptchaResponseModel {
    @SerializedName("CaptchaBase64")
    private String CaptchaBase64;
    @SerializedName("AdditionalData")
    private String AdditionalData;
    @SerializedName("SessionStateId")
    private String SessionStateId;
    @SerializedName("OtpLength")
    private int OtpLength;

    public String getCaptchaBase64() {
        return CaptchaBase64;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }

    public String getSessionStateId() {
        return SessionStateId;
    }

    public int getOtpLength() {
        return OtpLength;
    }
}
