package com.norrerio.pf.models.EPFOModels;

import json.JsonKey;

import java.io.Serializable;

/**
 * Holds "hashPassword" and "Message" as received. No hashing or checking happens in this class.
 */
public class PasswordModel implements Serializable {
    @JsonKey("hashPassword")
    private String hashPassword;
    @JsonKey("Message")
    private String Message;

    public String getHashPassword() {

        return hashPassword;
    }

    public String getMessage() {
        return Message;
    }

    public void setHashPassword(String hashPassword) {
        this.hashPassword = hashPassword;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
