/*
 * Collects a six-digit OTP and submits it together with the token from the request model in the
 * launching intent. It then drives a chain of network requests until passbook data can be handed
 * to PassbookDetailActivityNew. Each step is a static nested callback that keeps the step before
 * it as parent, reaches this activity through those links and, on success, starts the next request
 * through EpfoRequestHelper. Most failures first call checkLocalData, which opens a stored
 * passbook and finishes the screen when one exists; otherwise an error dialog is shown. Member
 * entries from the home token step are tried in index order until one yields a passbook request.
 * When the launching model carries output, a countdown limits OTP entry, pauses while a request
 * runs and resumes from the remaining time on retry.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.ObjectModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookLocalDataModel;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;
import java.util.Locale;

public class PassbookOtpVerificationActivity extends AppCompatActivity {

    /* OTP Message */
    AppCompatTextView otpMessageView;

    /* Input */
    TextInputEditText otpInput;

    /* Generic Title */
    AppCompatTextView titleView;

    /* Submit OTP Button */
    CustomTextView verifyOtpButton;

    /* Back */
    FrameLayout backButton;

    /* Timer */
    AppCompatTextView timerView;

    AppCompatTextView authTitleView;
    /**
     * Built once in onCreate and not cancelable, so the user can't dismiss it while a request
     * runs. showProgress and hideProgress are the only places that show or dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Model read from the "epfoModel" intent extra. Its token, URLs, header and method seed the
     * OTP request, and its output decides whether the countdown runs.
     */
    EPFORequestDataModel requestModel;
    /**
     * Set by PassbookSaveCallback, and again by openPassbookDetail, to the model whose output
     * holds the member id list passed on to the detail screen.
     */
    EPFORequestDataModel responseModel;
    private String uan;
    private String password;
    /**
     * Holds the running countdown. cancelTimer acts only once one has been created, and each
     * startTimer call replaces it with a new instance.
     */
    private CountDownTimer countDownTimer;
    private LocalDataHelper localDataStore;
    /**
     * Set in onCreate. Callbacks read it to skip dialogs and navigation once the activity is
     * finishing or destroyed.
     */
    WeakReference<PassbookOtpVerificationActivity> activityRef;
    /**
     * Filled from the final passbook response output in PassbookSaveCallback before
     * openPassbookDetail passes it as the "memberIdList" extra.
     */
    List<String> memberIds = new ArrayList<>();
    private SharedPreferences prefs;
    String errorMessage = "";
    /**
     * Initialized to true; openPassbookDetail launches the detail screen only while it is set.
     */
    private boolean autoFetchEnabled = true;
    /**
     * Remaining countdown time in milliseconds. It starts at 60 seconds, may be replaced in
     * onCreate from the request model output, and is overwritten on every tick, so a restarted
     * timer resumes from what was left rather than from the full length.
     */
    private long timeoutMillis = 60_000L;
    /**
     * Set when a running timer is cancelled. restartTimer starts a new countdown only while it is
     * set, then clears it.
     */
    private boolean timerPaused = false;
    Dialog dialog = null;
    /**
     * True only when the launching model has output and its timeout could be parsed. It controls
     * whether the timer shows, whether submitting pauses it, and what the retry button in
     * showError does.
     */
    private boolean hasOutputData = false;

    /**
     * Resolves to true when a stored passbook for the current UAN was found and opened, and false
     * otherwise. It works in two asynchronous stages, handleLocalDataCheck and openLocalPassbook,
     * each observing LiveData from LocalDataHelper with this activity as lifecycle owner, so the
     * returned LiveData gets its value later. Callers attach an observer, hide the progress dialog
     * in it and show their own error only on false. On true the detail screen has already started
     * and this activity has finished. Each call registers new observers.
     */
    public LiveData<Boolean> checkLocalData() {
        MutableLiveData<Boolean> resultLiveData = new MutableLiveData<Boolean>();

        try {
            // Observed with this activity as owner, so the availability result is delivered only
            // while the activity is at least started.
            localDataStore.isLocalDataAvailable(uan).observe(this, isAvailable -> handleLocalDataCheck(resultLiveData, isAvailable));

        } catch (Exception e) {
            // Reached only if setting up the availability query throws synchronously. The caller
            // is then told no local data exists, so its error dialog still appears.
            e.printStackTrace();
            Global.showLocalDataInPassbook = false;
            resultLiveData.postValue(false);
        }
        return resultLiveData;
    }

    /**
     * Looks up the views and wires the verify button to submit requestModel. The lambda reads the
     * field at click time, so it sees the model that onCreate loads after this method runs.
     */
    private void initViews() {
        authTitleView = findViewById(R.id.tvAuthTitle);
        otpMessageView = findViewById(R.id.atvOtpMessage);
        otpInput = findViewById(R.id.etAuthOTP);
        titleView = findViewById(R.id.tvTitle);
        verifyOtpButton = findViewById(R.id.ctvVerifyOtp);
        backButton = findViewById(R.id.flBack);
        timerView = findViewById(R.id.atvTimer);
        // onCreate calls this before hasOutputData is read from the intent, so on that path the
        // field is still false and the countdown is started later in onCreate instead.
        if (hasOutputData) {
            startTimer();
        }

        verifyOtpButton.setOnClickListener(v -> {
            submitOtp(requestModel);
        });

    }

    /**
     * Second stage of checkLocalData. When stored data exists it loads the stored passbook for the
     * UAN; otherwise it clears the global local-data flag and reports false straight away.
     */
    private void handleLocalDataCheck(MutableLiveData<Boolean> resultLiveData, Boolean isAvailable) {
        if (isAvailable) {
            localDataStore.getPassbookLocal(uan).observe(this, passbookDataList -> openLocalPassbook(resultLiveData, passbookDataList));

        } else {
            Global.showLocalDataInPassbook = false;
            resultLiveData.postValue(false);
        }
    }

    /**
     * Final stage of checkLocalData. A non-null stored passbook sets
     * Global.showLocalDataInPassbook, reports true, opens the detail screen with the UAN, stored
     * member ids and stored rows, and finishes this activity. A null result clears the flag and
     * reports false.
     */
    private void openLocalPassbook(MutableLiveData<Boolean> resultLiveData, PassbookLocalDataModel passbookDataList) {
        if (passbookDataList != null) {
            Global.showLocalDataInPassbook = true;
            // True is posted before the detail screen starts, so waiting callers see it and skip
            // their error dialogs.
            resultLiveData.postValue(true);
            String lastUpdatedDateString = "";
            try {
                // Formats the stored date of the first passbook row as a dd-MMM-yyyy string. An
                // empty row list, a null date or a formatting failure is printed and leaves the
                // label empty, so the screen still opens.
                lastUpdatedDateString = AppUtils.formatDate(passbookDataList.getPassbookDataModelList().get(0).getDateStoredDate().toString(), "dd-MMM-yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two lists are cast to Serializable to fit putExtra; the cast throws at runtime
            // if the concrete list type is not serializable.
            Intent passbookIntent = new Intent(this, PassbookDetailActivityNew.class);
            passbookIntent.putExtra("UAN", uan);
            passbookIntent.putExtra("memberIdList", (Serializable) passbookDataList.getPassbookMemberModel().getMemberIDs());
            passbookIntent.putExtra("passbookDataList", (Serializable) passbookDataList.getPassbookDataModelList());
            passbookIntent.putExtra("lastUpdatedDateString", lastUpdatedDateString);
            startActivity(passbookIntent);
            finish();
        } else {
            Global.showLocalDataInPassbook = false;
            resultLiveData.postValue(false);
        }
    }

    /**
     * Validates the entered OTP and, if it passes, builds a new request carrying the token and
     * OTP, with OtpSubmitCallback handling the reply. The network check comes first; without a
     * connection a network dialog leads to PassbookActivity. A null model, as when no "epfoModel"
     * extra was read, shows a generic error whose OK returns to the passbook screen.
     */
    private void submitOtp(EPFORequestDataModel epfoModel) {
        Activity activity = PassbookOtpVerificationActivity.this;
        if (AppUtils.isNetworkAvailable()) {
            // Objects.requireNonNull throws if the field returns null text. The input is trimmed
            // before both checks.
            if (TextUtils.isEmpty(Objects.requireNonNull(otpInput.getText()).toString().trim())) {
                otpInput.requestFocus();
                otpInput.setError("Please Enter OTP");
            } else if (otpInput.getText().toString().trim().length() < 6) {
                otpInput.requestFocus();
                otpInput.setError("Enter valid 6 digit OTP.");
            } else {
                if (epfoModel != null) {
                    showProgress();
                    // Pauses the countdown while the request runs. cancelTimer marks it paused, so
                    // the retry button in showError can resume it from the remaining time.
                    if (hasOutputData) {
                        cancelTimer();
                    }
                    AppUtils.hideKeyboard(activity, otpInput);
                    // A fresh request model is built, so the incoming model is left untouched.
                    // Only the body is new, with the token and OTP; the passbook URL, API URL,
                    // header and method are copied over.
                    EPFORequestDataModel modelObjRequest = new EPFORequestDataModel();
                    List<EPFORequestDataModel.Body> mList = new ArrayList<>();
                    // The token is taken from the incoming model by EpfoRequestHelper.getToken and
                    // sent beside the trimmed OTP in the body.
                    mList.add(new EPFORequestDataModel.Body("token", EpfoRequestHelper.getToken(epfoModel)));
                    mList.add(new EPFORequestDataModel.Body("otp", otpInput.getText().toString().trim()));
                    modelObjRequest.setBody(mList);
                    modelObjRequest.setGetPassbookUrl(epfoModel.getGetPassbookUrl());
                    modelObjRequest.setAPIURL(epfoModel.getAPIURL());
                    modelObjRequest.setHeader(epfoModel.getHeader());
                    modelObjRequest.setMethod(epfoModel.getMethod());

                    // The callback keeps a strong reference to this activity; each of its steps
                    // checks activityRef before showing dialogs.
                    EpfoRequestHelper.fetchPassbookUrlData(activity, modelObjRequest, new OtpSubmitCallback(PassbookOtpVerificationActivity.this));
                } else {
                    // The dialog is skipped if the activity is already finishing.
                    if (!isFinishing())
                        AlertDialogHelper.showAlertDialog(
                                activity,
                                getString(R.string.error),
                                getString(R.string.something_gone_wrong_please_try_again),
                                true,
                                getString(R.string.ok),
                                alertDialog -> {
                                    navigateToPassbook();
                                },
                                false,
                                null,
                                null
                        );
                }
            }
        } else {
            // Progress is hidden only after confirming the activity is still alive. The network
            // dialog's button then dismisses itself, opens PassbookActivity without extras and
            // finishes this screen.
            Activity activityCtx = activityRef.get();
            if (activityCtx == null || activityCtx.isFinishing() || activityCtx.isDestroyed()) {
                return;
            }
            hideProgress();
            DialogUtils.showNetworkErrorDialog(activityCtx, dialog -> {
                dialog.dismiss();
                startActivity(new Intent(activity, PassbookActivity.class));
                finish();
            });
        }
    }

    /**
     * Chooses the reset screen from a remote config flag. The captcha variant receives the UAN and
     * password, while ResetPasswordActivity gets no extras; this activity finishes either way.
     */
    final void navigateToResetPassword() {
        Intent intent;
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

    /**
     * Common exit back to the passbook screen. It passes the UAN, the password and a "Passbook"
     * CallingActivity marker, then finishes.
     */
    final void navigateToPassbook() {
        Intent intent = new Intent(this, PassbookActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("CallingActivity", "Passbook");
        // setFlags replaces any existing flags, so it has to come before addFlags; in the other
        // order NEW_TASK would be lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Password", password);
        startActivity(intent);
        finish();
    }

    /**
     * Shows an error dialog whose single retry button depends on the timer mode. With a countdown,
     * it resumes the paused timer and clears the input so the user can enter the OTP again;
     * without one, it leaves for the passbook screen. The message is parsed as HTML and shown as
     * plain text, so server replies with markup read normally.
     */
    public void showError(String title, String errorMsg) {
        // An empty title, as most callers pass, falls back to the generic error string.
        String mTitle = title == "" ? getString(R.string.error) : title;
        Activity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AlertDialogHelper.showAlertDialog(
                activity,
                mTitle,
                Html.fromHtml(errorMsg).toString(),
                true,
                getString(R.string.title_try_again),
                alertDialog -> {
                    // restartTimer starts a new countdown only if cancelTimer ran earlier, as it
                    // does when submitOtp paused the timer.
                    if (hasOutputData) {
                        restartTimer();
                        otpInput.setText("");
                    } else {
                        navigateToPassbook();
                    }
                },
                false,
                null,
                null
        );
    }

    /**
     * Leaves for the passbook screen instead of calling super. It first hides any progress and
     * stops the countdown, so the timer can't fire showTimeout later.
     */
    @Override
    public void onBackPressed() {
        hideProgress();
        cancelTimer();
        navigateToPassbook();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks and finish callback don't update views or open the
        // timeout dialog after the activity is gone.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Shows the dialog only when the activity is alive and the dialog is not already visible.
     * Before onCreate has built the dialog, this does nothing.
     */
    private void showProgress() {
        Activity activityCtx = this.activityRef.get();
        if (activityCtx != null && !activityCtx.isFinishing() && !activityCtx.isDestroyed()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only when visible. Any exception from dismissing is printed and swallowed, so the
     * calling callback continues.
     */
    final void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down from the current timeoutMillis in one-second steps. Because timeoutMillis holds
     * what was left, calling this after a cancel resumes rather than restarts: a 60,000 ms timer
     * cancelled about 15 seconds in starts again from roughly 45,000 ms.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // The remaining time is saved before the label is redrawn, because updateTimerText
                // reads this field.
                timeoutMillis = millisUntilFinished;
                updateTimerText();
            }

            // On expiry the label is forced to 00:00, and the timeout dialog sends the user back
            // to the passbook screen.
            public void onFinish() {
                timerView.setText("00:00");
                showTimeout();
            }
        }.start();
    }

    /**
     * Sets timerPaused only when a timer exists, so restartTimer never starts a countdown that was
     * never begun.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerPaused = true;
        }
    }

    private void restartTimer() {
        if (timerPaused) {
            startTimer();
            timerPaused = false;
        }
    }

    /**
     * Splits the remaining time into whole minutes and seconds. 75,400 ms becomes 75 seconds, that
     * is 1 minute and 15 seconds, shown as "01:15"; integer division drops fractions of a second.
     */
    private void updateTimerText() {
        int minutes = (int) (timeoutMillis / 1000) / 60;
        int seconds = (int) (timeoutMillis / 1000) % 60;
        // String.format without a locale uses the device default locale for the digits.
        String timeString = String.format("%02d:%02d", minutes, seconds);
        timerView.setText(timeString);
    }

    /**
     * Shown when the countdown ends. Its only button leaves for the passbook screen, so OTP entry
     * can't continue past the deadline.
     */
    public void showTimeout() {
        Activity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialogHelper.showAlertDialog(activity,
                    getString(R.string.verification_timed_out),
                    getString(R.string.otp_verification_time_out),
                    true,
                    getString(R.string.ok),
                    alertDialog -> {
                        navigateToPassbook();
                    },
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Sets up the views, the progress dialog and the fields from the launching intent, then starts
     * the countdown if the incoming model has a usable timeout. activityRef has to be set before
     * any callback or dialog code runs, because they all read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_otp_verification);
        activityRef = new WeakReference<>(this);
        localDataStore = new LocalDataHelper(this);
        // The screen draws its own title and back button, so the action bar is hidden; this relies
        // on getSupportActionBar returning non-null.
        getSupportActionBar().hide();
        initViews();

        AnalyticsTracker.trackActivityEvent("PassbookOtpVerificationActivity");
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // The wait message is enlarged to 1.2 times normal size and drawn in black across its
        // whole length.
        SpannableString waitMessage = new SpannableString(getResources().getString(R.string.please_wait));
        waitMessage.setSpan(new RelativeSizeSpan(1.2f), 0, waitMessage.length(), 0);
        waitMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, waitMessage.length(), 0);
        progressDialog = new ProgressDialog(PassbookOtpVerificationActivity.this);
        progressDialog.setMessage(waitMessage);
        progressDialog.setCancelable(false);

        if (getIntent().getExtras() != null) {
            // The model arrives as a Serializable extra under "epfoModel"; UAN and Password are
            // separate string extras read below.
            requestModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");
            String otpMsg = EpfoRequestHelper.getOtpMessage(requestModel);
            // The message view is revealed when it starts out GONE and the message is non-empty;
            // its text is set in every case.
            if (otpMessageView.getVisibility() == View.GONE && otpMsg != "") {
                otpMessageView.setVisibility(View.VISIBLE);
            }
            otpMessageView.setText(otpMsg);


            // hasOutputData is set to true before parsing the output's string form, so a failing
            // parse can reset it to false in the catch and leave the screen without a timer.
            if (requestModel != null && requestModel.getOutput() != null) {
                try {
                    requestModel.getOutput();
                    hasOutputData = true;
                    timeoutMillis = AppUtils.parseTimeoutMillis(requestModel.getOutput().toString());
                } catch (Exception e) {
                    hasOutputData = false;
                }
            }

            uan = getIntent().getStringExtra("UAN");
            password = getIntent().getStringExtra("Password");
        }

        // Without a countdown the timer view keeps its place in the layout but is INVISIBLE.
        if (hasOutputData) {
            timerView.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }

        // The on-screen back button follows the same path as the system back action.
        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * First step after OTP submission. A 200 reply with a model leads to the home page request,
     * and 400 replies are split by message text. 408 and all other codes go through the local-data
     * check before any dialog.
     */
    final static class OtpSubmitCallback implements EpfoRequestHelper.ModelCallback {
        final PassbookOtpVerificationActivity owner;

        OtpSubmitCallback(PassbookOtpVerificationActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(int statusCode, EPFORequestDataModel model, String result) {
            if (statusCode == 200 && model != null) {
                // The global local-data flag is cleared at each successful step, marking the data
                // as coming from the live request rather than from storage.
                Global.showLocalDataInPassbook = false;
                EpfoRequestHelper.fetchEpfoResponse(
                        owner,
                        model,
                        new HomePageCallback(OtpSubmitCallback.this)
                );
            } else if (statusCode == 400) {
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Server messages are matched as lower-cased substrings, so case differences in
                // the reply don't matter. An incorrect OTP is logged to both analytics helpers and
                // shown with a retry that, in timer mode, lets the user try again.
                if (result.toLowerCase(Locale.ROOT).contains("the otp entered is incorrect.")) {
                    owner.hideProgress();
                    AnalyticsTracker.trackActivityEvent("Err_invalidOtp_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidOtp_PassbookOtpVerifyAct");
                    owner.showError(owner.getString(R.string.incorrect_otp), owner.getString(R.string.incorrect_otp_message));
                } else if (result.toLowerCase(Locale.ROOT).contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    // An invalid session is logged and then handled through checkLocalData. A
                    // stored passbook opens instead of an error; otherwise the server message is
                    // shown.
                    owner.checkLocalData().observe(activity, isAvailable -> {
                        owner.hideProgress();
                        // On true the stored passbook has already been opened, so only the
                        // progress dialog is hidden.
                        if (!isAvailable) {
                            owner.showError("", result);
                        }
                    });
                } else {
                    owner.hideProgress();
                    owner.showError("", result);
                }
            } else if (statusCode == 408) {
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // For a timeout, the dialog offers two buttons. Retry returns to the passbook
                // screen with the UAN and password; cancel opens PassbookActivity without extras.
                owner.checkLocalData().observe(activity, isAvailable -> {
                    owner.hideProgress();
                    if (isAvailable) {
                        return;
                    }
                    AlertDialogHelper.showAlertDialog(
                            activity,
                            owner.getString(R.string.error),
                            Html.fromHtml(result).toString(),
                            true,
                            owner.getString(R.string.title_try_again),
                            alertDialog -> owner.navigateToPassbook(),
                            true,
                            owner.getString(R.string.cancel),
                            alertDialog -> {
                                owner.startActivity(new Intent(activity, PassbookActivity.class));
                                owner.finish();
                            }
                    );
                });
            } else {
                // Any other status ends in the service-unavailable dialog, unless a stored
                // passbook is opened first.
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                owner.checkLocalData().observe(activity, isAvailable -> {
                    owner.hideProgress();
                    if (isAvailable) {
                        return;
                    }
                    owner.showServiceUnavailable();
                });
            }
        }

        /**
         * Second step. Sends the home page HTML body for a home token, reading the UAN and cookie
         * from the "EPFOBalSharedPrefs" store; an absent key sends an empty string.
         */
        final static class HomePageCallback implements EpfoRequestHelper.ObjectCallback {
            final OtpSubmitCallback parent;

            HomePageCallback(OtpSubmitCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onResult(int statusCode, String body, String result) {
                // Both a 200 status and a non-null body are required. A 200 with a null body falls
                // into the generic error branch below.
                if (statusCode == 200 && body != null) {
                    Global.showLocalDataInPassbook = false;
                    SharedPreferences prefs = parent.owner.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
                    List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                    // The UAN here comes from the stored preference, not from the uan extra held
                    // by the activity.
                    params.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", prefs.getString("Prefs_UANNo", "")));
                    params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", body));
                    params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                    EpfoRequestHelper.getHomeToken(
                            parent.owner,
                            new KeyValuePairRequestModel(params),
                            new HomeTokenCallback(HomePageCallback.this)
                    );
                } else if (statusCode == 408) {
                    // A 408 and other failures both end in a retry or cancel dialog with the
                    // server text, unless local data is found first.
                    PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    parent.owner.checkLocalData().observe(activity, isAvailable -> {
                        parent.owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(
                                activity,
                                parent.owner.getString(R.string.error),
                                Html.fromHtml(result).toString(),
                                true,
                                parent.owner.getString(R.string.title_try_again),
                                alertDialog -> parent.owner.navigateToPassbook(),
                                true,
                                parent.owner.getString(R.string.cancel),
                                alertDialog -> {
                                    parent.owner.startActivity(new Intent(activity, PassbookActivity.class));
                                    parent.owner.finish();
                                }
                        );
                    });
                } else {
                    PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    parent.owner.checkLocalData().observe(activity, isAvailable -> {
                        parent.owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(activity,
                                parent.owner.getString(R.string.error),
                                Html.fromHtml(result).toString(),
                                true,
                                parent.owner.getString(R.string.title_try_again),
                                alertDialog -> {
                                    parent.owner.navigateToPassbook();
                                },
                                true,
                                parent.owner.getString(R.string.cancel),
                                alertDialog -> {
                                    parent.owner.startActivity(new Intent(activity, PassbookActivity.class));
                                    parent.owner.finish();
                                }
                        );
                    });
                }
            }

            /**
             * Third step, reaching the activity through parent.parent.owner. A 200 reply with a
             * body starts the per-member loop at index 0, and a 400 shows the error parsed from
             * the response's error body.
             */
            final static class HomeTokenCallback implements EpfoRequestHelper.ResponseCallback {
                final HomePageCallback parent;

                HomeTokenCallback(HomePageCallback parent) {
                    this.parent = parent;
                }

                @Override
                public void onResult(int statusCode, Response<EPFORequestDataModel> response, String result) {
                    // A 200 status with an empty body hides the progress dialog and shows an
                    // error.
                    if (statusCode == 200 && response != null) {
                        Global.showLocalDataInPassbook = false;
                        if (response.body() != null) {
                            parent.parent.owner.fetchMemberPassbook(response.body(), 0);
                        } else {
                            parent.parent.owner.hideProgress();
                            parent.parent.owner.showError("", parent.parent.owner.getString(R.string.something_gone_wrong_please_try_again));
                        }
                    } else if (statusCode == 400) {
                        // The try covers setting up the local-data check. A failure there is
                        // printed, and only the progress dialog is hidden.
                        try {
                            PassbookOtpVerificationActivity activity = parent.parent.owner.activityRef.get();
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }

                            parent.parent.owner.checkLocalData().observe(activity, isAvailable -> {
                                parent.parent.owner.hideProgress();
                                if (isAvailable) {
                                    return;
                                }
                                // response.errorBody() is read inside the observer, after the
                                // local-data check has answered.
                                DialogUtils.showErrorFromResponse(activity, response.errorBody(), dialog -> dialog.dismiss());
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            parent.parent.owner.hideProgress();
                        }
                    } else {
                        PassbookOtpVerificationActivity activity = parent.parent.owner.activityRef.get();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        parent.parent.owner.checkLocalData().observe(activity, isAvailable -> {
                            parent.parent.owner.hideProgress();
                            if (isAvailable) {
                                return;
                            }
                            AlertDialogHelper.showAlertDialog(activity,
                                    parent.parent.owner.getString(R.string.error),
                                    Html.fromHtml(result).toString(),
                                    true,
                                    parent.parent.owner.getString(R.string.title_try_again),
                                    alertDialog -> {
                                        parent.parent.owner.navigateToPassbook();
                                    },
                                    false,
                                    null,
                                    null
                            );
                        });
                    }
                }
            }
        }
    }

    /**
     * Per-member step of the loop started by fetchMemberPassbook. It keeps the home token model,
     * the raw list of member entries and the index of the entry being tried. Any failure can then
     * either move on to index + 1 or, on the last entry, show an error.
     */
    final static class PassbookFetchCallback implements EpfoRequestHelper.ObjectCallback {
        final PassbookOtpVerificationActivity owner;
        final EPFORequestDataModel model;
        final List list;
        final int index;

        PassbookFetchCallback(PassbookOtpVerificationActivity owner, EPFORequestDataModel model, List list, int index) {
            this.owner = owner;
            this.model = model;
            this.list = list;
            this.index = index;
        }

        @Override
        public void onResult(int statusCode, String passbookHtmlUrl, String responseBody) {
            // A 200 reply with a non-empty URL path fetches that page. With three entries, an
            // empty path at index 1 moves on to entry 2; at index 2, (3 - 1) == 2, so the error
            // dialog is shown instead.
            if (statusCode == 200) {
                Global.showLocalDataInPassbook = false;
                if (passbookHtmlUrl != null && !passbookHtmlUrl.isEmpty()) {
                    EPFORequestDataModel passbookRequest = new EPFORequestDataModel();
                    passbookRequest.setMethod("GET");
                    // The returned path is appended to the base passbook URL as-is, with no
                    // separator added, and the page is fetched with GET using the model's header
                    // and no body.
                    passbookRequest.setAPIURL(model.getGetPassbookUrl() + passbookHtmlUrl);
                    passbookRequest.setHeader(model.getHeader());

                    EpfoRequestHelper.fetchEpfoResponse(
                            owner,
                            passbookRequest,
                            new HtmlFetchCallback(PassbookFetchCallback.this)
                    );
                } else if ((list.size() - 1) == index) {
                    PassbookOtpVerificationActivity activity = owner.activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    owner.checkLocalData().observe(activity, isAvailable -> {
                        owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(activity,
                                owner.getString(R.string.error),
                                owner.getString(R.string.something_gone_wrong_please_try_again),
                                true,
                                owner.getString(R.string.ok),
                                alertDialog -> {
                                    owner.navigateToPassbook();
                                },
                                false,
                                null,
                                null
                        );
                    });
                } else {
                    // Moves to the next member entry, whose request is rebuilt from that entry by
                    // fetchMemberPassbook.
                    owner.fetchPassbookAt(list, model, index + 1);
                }
            } else if (responseBody.toLowerCase(Locale.ROOT).contains("member list empty")) {
                // Non-200 replies are classified by their text. An empty member list opens the
                // detail screen with the "noDataFound" flag instead of an error, and the loop
                // stops.
                owner.hideProgress();
                owner.openEmptyPassbook();
            } else {
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                // An expired password stops the loop and offers only a route to the reset screen
                // chosen by navigateToResetPassword.
                if (responseBody.toLowerCase(Locale.ROOT).contains("password is expired")) {
                    owner.hideProgress();
                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    AlertDialogHelper.showAlertDialog(activity,
                            owner.getString(R.string.password_expired),
                            owner.getString(R.string.reset_password_message),
                            true,
                            owner.getString(R.string.change_password),
                            alertDialog -> {
                                owner.navigateToResetPassword();
                            },
                            false,
                            null,
                            null
                    );
                } else if (responseBody.toLowerCase(Locale.ROOT).contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    owner.checkLocalData().observe(activity, isAvailable -> {
                        owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(activity,
                                owner.getString(R.string.error),
                                Html.fromHtml(responseBody).toString(),
                                true,
                                owner.getString(R.string.title_try_again),
                                alertDialog -> owner.navigateToPassbook(),
                                true,
                                owner.getString(R.string.cancel),
                                alertDialog -> {
                                    owner.startActivity(new Intent(activity, PassbookActivity.class));
                                    owner.finish();
                                }
                        );
                    });
                } else if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    // This liveness check comes after the two message checks, so for any other
                    // error nothing is shown once the activity is gone.
                    return;
                } else {
                    owner.checkLocalData().observe(activity, isAvailable -> {
                        owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(activity,
                                owner.getString(R.string.error),
                                Html.fromHtml(responseBody).toString(),
                                true,
                                owner.getString(R.string.title_try_again),
                                alertDialog -> owner.navigateToPassbook(),
                                true,
                                owner.getString(R.string.cancel),
                                alertDialog -> {
                                    owner.startActivity(new Intent(activity, PassbookActivity.class));
                                    owner.finish();
                                }
                        );
                    });
                }
            }
        }

        /**
         * Fourth step. Sends the fetched page HTML with the stored cookie to fetchHomeToken. A
         * failed fetch moves on to the next member entry, unless this was the last one, which
         * shows an error.
         */
        final static class HtmlFetchCallback implements EpfoRequestHelper.ObjectCallback {
            final PassbookFetchCallback parent;

            HtmlFetchCallback(PassbookFetchCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onResult(int statusCode, String htmlContent, String responseBody) {
                // Unlike earlier steps, only the status is checked here; the content is sent as
                // received.
                if (statusCode == 200) {
                    Global.showLocalDataInPassbook = false;
                    SharedPreferences prefs = parent.owner.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
                    List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                    params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlContent));
                    params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                    EpfoRequestHelper.fetchHomeToken(
                            parent.owner,
                            new KeyValuePairRequestModel(params),
                            new MemberFetchCallback(HtmlFetchCallback.this)
                    );
                } else if ((parent.list.size() - 1) == parent.index) {
                    PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    } else {
                        parent.owner.checkLocalData().observe(activity, isAvailable -> {
                            parent.owner.hideProgress();
                            if (isAvailable) {
                                return;
                            }
                            AlertDialogHelper.showAlertDialog(activity,
                                    parent.owner.getString(R.string.error),
                                    Html.fromHtml(responseBody).toString(),
                                    true,
                                    parent.owner.getString(R.string.title_try_again),
                                    alertDialog -> {
                                        parent.owner.navigateToPassbook();
                                    },
                                    true,
                                    parent.owner.getString(R.string.cancel),
                                    alertDialog -> {
                                        parent.owner.startActivity(new Intent(activity, PassbookActivity.class));
                                        parent.owner.finish();
                                    }
                            );
                        });
                    }
                } else {
                    // A failing earlier entry moves the loop on instead of stopping it.
                    parent.owner.fetchPassbookAt(parent.list, parent.model, parent.index + 1);
                }
            }

            /**
             * Fifth step. A 200 reply with a body stops the member loop and fetches the passbook
             * itself through fetchPassbook. Every other outcome moves on to the next entry, and
             * only the last entry shows an error, so the first member that reaches this point with
             * a body is the one used.
             */
            final static class MemberFetchCallback implements EpfoRequestHelper.ResponseCallback {
                final HtmlFetchCallback parent;

                MemberFetchCallback(HtmlFetchCallback parent) {
                    this.parent = parent;
                }

                @Override
                public void onResult(int statusCode, Response<EPFORequestDataModel> response, String responseBody) {
                    if (statusCode == 200 && response != null) {
                        Global.showLocalDataInPassbook = false;
                        if (response.body() != null) {
                            // Entries after this one are not tried once this call is made.
                            parent.parent.owner.fetchPassbook(response.body());
                        } else if ((parent.parent.list.size() - 1) == parent.parent.index) {
                            PassbookOtpVerificationActivity activity = parent.parent.owner.activityRef.get();
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            } else {
                                parent.parent.owner.checkLocalData().observe(activity, isAvailable -> {
                                    parent.parent.owner.hideProgress();
                                    if (isAvailable) {
                                        return;
                                    }
                                    AlertDialogHelper.showAlertDialog(activity,
                                            parent.parent.owner.getString(R.string.error),
                                            parent.parent.owner.getString(R.string.something_gone_wrong_please_try_again),
                                            true,
                                            parent.parent.owner.getString(R.string.ok),
                                            alertDialog -> {
                                                parent.parent.owner.navigateToPassbook();
                                            },
                                            false,
                                            null,
                                            null
                                    );
                                });
                            }
                        } else {
                            parent.parent.owner.fetchPassbookAt(parent.parent.list, parent.parent.model, parent.parent.index + 1);
                        }
                    } else if (statusCode == 400) {
                        // A 400 on an earlier entry is skipped silently; only the last entry shows
                        // the error parsed from the response's error body.
                        if ((parent.parent.list.size() - 1) == parent.parent.index) {
                            try {
                                PassbookOtpVerificationActivity activity = parent.parent.owner.activityRef.get();
                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }

                                parent.parent.owner.checkLocalData().observe(activity, isAvailable -> {
                                    parent.parent.owner.hideProgress();
                                    if (isAvailable) {
                                        return;
                                    }
                                    DialogUtils.showErrorFromResponse(activity, response.errorBody(), dialog -> dialog.dismiss());
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                parent.parent.owner.hideProgress();
                            }
                        } else {
                            parent.parent.owner.fetchPassbookAt(parent.parent.list, parent.parent.model, parent.parent.index + 1);
                        }
                    } else if ((parent.parent.list.size() - 1) == parent.parent.index) {
                        PassbookOtpVerificationActivity activity = parent.parent.owner.activityRef.get();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        } else {
                            parent.parent.owner.checkLocalData().observe(activity, isAvailable -> {
                                parent.parent.owner.hideProgress();
                                if (isAvailable) {
                                    return;
                                }
                                AlertDialogHelper.showAlertDialog(activity,
                                        parent.parent.owner.getString(R.string.error),
                                        Html.fromHtml(responseBody).toString(),
                                        true,
                                        parent.parent.owner.getString(R.string.title_try_again),
                                        alertDialog -> {
                                            parent.parent.owner.navigateToPassbook();
                                        },
                                        false,
                                        null,
                                        null
                                );
                            });
                        }
                    } else {
                        parent.parent.owner.fetchPassbookAt(parent.parent.list, parent.parent.model, parent.parent.index + 1);
                    }
                }
            }
        }
    }

    /**
     * The model output must be a list of member entries. Any failure here, such as a bad index, a
     * wrong type or a missing field, is logged and an error dialog is shown.
     */
    final void fetchMemberPassbook(EPFORequestDataModel model, int index) {
        try {
            List mList = (List) model.getOutput();
            // Each entry is turned back into JSON and parsed again, so its fields map onto
            // ObjectModel by name whatever runtime type the list holds.
            Gson gson = new Gson();
            // Converts the member entry at the given index into an ObjectModel.
            ObjectModel object = gson.fromJson(gson.toJson(mList.get(index)), ObjectModel.class);
            // Builds a POST request to the entry's URL with its username and token as the body,
            // reusing the home token model's header. PassbookFetchCallback gets the same list and
            // index so it can continue the loop.
            EPFORequestDataModel modelObjRequest = new EPFORequestDataModel();

            List<EPFORequestDataModel.Body> map = new ArrayList<>();
            map.add(new EPFORequestDataModel.Body("username", object.getUsername()));
            map.add(new EPFORequestDataModel.Body("token", object.getToken()));

            modelObjRequest.setBody(map);
            modelObjRequest.setAPIURL(object.getUrl());
            modelObjRequest.setHeader(model.getHeader());
            modelObjRequest.setMethod("POST");

            EpfoRequestHelper.getObjectUrl(
                    this,
                    modelObjRequest,
                    new PassbookFetchCallback(PassbookOtpVerificationActivity.this, model, mList, index)
            );
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
            showError("", getString(R.string.something_gone_wrong_please_try_again));
        }
    }

    // Continues with the next member entry while one is left.
    final void fetchPassbookAt(List mList, EPFORequestDataModel responseModel, int index) {
        // Keeps the loop inside the list: with two entries, index 2 is ignored and no request is
        // made.
        if (index < mList.size()) {
            fetchMemberPassbook(responseModel, index);
        }
    }

    /**
     * Sixth step. Requests the passbook page described by the model from the member step; an
     * exception thrown while starting the request is only printed.
     */
    final void fetchPassbook(EPFORequestDataModel epfoModel) {
        try {
            EpfoRequestHelper.fetchEpfoResponse(
                    PassbookOtpVerificationActivity.this,
                    epfoModel,
                    new PassbookHtmlCallback(PassbookOtpVerificationActivity.this)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the passbook page. A 200 reply with content is sent with the stored cookie to
     * fetchPassbookRows under the "Response" key. A 408 and other codes end in a retry or cancel
     * dialog unless local data opens first.
     */
    final static class PassbookHtmlCallback implements EpfoRequestHelper.ObjectCallback {
        final PassbookOtpVerificationActivity owner;

        PassbookHtmlCallback(PassbookOtpVerificationActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onResult(int statusCode, String htmlContent, String responseBody) {
            // Needs both a 200 status and non-null content; anything else falls into the dialogs
            // below.
            if (statusCode == 200 && htmlContent != null) {
                Global.showLocalDataInPassbook = false;
                SharedPreferences prefs = owner.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
                List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", htmlContent));
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                EpfoRequestHelper.fetchPassbookRows(
                        owner,
                        new KeyValuePairRequestModel(params),
                        new PassbookSaveCallback(PassbookHtmlCallback.this)
                );
            } else if (statusCode == 408) {
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                owner.checkLocalData().observe(activity, isAvailable -> {
                    owner.hideProgress();
                    if (isAvailable) {
                        return;
                    }
                    AlertDialogHelper.showAlertDialog(
                            activity,
                            owner.getString(R.string.error),
                            Html.fromHtml(responseBody).toString(),
                            true,
                            owner.getString(R.string.title_try_again),
                            alertDialog -> owner.navigateToPassbook(),
                            true,
                            owner.getString(R.string.cancel),
                            alertDialog -> {
                                owner.startActivity(new Intent(activity, PassbookActivity.class));
                                owner.finish();
                            }
                    );
                });
            } else {
                PassbookOtpVerificationActivity activity = owner.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                owner.checkLocalData().observe(activity, isAvailable -> {
                    owner.hideProgress();
                    if (isAvailable) {
                        return;
                    }
                    AlertDialogHelper.showAlertDialog(activity,
                            owner.getString(R.string.error),
                            Html.fromHtml(responseBody).toString(),
                            true,
                            owner.getString(R.string.title_try_again),
                            alertDialog -> {
                                owner.navigateToPassbook();
                            },
                            true,
                            owner.getString(R.string.cancel),
                            alertDialog -> {
                                owner.startActivity(new Intent(activity, PassbookActivity.class));
                                owner.finish();
                            }
                    );
                });
            }
        }

        /**
         * Last step. A 200 reply whose body has a non-empty output list stores that list as the
         * member ids and opens the detail screen. An empty or absent output only hides the
         * progress dialog.
         */
        final static class PassbookSaveCallback implements EpfoRequestHelper.ResponseCallback {
            final PassbookHtmlCallback parent;

            PassbookSaveCallback(PassbookHtmlCallback parent) {
                this.parent = parent;
            }

            @Override
            public void onResult(int statusCode, Response<EPFORequestDataModel> response, String htmlContent) {
                if (statusCode == 200 && response != null) {
                    Global.showLocalDataInPassbook = false;
                    if (response.body() == null) {
                        return;
                    }
                    try {
                        EPFORequestDataModel epfoModel = response.body();
                        if (epfoModel != null) {
                            if (epfoModel.getOutput() != null) {
                                // Stored on the activity so openPassbookDetail and the detail
                                // launch can read it.
                                parent.owner.responseModel = epfoModel;
                                // The cast checks only that output is a List; because of erasure,
                                // element types are not checked here. A non-list output throws
                                // ClassCastException, which the catch below handles.
                                parent.owner.memberIds = (List<String>) epfoModel.getOutput();
                                // Only a non-empty list opens the detail screen. Output of an
                                // empty list hides progress and leaves the user on this screen.
                                if (parent.owner.memberIds != null && parent.owner.memberIds.size() > 0) {
                                    parent.owner.hideProgress();
                                    parent.owner.openPassbookDetail(parent.owner.responseModel);
                                } else {
                                    parent.owner.hideProgress();
                                }
                            } else {
                                parent.owner.hideProgress();
                            }
                        } else {
                            parent.owner.hideProgress();
                        }
                    } catch (Exception e) {
                        // Errors in this step lead to the local-data check. Without stored data,
                        // an error dialog whose OK does nothing keeps the user on the OTP screen.
                        PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        parent.owner.checkLocalData().observe(activity, isAvailable -> {
                            parent.owner.hideProgress();
                            if (isAvailable) {
                                return;
                            }
                            AlertDialogHelper.showAlertDialog(
                                    activity,
                                    parent.owner.getString(R.string.error),
                                    parent.owner.getString(R.string.something_gone_wrong_please_try_again),
                                    true,
                                    parent.owner.getString(R.string.ok),
                                    alertDialog -> {
                                    },
                                    false,
                                    null,
                                    null
                            );
                        });
                    }
                } else if (statusCode == 400) {
                    // 400 replies show the message parsed from the error body; a failure while
                    // setting this up only hides the progress dialog.
                    try {
                        PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        parent.owner.checkLocalData().observe(activity, isAvailable -> {
                            parent.owner.hideProgress();
                            if (isAvailable) {
                                return;
                            }
                            DialogUtils.showErrorFromResponse(activity, response.errorBody(), dialog -> dialog.dismiss());
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        parent.owner.hideProgress();
                    }
                } else {
                    // Other codes show the text passed as the callback's third argument, with a
                    // retry that returns to the passbook screen.
                    PassbookOtpVerificationActivity activity = parent.owner.activityRef.get();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    parent.owner.checkLocalData().observe(activity, isAvailable -> {
                        parent.owner.hideProgress();
                        if (isAvailable) {
                            return;
                        }
                        AlertDialogHelper.showAlertDialog(activity,
                                parent.owner.getString(R.string.error),
                                Html.fromHtml(htmlContent).toString(),
                                true,
                                parent.owner.getString(R.string.title_try_again),
                                alertDialog -> {
                                    parent.owner.navigateToPassbook();
                                },
                                false,
                                null,
                                null
                        );
                    });
                }
            }
        }
    }


    /**
     * Stores the model. While autoFetchEnabled is set and the model is non-null, it opens the
     * detail screen with the UAN, the memberIds list set just before by PassbookSaveCallback and
     * the model itself, then finishes this activity.
     */
    final void openPassbookDetail(EPFORequestDataModel epfoModel) {
        this.responseModel = epfoModel;
        if (autoFetchEnabled && epfoModel != null) {
            Intent intent = new Intent(this, PassbookDetailActivityNew.class);
            intent.putExtra("UAN", uan);
            // memberIds has to be assigned before this call; the cast to Serializable depends on
            // its runtime list type.
            intent.putExtra("memberIdList", (Serializable) memberIds);
            intent.putExtra("epfoModel", epfoModel);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the detail screen with only the "noDataFound" flag, carrying no UAN or data, and
     * finishes.
     */
    final void openEmptyPassbook() {
        Intent intent = new Intent(PassbookOtpVerificationActivity.this, PassbookDetailActivityNew.class);
        intent.putExtra("noDataFound", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shown when the OTP submission fails with an unclassified status and no stored passbook
     * exists.
     */
    final void showServiceUnavailable() {
        final Activity activity = PassbookOtpVerificationActivity.this;
        // The verify button is made clickable before the liveness check, so this happens even when
        // no dialog follows.
        verifyOtpButton.setClickable(true);
        Activity activityCtx = this.activityRef.get();
        if (activityCtx == null || activityCtx.isFinishing() || activityCtx.isDestroyed()) {
            return;
        }
        // Progress is hidden before the dialog is queued, so the two never show together.
        hideProgress();
        // The dialog is posted through AppUtils.runOnUiThread instead of being shown directly
        // from the callback. Its OK button leaves for PassbookActivity without extras.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper.showAlertDialog(
                        activity,
                        getString(R.string.epfo_service_unavailable),
                        getString(R.string.epfo_service_unavailable_message),
                        true,
                        getString(R.string.ok),
                        alertDialog -> {
                            startActivity(new Intent(activity, PassbookActivity.class));
                            finish();
                        },
                        false,
                        null,
                        null
                );
            }
        });
    }
}
