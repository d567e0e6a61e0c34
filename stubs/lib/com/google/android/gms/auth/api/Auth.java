// Stand-in for Google Sign-In's Auth entry points (play-services-auth, not on the class path): a sign-in service is not rebuilt; one local account signs in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** The sign-in intent opens SignInHubActivity, which says where the local account comes from. */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data != null ? data.getStringExtra("email") : null;
            if (email == null) {
                return new GoogleSignInResult(null, Status.RESULT_CANCELED);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(email, data.getStringExtra("displayName")),
                    Status.RESULT_SUCCESS);
        }

        /** Nothing is kept on the Google side, so signing out always succeeds. */
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<Status>() {
                @Override
                public void addStatusListener(StatusListener listener) {
                    listener.onComplete(Status.RESULT_SUCCESS);
                }
            };
        }
    };

    private Auth() {
    }
}
