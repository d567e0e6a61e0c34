package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

/**
 * A server reply that carries only a message.
 */
public class KeyValuePairResponseModel {

    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }
}
