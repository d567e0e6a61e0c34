package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holder for nine string fields. Every field is null until set, and no getter supplies a default.
 */
public class AadhaarResponseDataModel {
    @SerializedName("Area")
    private String Area;
    @SerializedName("DOB")
    private String DOB;
    @SerializedName("FirstName")
    private String FirstName;
    @SerializedName("Gender")
    private String Gender;
    @SerializedName("LastName")
    private String LastName;
    @SerializedName("MiddleName")
    private String MiddleName;
    /**
     * Pincode and DOB are strings, so leading zeros and whatever date format arrives pass through
     * unchanged.
     */
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("Street")
    private String Street;
    @SerializedName("Uid")
    private String Uid;

    public String getArea() {
        return this.Area;
    }

    public String getDOB() {
        return this.DOB;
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

    public String getMiddleName() {
        return this.MiddleName;
    }

    public String getPincode() {
        return this.Pincode;
    }

    public String getStreet() {
        return this.Street;
    }

    public String getUid() {
        return this.Uid;
    }

    public void setArea(String str) {
        this.Area = str;
    }

    public void setDOB(String str) {
        this.DOB = str;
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

    public void setMiddleName(String str) {
        this.MiddleName = str;
    }

    public void setPincode(String str) {
        this.Pincode = str;
    }

    public void setStreet(String str) {
        this.Street = str;
    }

    public void setUid(String str) {
        this.Uid = str;
    }
}
