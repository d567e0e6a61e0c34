/*
 * Serializable holder for a hashPassword string and a Message string, bound to those exact JSON
 * keys. With no constructor, both stay null until Gson or a setter fills them.
 */
package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordModel implements Serializable {
    @SerializedName("hashPassword")
    private String hashPassword;
    @SerializedName("Message")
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
