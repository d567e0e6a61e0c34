/*
 * A Gson-mapped holder of nine string fields. Each field is filled from the JSON key named in its
 * SerializedName and read or replaced through plain getters and setters with no checks. A key
 * missing from the JSON leaves its field null.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

public class AadhaarResponseDataModel {
    @SerializedName("Area")
    private String Area;
    /**
     * Kept as the raw string; no date parsing or format check happens here.
     */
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
     * Stored as a string, so leading zeros and any non-digit text pass through unchanged.
     */
    @SerializedName("Pincode")
    private String Pincode;
    @SerializedName("Street")
    private String Street;
    /**
     * Read only through getUid and written only through setUid, with no format check.
     */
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

    public void setArea(String area) {
        this.Area = area;
    }

    public void setDOB(String dob) {
        this.DOB = dob;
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

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    public void setPincode(String pincode) {
        this.Pincode = pincode;
    }

    public void setStreet(String street) {
        this.Street = street;
    }

    public void setUid(String uid) {
        this.Uid = uid;
    }
}
