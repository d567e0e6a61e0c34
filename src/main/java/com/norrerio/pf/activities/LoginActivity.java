/*
 * Signs the user in with Google, turns the Google ID token into a Firebase credential, then
 * registers the Firebase user with the app's backend and caches the returned profile and token in
 * shared preferences. onCreate builds the progress dialog and a GoogleApiClient. A click on the
 * Google button goes to startGoogleSignIn. If Firebase already has a user, that user goes straight
 * to handleLoginResult; otherwise the sign-in intent comes back through onActivityResult, then
 * firebaseAuthWithGoogle, then handleLoginResult. The static progressDialog and activityRef are
 * shared across instances, and every step that can fail tries to dismiss the dialog.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.norrerio.pf.R;
import com.norrerio.pf.api.UserProfileApi;
import com.norrerio.pf.models.AddUserRequestModel;
import com.norrerio.pf.models.ProfileResponseModel;

import constants.Constants;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AnalyticsTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both buttons itself, and every handler relies on prefs, which
 * onCreate opens right after binding the views.
 */
public class LoginActivity extends LocaleBaseActivity implements View.OnClickListener {
    /**
     * Static. It is reassigned on each onCreate and cleared when the owning instance is destroyed.
     */
    public static ProgressDialog progressDialog;
    /**
     * onDestroy compares the referent with this, so only the instance that last ran onCreate
     * clears the shared dialog; the weak reference does not keep a destroyed activity alive.
     */
    public static WeakReference<Activity> activityRef;
    private AppCompatButton googleLoginButton;
    private Button skipButton;
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Set in startGoogleSignIn; null there means the user went through the Google account chooser,
     * which onResponse uses to choose between opening the main screen and finishing.
     */
    FirebaseUser currentUser;
    private SharedPreferences prefs;
    /**
     * The initializer is overwritten in onCreate from Prefs_loginSkipped, which defaults to false
     * there, so the skip button shows only when that key is stored as true.
     */
    private boolean loginSkipped = true;
    /**
     * Read from the isProgressContinue intent extra; when true, the dialog stays up after a
     * backend response and a fresh sign-in opens the main activity instead of finishing.
     */
    private boolean progressContinue = false;
    /**
     * When true, customEmail replaces the account email in both prefs and the backend request.
     */
    private boolean useCustomEmail = false;
    private String customEmail = "";

    /**
     * Dismisses only when the activity is not finishing and the dialog exists and is showing, so
     * repeated calls from several error paths are harmless.
     */
    private void hideProgress() {
        if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a Firebase credential from the Google ID token alone (the access-token argument is
     * null), so the sign-in options must have requested an ID token, as onCreate does.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount googleSignInAccount) {
        AuthCredential authCredential = GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null);
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before sign-in completes.
        this.firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser firebaseUsers = firebaseAuth.getCurrentUser();
                    handleLoginResult(firebaseUsers);
                } else {
                    // On failure the dialog is hidden here, because the null branch of
                    // handleLoginResult does not hide it itself.
                    hideProgress();
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.authentication_failed), 0).show();
                    handleLoginResult(null);
                }
            }

        });
    }

    private void bindViews() {
        this.googleLoginButton = this.findViewById(R.id.btnLoginGoogle);
        this.googleLoginButton.setOnClickListener(this);
        this.skipButton = this.findViewById(R.id.ibtnLoginSkip);
        this.skipButton.setOnClickListener(this);
    }

    /**
     * With a user, caches identity fields, builds an AddUserRequestModel and posts it to the
     * backend, whose callback stores the token and profile. With null, clears the cached identity
     * and sets result 0.
     */
    private void handleLoginResult(final FirebaseUser firebaseUser) {
        if (firebaseUser != null) {
            try {
                String androidId, playerId, email;
                Log.i("LoginActivity", "onLoginResult: " + firebaseUser);
                // These values are stored before the backend call so they exist even if it fails;
                // a 200 response later overwrites name, mobile and email with the server's values.
                this.prefs.edit().putString("Prefs_referUserName", firebaseUser.getDisplayName()).apply();
                this.prefs.edit().putString("Prefs_reg_name", firebaseUser.getDisplayName()).apply();
                this.prefs.edit().putString("Prefs_reg_mobile_no", firebaseUser.getPhoneNumber()).apply();
                if (useCustomEmail) {
                    email = customEmail;
                    this.prefs.edit().putString("Prefs_referUserEmail", customEmail).apply();
                } else {
                    email = firebaseUser.getEmail();
                    this.prefs.edit().putString("Prefs_referUserEmail", firebaseUser.getEmail()).apply();
                }
                this.prefs.edit().putString("Prefs_firebaseId", firebaseUser.getUid()).apply();
                this.prefs.edit().putString("Prefs_user_reg_id", firebaseUser.getUid()).apply();
                this.prefs.edit().putBoolean("Prefs_loginSkipped", false).apply();
                // ANDROID_ID serves as the device id; the player id and push token fall back to
                // empty strings if they were never stored.
                androidId = Settings.Secure.getString(LoginActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                playerId = this.prefs.getString("Prefs_OneSignalUserId", "");
                String firebaseToken = this.prefs.getString("Prefs_FirebaseToken", "");
                AddUserRequestModel addUserRequestModel = new AddUserRequestModel();
                addUserRequestModel.setDeviceId(androidId);
                addUserRequestModel.setPlayerId(playerId);
                addUserRequestModel.setFirebaseToken(firebaseToken);
                addUserRequestModel.setFirebaseId(firebaseUser.getUid());
                addUserRequestModel.setName(firebaseUser.getDisplayName());
                addUserRequestModel.setEmail(email);
                addUserRequestModel.setDynamicLink(prefs.getString("Prefs_shareDeepLink", ""));
                // The verified flag follows the account's own getEmail() value even when a custom email
                // is sent, so a custom email alone never counts as verified.
                if (firebaseUser.getEmail() != null && !TextUtils.isEmpty(firebaseUser.getEmail())) {
                    addUserRequestModel.setVerifiedEmail(true);
                } else {
                    addUserRequestModel.setVerifiedEmail(false);
                }
                // The Google client is dropped once a Firebase user exists; onDestroy checks for
                // null before disconnecting, so it tolerates this.
                if (googleApiClient != null) {
                    googleApiClient.disconnect();
                }
                googleApiClient = null;
                UserProfileApi.addOrUpdateUserProfile(this, addUserRequestModel, new Callback<ProfileResponseModel>() {
                    // Network-level failure: shows an error dialog and a toast, sets result 0
                    // (RESULT_CANCELED) and closes the screen.
                    public void onFailure(Call<ProfileResponseModel> call, Throwable th) {
                        hideProgress();
                        DialogUtils.showErrorAlert(LoginActivity.this, "onFailureDisplayMessage");
                        Toast.makeText(LoginActivity.this, LoginActivity.this.getString(R.string.there_may_be_some_issue_while_connecting_to_server), 0).show();
                        setResult(0);
                        finish();
                    }

                    public void onResponse(Call<ProfileResponseModel> call, final Response<ProfileResponseModel> response) {
                        // With progressContinue the dialog is kept up, because a fresh login is
                        // about to open the main activity.
                        if (!progressContinue) {
                            hideProgress();
                        }
                        try {
                            // Only exactly 200 counts as success; a 201 or 204, for example, takes
                            // the error branch below.
                            if (response.code() == 200) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A null body or user makes the next lines throw; the
                                            // catch below only logs it and hides the dialog,
                                            // leaving the activity open.
                                            final ProfileResponseModel profileModel = response.body();
                                            prefs.edit().putString("Prefs_userToken", profileModel.getToken()).apply();
                                            prefs.edit().putString("Prefs_profileId", profileModel.getUser().getId()).apply();
                                            prefs.edit().putString("Prefs_referUserName", profileModel.getUser().getName()).apply();
                                            prefs.edit().putString("Prefs_reg_name", profileModel.getUser().getName()).apply();
                                            // A null mobile number is stored as an empty string
                                            // here, while Prefs_MobileNo below stores the raw
                                            // value, so the two keys can disagree.
                                            prefs.edit().putString("Prefs_reg_mobile_no", profileModel.getUser().getMobileNo() == null ? "" : profileModel.getUser().getMobileNo()).apply();
                                            prefs.edit().putString("Prefs_referUserEmail", profileModel.getUser().getEmail()).apply();
                                            prefs.edit().putString("Prefs_MobileNo", profileModel.getUser().getMobileNo()).apply();
                                            prefs.edit().putBoolean("Prefs_profileVerifiedEmail", profileModel.getUser().getVerifiedEmail()).apply();
                                            prefs.edit().putBoolean("Prefs_profileVerifiedMobileNo", profileModel.getUser().getVerifiedMobileNo()).apply();
                                            prefs.edit().putBoolean("Prefs_isShowIntroScreen", false).apply();
                                            // Also kept in a static field so later API calls can
                                            // read the token without going through prefs.
                                            Constants.authToken = profileModel.getToken();
                                            setResult(Activity.RESULT_OK);
                                            // Example: progressContinue true and currentUser null
                                            // (a new Google sign-in) marks the logo intro as seen
                                            // and opens the main activity without finishing this
                                            // one. If Firebase already had a user, or
                                            // progressContinue is false, the activity finishes
                                            // with RESULT_OK.
                                            if (progressContinue && currentUser == null) {
                                                prefs.edit().putBoolean("Prefs_isShowIntroScreenLogo", false).apply();
                                                AppUtils.onLoginSuccess(LoginActivity.this);
                                                Intent intent = new Intent(LoginActivity.this, EPFOMainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hideProgress();
                                        }
                                    }
                                });
                            } else {
                                // A non-200 reply shows the server's error body and sets result 0,
                                // but the activity stays open so the user can try again.
                                hideProgress();
                                DialogUtils.showErrorFromResponse(LoginActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dlg) {
                                        dlg.dismiss();
                                    }
                                });
                                setResult(0);
                            }
                        } catch (Exception e) {
                            hideProgress();
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
            }
        } else {
            // Blanks the cached name, email, mobile, profile id and token; Prefs_firebaseId,
            // Prefs_user_reg_id and Prefs_MobileNo keep their values. This branch does not finish
            // the activity.
            AppUtils.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        prefs.edit().putString("Prefs_referUserName", "").apply();
                        prefs.edit().putString("Prefs_reg_name", "").apply();
                        prefs.edit().putString("Prefs_referUserEmail", "").apply();
                        prefs.edit().putString("Prefs_reg_mobile_no", "").apply();
                        prefs.edit().putString("Prefs_profileId", "").apply();
                        prefs.edit().putString("Prefs_userToken", "").apply();
                        setResult(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Shows only when the activity is not finishing and the dialog exists and is hidden, so double
     * clicks do not stack dialogs.
     */
    private void showProgress() {
        if (!this.isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Shows progress first, then reuses an existing Firebase session when there is one, skipping
     * the Google chooser and the Firebase credential step.
     */
    private void startGoogleSignIn() {
        showProgress();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            // Request code 7002 is the one onActivityResult checks for.
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 7002);
        } else {
            handleLoginResult(currentUser);
        }
    }

    /**
     * Handles only request 7002. On success it starts the access-token fetch and the Firebase
     * sign-in together; on a failed or cancelled sign-in it just hides the dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            if (requestCode == 7002) {
                GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                if (googleSignInResult.isSuccess()) {
                    final GoogleSignInAccount googleSignInAccount = googleSignInResult.getSignInAccount();
                    Log.i("LoginActivity", "ID TOKEN IN ANDROID NATIVE: " + (googleSignInAccount.getIdToken() != null ? "received" : "none"));
                    // The ID token and Google account id are cached here, before Firebase sign-in,
                    // so they are stored even if that sign-in later fails.
                    prefs.edit().putString("Prefs_referUserIdToken", googleSignInAccount.getIdToken()).apply();
                    prefs.edit().putString("Prefs_Id", googleSignInAccount.getId()).apply();
                    try {
                        // A single-thread executor is used once; shutdown after execute still lets
                        // the queued task run, then the thread ends.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        final Handler handler = new Handler(Looper.getMainLooper());

                        // Fetches the OAuth access token off the main thread.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String accessToken = null;
                                try {
                                    // getToken blocks on the network, so it runs off the main
                                    // thread; on IOException or GoogleAuthException accessToken
                                    // stays null, and that null is what gets stored.
                                    accessToken = GoogleAuthUtil.getToken(LoginActivity.this, googleSignInAccount.getAccount(), "oauth2:email profile");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (GoogleAuthException e) {
                                    e.printStackTrace();
                                }
                                prefs.edit().putString("Prefs_referUserAccessToken", accessToken).apply();

                                Log.i("LoginActivity", "accessToken accessToken : " + (accessToken != null ? "received" : "none"));

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        });
                        executor.shutdown();
                        // Firebase sign-in starts right away without waiting for the token fetch,
                        // so Prefs_referUserAccessToken may still be unset when handleLoginResult
                        // runs.
                        firebaseAuthWithGoogle(googleSignInAccount);

                    } catch (Exception e) {
                        Log.d("LoginActivity", "Exception e:" + e);
                    }
                } else {
                    hideProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
    }



    /**
     * The Google button starts sign-in; the skip button returns RESULT_CANCELED, marks both intro
     * screens as seen and opens the main activity without finishing this one.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnLoginGoogle) {
            startGoogleSignIn();
        } else if (view.getId() == R.id.ibtnLoginSkip) {
            this.setResult(Activity.RESULT_CANCELED);
            prefs.edit().putBoolean("Prefs_isShowIntroScreen", false).apply();
            prefs.edit().putBoolean("Prefs_isShowIntroScreenLogo", false).apply();
            startActivity(new Intent(this, EPFOMainActivity.class));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        // Records this instance as the owner of the static dialog, which onDestroy checks before
        // clearing it.
        activityRef = new WeakReference(this);
        this.bindViews();
        AnalyticsTracker.trackActivityEvent(LoginActivity.class.getSimpleName());
        AnalyticsLogger.logScreenEvent(this, "PF_SCR_Login");
        firebaseAuth = FirebaseAuth.getInstance();
        // The prefs file must be opened before the try block and before any click can reach
        // handleLoginResult or onClick, which both write to it.
        this.prefs = this.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        try {
            this.loginSkipped = this.prefs.getBoolean("Prefs_loginSkipped", false);
            // Without extras, an error dialog appears and progressContinue stays false, so a later
            // login finishes the activity rather than opening the main screen.
            if (this.getIntent().getExtras() != null) {
                this.progressContinue = this.getIntent().getExtras().getBoolean("isProgressContinue", false);
            } else {
                AppUtils.showErrorDialog(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.loginSkipped) {
            this.skipButton.setVisibility(View.VISIBLE);
        } else {
            this.skipButton.setVisibility(View.GONE);
        }
        // Not cancelable, so the user cannot dismiss it by tapping outside while sign-in or the
        // backend call is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        // requestIdToken with the web client id is what makes getIdToken non-null, which
        // firebaseAuthWithGoogle needs; requestEmail supplies the account email.
        GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN))
                .requestIdToken(this.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        this.googleApiClient = (new GoogleApiClient.Builder(this))
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    public void onConnected(Bundle bundle) {
                        // Signs out of Firebase and Google when opened with the AuthSignout extra.
                        if (LoginActivity.this.getIntent().hasExtra("AuthSignout")) {
                            LoginActivity.this.firebaseAuth.signOut();
                            Auth.GoogleSignInApi.signOut(LoginActivity.this.googleApiClient).addStatusListener(new PendingResult.StatusListener() {
                                public void onComplete(Status status) {
                                    // After sign-out completes, the cached identity is cleared and
                                    // the screen closes with result 0, as set by
                                    // handleLoginResult.
                                    LoginActivity.this.handleLoginResult((FirebaseUser) null);
                                    LoginActivity.this.finish();
                                }
                            });
                        }
                    }

                    public void onConnectionSuspended(int cause) {
                    }
                })
                .build();
        this.googleApiClient.connect();
    }

    /**
     * Hides the dialog, releases the static one only if this instance created it, and disconnects
     * the Google client if it was not already dropped after login.
     */
    protected void onDestroy() {
        this.hideProgress();
        // Without the owner check, an older instance being destroyed after a newer onCreate would
        // null out the newer instance's dialog.
        if (activityRef != null && activityRef.get() == this && progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (this.googleApiClient != null) {
            this.googleApiClient.disconnect();
        }
        super.onDestroy();
    }

}
