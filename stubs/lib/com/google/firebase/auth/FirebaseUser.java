// Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served): the user named by the local Google sign-in's id token.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {

    private final JSONObject claims;

    /** Reads the claims of the token GoogleSignInAccount.getIdToken makes; throws when it names no email. */
    FirebaseUser(String idToken) throws JSONException {
        claims = new JSONObject(new String(Base64.decode(idToken, Base64.URL_SAFE), StandardCharsets.UTF_8));
        claims.getString("email");
    }

    public String getUid() {
        return claims.optString("sub");
    }

    public String getDisplayName() {
        return claims.optString("name", null);
    }

    public String getEmail() {
        return claims.optString("email");
    }

    /** A Google account gives no phone number. */
    public String getPhoneNumber() {
        return null;
    }
}
