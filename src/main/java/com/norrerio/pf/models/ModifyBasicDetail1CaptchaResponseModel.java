package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * Step 1 of modifying basic details: the captcha image (Base64) and the portal's state and
 * challenge fields, which go back unchanged with step 2.
 */
public class ModifyBasicDetail1CaptchaResponseModel {
    @SerializedName("CaptchaBase64")
    private String CaptchaBase64;
    @SerializedName("HDIV_STATE")
    private String HDIV_STATE;
    @SerializedName("EncrChallenge")
    private String EncrChallenge;
    @SerializedName("ChallengeEncryption")
    private String ChallengeEncryption;
    @SerializedName("ChallengeParam")
    private String ChallengeParam;
    @SerializedName("AdditionalData")
    private String AdditionalData;

    public String getCaptchaBase64() {
        return CaptchaBase64;
    }

    public String getHDIV_STATE() {
        return HDIV_STATE;
    }

    public String getEncrChallenge() {
        return EncrChallenge;
    }

    public String getChallengeEncryption() {
        return ChallengeEncryption;
    }

    public String getChallengeParam() {
        return ChallengeParam;
    }

    public String getAdditionalData() {
        return AdditionalData;
    }
}
