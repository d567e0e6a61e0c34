/*
 * Looks up a member's claim status in a fixed chain of steps: check the form, have the backend
 * convert the password, load the portal's login page and captcha, submit the answer, then ask for
 * each entry of the returned member list in turn until one yields a passbook URL. Shared fields
 * carry the chain: uan and password (password is replaced by the converted value), loginInProgress
 * and baseRequestModel (which decide whether the button submits a captcha or starts over), and
 * epfoModel and returnToHome (which pick the next screen in navigate). The nested listener and
 * callback classes keep the owner and, where needed, the list index, so asynchronous replies can
 * continue the chain or show a dialog. Each failure path goes through loadLocalDataFlag, which may
 * replace this screen with stored data before any dialog appears.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.ObjectModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.InterstitialAdManager;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * The claim status screen, which the claim tile opens: the member's UAN and password, then the
 * portal's captcha, shown here. With the remote flag showCaptchaInMemberHomeModules the captcha is
 * asked on CaptchaClaimStatusActivity instead. The submitted login goes on to the OTP screen, or,
 * with the remote flag showClaimStatusWithoutOtp, to the portal's claim pages without an OTP and
 * then to the member-wise claim status. Every failure first opens the claim status stored for the
 * UAN, and shows its dialog only when none is stored.
 */
public class ClaimStatusActivity extends LocaleBaseActivity {
    /**
     * Automatic tries of the login page and captcha before a failure is shown.
     */
    static int maxLoginAttempts = 3;

    /**
     * uan and password hold the submitted pair; password is overwritten with the backend's
     * converted form, so captcha refreshes reuse the converted value, while PasswordRetryListener
     * reads the typed text from the field again.
     */
    String uan, password;
    /**
     * navigate reads epfoModel: a token in it leads to the OTP screen, otherwise its output is
     * passed on as the member id list. baseRequestModel is the login request that a captcha answer
     * is added to; clearCaptcha nulls it, so the next tap starts a full login.
     */
    EPFORequestDataModel epfoModel, baseRequestModel;
    EditText uanInput, passwordInput, captchaInput;
    ImageView captchaImage;
    View captchaSection;
    ProgressBar captchaProgress;
    CustomTextView getStatusButton;
    /**
     * passwordAttempts goes up on each Try again after a failed password conversion and is reset
     * by each new Get status; loginAttempts is reset to 0 before each automatic login sequence.
     */
    int loginAttempts, passwordAttempts;
    /**
     * loginInProgress is true from the moment a captcha is requested; returnToHome is set only
     * when the portal reports an empty member list.
     */
    boolean loginInProgress, returnToHome;
    /**
     * Network callbacks can arrive after this screen has finished; dialogs check it first.
     */
    WeakReference<ClaimStatusActivity> activityRef;
    /**
     * One non-cancelable progress dialog is shared by every step; showProgress and dismissProgress
     * guard it.
     */
    private ProgressDialog progressDialog;
    private LocalDataHelper localDataHelper;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_status);
        AnalyticsTracker.trackActivityEvent("ClaimStatusActivity");
        activityRef = new WeakReference<>(this);
        localDataHelper = new LocalDataHelper(this);
        // The last submitted UAN is kept here under Prefs_UANNo and refills the form when no UAN
        // extra is given.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        uanInput = findViewById(R.id.etClaimStatusUAN);
        passwordInput = findViewById(R.id.etClaimStatusPassword);
        captchaSection = findViewById(R.id.llClaimStatusCaptcha);
        captchaImage = findViewById(R.id.ivClaimStatusCaptcha);
        captchaInput = findViewById(R.id.etClaimStatusCaptcha);
        captchaProgress = findViewById(R.id.pbClaimStatusCaptcha);
        getStatusButton = findViewById(R.id.ctvClaimStatusGetStatus);
        // The screens after this one come back with the UAN and password they were given.
        uanInput.setText(getIntent().hasExtra("UAN") ? getIntent().getStringExtra("UAN") : prefs.getString("Prefs_UANNo", ""));
        // A missing Password extra gives null, which leaves the field empty.
        passwordInput.setText(getIntent().getStringExtra("Password"));
        getStatusButton.setOnClickListener(v -> getStatus());
        // The refresh uses the stored uan and password fields, not the form, so it keeps any
        // converted password.
        findViewById(R.id.ctvClaimStatusRefreshCaptcha).setOnClickListener(v -> refreshCaptcha(uan, password));
        // A Message extra comes back from a later screen that rejected the login; the form is
        // reset and the text shown on the password field.
        if (getIntent().getStringExtra("Message") != null) {
            showIncorrectDetails(getIntent().getStringExtra("Message"));
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Before the captcha is shown, checks the UAN and password and starts the login; once it is
     * shown, submits the answer.
     */
    final void getStatus() {
        // The network check comes first, so neither a new login nor a captcha submission starts
        // offline.
        if (!AppUtils.isNetworkAvailable()) {
            DialogUtils.showNetworkErrorDialog(this, new DialogDismissCallback(this));
            return;
        }
        // Both conditions are needed: loginInProgress alone is true while the captcha is still
        // loading and baseRequestModel is not yet set, and then the tap falls through to the form
        // checks.
        if (loginInProgress && baseRequestModel != null) {
            submitCaptcha();
            return;
        }
        // The UAN is trimmed but the password is taken as typed, so its spaces are kept.
        if (TextUtils.isEmpty(uanInput.getText().toString().trim())) {
            uanInput.requestFocus();
            uanInput.setError(getString(R.string.enter_uan));
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.enter_your_password));
            return;
        }
        uan = uanInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        // The UAN is remembered before any request, so the form refills next time even if the
        // login fails.
        prefs.edit().putString("Prefs_UANNo", uan).apply();
        AppUtils.hideKeyboard(this, passwordInput);
        // With the flag on, the captcha screen receives the typed, unconverted password and this
        // screen closes.
        if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
            startActivity(new Intent(this, CaptchaClaimStatusActivity.class).putExtra("UAN", uan)
                    .putExtra("Password", password).putExtra("CallingActivity", "ClaimStatus"));
            finish();
            return;
        }
        passwordAttempts = 0;
        showProgress();
        requestPasswordHash(password);
    }

    /**
     * The backend gives the password in the form the portal's login takes; then the login page and
     * captcha are fetched.
     */
    final void requestPasswordHash(String typedPassword) {
        Map<String, String> request = new HashMap<>();
        request.put("UAN", uan);
        request.put("Password", typedPassword);
        EpfoRequestHelper.getPasswordFromServer(this, request, (code, response, message) -> {
            // Success needs both HTTP 200 and a non-empty hash. For example, a 200 with an empty
            // hash uses the body's message, while any other code uses the helper's message; either
            // way the stored-data lookup decides whether the dialog appears.
            if (code == 200 && !TextUtils.isEmpty(response.body().getHashPassword())) {
                password = response.body().getHashPassword();
                loginAttempts = 0;
                retryLogin();
            } else if (!isFinishing()) {
                String text = code == 200 ? response.body().getMessage() : message;
                loadLocalDataFlag().observe(this, shown -> showPasswordFailure(text, shown));
            }
        });
    }

    private void showPasswordFailure(String message, Boolean shown) {
        dismissProgress();
        // shown is false only when no stored claim status exists; Try again converts the field's
        // current text again and Cancel just closes the dialog.
        if (!shown) {
            AlertDialogHelper.showAlertDialog(this, getString(R.string.error),
                    TextUtils.isEmpty(message) ? getString(R.string.something_gone_wrong_please_try_again) : message, true,
                    getString(R.string.title_try_again), new PasswordRetryListener(this), true, getString(R.string.cancel), new EmptyDismissCallback(this));
        }
    }

    /**
     * Loads the login page and a new captcha, retried on failure up to maxLoginAttempts.
     */
    final void retryLogin() {
        // Clearing loginInProgress keeps the button on Get status during the automatic retries, so
        // a tap then cannot submit an answer for a captcha that is not shown.
        loginInProgress = false;
        EpfoRequestHelper.fetchLoginPage(this, new LoginRetryHandler(this));
    }

    /**
     * Loads a new captcha for the given UAN and password, as every Try again of the login does.
     */
    final void refreshCaptcha(String uan, String password) {
        // Storing the pair here means later steps and every Try again dialog use the same values.
        this.uan = uan;
        this.password = password;
        dismissProgress();
        captchaInput.setText("");
        // The old image and answer are cleared before the fetch, so a stale answer cannot be sent
        // with the new captcha; the spinner stays until hideCaptchaProgress.
        captchaImage.setImageBitmap(null);
        captchaSection.setVisibility(View.VISIBLE);
        captchaProgress.setVisibility(View.VISIBLE);
        // Set at once, so the button reads Submit and the form locks even before the captcha
        // arrives.
        loginInProgress = true;
        updateGetStatusButton();
        EpfoRequestHelper.fetchLoginPage(this, new LoginResponseHandler(this, uan, password));
    }

    private void submitCaptcha() {
        // An empty answer only marks the field; the captcha and baseRequestModel stay as they are.
        String answer = captchaInput.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            captchaInput.requestFocus();
            captchaInput.setError(getString(R.string.enter_captcha));
            return;
        }
        AppUtils.hideKeyboard(this, captchaInput);
        // The answer is combined with the stored login request to form the submitted model.
        EPFORequestDataModel model = EpfoRequestHelper.setAnswer(answer, baseRequestModel);
        showProgress();
        // The flag chooses the route: on, a validated request goes straight to the claim pages
        // with SessionListener; off, the generated request is handled by ClaimResponseCallback,
        // which gets the model and password.
        if (RemoteConfigHelper.getBooleanFlag("showClaimStatusWithoutOtp")) {
            EpfoRequestHelper.submitValidatedRequest(this, model, "ClaimStatus", uan, new SessionListener(this, password));
        } else {
            EpfoRequestHelper.sendGeneratedRequest(this, model, new ClaimResponseCallback(this, model, password));
        }
    }

    /**
     * Asks the portal for the entry at index of the UAN list in the model's output (username,
     * token and url of each entry).
     */
    final void requestClaimAtIndex(EPFORequestDataModel model, int index) {
        try {
            // The output arrives as generic parsed JSON; converting an entry back to JSON and then
            // to ObjectModel gives typed fields. A wrong type or an index out of range lands in
            // the catch and shows the service unavailable dialog.
            List<Object> entries = (List<Object>) model.getOutput();
            ObjectModel entry = new Gson().fromJson(new Gson().toJson(entries.get(index)), ObjectModel.class);
            EPFORequestDataModel request = new EPFORequestDataModel();
            List<EPFORequestDataModel.Body> body = new ArrayList<>();
            body.add(new EPFORequestDataModel.Body("username", entry.getUsername()));
            body.add(new EPFORequestDataModel.Body("token", entry.getToken()));
            request.setBody(body);
            // Each entry brings its own URL, while the header is copied from the login model so
            // the request keeps the login's headers.
            request.setAPIURL(entry.getUrl());
            request.setHeader(model.getHeader());
            request.setMethod("POST");
            // The callback gets the whole list and the index so it can move on to index + 1.
            EpfoRequestHelper.getObjectUrl(this, request, new ProcessRequestCallback(this, model, entries, index));
        } catch (Exception e) {
            e.printStackTrace();
            showServiceUnavailable();
        }
    }

    /**
     * The next entry of the list, if there is one.
     */
    final void processNextRequest(List list, EPFORequestDataModel model, int index) {
        Log.d("processNextRequest ", "Index : " + index);
        // An index at or past the end does nothing; ProcessRequestCallback handles the last entry
        // itself before getting here.
        if (index < list.size()) {
            requestClaimAtIndex(model, index);
        }
    }

    /**
     * After an interstitial (or none), opens what the login led to: the OTP screen for a model
     * that carries an OTP token, the member-wise claim status for the claims request, or the
     * no-data screen when the portal found no member.
     */
    final void showInterstitialAndNavigate() {
        // Each outcome reaches navigate exactly once: a failed load directly, a loaded ad only
        // after it is closed.
        InterstitialAdManager.loadAd(this, getString(R.string.at_epfo_login_time_from_claim), new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                InterstitialAdManager.show(ClaimStatusActivity.this);
            }

            @Override
            public void onAdFailed() {
                navigate();
            }

            @Override
            public void onAdClosed() {
                navigate();
            }
        });
    }

    private void navigate() {
        Intent next;
        // returnToHome is checked first, so an empty member list opens the no-data screen whatever
        // epfoModel holds.
        if (returnToHome) {
            next = new Intent(this, NewClaimStatusDataActivity.class).putExtra("noDataFound", true);
        } else if (!TextUtils.isEmpty(EpfoRequestHelper.getToken(epfoModel))) {
            next = new Intent(this, ClaimStatusOtpVerificationActivity.class).putExtra("UAN", uan)
                    .putExtra("Password", password).putExtra("epfoModel", epfoModel);
        } else {
            next = new Intent(this, ClaimStatusDetailActivity.class).putExtra("UAN", uan)
                    .putExtra("memberIdList", (Serializable) epfoModel.getOutput()).putExtra("epfoModel", epfoModel);
        }
        startActivity(next);
        // This screen closes so Back cannot return to a captcha that has already been used.
        finish();
    }

    /**
     * Emits true when a claim status stored for the UAN was found and opened in place of this
     * screen, otherwise false; each failure shows its own dialog only on false.
     */
    final LiveData<Boolean> loadLocalDataFlag() {
        MutableLiveData<Boolean> shown = new MutableLiveData<>();
        // The stored record is looked up by the current uan; Global.showLocalDataInClaim tells
        // later screens whether what they show is stored data.
        localDataHelper.getClaimStatus(uan).observe(this, stored -> {
            Global.showLocalDataInClaim = stored != null;
            shown.postValue(stored != null);
            if (stored != null) {
                String lastUpdated = "";
                try {
                    // A date that fails to format leaves the label empty instead of stopping the
                    // navigation.
                    lastUpdated = AppUtils.formatDate(stored.getDateStoredDate().toString(), "dd-MMM-yyyy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(this, NewClaimStatusDataActivity.class).putExtra("claimStatusDetails", stored)
                        .putExtra("lastUpdatedDateString", lastUpdated));
                finish();
            }
        });
        return shown;
    }

    final void showProgress() {
        // The guards make repeated calls harmless and avoid touching the window of a finishing
        // activity.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void dismissProgress() {
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void hideCaptchaProgress() {
        dismissProgress();
        captchaProgress.setVisibility(View.GONE);
    }

    /**
     * The button submits the captcha while one is shown, and starts the login otherwise; the
     * UAN and password stay as they are while a captcha is shown.
     */
    final void updateGetStatusButton() {
        // The button is re-enabled whatever state it ends up in.
        getStatusButton.setEnabled(true);
        getStatusButton.setText(loginInProgress ? R.string.submit : R.string.get_status);
        uanInput.setEnabled(!loginInProgress);
        passwordInput.setEnabled(!loginInProgress);
    }

    final void clearCaptcha() {
        // Without baseRequestModel, the next tap runs the full login again.
        baseRequestModel = null;
        captchaInput.setText("");
        captchaImage.setImageBitmap(null);
        captchaSection.setVisibility(View.GONE);
    }

    /**
     * A wrong UAN or password: the login starts over from the form, which says why.
     */
    final void showIncorrectDetails(String message) {
        dismissProgress();
        clearCaptcha();
        loginInProgress = false;
        updateGetStatusButton();
        // The password field is emptied so a new password is typed and then converted again.
        passwordInput.setText("");
        passwordInput.requestFocus();
        passwordInput.setError(message);
    }

    final void showServiceUnavailable() {
        dismissProgress();
        if (!isFinishing()) {
            // Try again reloads a captcha with the current uan and password; Cancel only closes
            // the dialog.
            AlertDialogHelper.showAlertDialog(this, getString(R.string.epfo_service_unavailable), getString(R.string.epfo_service_unavailable_message), true,
                    getString(R.string.title_try_again), new RefreshCaptchaListener(this), true, getString(R.string.cancel), new EmptyDismissCallbackB(this));
        }
    }

    /**
     * An expired password is changed on the reset screen; with the flag it starts on its captcha.
     */
    final void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        // With the flag, the reset screen starts on its captcha and receives the UAN and password;
        // otherwise it opens without extras.
        if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
            intent = new Intent(this, CaptchaResetPasswordActivity.class).putExtra("UAN", uan).putExtra("Password", password);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The network dialog is only dismissed; no state changes, so the user can tap again once
     * online.
     */
    static class DialogDismissCallback implements DialogUtils.DialogCallback {
        DialogDismissCallback(ClaimStatusActivity owner) { this.owner = owner; }

        @Override // app.util.DialogUtils.DialogCallback
        public void onDialogAction(DialogInterface dialog) {
            dialog.dismiss();
        }

         final ClaimStatusActivity owner;
    }

    /**
     * Handles the object-URL result for the entry at index in requests. It either fetches that entry's
     * passbook, moves on to the next entry, or falls back to locally stored data.
     */
    static class ProcessRequestCallback implements EpfoRequestHelper.ObjectCallback {
        /**
         * Reached when the last entry also had no passbook URL and no stored data was found; the
         * single OK button is the only way out.
         */
        private void handleLoadFailure(ClaimStatusActivity activity, Boolean success) {
            this.owner.dismissProgress();
            if (!success) {
                AlertDialogHelper.showAlertDialog(
                        activity,
                        this.owner.getString(R.string.error),
                        this.owner.getString(R.string.something_gone_wrong_please_try_again),
                        true,
                        this.owner.getString(R.string.ok),
                        new ProcessRequestNoUrlRetryListener(this),
                        false,
                        null,
                        null);
            }
        }

        /**
         * The portal's message may contain HTML, so it is converted to plain text before it is
         * shown.
         */
        private void showSessionRetryDialog(ClaimStatusActivity activity, String message, Boolean success) {
            this.owner.dismissProgress();
            if (!success) {
                AlertDialogHelper.showAlertDialog(
                        activity,
                        this.owner.getString(R.string.error),
                        Html.fromHtml(message).toString(),
                        true,
                        this.owner.getString(R.string.title_try_again),
                        new ProcessRequestSessionRetryListener(this),
                        true,
                        this.owner.getString(R.string.cancel),
                        new ProcessRequestSessionCancelListener(this));
            }
        }

        private void showErrorRetryDialog(ClaimStatusActivity activity, String message, Boolean success) {
            this.owner.dismissProgress();
            if (!success) {
                AlertDialogHelper.showAlertDialog(
                        activity,
                        this.owner.getString(R.string.error),
                        Html.fromHtml(message).toString(),
                        true,
                        this.owner.getString(R.string.title_try_again),
                        new ProcessRequestErrorRetryListener(this),
                        true,
                        this.owner.getString(R.string.cancel),
                        new ProcessRequestErrorCancelListener(this));
            }
        }

        ProcessRequestCallback(ClaimStatusActivity owner, EPFORequestDataModel model, List requests, int index) { this.owner = owner; this.model = model; this.requests = requests; this.index = index; }

        @Override // app.util.EpfoRequestHelper.ObjectCallback
        public void onResult(int resultCode, String url, String message) {
            // A 200 means fresh data follows, so the stored-data flag is cleared.
            if (resultCode == 200) {
                Global.showLocalDataInClaim = false;
                // An empty URL means this entry has no passbook. With three entries, index 0 or 1
                // asks for the next one, while index 2 equals size - 1 and ends in the stored-data
                // lookup or the error dialog.
                if (url == null || url.isEmpty()) {
                    Log.d("getObjectUrlFromEPFO", "Index : " + this.index);
                    if (this.requests.size() - 1 == this.index) {
                        ClaimStatusActivity activity = this.owner.activityRef.get();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        this.owner.loadLocalDataFlag().observe(activity, success -> handleLoadFailure(activity, success));
                        return;
                    }
                    Log.d("getObjectUrlFromEPFO " + this.index, "Call Process Request : " + resultCode);
                    this.owner.processNextRequest(this.requests, this.model, this.index + 1);
                    return;
                }
                EPFORequestDataModel passbookRequest = new EPFORequestDataModel();
                passbookRequest.setMethod("GET");
                // The passbook address is the model's passbook base followed by the returned path.
                passbookRequest.setAPIURL(this.model.getGetPassbookUrl() + url);
                passbookRequest.setHeader(this.model.getHeader());
                EpfoRequestHelper.fetchEpfoResponse(this.owner, passbookRequest, new ObjectUrlCallback(this));
                return;
            }
            // Messages are lowercased with Locale.ROOT, so matching ignores case and the device
            // language; they are checked in order: empty member list, expired password, invalid
            // session, then anything else.
            if (message.toLowerCase(Locale.ROOT).contains("member list empty")) {
                this.owner.dismissProgress();
                this.owner.returnToHome = true;
                this.owner.showInterstitialAndNavigate();
                return;
            }

            ClaimStatusActivity activity = this.owner.activityRef.get();
            // An expired password skips the stored-data lookup and offers only Change password.
            if (message.toLowerCase(Locale.ROOT).contains("password is expired")) {
                this.owner.dismissProgress();
                AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
                AnalyticsLogger.logActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                AlertDialogHelper.showAlertDialog(
                        activity,
                        this.owner.getString(R.string.password_expired),
                        this.owner.getString(R.string.reset_password_message),
                        true,
                        this.owner.getString(R.string.change_password),
                        new OpenResetPasswordListener(this),
                        false,
                        null,
                        null);
                return;
            }

            // The progress dialog stays up until showSessionRetryDialog dismisses it, after the
            // stored-data lookup.
            if (message.toLowerCase(Locale.ROOT).contains("invalid session")) {
                AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                this.owner.loadLocalDataFlag().observe(activity, success -> showSessionRetryDialog(activity, message, success));
                return;
            }

            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Any other message gets the generic retry dialog, again only when no stored data was
            // opened.
            this.owner.loadLocalDataFlag().observe(activity, success -> showErrorRetryDialog(activity, message, success));
        }

         final ClaimStatusActivity owner; final EPFORequestDataModel model; final List requests; final int index;
    }

    /**
     * Each Try again counts an attempt and converts the field's text afresh, not the stored
     * password.
     */
    static class PasswordRetryListener implements AlertDialogHelper.PositiveClickListener {
        PasswordRetryListener(ClaimStatusActivity owner) { this.owner = owner; }

        @Override // app.ui.AlertDialogHelper.PositiveClickListener
        public void onPositiveClick(AlertDialog dialog) {
            this.owner.passwordAttempts++;
            this.owner.showProgress();
            this.owner.requestPasswordHash(this.owner.passwordInput.getText().toString());
        }

         final ClaimStatusActivity owner;
    }

    /**
     * Try again on the service unavailable dialog reloads a captcha with the stored uan and
     * password.
     */
    static class RefreshCaptchaListener implements AlertDialogHelper.PositiveClickListener {
        RefreshCaptchaListener(ClaimStatusActivity owner) { this.owner = owner; }

        @Override // app.ui.AlertDialogHelper.PositiveClickListener
        public void onPositiveClick(AlertDialog dialog) {
            this.owner.refreshCaptcha(this.owner.uan, this.owner.password);
        }

         final ClaimStatusActivity owner;
    }
}
