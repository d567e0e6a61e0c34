// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-base, left out of the build for the sign-in stand-in): the locally signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    /** A stable id made from the email. */
    public String getId() {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * An unsigned token carrying the claims "sub" (the id), "email" and "name" as URL-safe Base64
     * JSON; the Firebase Auth stand-in reads it back.
     */
    public String getIdToken() {
        Map<String, String> claims = new HashMap<>();
        claims.put("sub", getId());
        claims.put("email", email);
        claims.put("name", displayName);
        byte[] json = new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
