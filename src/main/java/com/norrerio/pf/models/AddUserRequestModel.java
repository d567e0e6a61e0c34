package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request holder for a new user. Strings stay null and both verification flags stay false until
 * set.
 */
public class AddUserRequestModel {
    @SerializedName("AadhaarNo")
    private String AadhaarNo;
    @SerializedName("Area")
    private String Area;
    @SerializedName("DOB")
    private String DOB;
    @SerializedName("DynamicLink")
    private String DynamicLink;
    @SerializedName("Email")
    private String Email;
    @SerializedName("FirebaseId")
    private String FirebaseId;
    @SerializedName("FirebaseToken")
    private String FirebaseToken;
    @SerializedName("FirstName")
    private String FirstName;
    @SerializedName("Gender")
    private String Gender;
    @SerializedName("LastName")
    private String LastName;
    @SerializedName("MaritalStatus")
    private String MaritalStatus;
    @SerializedName("MiddleName")
    private String MiddleName;
    /**
     * MobileNo, PANNo and AadhaarNo are strings, so leading zeros and a "+" prefix are kept as
     * given.
     */
    @SerializedName("MobileNo")
    private String MobileNo;
    @SerializedName("Name")
    private String Name;
    @SerializedName("PANNo")
    private String PANNo;
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("PlayerId")
    private String PlayerId;
    @SerializedName("Street")
    private String Street;
    /**
     * VerifiedEmail and VerifiedMobileNo each have two getters, get… and is…, that read the same
     * field. A change to either field must keep both getters in step.
     */
    @SerializedName("VerifiedEmail")
    private boolean VerifiedEmail;
    @SerializedName("VerifiedMobileNo")
    private boolean VerifiedMobileNo;
    /**
     * deviceId is the only field whose name and SerializedName string start with a lower-case letter.
     */
    @SerializedName("deviceId")
    private String deviceId;

    public String getAadhaarNo() {
        return this.AadhaarNo;
    }

    public String getArea() {
        return this.Area;
    }

    public String getDOB() {
        return this.DOB;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDynamicLink() {
        return this.DynamicLink;
    }

    public String getEmail() {
        return this.Email;
    }

    public String getFirebaseId() {
        return this.FirebaseId;
    }

    public String getFirebaseToken() {
        return this.FirebaseToken;
    }

    public String getFirstName() {
        return this.FirstName;
    }

    public String getGender() {
        return this.Gender;
    }

    public String getLastName() {
        return this.LastName;
    }

    public String getMaritalStatus() {
        return this.MaritalStatus;
    }

    public String getMiddleName() {
        return this.MiddleName;
    }

    public String getMobileNo() {
        return this.MobileNo;
    }

    public String getName() {
        return this.Name;
    }

    public String getPANNo() {
        return this.PANNo;
    }

    public String getPincode() {
        return this.Pincode;
    }

    public String getPlayerId() {
        return this.PlayerId;
    }

    public String getStreet() {
        return this.Street;
    }

    public boolean getVerifiedEmail() {
        return this.VerifiedEmail;
    }

    public boolean getVerifiedMobileNo() {
        return this.VerifiedMobileNo;
    }

    public boolean isVerifiedEmail() {
        return this.VerifiedEmail;
    }

    public boolean isVerifiedMobileNo() {
        return this.VerifiedMobileNo;
    }

    public void setAadhaarNo(String str) {
        this.AadhaarNo = str;
    }

    public void setArea(String str) {
        this.Area = str;
    }

    public void setDOB(String str) {
        this.DOB = str;
    }

    public void setDeviceId(String str) {
        this.deviceId = str;
    }

    public void setDynamicLink(String str) {
        this.DynamicLink = str;
    }

    public void setEmail(String str) {
        this.Email = str;
    }

    public void setFirebaseId(String str) {
        this.FirebaseId = str;
    }

    public void setFirebaseToken(String str) {
        this.FirebaseToken = str;
    }

    public void setFirstName(String str) {
        this.FirstName = str;
    }

    public void setGender(String str) {
        this.Gender = str;
    }

    public void setLastName(String str) {
        this.LastName = str;
    }

    public void setMaritalStatus(String str) {
        this.MaritalStatus = str;
    }

    public void setMiddleName(String str) {
        this.MiddleName = str;
    }

    public void setMobileNo(String str) {
        this.MobileNo = str;
    }

    public void setName(String str) {
        this.Name = str;
    }

    public void setPANNo(String str) {
        this.PANNo = str;
    }

    public void setPincode(String str) {
        this.Pincode = str;
    }

    public void setPlayerId(String str) {
        this.PlayerId = str;
    }

    public void setStreet(String str) {
        this.Street = str;
    }

    public void setVerifiedEmail(boolean z) {
        this.VerifiedEmail = z;
    }

    public void setVerifiedMobileNo(boolean z) {
        this.VerifiedMobileNo = z;
    }
}
