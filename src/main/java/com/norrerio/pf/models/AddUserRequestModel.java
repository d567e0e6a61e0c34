/*
 * A Gson-mapped request body with 21 fields, filled through setters and serialized by the JSON key
 * in each SerializedName. Nineteen fields are strings. With Gson's default settings they are left
 * out of the output while null. The two verification flags are primitive booleans, so they are
 * always written and default to false. No field is derived from another, and none is checked.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

public class AddUserRequestModel {
    /**
     * Stored exactly as given; no length or digit check.
     */
    @SerializedName("AadhaarNo")
    private String AadhaarNo;
    @SerializedName("Area")
    private String Area;
    @SerializedName("DOB")
    private String DOB;
    @SerializedName("DynamicLink")
    private String DynamicLink;
    /**
     * Email and VerifiedEmail are set separately; setting one never changes the other.
     */
    @SerializedName("Email")
    private String Email;
    @SerializedName("FirebaseId")
    private String FirebaseId;
    @SerializedName("FirebaseToken")
    private String FirebaseToken;
    /**
     * Name and the first, middle and last name fields are independent, so each must be set if the
     * receiver expects it.
     */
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
     * MobileNo and VerifiedMobileNo are likewise independent.
     */
    @SerializedName("MobileNo")
    private String MobileNo;
    @SerializedName("Name")
    private String Name;
    /**
     * Stored as given, with no case or format change.
     */
    @SerializedName("PANNo")
    private String PANNo;
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("PlayerId")
    private String PlayerId;
    @SerializedName("Street")
    private String Street;
    /**
     * Primitive, so an unset value is sent as false rather than left out.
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

    /**
     * getVerifiedEmail and isVerifiedEmail read the same field and always agree.
     */
    public boolean getVerifiedEmail() {
        return this.VerifiedEmail;
    }

    /**
     * getVerifiedMobileNo and isVerifiedMobileNo read the same field and always agree.
     */
    public boolean getVerifiedMobileNo() {
        return this.VerifiedMobileNo;
    }

    public boolean isVerifiedEmail() {
        return this.VerifiedEmail;
    }

    public boolean isVerifiedMobileNo() {
        return this.VerifiedMobileNo;
    }

    public void setAadhaarNo(String aadhaarNo) {
        this.AadhaarNo = aadhaarNo;
    }

    public void setArea(String area) {
        this.Area = area;
    }

    public void setDOB(String dob) {
        this.DOB = dob;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDynamicLink(String dynamicLink) {
        this.DynamicLink = dynamicLink;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public void setFirebaseId(String firebaseId) {
        this.FirebaseId = firebaseId;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.FirebaseToken = firebaseToken;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public void setGender(String gender) {
        this.Gender = gender;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.MaritalStatus = maritalStatus;
    }

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    public void setMobileNo(String mobileNo) {
        this.MobileNo = mobileNo;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPANNo(String panNo) {
        this.PANNo = panNo;
    }

    public void setPincode(String pincode) {
        this.Pincode = pincode;
    }

    public void setPlayerId(String playerId) {
        this.PlayerId = playerId;
    }

    public void setStreet(String street) {
        this.Street = street;
    }

    public void setVerifiedEmail(boolean verifiedEmail) {
        this.VerifiedEmail = verifiedEmail;
    }

    public void setVerifiedMobileNo(boolean verifiedMobileNo) {
        this.VerifiedMobileNo = verifiedMobileNo;
    }
}
