package com.norrerio.pf.models;

import json.Exposed;
import json.JsonKey;

public class ViewProfileDetails {

    @Exposed
    @JsonKey("CurrentAddress")
    private String currentAddress;
    @Exposed
    @JsonKey("DifferentlyAbled")
    private String differentlyAbled;
    @Exposed
    @JsonKey("DOB")
    private String dob;
    @Exposed
    @JsonKey("EmailId")
    private String emailId;
    @Exposed
    @JsonKey("FathersName")
    private String fathersName;
    @Exposed
    @JsonKey("Gender")
    private String gender;
    /**
     * This stays a String rather than a boolean, so compare it as text. An absent key leaves it
     * null.
     */
    @Exposed
    @JsonKey("IsInternationalWorker")
    private String isInternationalWorker;
    @Exposed
    @JsonKey("MaritalStatus")
    private String maritalStatus;
    @Exposed
    @JsonKey("MobileNo")
    private String mobileNo;
    @Exposed
    @JsonKey("Name")
    private String name;
    @Exposed
    @JsonKey("PermanentAddress")
    private String permanentAddress;
    /**
     * Stored exactly as received. Nothing here decodes or validates it.
     */
    @Exposed
    @JsonKey("ProfileImage")
    private String profileImage;
    @Exposed
    @JsonKey("Qualification")
    private String qualification;
    @Exposed
    @JsonKey("Relation")
    private String relation;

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
