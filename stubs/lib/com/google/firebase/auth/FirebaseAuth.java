// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth, not served): a sign-in service is not rebuilt; it accepts the local Google sign-in's id token.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The signed-in user's id token is kept in the app's shared preferences file "firebase_auth", so
 * the user stays signed in across starts until signOut, as with the real service.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String idToken = store().getString("idToken", null);
        try {
            return idToken != null ? new FirebaseUser(idToken) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Succeeds for an id token that names an email; fails for any other. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            new FirebaseUser(credential.idToken);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        store().edit().putString("idToken", credential.idToken).apply();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        store().edit().remove("idToken").apply();
    }
}
