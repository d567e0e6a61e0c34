/*
 * A request body for an HR referral, filled through setters only. With no Gson annotations, any
 * JSON written from it uses the field names as they stand, such as desgnation.
 */
package com.norrerio.pf.models;

/**
 * A company's HR contact, referred by a user so the company hears of the app.
 */
public class ReferHRLeadRequestModel {

    private String yourName;
    private String nameOfHR;
    private String companyName;
    private String companyEmail;
    private String ownerContactNo;
    private String desgnation;
    /**
     * Kept as a String, so whatever the user types goes out without being parsed as a number.
     */
    private String noEmployee;

    public void setYourName(String yourName) {
        this.yourName = yourName;
    }

    public void setNameOfHR(String nameOfHR) {
        this.nameOfHR = nameOfHR;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public void setOwnerContactNo(String ownerContactNo) {
        this.ownerContactNo = ownerContactNo;
    }

    public void setDesgnation(String desgnation) {
        this.desgnation = desgnation;
    }

    public void setNoEmployee(String noEmployee) {
        this.noEmployee = noEmployee;
    }
}
