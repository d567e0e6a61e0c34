package com.norrerio.pf.models;

import ha.c_2;

/**
 * Holder for nine string fields. Every field is null until set, and no getter supplies a default.
 */
public class AadhaarResponseDataModel {
    @c_2("Area")
    private String Area;
    @c_2("DOB")
    private String DOB;
    @c_2("FirstName")
    private String FirstName;
    @c_2("Gender")
    private String Gender;
    @c_2("LastName")
    private String LastName;
    @c_2("MiddleName")
    private String MiddleName;
    /**
     * Pincode and DOB are strings, so leading zeros and whatever date format arrives pass through
     * unchanged.
     */
    @c_2("Pincode")
    private String Pincode;
    @c_2("Street")
    private String Street;
    @c_2("Uid")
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
