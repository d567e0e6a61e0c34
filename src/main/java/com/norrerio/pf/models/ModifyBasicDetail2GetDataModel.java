/*
 * Gson mappings for the second step of modifying basic details. Request has only setters: the app
 * fills it, copying the state and challenge fields from the step 1 captcha response under the same
 * JSON names and adding what the member typed, and Gson then writes it out. Response has only
 * getters: Gson fills it from the reply, and its values are copied into the step 3 submit request,
 * whose fields carry the same names.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Step 2 of modifying basic details: the member's login with the captcha answer, and the details
 * on record that come back.
 */
public class ModifyBasicDetail2GetDataModel {

    /**
     * The state and challenge fields of step 1, with the UAN, password and captcha answer.
     */
    public static class Request {
        /**
         * Filled from step 1's getHDIV_STATE; the JSON names of these five fields match the step 1
         * response, so each value passes through unchanged.
         */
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
        @SerializedName("UAN")
        private String UAN;
        /**
         * Gson writes this out exactly as set; nothing here encodes or hashes it.
         */
        @SerializedName("Password")
        private String Password;
        /**
         * The member's reading of the CaptchaBase64 image from step 1.
         */
        @SerializedName("CaptchaValue")
        private String CaptchaValue;

        /**
         * A field whose setter is never called stays null.
         */
        public void setHDIV_STATE(String HDIV_STATE) {
            this.HDIV_STATE = HDIV_STATE;
        }

        public void setEncrChallenge(String encrChallenge) {
            EncrChallenge = encrChallenge;
        }

        public void setChallengeEncryption(String challengeEncryption) {
            ChallengeEncryption = challengeEncryption;
        }

        public void setChallengeParam(String challengeParam) {
            ChallengeParam = challengeParam;
        }

        public void setAdditionalData(String additionalData) {
            AdditionalData = additionalData;
        }

        public void setUAN(String UAN) {
            this.UAN = UAN;
        }

        public void setPassword(String password) {
            Password = password;
        }

        public void setCaptchaValue(String captchaValue) {
            CaptchaValue = captchaValue;
        }
    }

    /**
     * The member's current details (date of birth dd/MM/yyyy, gender code M, F or T) and the
     * fields that step 3 sends back unchanged.
     */
    public static class Response implements Serializable {
        /**
         * Serializable, so it can be passed between screens. Every field is a String, so writing
         * it cannot hit a field that is not serializable. No serialVersionUID is declared, so
         * changing the class makes older serialized copies unreadable.
         */
        @SerializedName("AdditionalData")
        private String AdditionalData;
        /**
         * The state value this reply carries; the step 3 request takes it through setHDIV_STATE,
         * alongside the other fields copied from here.
         */
        @SerializedName("HDIV_STATE")
        private String HDIV_STATE;
        @SerializedName("EstSlName")
        private String EstSlName;
        @SerializedName("EstSlNo")
        private String EstSlNo;
        /**
         * Kept as a String rather than a boolean, so whatever text the server sends passes through
         * to step 3 without being parsed.
         */
        @SerializedName("IsEstbClosed")
        private String IsEstbClosed;
        @SerializedName("MemberId")
        private String MemberId;
        @SerializedName("UAN")
        private String UAN;
        @SerializedName("OldName")
        private String OldName;
        /**
         * The Old fields are the details on record, and step 3 sends them back as they came, next
         * to the New values.
         */
        @SerializedName("OldAadhaar")
        private String OldAadhaar;
        @SerializedName("OldDob")
        private String OldDob;
        @SerializedName("OldGenderCode")
        private String OldGenderCode;

        public String getAdditionalData() {
            return AdditionalData;
        }

        public String getHDIV_STATE() {
            return HDIV_STATE;
        }

        public String getEstSlName() {
            return EstSlName;
        }

        public String getEstSlNo() {
            return EstSlNo;
        }

        public String getIsEstbClosed() {
            return IsEstbClosed;
        }

        public String getMemberId() {
            return MemberId;
        }

        public String getUAN() {
            return UAN;
        }

        public String getOldName() {
            return OldName;
        }

        public String getOldAadhaar() {
            return OldAadhaar;
        }

        public String getOldDob() {
            return OldDob;
        }

        public String getOldGenderCode() {
            return OldGenderCode;
        }
    }
}
