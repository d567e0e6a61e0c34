package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to adding or updating the app user: a token for later requests and the
 * stored user.
 */
public class ProfileResponseModel {

    @SerializedName("Token")
    private String token;

    @SerializedName("User")
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        @SerializedName("Id")
        private String id;

        @SerializedName("Name")
        private String name;

        @SerializedName("MobileNo")
        private String mobileNo;

        @SerializedName("Email")
        private String email;

        @SerializedName("VerifiedEmail")
        private boolean verifiedEmail;

        @SerializedName("VerifiedMobileNo")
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
