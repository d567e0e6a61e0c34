package com.norrerio.pf.models;

import ha.c_2;

/**
 * Settings holder. Banner, Interstitial and Native default to true. RatingOnGood and the other
 * primitive booleans default to false. The Boolean wrapper fields default to null, so they have
 * three states.
 */
public class AndroidSetting {

    @c_2("Banner")
    private boolean Banner = true;
    @c_2("EPFOKYCLink")
    private String EPFOKYCLink;
    @c_2("EPFOUserAgent")
    private String EPFOUserAgent;
    @c_2("EPFOURL")
    private String EPFOURL;
    @c_2("EPFOloginMessage")
    private String EPFOloginMessage;
    @c_2("Id")
    private String Id;
    /**
     * Boolean wrapper: unboxing a null value into a boolean throws NullPointerException.
     */
    @c_2("IsShowAllEPFOFeatures")
    private Boolean IsShowAllEPFOFeatures;
    @c_2("IsShowUmangPassbook")
    private Boolean IsShowUmangPassbook;
    @c_2("Interstitial")
    private boolean Interstitial = true;
    /**
     * Version strings compared as text put "10" before "9", so compare them numerically.
     */
    @c_2("LatestAndroidVersion")
    private String LatestAndroidVersion;
    /**
     * Held as a string and must be parsed before any numeric comparison.
     */
    @c_2("MinSalaryForRetirementCard")
    private String MinSalaryForRetirementCard;
    @c_2("MinimumAndroidVersion")
    private String MinimumAndroidVersion;
    @c_2("Native")
    private boolean Native = true;
    @c_2("RatingOnGood")
    private boolean RatingOnGood = false;
    @c_2("RetirementSchemeID")
    private String RetirementSchemeID;
    @c_2("SuggestedSIPQuickCategoryId")
    private String SuggestedSIPQuickCategoryId;
    @c_2("UserExperiorRecordKey")
    private String UserExperiorRecordKey;
    @c_2("YoutubeAPIKey")
    private String YoutubeAPIKey;
    /**
     * Nullable like the other Boolean fields, so check for null before unboxing.
     */
    @c_2("IsShowActivateUAN")
    private Boolean isShowActivateUAN;
    @c_2("isFeedbackDialogDisplay")
    private boolean isFeedbackDialogDisplay;
    @c_2("IsShowKnowYourUAN")
    private Boolean isShowKnowYourUAN;

    @c_2("IsShowWebViewForClaim")
    private boolean isShowWebViewForClaim;

    @c_2("IsShowWebViewForClaimV2")
    private boolean isShowWebViewForClaimV2;

    @c_2("IsShowWebviewForPF")
    private boolean isShowWebviewForPF;

    @c_2("IsShowWebviewForPFV2")
    private boolean isShowWebviewForPFV2;

    @c_2("isReferProgramVisible")
    private boolean isReferProgramVisible;

    @c_2("ShowResumeBuilder")
    private boolean showResumeBuilder;

    @c_2("ShowResetPassword")
    private boolean showResetPassword;

    @c_2("isUserExperiorRecord")
    private boolean isUserExperiorRecord;

    @c_2("onFailureDisplayMessage")
    private String onFailureDisplayMessage;

    public boolean getBanner() {
        return this.Banner;
    }

    public String getEPFOKYCLink() {
        return this.EPFOKYCLink;
    }

    public String getEPFOURL() {
        return this.EPFOURL;
    }

    public String getEPFOUserAgent() {
        return this.EPFOUserAgent;
    }

    public String getEPFOloginMessage() {
        return this.EPFOloginMessage;
    }

    public String getId() {
        return this.Id;
    }

    public boolean getInterstitial() {
        return this.Interstitial;
    }

    public boolean getIsFeedbackDialogDisplay() {
        return this.isFeedbackDialogDisplay;
    }

    public String getLatestAndroidVersion() {
        return this.LatestAndroidVersion;
    }

    public String getMinSalaryForRetirementCard() {
        return this.MinSalaryForRetirementCard;
    }

    public boolean isShowWebViewForClaim() {
        return isShowWebViewForClaim;
    }

    public boolean isShowWebViewForClaimV2() {
        return isShowWebViewForClaimV2;
    }

    public boolean isShowWebviewForPF() {
        return isShowWebviewForPF;
    }

    public boolean isShowWebviewForPFV2() {
        return isShowWebviewForPFV2;
    }

    public String getMinimumAndroidVersion() {
        return this.MinimumAndroidVersion;
    }

    public boolean getNative() {
        return this.Native;
    }

    public String getOnFailureDisplayMessage() {
        return this.onFailureDisplayMessage;
    }

    public boolean getRatingOnGood() {
        return this.RatingOnGood;
    }

    public String getRetirementSchemeID() {
        return this.RetirementSchemeID;
    }

    /**
     * Getter and setter names drop the Is prefix of the IsShowAllEPFOFeatures field. The same
     * pattern holds for IsShowUmangPassbook.
     */
    public Boolean getShowAllEPFOFeatures() {
        return this.IsShowAllEPFOFeatures;
    }

    public Boolean getShowUmangPassbook() {
        return this.IsShowUmangPassbook;
    }

    public String getSuggestedSIPQuickCategoryId() {
        return this.SuggestedSIPQuickCategoryId;
    }

    public String getUserExperiorRecordKey() {
        return this.UserExperiorRecordKey;
    }

    public String getYoutubeAPIKey() {
        return this.YoutubeAPIKey;
    }

    public boolean isReferProgramVisible() {
        return isReferProgramVisible;
    }

    public Boolean isShowActivateUAN() {
        return this.isShowActivateUAN;
    }

    public Boolean isShowKnowYourUAN() {
        return this.isShowKnowYourUAN;
    }

    public boolean isShowResetPassword() {
        return showResetPassword;
    }

    public boolean isShowResumeBuilder() {
        return showResumeBuilder;
    }

    public boolean isUserExperiorRecord() {
        return isUserExperiorRecord;
    }

    public void setBanner(boolean z) {
        this.Banner = z;
    }

    public void setEPFOKYCLink(String str) {
        this.EPFOKYCLink = str;
    }

    public void setEPFOURL(String str) {
        this.EPFOURL = str;
    }

    public void setEPFOUserAgent(String str) {
        this.EPFOUserAgent = str;
    }

    public void setEPFOloginMessage(String str) {
        this.EPFOloginMessage = str;
    }

    public void setId(String str) {
        this.Id = str;
    }

    public void setInterstitial(boolean z) {
        this.Interstitial = z;
    }

    public void setIsFeedbackDialogDisplay(boolean isFeedbackDialogDisplay) {
        this.isFeedbackDialogDisplay = isFeedbackDialogDisplay;
    }

    public void setLatestAndroidVersion(String str) {
        this.LatestAndroidVersion = str;
    }

    public void setMinimumAndroidVersion(String str) {
        this.MinimumAndroidVersion = str;
    }

    public void setNative(boolean z) {
        this.Native = z;
    }

    public void setOnFailureDisplayMessage(String onFailureDisplayMessage) {
        this.onFailureDisplayMessage = onFailureDisplayMessage;
    }

    public void setRatingOnGood(boolean z) {
        this.RatingOnGood = z;
    }

    public void setShowAllEPFOFeatures(Boolean bool) {
        this.IsShowAllEPFOFeatures = bool;
    }

    public void setShowUmangPassbook(Boolean bool) {
        this.IsShowUmangPassbook = bool;
    }

    public void setShowWebViewForClaim(boolean isShowWebViewForClaim) {
        this.isShowWebViewForClaim = isShowWebViewForClaim;
    }

    public void setShowWebViewForClaimV2(boolean isShowWebViewForClaimV2) {
        this.isShowWebViewForClaimV2 = isShowWebViewForClaimV2;
    }

    public void setShowWebviewForPF(boolean isShowWebviewForPF) {
        this.isShowWebviewForPF = isShowWebviewForPF;
    }

    public void setYoutubeAPIKey(String str) {
    }
}
