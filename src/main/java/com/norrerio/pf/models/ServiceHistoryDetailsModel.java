package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The service history the server parses from the member portal: one entry per employment and the
 * portal address of the history PDF.
 */
public class ServiceHistoryDetailsModel implements Serializable {

    @SerializedName("serviceHistoryDataModelList")
    private List<ServiceHistoryDataModel> serviceHistoryDataModelList;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    public List<ServiceHistoryDataModel> getServiceHistoryDataModelList() {
        return serviceHistoryDataModelList;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * One employment; its fields are the ones ServiceHistoryAdapter shows.
     */
    public static class ServiceHistoryDataModel implements Serializable {

        @SerializedName("memberId")
        private String memberId;

        @SerializedName("establishmentName")
        private String establishmentName;

        @SerializedName("dateOfJoining")
        private String dateOfJoining;

        @SerializedName("dateOfExit")
        private String dateOfExit;

        public String getMemberId() {
            return memberId;
        }

        public String getEstablishmentName() {
            return establishmentName;
        }

        public String getDateOfJoining() {
            return dateOfJoining;
        }

        public String getDateOfExit() {
            return dateOfExit;
        }
    }
}
