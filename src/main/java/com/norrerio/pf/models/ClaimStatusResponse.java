/*
 * Serializable holder for one UAN's claims. The top-level fields carry the UAN, the company name
 * and a message, and claimStatusDetails holds one ClaimStatusDetails per claim. The outer class
 * has a getter and a setter for every field. The nested class has only getters, so its values
 * arrive only through a reflective reader such as Gson. The nested class is Serializable too,
 * because Java serialization of the outer object also writes every element of the list.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The claims of one UAN as the server parses them from the portal, and as a ClaimStatusEntity row
 * stores them.
 */
public class ClaimStatusResponse implements Serializable {

    /**
     * The local row's key; 0 for a response that has not been stored.
     */
    @SerializedName("recordId")
    private int recordId;

    /**
     * The string taken from the JSON "id" key is separate from the integer recordId and does not
     * take its place.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("UAN")
    private String UAN;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("message")
    private String message;

    /**
     * If the JSON has no claimStatusDetails key, this field stays null rather than becoming empty,
     * so check it before iterating.
     */
    @SerializedName("claimStatusDetails")
    private List<ClaimStatusDetails> claimStatusDetails;

    /**
     * Set only on a response read back from the local store.
     */
    @SerializedName("dateStoredDate")
    private Date dateStoredDate;

    public int getRecordId() {
        return recordId;
    }

    /**
     * Setting a nonzero value marks the response as stored under that local row, in contrast to
     * the 0 of an unsaved response.
     */
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUAN() {
        return UAN;
    }

    public void setUAN(String UAN) {
        this.UAN = UAN;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ClaimStatusDetails> getClaimStatusDetails() {
        return claimStatusDetails;
    }

    public void setClaimStatusDetails(List<ClaimStatusDetails> claimStatusDetails) {
        this.claimStatusDetails = claimStatusDetails;
    }

    public Date getDateStoredDate() {
        return dateStoredDate;
    }

    /**
     * The store's read-back path is meant to set this value. A response fresh from the server
     * keeps null here.
     */
    public void setDateStoredDate(Date dateStoredDate) {
        this.dateStoredDate = dateStoredDate;
    }

    /**
     * One claim. Its status is "Pending", "Settled" or "Rejected"; statusDate is the day it was
     * settled or rejected.
     */
    public static class ClaimStatusDetails implements Serializable {

        @SerializedName("claimId")
        private String claimId;

        @SerializedName("establishment")
        private String establishment;

        @SerializedName("formType")
        private String formType;

        /**
         * receivedDate and statusDate are plain strings, unlike dateStoredDate, so their format is
         * whatever the JSON holds.
         */
        @SerializedName("receivedDate")
        private String receivedDate;

        @SerializedName("status")
        private String status;

        @SerializedName("statusDate")
        private String statusDate;

        /**
         * The amount is kept as text exactly as received, so parse it before doing any arithmetic.
         */
        @SerializedName("amount")
        private String amount;

        @SerializedName("remarks")
        private String remarks;

        public String getClaimId() {
            return claimId;
        }

        public String getEstablishment() {
            return establishment;
        }

        public String getFormType() {
            return formType;
        }

        public String getReceivedDate() {
            return receivedDate;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusDate() {
            return statusDate;
        }

        public String getAmount() {
            return amount;
        }

        public String getRemarks() {
            return remarks;
        }
    }
}
