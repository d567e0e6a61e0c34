package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

/**
 * One member entry of the home page's Output list: the form the app posts to open that member's
 * passbook page.
 */
public class ObjectModel {

    @SerializedName("username")
    private String username;

    @SerializedName("token")
    private String token;

    @SerializedName("url")
    private String url;

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
