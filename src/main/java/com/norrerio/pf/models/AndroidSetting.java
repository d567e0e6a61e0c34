/*
 * A Gson-mapped settings object whose fields are filled from JSON keys. Gson builds it through the
 * implicit no-argument constructor, so field initializers run first. A key missing from the JSON
 * leaves the initial value: true for Banner, Interstitial and Native, false for other primitive
 * flags, and null for the Boolean wrappers and strings. Keys match the SerializedName strings
 * exactly, and their casing varies from field to field. Some fields have no setter and can be
 * changed only through deserialization.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

public class AndroidSetting {

    /**
     * Example: parsing {} leaves getBanner true, while {"Banner":false} makes it false.
     */
    @SerializedName("Banner")
    private boolean Banner = true;
    @SerializedName("EPFOKYCLink")
    private String EPFOKYCLink;
    @SerializedName("EPFOUserAgent")
    private String EPFOUserAgent;
    @SerializedName("EPFOURL")
    private String EPFOURL;
    @SerializedName("EPFOloginMessage")
    private String EPFOloginMessage;
    @SerializedName("Id")
    private String Id;
    /**
     * A Boolean wrapper can be true, false or null, and it is null whenever the key is absent.
     */
    @SerializedName("IsShowAllEPFOFeatures")
    private Boolean IsShowAllEPFOFeatures;
    @SerializedName("IsShowUmangPassbook")
    private Boolean IsShowUmangPassbook;
    @SerializedName("Interstitial")
    private boolean Interstitial = true;
    /**
     * Version strings are kept as text; any comparison must parse them.
     */
    @SerializedName("LatestAndroidVersion")
    private String LatestAndroidVersion;
    /**
     * A string, so callers must parse it before using it as a number.
     */
    @SerializedName("MinSalaryForRetirementCard")
    private String MinSalaryForRetirementCard;
    @SerializedName("MinimumAndroidVersion")
    private String MinimumAndroidVersion;
    @SerializedName("Native")
    private boolean Native = true;
    /**
     * The explicit false matches the default for a primitive.
     */
    @SerializedName("RatingOnGood")
    private boolean RatingOnGood = false;
    @SerializedName("RetirementSchemeID")
    private String RetirementSchemeID;
    @SerializedName("SuggestedSIPQuickCategoryId")
    private String SuggestedSIPQuickCategoryId;
    @SerializedName("UserExperiorRecordKey")
    private String UserExperiorRecordKey;
    @SerializedName("YoutubeAPIKey")
    private String YoutubeAPIKey;
    /**
     * The Java name starts lower-case but the JSON key starts with a capital; Gson matches the
     * SerializedName string.
     */
    @SerializedName("IsShowActivateUAN")
    private Boolean isShowActivateUAN;
    /**
     * This key starts lower-case, so JSON spelled "IsFeedbackDialogDisplay" would not set it.
     */
    @SerializedName("isFeedbackDialogDisplay")
    private boolean isFeedbackDialogDisplay;
    @SerializedName("IsShowKnowYourUAN")
    private Boolean isShowKnowYourUAN;

    /**
     * The V1 and V2 keys are separate flags with their own getters; each is false when its key is
     * absent.
     */
    @SerializedName("IsShowWebViewForClaim")
    private boolean isShowWebViewForClaim;

    @SerializedName("IsShowWebViewForClaimV2")
    private boolean isShowWebViewForClaimV2;

    /**
     * The PF pair follows the same pattern; note the lower-case "v" in "Webview" in both keys.
     */
    @SerializedName("IsShowWebviewForPF")
    private boolean isShowWebviewForPF;

    @SerializedName("IsShowWebviewForPFV2")
    private boolean isShowWebviewForPFV2;

    @SerializedName("isReferProgramVisible")
    private boolean isReferProgramVisible;

    /**
     * showResumeBuilder, showResetPassword and isUserExperiorRecord have getters but no setters.
     */
    @SerializedName("ShowResumeBuilder")
    private boolean showResumeBuilder;

    @SerializedName("ShowResetPassword")
    private boolean showResetPassword;

    @SerializedName("isUserExperiorRecord")
    private boolean isUserExperiorRecord;

    /**
     * This key starts lower-case, unlike most keys here.
     */
    @SerializedName("onFailureDisplayMessage")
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

    /**
     * Returns the primitive, so it is false rather than null when the key was absent.
     */
    public boolean getIsFeedbackDialogDisplay() {
        return this.isFeedbackDialogDisplay;
    }

    public String getLatestAndroidVersion() {
        return this.LatestAndroidVersion;
    }

    public String getMinSalaryForRetirementCard() {
        return this.MinSalaryForRetirementCard;
    }

    /**
     * Reads only the V1 claim flag; isShowWebViewForClaimV2 must be read separately if both
     * matter.
     */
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
     * Returns the wrapper, so unboxing it in a condition throws NullPointerException when the key
     * was absent. For example, `if (s.getShowAllEPFOFeatures())` fails after parsing {}.
     */
    public Boolean getShowAllEPFOFeatures() {
        return this.IsShowAllEPFOFeatures;
    }

    /**
     * Same three-state wrapper as getShowAllEPFOFeatures.
     */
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

    /**
     * Despite the "is" prefix, returns Boolean, which can be null.
     */
    public Boolean isShowActivateUAN() {
        return this.isShowActivateUAN;
    }

    /**
     * Also a nullable Boolean, null when IsShowKnowYourUAN is missing.
     */
    public Boolean isShowKnowYourUAN() {
        return this.isShowKnowYourUAN;
    }

    public boolean isShowResetPassword() {
        return showResetPassword;
    }

    public boolean isShowResumeBuilder() {
        return showResumeBuilder;
    }

    /**
     * A primitive, so it is false when the key is absent.
     */
    public boolean isUserExperiorRecord() {
        return isUserExperiorRecord;
    }

    /**
     * Replaces the true default set by the field initializer.
     */
    public void setBanner(boolean banner) {
        this.Banner = banner;
    }

    public void setEPFOKYCLink(String epfoKycLink) {
        this.EPFOKYCLink = epfoKycLink;
    }

    public void setEPFOURL(String epfoUrl) {
        this.EPFOURL = epfoUrl;
    }

    public void setEPFOUserAgent(String epfoUserAgent) {
        this.EPFOUserAgent = epfoUserAgent;
    }

    public void setEPFOloginMessage(String epfoLoginMessage) {
        this.EPFOloginMessage = epfoLoginMessage;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setInterstitial(boolean interstitial) {
        this.Interstitial = interstitial;
    }

    public void setIsFeedbackDialogDisplay(boolean isFeedbackDialogDisplay) {
        this.isFeedbackDialogDisplay = isFeedbackDialogDisplay;
    }

    public void setLatestAndroidVersion(String latestAndroidVersion) {
        this.LatestAndroidVersion = latestAndroidVersion;
    }

    public void setMinimumAndroidVersion(String minimumAndroidVersion) {
        this.MinimumAndroidVersion = minimumAndroidVersion;
    }

    public void setNative(boolean nativeAd) {
        this.Native = nativeAd;
    }

    public void setOnFailureDisplayMessage(String onFailureDisplayMessage) {
        this.onFailureDisplayMessage = onFailureDisplayMessage;
    }

    public void setRatingOnGood(boolean ratingOnGood) {
        this.RatingOnGood = ratingOnGood;
    }

    /**
     * Accepts null, which puts the flag back to the unset state.
     */
    public void setShowAllEPFOFeatures(Boolean showAllEpfoFeatures) {
        this.IsShowAllEPFOFeatures = showAllEpfoFeatures;
    }

    public void setShowUmangPassbook(Boolean showUmangPassbook) {
        this.IsShowUmangPassbook = showUmangPassbook;
    }

    public void setShowWebViewForClaim(boolean isShowWebViewForClaim) {
        this.isShowWebViewForClaim = isShowWebViewForClaim;
    }

    public void setShowWebViewForClaimV2(boolean isShowWebViewForClaimV2) {
        this.isShowWebViewForClaimV2 = isShowWebViewForClaimV2;
    }

    /**
     * No setter exists for the PF V2 flag or the refer-program flag, so those change only through
     * deserialization.
     */
    public void setShowWebviewForPF(boolean isShowWebviewForPF) {
        this.isShowWebviewForPF = isShowWebviewForPF;
    }

    public void setYoutubeAPIKey(String youtubeApiKey) {
    }
}
