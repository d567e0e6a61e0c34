/*
 * Gson-filled response with message, data, object, status, download and success keys. It has no
 * setters or constructor, so only deserialization puts values in.
 */
package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

public class ValidateUserModel {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private String data;
    @SerializedName("object")
    private String object;
    /**
     * status and download are wrapper types and stay null when their keys are absent, while the
     * primitive success falls back to false.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("download")
    private Boolean download;
    @SerializedName("success")
    private boolean success;


    public String getData() {

        return data;
    }

    public Boolean getDownload() {
        return download;
    }

    public String getMessage() {
        return message;
    }

    public String getObject() {
        return object;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     * Returns the same field as getDownload().
     */
    public Boolean isDownload() {
        return download;
    }
}
