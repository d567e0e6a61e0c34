/*
 * Gson mapping for the third and last step of modifying basic details. It has only setters: the
 * app copies each field named like one in the step 2 Response from that Response's getter, fills
 * the four New fields from the member's entries, and Gson writes the object out.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * Step 3 of modifying basic details: the details on record as step 2 gave them, with the new
 * values the member entered.
 */
public class ModifyBasicDetail3SubmitDataRequestModel {
    /**
     * AdditionalData and HDIV_STATE come from the step 2 Response, not from step 1.
     */
    @SerializedName("AdditionalData")
    private String AdditionalData;
    @SerializedName("HDIV_STATE")
    private String HDIV_STATE;
    @SerializedName("EstSlName")
    private String EstSlName;
    @SerializedName("EstSlNo")
    private String EstSlNo;
    /**
     * A String like its step 2 source, so the value goes back exactly as it was received.
     */
    @SerializedName("IsEstbClosed")
    private String IsEstbClosed;
    @SerializedName("MemberId")
    private String MemberId;
    @SerializedName("UAN")
    private String UAN;
    @SerializedName("OldName")
    private String OldName;
    @SerializedName("OldAadhaar")
    private String OldAadhaar;
    /**
     * OldDob and OldGenderCode are the step 2 values as received; nothing here converts them.
     */
    @SerializedName("OldDob")
    private String OldDob;
    @SerializedName("OldGenderCode")
    private String OldGenderCode;
    /**
     * The New fields hold the member's entries; nothing in this class checks their format, and a
     * field whose setter is never called stays null.
     */
    @SerializedName("NewName")
    private String NewName;
    @SerializedName("NewAadhaar")
    private String NewAadhaar;
    /**
     * Nothing here converts this value; it is sent exactly as set.
     */
    @SerializedName("NewDob")
    private String NewDob;
    @SerializedName("NewGenderCode")
    private String NewGenderCode;

    public void setAdditionalData(String additionalData) {
        AdditionalData = additionalData;
    }

    public void setHDIV_STATE(String HDIV_STATE) {
        this.HDIV_STATE = HDIV_STATE;
    }

    public void setEstSlName(String estSlName) {
        EstSlName = estSlName;
    }

    public void setEstSlNo(String estSlNo) {
        EstSlNo = estSlNo;
    }

    public void setIsEstbClosed(String isEstbClosed) {
        IsEstbClosed = isEstbClosed;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }

    public void setUAN(String UAN) {
        this.UAN = UAN;
    }

    public void setOldName(String oldName) {
        OldName = oldName;
    }

    public void setOldAadhaar(String oldAadhaar) {
        OldAadhaar = oldAadhaar;
    }

    public void setOldDob(String oldDob) {
        OldDob = oldDob;
    }

    public void setOldGenderCode(String oldGenderCode) {
        OldGenderCode = oldGenderCode;
    }

    public void setNewName(String newName) {
        NewName = newName;
    }

    public void setNewAadhaar(String newAadhaar) {
        NewAadhaar = newAadhaar;
    }

    public void setNewDob(String newDob) {
        NewDob = newDob;
    }

    public void setNewGenderCode(String newGenderCode) {
        NewGenderCode = newGenderCode;
    }
}
