/*
 * Gson mapping for the server's reply when the app user is added or updated. Nothing here has a
 * setter, so Gson fills both fields from the JSON and the app only reads them.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to adding or updating the app user: a token for later requests and the
 * stored user.
 */
public class ProfileResponseModel {

    /**
     * The token the server issues for later requests.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("user")
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * Unlike the passbook models it is not Serializable, so it cannot be written into an Intent or
     * Bundle as it stands.
     */
    public static class User {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        @SerializedName("mobileNo")
        private String mobileNo;

        @SerializedName("email")
        private String email;

        /**
         * Both flags are primitive booleans, so a flag missing from the reply reads as false, the
         * same as an explicit false.
         */
        @SerializedName("verifiedEmail")
        private boolean verifiedEmail;

        @SerializedName("verifiedMobileNo")
        private boolean verifiedMobileNo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getEmail() {
            return email;
        }

        public boolean getVerifiedEmail() {
            return verifiedEmail;
        }

        public boolean getVerifiedMobileNo() {
            return verifiedMobileNo;
        }
    }
}
