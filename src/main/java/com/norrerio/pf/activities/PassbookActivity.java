/*
 * Runs the EPFO passbook login as a chain of network callbacks, with one submit button whose
 * target depends on which of the captcha and OTP sections is visible. The form's credentials fetch
 * the login page. Its HTML and cookie go with the credentials to the captcha request, and the
 * answered captcha returns an OTP token model. The OTP request returns a model whose output lists
 * member entries, and each entry is asked for its passbook URL in turn until one yields a page.
 * The fields captchaData, requestData, uan and password carry state between these steps, and
 * resetRequestState with onRequestCancelled returns the screen to the bare form. Before most
 * failure dialogs the code waits on getStatusLiveData, which may open the stored passbook and
 * finish the screen instead.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.ObjectModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;
import com.norrerio.pf.staticflow.activities.CaptchaDemoActivity;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The passbook form: UAN and password. By default the whole login runs on this screen: the captcha
 * appears under the form, then the OTP field, then the member entries are walked until a passbook
 * page is parsed and PassbookDetailActivityNew opens. Opened with a CallingActivity (as the OTP
 * screen of the other path returns here), the form hands the member on to CaptchActivity instead.
 * Most failures open the stored passbook when there is one (getStatusLiveData).
 */
public class PassbookActivity extends LocaleBaseActivity {

    /**
     * Silent reloads of the login page before a failure is shown.
     */
    static int maxRetryCount = 3;
    /**
     * The demo account's UAN (any password): its passbook is the demo one (staticflow).
     */
    static final String DEMO_UAN = "100000000000";
    /**
     * Set from the form on submit (UAN trimmed, password as typed) and read by the later steps and
     * by getStatusLiveData to find a stored passbook.
     */
    String uan = "", password = "";
    /**
     * Callbacks reach the activity through this and skip their dialogs when it is gone, finishing
     * or destroyed.
     */
    WeakReference<PassbookActivity> activityRef;
    EditText uanInput, passwordInput, captchaInput, otpInput;
    View captchaLayout, otpLayout;
    ImageView captchaImage;
    TextView otpMessage;
    CustomTextView submitButton;
    /**
     * Not cancelable, so it closes only through hideProgress, which the end and failure paths of
     * each step call.
     */
    private ProgressDialog progressDialog;
    /**
     * Source of the stored passbook that failures fall back to.
     */
    private LocalDataHelper passbookService;
    /**
     * The login request with the captcha, then the OTP token model, then the passbook-page request.
     */
    EPFORequestDataModel captchaData, requestData, epfoModel, epfoRequestData;
    /**
     * captchaLoaded is cleared by resetRequestState, requestInProgress is raised when a login
     * starts, and memberListEmpty is raised when the server reports no member list.
     */
    boolean captchaLoaded, passbookLoading, passbookEmpty, memberListEmpty, requestInProgress;
    /**
     * retryCount goes back to 0 for each new on-screen login and on reset; captchaSubmitAttempts
     * counts each captcha answer sent.
     */
    int retryCount, captchaSubmitAttempts;
    /**
     * Handed on as memberIdList when a fetched passbook opens.
     */
    List passbookEntries = new ArrayList<>();
    /**
     * whichAdWillDisplayInEPFOLogin: "0" goes on without an ad.
     */
    String adMode = "0";
    /**
     * The OTP message shown with the OTP field.
     */
    String currentKey = "";
    /**
     * Null unless the screen was opened with a CallingActivity extra; when set, the form skips the
     * on-screen login and passes the value on to CaptchActivity.
     */
    private String callingActivity;

    /**
     * Binds the views, builds the wait dialog and fills the form from the intent; no request
     * starts until the submit button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);
        AnalyticsTracker.trackActivityEvent("PassbookActivity");
        activityRef = new WeakReference<>(this);
        passbookService = new LocalDataHelper(this);
        adMode = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
        uanInput = findViewById(R.id.etPassbookUAN);
        passwordInput = findViewById(R.id.etPassbookPassword);
        captchaLayout = findViewById(R.id.llPassbookCaptcha);
        captchaImage = findViewById(R.id.ivPassbookCaptcha);
        captchaInput = findViewById(R.id.etPassbookCaptcha);
        otpLayout = findViewById(R.id.llPassbookOtp);
        otpMessage = findViewById(R.id.tvPassbookOtpMessage);
        otpInput = findViewById(R.id.etPassbookOtp);
        submitButton = findViewById(R.id.ctvPassbookSubmit);

        // Both spans cover the whole message: 1.2 times the normal size, in black.
        SpannableString message = new SpannableString(getResources().getString(R.string.please_wait));
        message.setSpan(new RelativeSizeSpan(1.2F), 0, message.length(), 0);
        message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        // Back from the passbook the form keeps the UAN it was used with.
        if (getIntent().getBooleanExtra("backFromDetails", false)) {
            // Read before the extras below, so a UAN extra still overrides this stored one.
            uanInput.setText(getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE).getString("Prefs_UANNo", ""));
        }
        // Each extra is read only when the intent carries extras; a missing one leaves its field
        // as it was.
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("UAN") != null) {
                uanInput.setText(getIntent().getStringExtra("UAN"));
            }
            if (getIntent().getStringExtra("Password") != null) {
                passwordInput.setText(getIntent().getStringExtra("Password"));
            }
            // Kept for onSubmit; a missing extra leaves it null, which selects the on-screen
            // login.
            callingActivity = getIntent().getStringExtra("CallingActivity");
            // A message handed in is shown at once as a login error, which also resets the steps
            // and hides both sections.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("Message"))) {
                showLoginError(getIntent().getStringExtra("Message"));
            }
        }
        submitButton.setOnClickListener(v -> onSubmit());
    }

    /**
     * One button for the three steps: the form, the captcha, the OTP.
     */
    private void onSubmit() {
        // The OTP section is checked first, then the captcha, so the button acts on the furthest
        // step shown; with both hidden it validates the form.
        if (otpLayout.getVisibility() == View.VISIBLE) {
            submitOtp();
        } else if (captchaLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(captchaInput.getText().toString().trim())) {
                captchaInput.requestFocus();
                captchaInput.setError(getString(R.string.enter_captcha));
            } else if (!AppUtils.isNetworkAvailable()) {
                AlertDialogHelper.showAlertDialog(this, getString(R.string.error),
                        getString(R.string.there_may_be_issue_with_your_internet_connection_please_check_and_try_again_later), true,
                        getString(R.string.title_try_again), new CaptchaSubmitRetryListener(this), true, getString(R.string.cancel), new NoOpCancelListener(this));
            } else {
                // The answer is sent as typed here; submitCaptcha trims it.
                captchaSubmitAttempts++;
                showProgress();
                submitCaptcha(captchaInput.getText().toString());
            }
        } else if (TextUtils.isEmpty(uanInput.getText().toString().trim())) {
            uanInput.requestFocus();
            uanInput.setError(getString(R.string.enter_your_uan));
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.enter_your_password));
        } else {
            // Only the UAN is trimmed; a password with spaces at either end is sent with them.
            uan = uanInput.getText().toString().trim();
            password = passwordInput.getText().toString();
            // The OTP step reads the UAN from here.
            getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE).edit().putString("Prefs_UANNo", uan).apply();
            AppUtils.hideKeyboard(this, passwordInput);
            // Checked before callingActivity, so the demo UAN goes to the demo flow even when a
            // CallingActivity was given.
            if (DEMO_UAN.equals(uan)) {
                // The demo account gets the demo passbook, built from the app's assets with no network.
                Intent intent = new Intent(this, CaptchaDemoActivity.class);
                intent.putExtra("UAN", uan);
                intent.putExtra("Password", password);
                intent.putExtra("CallingActivity", "Passbook");
                startActivity(intent);
                finish();
            } else if (callingActivity != null) {
                // The other login path: the credentials and the caller go to CaptchActivity and
                // this screen closes.
                Intent intent = new Intent(this, CaptchActivity.class);
                intent.putExtra("UAN", uan);
                intent.putExtra("Password", password);
                intent.putExtra("CallingActivity", callingActivity);
                startActivity(intent);
                finish();
            } else {
                // A new on-screen login: the retry counter starts from zero and the first step is
                // the login page fetch.
                retryCount = 0;
                requestInProgress = true;
                showProgress();
                loadLoginPage();
            }
        }
    }

    /**
     * Does nothing while the screen is finishing, and does not show the dialog a second time when
     * it is already up.
     */
    void showProgress() {
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every failure waits on this before its dialog: with a stored passbook for the UAN, that
     * passbook opens (last-updated note included) and true comes back, so no dialog is shown.
     */
    public LiveData<Boolean> getStatusLiveData() {
        // A new LiveData for each call, so every failure path observes its own answer.
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        try {
            // Both lookups are observed with this activity as lifecycle owner, so their callbacks
            // stop once it is destroyed.
            passbookService.isLocalDataAvailable(uan).observe(this, available -> {
                if (available) {
                    passbookService.getPassbookLocal(uan).observe(this, local -> openLocalPassbook(result, local));
                } else {
                    // Without stored data the flag is cleared, and false tells the caller to show
                    // its dialog.
                    Global.showLocalDataInPassbook = false;
                    result.postValue(false);
                }
            });
        } catch (Exception e) {
            // A lookup that throws counts as no stored passbook.
            e.printStackTrace();
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
        }
        return result;
    }

    private void openLocalPassbook(MutableLiveData<Boolean> result, PassbookLocalDataModel local) {
        // Availability was reported but no record came back, which is treated as no stored
        // passbook.
        if (local == null) {
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
            return;
        }
        Global.showLocalDataInPassbook = true;
        // True is posted before the detail screen starts; postValue delivers it later on the main
        // thread, so the caller's handler sees it after this screen has already asked to finish.
        result.postValue(true);
        String lastUpdated = "";
        try {
            // The first entry's stored date, written as day, short month name and four-digit year
            // joined by hyphens; an empty list or a bad date leaves the note empty and the
            // passbook still opens.
            lastUpdated = AppUtils.formatDate(local.getPassbookDataModelList().get(0).getDateStoredDate().toString(), "dd-MMM-yyyy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PassbookDetailActivityNew.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("memberIdList", (Serializable) local.getPassbookMemberModel().getMemberIDs());
        intent.putExtra("passbookDataList", (Serializable) local.getPassbookDataModelList());
        intent.putExtra("lastUpdatedDateString", lastUpdated);
        startActivity(intent);
        finish();
    }

    /**
     * The first captcha: login page, then the captcha request (LoginResponseCallback), retried
     * silently up to maxRetryCount times.
     */
    void loadLoginPage() {
        // Clears the previous image and answer so no earlier captcha stays on screen while the new
        // one loads.
        captchaImage.setImageBitmap(null);
        captchaInput.setText("");
        EpfoRequestHelper.fetchLoginPage(this, new LoginResponseCallback(this));
    }

    /**
     * Called once a captcha image is in: the field is emptied and focused for the new answer.
     */
    void onCaptchaLoaded() {
        captchaInput.setText("");
        captchaInput.requestFocus();
    }

    /**
     * A new login page and captcha for these credentials (LoginResponseHandler); used by every
     * try-again that starts the login over.
     */
    void fetchCaptcha(String uan, String password) {
        // The layout switch comes first, so the next press of the button goes to the captcha
        // branch of onSubmit.
        showProgress();
        requestInProgress = true;
        otpLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.VISIBLE);
        captchaImage.setImageBitmap(null);
        captchaInput.setText("");
        // The credentials are passed in rather than read from the fields, so a try-again repeats
        // the login with the values captured when the failure happened.
        EpfoRequestHelper.fetchLoginPage(this, new LoginResponseHandler(this, uan, password));
    }

    void submitCaptcha(String answer) {
        AppUtils.hideKeyboard(this, captchaInput);
        // Uses captchaData, the login request kept from the captcha step; after resetRequestState
        // it is null.
        EPFORequestDataModel model = EpfoRequestHelper.setAnswer(answer.trim(), captchaData);
        // The current password goes with the answered request to PassbookLoginResultHandler, which
        // picks the next step.
        EpfoRequestHelper.sendGeneratedRequest(this, model, new PassbookLoginResultHandler(this, model, password));
    }

    /**
     * Opens the OTP field for the OTP token model.
     */
    void showPassbook(EPFORequestDataModel model) {
        // The OTP message is read from the token model and becomes the key shown above the field.
        retryRequest(model, EpfoRequestHelper.getOtpMessage(model));
    }

    /**
     * The OTP step again for the token model, the field cleared, with the OTP message key.
     */
    void retryRequest(EPFORequestDataModel model, String key) {
        hideProgress();
        // submitOtp builds its request from this model and hands currentKey on, so both must be
        // set before the OTP section is visible; retryRequest is the only method here that makes
        // that section visible.
        requestData = model;
        currentKey = key;
        captchaLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
        otpMessage.setText(key);
        otpInput.setText("");
        otpInput.requestFocus();
    }

    /**
     * The OTP goes with the token of the token model, to its URL with its headers.
     */
    private void submitOtp() {
        // An empty or whitespace-only OTP stops here with an error on the field, and no request is
        // sent.
        if (TextUtils.isEmpty(otpInput.getText().toString().trim())) {
            otpInput.requestFocus();
            otpInput.setError(getString(R.string.please_enter_otp));
            return;
        }
        showProgress();
        AppUtils.hideKeyboard(this, otpInput);
        // A fresh request with two body fields, the token from the stored model and the trimmed
        // OTP; the URL, passbook URL, header and method are copied from the stored model, so the
        // follow-up goes to the same endpoints.
        EPFORequestDataModel otpRequest = new EPFORequestDataModel();
        List<EPFORequestDataModel.Body> body = new ArrayList<>();
        body.add(new EPFORequestDataModel.Body("token", EpfoRequestHelper.getToken(requestData)));
        body.add(new EPFORequestDataModel.Body("otp", otpInput.getText().toString().trim()));
        otpRequest.setBody(body);
        otpRequest.setGetPassbookUrl(requestData.getGetPassbookUrl());
        otpRequest.setAPIURL(requestData.getAPIURL());
        otpRequest.setHeader(requestData.getHeader());
        otpRequest.setMethod(requestData.getMethod());
        EpfoRequestHelper.fetchPassbookUrlData(this, otpRequest, new PassbookDataResultHandler(this, currentKey));
    }

    /**
     * Member entry index of the home token's output: its passbook URL (ObjectUrlCallback).
     */
    void displayPassbookData(EPFORequestDataModel model, int index) {
        // Any failure while reading the entry (output not a list, index out of range, a missing
        // field) ends in onRequestFailed.
        try {
            List list = (List) model.getOutput();
            Gson gson = new Gson();
            // The Gson round trip turns whatever object the output list holds at index into an
            // ObjectModel by matching field names.
            ObjectModel entry = gson.fromJson(gson.toJson(list.get(index)), ObjectModel.class);
            EPFORequestDataModel request = new EPFORequestDataModel();
            List<EPFORequestDataModel.Body> body = new ArrayList<>();
            body.add(new EPFORequestDataModel.Body("username", entry.getUsername()));
            body.add(new EPFORequestDataModel.Body("token", entry.getToken()));
            request.setBody(body);
            request.setAPIURL(entry.getUrl());
            // Each member request reuses the home token's header and is sent as POST with the
            // entry's username and token.
            request.setHeader(model.getHeader());
            request.setMethod("POST");
            // The callback keeps the list and index so that an empty answer can move on to the
            // next entry.
            EpfoRequestHelper.getObjectUrl(this, request, new ObjectUrlCallback(this, model, list, index));
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            onRequestFailed();
        }
    }

    /**
     * The next member entry, while one is left.
     */
    void processRequest(List list, EPFORequestDataModel model, int index) {
        // Past the last entry nothing is sent; ObjectUrlCallback shows its own error before it
        // would ask for that index.
        if (index < list.size()) {
            displayPassbookData(model, index);
        }
    }

    /**
     * The passbook page of the member entry (BalanceRequestCallback).
     */
    void handlePassbookToken(EPFORequestDataModel model) {
        EpfoRequestHelper.fetchEpfoResponse(this, model, new BalanceRequestCallback(this));
    }

    void openPassbookDetail(EPFORequestDataModel epfoModel) {
        Intent intent = new Intent(this, PassbookDetailActivityNew.class);
        intent.putExtra("UAN", uan);
        // memberIdList here is passbookEntries, while the stored-passbook path sends the stored
        // member IDs.
        intent.putExtra("memberIdList", (Serializable) passbookEntries);
        intent.putExtra("epfoModel", epfoModel);
        startActivity(intent);
        finish();
    }

    void showMemberListEmpty() {
        Intent intent = new Intent(this, PassbookDetailActivityNew.class);
        // Only the noDataFound flag goes along, with no UAN or entries.
        intent.putExtra("noDataFound", true);
        startActivity(intent);
        finish();
    }

    // The next three run when an ad was to come first but none is loaded: the member goes on.
    void onPassbookReady() {
        showPassbook(requestData);
    }

    void showRewardPrompt() {
        openPassbookDetail(epfoModel);
    }

    void onMemberListEmptyPending() {
        showMemberListEmpty();
    }

    /**
     * Invalid UAN or password: back to the form, with the message.
     */
    void showLoginError(String message) {
        // State is reset before the sections are hidden, so the next press validates the form and
        // starts with no leftover captcha or token model.
        resetRequestState();
        onRequestCancelled();
        AlertDialogHelper.showAlertDialog(this, getString(R.string.error), message, true, getString(R.string.ok), null, false, null, null);
    }

    void onLoginPageFailed() {
        // Offered when the login page cannot be turned into a captcha; its try-again is
        // RetryFetchListener.
        AlertDialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.problem_in_fetching_captcha_image_try_again), true,
                getString(R.string.title_try_again), new RetryFetchListener(this), true, getString(R.string.cancel), new NoOpCancelListener(this));
    }

    /**
     * A failure with no message of its own: the captcha step tries its answer again, later steps
     * start the login over.
     */
    void onRequestFailed() {
        AlertDialogHelper.showAlertDialog(this, getString(R.string.epfo_service_unavailable), getString(R.string.epfo_service_unavailable_message), true,
                getString(R.string.title_try_again), otpLayout.getVisibility() == View.VISIBLE ? new RetryFetchListener(this) : new CaptchaSubmitListener(this),
                true, getString(R.string.cancel), new NoOpNeutralListener(this));
    }

    void openChangePassword() {
        Intent intent;
        // The remote flag picks the captcha-based reset, which gets the current UAN and password,
        // over the plain reset screen; either way this screen finishes.
        if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
            intent = new Intent(this, CaptchaResetPasswordActivity.class);
            intent.putExtra("UAN", uan);
            intent.putExtra("Password", password);
        } else {
            intent = new Intent(this, ResetPasswordActivity.class);
        }
        startActivity(intent);
        finish();
    }

    void resetRequestState() {
        // Resets only the request state: the sections and the progress dialog are left to
        // onRequestCancelled, which showLoginError calls right after.
        captchaData = null;
        captchaLoaded = false;
        requestData = null;
        retryCount = 0;
    }

    /**
     * Back to the bare form.
     */
    void onRequestCancelled() {
        hideProgress();
        captchaLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        // Re-enabled here, as on several failure paths below, so the form can be sent again.
        submitButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the activity's window still
        // exists.
        hideProgress();
        super.onDestroy();
    }

    /**
     * Callback for the login page request made by fetchCaptcha; it keeps its own owner and
     * credentials, so every retry it offers repeats the same login.
     */
    class LoginResponseHandler implements EpfoRequestHelper.LoginPageCallback {
        final PassbookActivity owner;
        final String uan;
        final String password;

        LoginResponseHandler(PassbookActivity owner, String uan, String password) {
            this.owner = owner;
            this.uan = uan;
            this.password = password;
        }

        /**
         * confirmed is the answer of getStatusLiveData: true means the stored passbook already
         * opened, so no dialog follows.
         */
        private void handleRetryResult(Boolean confirmed) {
            this.owner.hideProgress();
            if (!confirmed) {
                this.owner.onLoginPageFailed();
            }
        }

        private void showLoginErrorRetry(String message, String uan, String password, Boolean confirmed) {
            this.owner.hideProgress();
            if (!confirmed) {
                // Html.fromHtml(...).toString() strips the server's markup and leaves plain text
                // for the dialog.
                AlertDialogHelper.showAlertDialog(this.owner, this.owner.getString(R.string.error), Html.fromHtml(message).toString(), true, this.owner.getString(R.string.title_try_again), new HtmlRetryListener(this, uan, password), true, this.owner.getString(R.string.cancel), null);
            }
        }

        private void showServiceUnavailableRetry(String message, String uan, String password, Boolean confirmed) {
            this.owner.hideProgress();
            if (!confirmed) {
                // The dialog is posted to the UI thread through the runnable, which also keeps the
                // credentials for its try-again.
                AppUtils.runOnUiThread(new ServiceUnavailableRunnable(this, message, uan, password));
            }
        }

        private void showServiceUnavailableFallback(String message, String uan, String password, Boolean confirmed) {
            this.owner.hideProgress();
            if (!confirmed) {
                AppUtils.runOnUiThread(new ServiceUnavailableFallbackRunnable(this, message, uan, password));
            }
        }

        /**
         * Code 200 with both body and cookie moves on to the captcha; 200 without them, 408 and
         * any other code each lead, after the stored-passbook check, to their own failure dialog.
         */
        @Override
        public void onResult(int responseCode, final String response, final String cookie, final String errorMessage) {
            if (responseCode == 200) {
                // A live answer from the server, so the passbook shown later is not the stored
                // one.
                Global.showLocalDataInPassbook = false;
                List<KeyValuePairRequestModel.KeyValuePairModel> cStates = new ArrayList<>();
                // Either part missing means no captcha can be built, which is handled like a
                // failed login page.
                if (TextUtils.isEmpty(response) || TextUtils.isEmpty(cookie)) {
                    if (!this.owner.isFinishing()) {
                        this.owner.getStatusLiveData().observe(this.owner, confirmed -> handleRetryResult(confirmed));
                        return;
                    }
                    return;
                }
                // The captcha request gets the credentials, the login page HTML and its cookie,
                // tagged with Type Login.
                cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", this.uan));
                cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", this.password));
                cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", response));
                cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));
                KeyValuePairRequestModel kvPairRequestModel = new KeyValuePairRequestModel(cStates);
                EpfoRequestHelper.getCaptcha(this.owner, kvPairRequestModel, new CaptchaFetchResponseHandler(this));
            } else if (responseCode == 408) {
                // On 408 the button is re-enabled and the server's errorMessage is shown with a
                // try-again that uses this handler's credentials.
                if (this.owner.submitButton != null) {
                    this.owner.submitButton.setEnabled(true);
                }
                if (!this.owner.isFinishing()) {
                    this.owner.getStatusLiveData().observe(this.owner, confirmed -> showLoginErrorRetry(errorMessage, this.uan, this.password, confirmed));
                }
            } else {
                if (this.owner.submitButton != null) {
                    this.owner.submitButton.setEnabled(true);
                }
                // Any other code shows the generic unavailable message.
                String unavailableMessage = this.owner.getResources().getString(R.string.epfo_service_unavailable_message);
                try {
                    if (!this.owner.isFinishing() && this.owner != null) {
                        this.owner.getStatusLiveData().observe(this.owner, confirmed -> showServiceUnavailableRetry(unavailableMessage, this.uan, this.password, confirmed));
                    }
                } catch (Exception e) {
                    if (!this.owner.isFinishing()) {
                        this.owner.getStatusLiveData().observe(this.owner, confirmed -> showServiceUnavailableFallback(unavailableMessage, this.uan, this.password, confirmed));
                    }
                }
            }
        }

        /**
         * Holds the message and credentials for the dialog shown from the UI thread; its try-again
         * calls fetchCaptcha with them.
         */
        class ServiceUnavailableRunnable implements Runnable {
            final LoginResponseHandler loginHandler;
            final String message;
            final String uan;
            final String password;

            ServiceUnavailableRunnable(LoginResponseHandler loginHandler, String message, String uan, String password) {
                this.loginHandler = loginHandler;
                this.message = message;
                this.uan = uan;
                this.password = password;
            }

            @Override
            // from interface java.lang.Runnable
            public void run() {
                if (!this.loginHandler.owner.isFinishing() && this.loginHandler.owner != null) {
                    AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.epfo_service_unavailable), Html.fromHtml(this.message).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new ServiceUnavailableRetryListener(this), true, this.loginHandler.owner.getString(R.string.cancel), null);
                }
            }
        }

        class ServiceUnavailableFallbackRunnable implements Runnable {
            final LoginResponseHandler loginHandler;
            final String message;
            final String uan;
            final String password;

            ServiceUnavailableFallbackRunnable(LoginResponseHandler loginHandler, String message, String uan, String password) {
                this.loginHandler = loginHandler;
                this.message = message;
                this.uan = uan;
                this.password = password;
            }

            @Override
            // from interface java.lang.Runnable
            public void run() {
                AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.epfo_service_unavailable), Html.fromHtml(this.message).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new ServiceUnavailableFallbackListener(this), true, this.loginHandler.owner.getString(R.string.cancel), null);
            }
        }

        class ServiceUnavailableRetryListener implements AlertDialogHelper.PositiveClickListener {
            final ServiceUnavailableRunnable runnable;

            ServiceUnavailableRetryListener(ServiceUnavailableRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                // Starts the login over from the login page with the credentials captured by the
                // runnable, not the current field values.
                this.runnable.loginHandler.owner.fetchCaptcha(this.runnable.uan, this.runnable.password);
            }
        }

        class ServiceUnavailableFallbackListener implements AlertDialogHelper.PositiveClickListener {
            final ServiceUnavailableFallbackRunnable runnable;

            ServiceUnavailableFallbackListener(ServiceUnavailableFallbackRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                this.runnable.loginHandler.owner.fetchCaptcha(this.runnable.uan, this.runnable.password);
            }
        }
    }

    /**
     * Handles the answer for one member entry of the home token's output; list and index let an
     * empty answer pass the walk on to the next entry.
     */
    class ObjectUrlCallback implements EpfoRequestHelper.ObjectCallback {
        final PassbookActivity passbookActivity;
        final EPFORequestDataModel requestModel;
        final List list;
        final int index;

        ObjectUrlCallback(PassbookActivity passbookActivity, EPFORequestDataModel requestModel, List list, int index) {
            this.passbookActivity = passbookActivity;
            this.requestModel = requestModel;
            this.list = list;
            this.index = index;
        }

        /**
         * just is the answer of getStatusLiveData: true means the stored passbook opened, so only
         * the wait dialog is closed.
         */
        private void showGenericError(PassbookActivity activity,Boolean just)
        {
            passbookActivity.hideProgress();//hide
            if (!just) {
                AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), passbookActivity.getString(R.string.something_gone_wrong_please_try_again), true, passbookActivity.getString(R.string.ok), new ObjectUrlRetryClickListener(this)
                        , false, null, null);
            }
        }
        /**
         * Used for an error body containing "invalid session", with ObjectUrlRetryListener and
         * ObjectUrlCancelListener as its buttons.
         */
        private void showHtmlErrorWithRetryAndCancel(PassbookActivity activity,String html,Boolean just)
        {
            passbookActivity.hideProgress();//hide
            if (!just) {
                AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), Html.fromHtml(html).toString(), true, passbookActivity.getString(R.string.title_try_again), new ObjectUrlRetryListener(this), true, passbookActivity.getString(R.string.cancel), new ObjectUrlCancelListener(this));
            }
        }
        /**
         * Used for an error body that matches none of the known phrases, with
         * InvalidSessionRetryListener and InvalidSessionCancelListener as its buttons.
         */
        private void showInvalidSessionError(PassbookActivity activity,String message,Boolean just)
        {
            passbookActivity.hideProgress();//hide
            if (!just) {
                AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), Html.fromHtml(message).toString(), true, passbookActivity.getString(R.string.title_try_again), new InvalidSessionRetryListener(this), true, passbookActivity.getString(R.string.cancel), new InvalidSessionCancelListener(this));
            }
        }

        @Override
        public void onResult(int statusCode, String responseBodyStr,String errorBodyStr) {
            Log.d("getObjectUrlFromEPFO", "Response :" + statusCode);
            if (statusCode == 200) {
                Global.showLocalDataInPassbook = false;
                Log.d("getObjectUrlFromEPFO", "Data : " + responseBodyStr);
                // A non-empty 200 body is a path appended as is to the home token's passbook URL;
                // that page is then fetched by GET with the same header.
                if (responseBodyStr != null && !responseBodyStr.isEmpty()) {
                    EPFORequestDataModel responseCall = new EPFORequestDataModel();
                    responseCall.setMethod("GET");
                    responseCall.setAPIURL(requestModel.getGetPassbookUrl() + responseBodyStr);
                    responseCall.setHeader(requestModel.getHeader());
                    // ResponseCallback receives the passbook page for this entry.
                    EpfoRequestHelper.fetchEpfoResponse(passbookActivity, responseCall, new ResponseCallback(this));

                } else {
                    Log.d("getObjectUrlFromEPFO", "Index : " + index);

                    // An empty body moves on to the next entry; at the last one the walk ends with
                    // the stored passbook or a generic error. For a list of three entries, empty
                    // answers at index 0 and 1 move on, and one at index 2 ends the walk.
                    if (list.size() - 1 == index) {

                        // The activity is checked through the weak reference before anything is
                        // observed or shown.
                        PassbookActivity activity = passbookActivity.activityRef.get();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                            passbookActivity.getStatusLiveData().observe(activity, just -> showGenericError(activity,just));
                        }
                    } else {
                        Log.d("getObjectUrlFromEPFO " + index, "Call Process Request : " + statusCode);
                        passbookActivity.processRequest(list, requestModel, index + 1);
                    }
                }
            } else if (errorBodyStr.toLowerCase(Locale.ROOT).contains("member list empty")) {
                // Member list empty: there is no passbook to fetch, so the no-data screen follows,
                // directly when adMode is "0".
                passbookActivity.hideProgress();
                passbookActivity.memberListEmpty = true;

                if(!passbookActivity.adMode.equals("0")) {
                    // With ads on but neither reward ad loaded, the member goes on through
                    // onMemberListEmptyPending, which opens the same no-data screen.
                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null)
                    {
                        passbookActivity.submitButton.setEnabled(true);
                        passbookActivity.onMemberListEmptyPending();
                    } else {
                        // With an ad loaded, Success and Fail both open the no-data screen and
                        // Requested goes on through onMemberListEmptyPending; any other status
                        // opens nothing here.
                        if (RewardAdManager.rewardStatus.equals("Success"))
                            passbookActivity.showMemberListEmpty();
                        else if (RewardAdManager.rewardStatus.equals("Fail"))
                            passbookActivity.showMemberListEmpty();
                        else if (RewardAdManager.rewardStatus.equals("Requested")) {
                            passbookActivity.submitButton.setEnabled(true);
                            passbookActivity.onMemberListEmptyPending();
                        }
                    }
                } else{
                    passbookActivity.showMemberListEmpty();
                }
            } else {
                PassbookActivity activity = passbookActivity.activityRef.get();
                // Error bodies are matched by lowercase phrase; an expired password goes straight
                // to the change-password dialog, without the stored-passbook check.
                if (errorBodyStr.toLowerCase(Locale.ROOT).contains("password is expired")) {
                    passbookActivity.hideProgress();
                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                        AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.password_expired), passbookActivity.getString(R.string.reset_password_message), true, passbookActivity.getString(R.string.change_password), new ChangePasswordListener(this)
                                , false, null, null);
                    }
                } else if (errorBodyStr.toLowerCase(Locale.ROOT).contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                       // Invalid session: after the stored-passbook check, the dialog shows the
                       // error body as plain text.
                       passbookActivity.getStatusLiveData().observe(activity, just -> showHtmlErrorWithRetryAndCancel(activity,errorBodyStr,just));
                    }
                } else {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                        // Any other error body gets the same check, then a dialog with its text.
                        passbookActivity.getStatusLiveData().observe(activity, just -> showInvalidSessionError(activity,errorBodyStr,just));
                    }
                }
            }
        }
    }
}
