/*
 * Gson model of a profile record with fourteen string fields, each bound to a capitalized JSON key
 * by @SerializedName, and a plain getter and setter per field. Every value, including dates, flags
 * and the image, stays a raw string, so parsing and validation fall to whoever reads it.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewProfileDetails {

    @Expose
    @SerializedName("CurrentAddress")
    private String currentAddress;
    @Expose
    @SerializedName("DifferentlyAbled")
    private String differentlyAbled;
    /**
     * The DOB value is kept as text in whatever format the JSON sends; no date parsing happens
     * here.
     */
    @Expose
    @SerializedName("DOB")
    private String dob;
    @Expose
    @SerializedName("EmailId")
    private String emailId;
    @Expose
    @SerializedName("FathersName")
    private String fathersName;
    @Expose
    @SerializedName("Gender")
    private String gender;
    /**
     * A string rather than a boolean, so it holds whatever text the JSON sends, and comparisons
     * must match that exact text.
     */
    @Expose
    @SerializedName("IsInternationalWorker")
    private String isInternationalWorker;
    @Expose
    @SerializedName("MaritalStatus")
    private String maritalStatus;
    @Expose
    @SerializedName("MobileNo")
    private String mobileNo;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("PermanentAddress")
    private String permanentAddress;
    /**
     * Held as an unprocessed string; turning it into an image is left to the caller.
     */
    @Expose
    @SerializedName("ProfileImage")
    private String profileImage;
    @Expose
    @SerializedName("Qualification")
    private String qualification;
    @Expose
    @SerializedName("Relation")
    private String relation;

    /**
     * Getters return null for any key the JSON lacked, because Gson leaves absent fields at their
     * default.
     */
    public String getCurrentAddress() {
        return currentAddress;
    }

    public String getDifferentlyAbled() {
        return differentlyAbled;
    }

    public String getDob() {
        return dob;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFathersName() {
        return fathersName;
    }

    public String getGender() {
        return gender;
    }

    public String getIsInternationalWorker() {
        return isInternationalWorker;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getName() {
        return name;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getQualification() {
        return qualification;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Because of the setters, an instance built or edited in code serializes back under the same
     * JSON keys it was read from.
     */
    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public void setDifferentlyAbled(String differentlyAbled) {
        this.differentlyAbled = differentlyAbled;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFathersName(String fathersName) {
        this.fathersName = fathersName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsInternationalWorker(String isInternationalWorker) {
        this.isInternationalWorker = isInternationalWorker;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermanentAddress(String permanentAddress) {
        this.permanentAddress = permanentAddress;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
