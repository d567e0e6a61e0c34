// Stand-in for Google Sign-In's account screen (SignInHubActivity, play-services-auth, not on the class path): picks the one local account at once.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The local account is set by the system properties "signin.name" and "signin.email" (defaults:
 * "Local Member", "member@example.com"). An empty email means the device has no account: the
 * screen closes cancelled. Otherwise it closes with RESULT_OK and the extras "email" and
 * "displayName", which Auth.GoogleSignInApi.getSignInResultFromIntent reads.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty("signin.email", "member@example.com");
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("email", email)
                    .putExtra("displayName", System.getProperty("signin.name", "Local Member")));
        }
        finish();
    }
}
