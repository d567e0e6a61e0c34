package com.norrerio.pf.models;

import ha.c_2;

/**
 * Request holder for a new user. Strings stay null and both verification flags stay false until
 * set.
 */
public class AddUserRequestModel {
    @c_2("AadhaarNo")
    private String AadhaarNo;
    @c_2("Area")
    private String Area;
    @c_2("DOB")
    private String DOB;
    @c_2("DynamicLink")
    private String DynamicLink;
    @c_2("Email")
    private String Email;
    @c_2("FirebaseId")
    private String FirebaseId;
    @c_2("FirebaseToken")
    private String FirebaseToken;
    @c_2("FirstName")
    private String FirstName;
    @c_2("Gender")
    private String Gender;
    @c_2("LastName")
    private String LastName;
    @c_2("MaritalStatus")
    private String MaritalStatus;
    @c_2("MiddleName")
    private String MiddleName;
    /**
     * MobileNo, PANNo and AadhaarNo are strings, so leading zeros and a "+" prefix are kept as
     * given.
     */
    @c_2("MobileNo")
    private String MobileNo;
    @c_2("Name")
    private String Name;
    @c_2("PANNo")
    private String PANNo;
    @c_2("Pincode")
    private String Pincode;
    @c_2("PlayerId")
    private String PlayerId;
    @c_2("Street")
    private String Street;
    /**
     * VerifiedEmail and VerifiedMobileNo each have two getters, get… and is…, that read the same
     * field. A change to either field must keep both getters in step.
     */
    @c_2("VerifiedEmail")
    private boolean VerifiedEmail;
    @c_2("VerifiedMobileNo")
    private boolean VerifiedMobileNo;
    /**
     * deviceId is the only field whose name and c_2 string start with a lower-case letter.
     */
    @c_2("deviceId")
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
