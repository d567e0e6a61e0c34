package com.norrerio.pf.models.EPFOModels;

import json.JsonKey;

/**
 * Read-only response with no setters. success is primitive, so a missing key reads as false.
 * status and download are wrappers and may be null, and unboxing them throws NullPointerException.
 */
public class ValidateUserModel {
    @JsonKey("message")
    private String message;
    @JsonKey("data")
    private String data;
    @JsonKey("object")
    private String object;
    @JsonKey("status")
    private Integer status;
    @JsonKey("download")
    private Boolean download;
    @JsonKey("success")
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
     * Returns the same field as getDownload.
     */
    public Boolean isDownload() {
        return download;
    }
}
