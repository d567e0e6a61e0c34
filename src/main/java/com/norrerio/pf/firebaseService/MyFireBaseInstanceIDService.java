/*
 * Saves each refreshed messaging token into the shared "EPFOBalSharedPrefs" file under
 * Prefs_FCMToken, and also writes a fixed Prefs_DeviceID entry.
 */
package com.norrerio.pf.firebaseService;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFireBaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshToken) {
        super.onNewToken(refreshToken);
        SharedPreferences.Editor prefsEditor = getSharedPreferences("EPFOBalSharedPrefs",
                MODE_PRIVATE).edit();
        prefsEditor.putString("Prefs_FCMToken", refreshToken);
        prefsEditor.putString("Prefs_DeviceID", "android_id");
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefsEditor.apply();
        Log.e("FirebaseInstanceID", "Refreshed Token: " + refreshToken);
    }
}
