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

    @SerializedName("id")
    private String id;

    @SerializedName("UAN")
    private String UAN;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("message")
    private String message;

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

    public void setDateStoredDate(Date dateStoredDate) {
        this.dateStoredDate = dateStoredDate;
    }

    /**
     * One claim. Its status is "Pending", "Settled" or "Rejected".
     */
    public static class ClaimStatusDetails implements Serializable {

        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
