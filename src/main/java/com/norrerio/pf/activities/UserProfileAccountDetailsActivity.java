/*
 * Shows the signed-in user's stored name, mobile number and email along with the app version, and
 * logs the user out. onCreate fills the views from shared preferences. A logout click blanks the
 * stored registration values, then googleLogOut builds and connects a Google API client whose
 * callbacks sign out of Firebase and Google, clear the preferences and call startIntroScreen. The
 * preferences field set in onCreate is read on every logout path. The loading dialog shown during
 * sign-out is dismissed in startIntroScreen, and onDestroy disconnects the client if one was
 * built.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import java.lang.ref.WeakReference;

public class UserProfileAccountDetailsActivity extends LocaleBaseActivity implements View.OnClickListener {

    /**
     * Built lazily by showLoadingDialog and reused afterwards; it stays null until the first call.
     */
    Dialog loadingDialog = null;
    private AppCompatTextView nameView, mobileView, dobView, emailView, versionView;
    private ImageView backButton;
    private MaterialButton logOutButton;
    private SharedPreferences preferences;
    /**
     * Set to this instance in onCreate; the weak reference keeps the static field from holding the
     * activity alive.
     */
    public static WeakReference<Activity> currentActivity;
    /**
     * Assigned only in googleLogOut, so it stays null until logout is clicked; onDestroy checks
     * for that.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;

    private final String logTag = "UserProfile";
    public static ProgressDialog progressDialog;

    /**
     * connect() returns at once, and the logout finishes in the callbacks below. If building or
     * connecting throws, the catch dismisses the dialog and opens the intro screen without
     * clearing preferences.
     */
    private void googleLogOut() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            // Firebase signs out first; the loading dialog then covers the
                            // asynchronous Google sign-out.
                            if (firebaseAuth != null) {
                                firebaseAuth.signOut();
                            }
                            showLoadingDialog(UserProfileAccountDetailsActivity.this);
                            // Google sign-out needs a connected client, and its status listener
                            // completes the logout.
                            if (googleApiClient != null && googleApiClient.isConnected()) {
                                Auth.GoogleSignInApi.signOut(googleApiClient).addStatusListener(
                                        new PendingResult.StatusListener() {
                                            @Override
                                            public void onComplete(Status status) {
                                                try {
                                                    // Posted through AppUtils.runOnUiThread so the
                                                    // preference clear and startActivity run there,
                                                    // whatever thread delivers the status.
                                                    AppUtils.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            preferences.edit().clear().apply();
                                                            startIntroScreen();
                                                        }
                                                    });
                                                } catch (Exception ex) {
                                                    // If posting fails, the intro screen still opens,
                                                    // but the preferences are not cleared on this path.
                                                    Log.d(logTag, "onComplete: " + ex.getMessage());
                                                    startIntroScreen();
                                                }
                                            }
                                        }
                                );
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // A suspended connection skips both sign-outs and the preference clear
                            // and only navigates away.
                            Log.d(logTag, "onConnectionSuspended: ");
                            startIntroScreen();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.d(logTag, "onConnectionFailed: ");
                            // Without the client only Firebase signs out; the rest of the logout
                            // runs as after the sign-out status.
                            if (firebaseAuth != null) {
                                firebaseAuth.signOut();
                            }
                            preferences.edit().clear().apply();
                            startIntroScreen();
                        }
                    });
            // The field is assigned before connect(), so onConnected can find the client in
            // googleApiClient.
            googleApiClient = builder.build();
            googleApiClient.connect();
        } catch (Exception e) {
            Log.d(logTag, "googleLogOut: " + e.getMessage());
            dismissLoadingDialog();
            startIntroScreen();
        }
    }

    /**
     * Must run after setContentView. Both the logout and back buttons route to this activity's
     * onClick.
     */
    private void initViews() {
        nameView = findViewById(R.id.tvNameProfileAccount);
        mobileView = findViewById(R.id.tvMobileNoProfileAccount);
        dobView = findViewById(R.id.tvDOBProfileAccount);
        emailView = findViewById(R.id.tvEmailProfileAccount);
        versionView = findViewById(R.id.tvAppVersionUserProfile);
        backButton = findViewById(R.id.ivBack);

        logOutButton = findViewById(R.id.btnLogOutUserProfileAccount);
        logOutButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    /**
     * The loading dialog goes and this activity is finished, so back from IntroActivity does not
     * return to the logged-out profile. Failures are only logged.
     */
    private void startIntroScreen() {
        try {
            // The intro-logo flag is reset before IntroActivity starts.
            preferences.edit().putBoolean("Prefs_isShowIntroScreenLogo", false).apply();
            startActivity(new Intent(UserProfileAccountDetailsActivity.this, IntroActivity.class));
            // The dialog is dismissed before finish() so it is not left on the closing window.
            dismissLoadingDialog();
            finish();
        } catch (Exception e) {
            Log.d(logTag, "startIntroScreen: "+e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogOutUserProfileAccount) {
            // These keys are blanked before sign-out starts, so they are reset even on paths that
            // skip the full clear, such as suspension or the catch in googleLogOut.
            preferences.edit().putString("Prefs_user_reg_id", "").apply();
            preferences.edit().putString("Prefs_reg_name", "").apply();
            preferences.edit().putString("Prefs_reg_mobile_no", "").apply();
            preferences.edit().putBoolean("Prefs_isShowIntroScreen", true).apply();
            googleLogOut();

        } else if (v.getId() == R.id.ivBack)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super
                .onCreate(savedInstanceState);
        super
                .setContentView(R.layout.activity_user_profile_account_details);

        initViews();

        AnalyticsTracker.trackActivityEvent("UserProfileAccountDetailsActivity");

        // The version stays empty if the package lookup fails; for example, versionName "2.1"
        // shows as "V2.1".
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "V" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView.setText(version);

        currentActivity = new WeakReference<>(this);

        // onClick and the logout callbacks use this field, so they depend on onCreate having run.
        preferences = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        String userName = preferences.getString("Prefs_reg_name", "");
        String userMobileNo = preferences.getString("Prefs_reg_mobile_no", "");
        String userEmail = preferences.getString("Prefs_referUserEmail", "");

        if (!TextUtils.isEmpty(userName))
            nameView.setText(userName);

        // A stored literal "null" counts as missing, so the mobile row is hidden as it is for an
        // empty value.
        if (TextUtils.isEmpty(userMobileNo) || userMobileNo.equals("null")) {
            mobileView.setVisibility(View.GONE);
        } else {
            mobileView.setVisibility(View.VISIBLE);
            mobileView.setText(userMobileNo);
        }

        if (!TextUtils.isEmpty(""))
            dobView.setText("");

        if (!TextUtils.isEmpty(userEmail))
            emailView.setText(userEmail);

        // Obtained last in onCreate; the logout callbacks null-check it before use.
        firebaseAuth = FirebaseAuth.getInstance();

    }

    @Override
    protected void onDestroy() {
        // Disconnects only when logout built a client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden; exceptions are printed,
     * not rethrown.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the dialog if it exists and is hidden. A new non-cancelable one is built only when
     * none exists yet; one already showing is left as it is.
     */
    public void showLoadingDialog(Context activity) {
        try {
            // Nothing is shown once the activity is finishing.
            if (!isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = alertDialogBuilder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
