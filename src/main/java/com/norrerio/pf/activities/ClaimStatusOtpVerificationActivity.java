/*
 * Runs the OTP step of a claim status lookup. onCreate reads a serialized request model, UAN and
 * password from the intent, shows the OTP prompt and can start a countdown whose length is parsed
 * from the model's output. On verify, verifyOtp sends the token and the entered OTP, then chains
 * nested callbacks: fetchPassbookUrlData, fetchEpfoResponse and getHomeToken. The chain continues
 * in fetchObjectUrl, which tries the entries of the returned output list one index at a time
 * through getObjectUrl, fetchEpfoResponse and getPassbookToken, and the first success hands its
 * result to NewClaimStatusDataActivity. Most failure branches first ask checkLocalClaimData
 * whether stored claim data exists for the UAN, and when it does that data is opened instead of an
 * error dialog. Global.showLocalDataInClaim is shared state written along the way, and activityRef
 * is checked so that dialogs open only on a live activity.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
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

import retrofit2.Response;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Locale;

/**
 * Single-screen activity. onCreate and initViews fill its fields, and the callbacks started by
 * verifyOtp and fetchObjectUrl read them later, after onCreate has returned.
 */
public class ClaimStatusOtpVerificationActivity extends AppCompatActivity {
    private List<String> items = new ArrayList<>();
    private boolean isEnabled = true;
    /**
     * Request model taken from the "epfoModel" extra. It stays null when the intent has no extras,
     * and then verifyOtp shows the generic error dialog instead of sending a request.
     */
    EPFORequestDataModel epfoModel;
    TextInputEditText otpInput;
    CustomTextView verifyButton;
    FrameLayout backLayout;
    /**
     * headerText and titleText are bound in initViews but not written here. timerText shows the
     * mm:ss countdown, and otpMessageText shows the prompt text taken from the model.
     */
    AppCompatTextView timerText, headerText, otpMessageText, titleText;
    private CountDownTimer countDownTimer;
    /**
     * Countdown budget in milliseconds. parseTimeoutMillis overwrites it from the intent model,
     * and every onTick overwrites it again, so a startTimer after cancelTimer resumes from the
     * last tick rather than from the full span. For example, a timer cancelled with 42,300 ms left
     * restarts from 42,300.
     */
    private long remainingMillis = 60000; // 60 seconds
    /**
     * timerPaused is set only by cancelTimer and cleared only by restartTimer, so the error
     * dialog's retry never starts a second timer over a running one. timerEnabled becomes true
     * only when the intent's model has an output that parseTimeoutMillis reads without throwing.
     */
    private boolean timerPaused = false, timerEnabled = false;
    /**
     * Both come from intent extras and are null when the extras are absent. uan keys the local
     * claim lookup, and both values are forwarded by navigateToClaimStatus and by the captcha
     * reset-password path.
     */
    private String uan, password;
    /**
     * Created once in onCreate and made non-cancelable. showProgress shows it and dismissProgress
     * closes it, so each callback branch that ends the flow must call dismissProgress or the
     * spinner stays up.
     */
    private ProgressDialog progressDialog;
    /**
     * Weak reference to this activity. The async callbacks read it and check isFinishing and
     * isDestroyed before showing dialogs, because a response can arrive after the user has left.
     */
    WeakReference<ClaimStatusOtpVerificationActivity> activityRef;
    /**
     * Opened in onCreate. The callbacks open the same "EPFOBalSharedPrefs" file again by name to
     * read the UAN and cookie values.
     */
    private SharedPreferences prefs;
    /**
     * Backs checkLocalClaimData. Its LiveData results are observed with this activity as the
     * lifecycle owner.
     */
    private LocalDataHelper localDataHelper;


    /**
     * Builds the screen in a fixed order: views, spinner, intent data, then the timer decision.
     * The timer can only be decided after the model's output has been parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_status_otp_verification);
        // The reference is set before anything that could show a dialog, because every guard in
        // the callbacks dereferences it.
        activityRef = new WeakReference<>(this);
        localDataHelper = new LocalDataHelper(this);
        getSupportActionBar().hide();
        // Views must be bound before otpMessageText and timerText are touched below. timerEnabled
        // is still false at this point.
        initViews();
        AnalyticsTracker.trackActivityEvent("ClaimStatusOtpVerificationActivity");
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // Styles the "please wait" text at 1.2 times the normal size and in black over its whole
        // length, then uses it as the spinner's message.
        SpannableString spanString = new SpannableString(getResources().getString(R.string.please_wait));
        spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(spanString);
        // A non-cancelable spinner keeps the user from dismissing it while the chained requests
        // run, so only dismissProgress closes it.
        progressDialog.setCancelable(false);

        // Without extras, epfoModel, uan and password keep their null defaults and the timer stays
        // off.
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            epfoModel = (EPFORequestDataModel) intent.getSerializableExtra("epfoModel");
            // The prompt text is derived from the model. The label is revealed only when it was
            // hidden and the text is non-empty, but setText runs in both cases.
            String otpMessage = EpfoRequestHelper.getOtpMessage(epfoModel);
            if (otpMessageText.getVisibility() == View.GONE && !"".equals(otpMessage)) {
                otpMessageText.setVisibility(View.VISIBLE);
            }
            otpMessageText.setText(otpMessage);
            // If parseTimeoutMillis throws, the timer stays off and remainingMillis keeps its 60 s
            // default.
            if (epfoModel != null && epfoModel.getOutput() != null) {
                try {
                    epfoModel.getOutput();
                    timerEnabled = true;
                    // timerEnabled is set before parsing, and the catch below turns it off again
                    // if parsing throws.
                    remainingMillis = AppUtils.parseTimeoutMillis(epfoModel.getOutput().toString());
                } catch (Exception e) {
                    timerEnabled = false;
                }
            }

            // Read from the same intent as the model. Both feed navigateToClaimStatus and
            // checkLocalClaimData.
            uan = getIntent().getStringExtra("UAN");
            password = getIntent().getStringExtra("Password");
        }
        // INVISIBLE rather than GONE keeps the label's space in the layout when no timer runs.
        if (timerEnabled) {
            timerText.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            timerText.setVisibility(View.INVISIBLE);
        }
        // Routes the custom back control through onBackPressed, which closes the spinner, stops
        // the timer and returns to the claim status screen.
        backLayout.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Binds the views and attaches the verify listener. It runs once from onCreate before the
     * intent is read.
     */
    private void initViews() {
        titleText = findViewById(R.id.tvAuthTitle);
        otpMessageText = findViewById(R.id.atvOtpMessage);
        otpInput = findViewById(R.id.etAuthOTP);
        headerText = findViewById(R.id.tvTitle);
        verifyButton = findViewById(R.id.ctvVerifyOtp);
        backLayout = findViewById(R.id.flBack);
        timerText = findViewById(R.id.atvTimer);
        // Called from onCreate before timerEnabled can become true, so this branch does not start
        // the timer there. The countdown is started by onCreate's later block.
        if (timerEnabled)
            startTimer();
        // The lambda reads the epfoModel field at click time, so it sees the model assigned after
        // initViews returned.
        verifyButton.setOnClickListener(v -> {
            verifyOtp(epfoModel);
        });
    }

    /**
     * Validates the OTP, then starts the chained requests. The network check comes first: with no
     * network, the user only gets the network dialog, whose action opens ClaimStatusActivity.
     */
    private void verifyOtp(EPFORequestDataModel model) {
        if (AppUtils.isNetworkAvailable()) {
            // requireNonNull throws if the field's Editable is null. Blank input, including spaces
            // only, stops here with an error on the field.
            if (TextUtils.isEmpty(Objects.requireNonNull(otpInput.getText()).toString().trim())) {
                otpInput.requestFocus();
                otpInput.setError("Please Enter OTP");
                return;
            } else if (otpInput.getText().toString().trim().length() < 6) {
                otpInput.requestFocus();
                otpInput.setError("Enter valid 6 digit OTP.");
                return;
            }
            // A null model skips all requests. The user then gets a one-button error dialog that
            // goes back to the claim status screen.
            if (model != null) {
                showProgress();
                // Pausing here sets timerPaused, so an incorrect-OTP retry through showErrorDialog
                // can resume the countdown from the time that was left.
                if (timerEnabled) {
                    cancelTimer();
                }
                AppUtils.hideKeyboard(this, otpInput);
                // A new request is built for the OTP step. Its body holds the token taken from the
                // incoming model and the trimmed OTP, and the URLs, header and method are copied
                // unchanged.
                EPFORequestDataModel requestDataModel = new EPFORequestDataModel();
                List<EPFORequestDataModel.Body> body = new ArrayList<>();
                body.add(new EPFORequestDataModel.Body("token", EpfoRequestHelper.getToken(model)));
                body.add(new EPFORequestDataModel.Body("otp", otpInput.getText().toString().trim()));
                requestDataModel.setBody(body);
                requestDataModel.setGetPassbookUrl(model.getGetPassbookUrl());
                requestDataModel.setAPIURL(model.getAPIURL());
                requestDataModel.setHeader(model.getHeader());
                requestDataModel.setMethod(model.getMethod());
                // The first step's callback branches on status: 200 with a result continues, 400
                // is sorted by its message, 408 and any other status fall back to local data.
                EpfoRequestHelper.fetchPassbookUrlData(ClaimStatusOtpVerificationActivity.this, requestDataModel, new EpfoRequestHelper.ModelCallback() {
                    @Override
                    public void onResult(int status, EPFORequestDataModel result, String errorMessage) {
                        if (status == 200 && result != null) {
                            // Cleared at each successful step. In this class only
                            // checkLocalClaimData sets the flag to true.
                            Global.showLocalDataInClaim = false;
                            // The second step fetches the page for the returned model, and its
                            // String result is passed on as the HTML value below.
                            EpfoRequestHelper.fetchEpfoResponse(ClaimStatusOtpVerificationActivity.this, result, new EpfoRequestHelper.ObjectCallback() {
                                @Override
                                public void onResult(int status, String result, String errorMessage) {
                                    if (status == 200 && result != null) {
                                        Global.showLocalDataInClaim = false;
                                        // Opened again by name. Missing "Prefs_UANNo" or
                                        // "Prefs_epfoCookie" entries become empty strings in the
                                        // request.
                                        SharedPreferences sharedPreferences = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

                                        // Three pairs in this order: UAN, HTML (the page just
                                        // fetched) and Cookie. The passbook token step later sends
                                        // only HTML and Cookie.
                                        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModelList = new ArrayList<>();
                                        keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", sharedPreferences.getString("Prefs_UANNo", "")));
                                        keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", result));
                                        keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", sharedPreferences.getString("Prefs_epfoCookie", "")));
                                        KeyValuePairRequestModel requestModel = new KeyValuePairRequestModel(keyValuePairModelList);
                                        // The third step returns a Retrofit Response. A 200 status
                                        // with a non-null body starts the per-entry walk at index
                                        // 0, and a null body shows the service-unavailable dialog.
                                        EpfoRequestHelper.getHomeToken(ClaimStatusOtpVerificationActivity.this, requestModel, new EpfoRequestHelper.ResponseCallback() {
                                            @Override
                                            public void onResult(int status, Response<EPFORequestDataModel> result, String errorMessage) {
                                                if (status == 200 && result != null) {
                                                    Global.showLocalDataInClaim = false;
                                                    if (result.body() != null)
                                                        fetchObjectUrl(result.body(), 0);
                                                    else
                                                        showServiceUnavailable();
                                                } else if (status == 400) {
                                                    // On 400 the local data is tried first. Only when
                                                    // none exists is the response's error body shown,
                                                    // and an exception while setting this up just closes
                                                    // the spinner.
                                                    try {
                                                        ClaimStatusOtpVerificationActivity act = activityRef.get();
                                                        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                                            ClaimStatusOtpVerificationActivity finalAct = act;
                                                            // The spinner is dismissed inside the observer, so
                                                            // it stays up until the local lookup answers. If
                                                            // data exists, checkLocalClaimData has already
                                                            // opened it.
                                                            checkLocalClaimData().observe(act, hasData -> {
                                                                dismissProgress();
                                                                if (!hasData) {
                                                                    DialogUtils.showErrorFromResponse(finalAct, result.errorBody(), new DialogUtils.DialogCallback() {
                                                                        @Override
                                                                        public void onDialogAction(DialogInterface dialog) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        dismissProgress();
                                                    }
                                                } else {
                                                    // Any other status, such as 408 or 500, gets the
                                                    // same local fallback. It ends with a one-button Try
                                                    // Again dialog that goes back to the claim status
                                                    // screen.
                                                    ClaimStatusOtpVerificationActivity act = activityRef.get();
                                                    if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                                        ClaimStatusOtpVerificationActivity finalAct = act;

                                                        checkLocalClaimData().observe(act, hasData -> {
                                                            dismissProgress();
                                                            if (!hasData) {
                                                                // Html.fromHtml turns the server message into plain
                                                                // text for the dialog body.
                                                                AlertDialogHelper.showAlertDialog(
                                                                        finalAct,
                                                                        getString(R.string.error),
                                                                        Html.fromHtml(errorMessage).toString(),
                                                                        true,
                                                                        getString(R.string.title_try_again),
                                                                        new AlertDialogHelper.PositiveClickListener() {
                                                                            @Override
                                                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                                                navigateToClaimStatus();
                                                                            }
                                                                        },
                                                                        false,
                                                                        null,
                                                                        null
                                                                );
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // The second step failed or returned null. After the local
                                        // fallback, a two-button dialog offers Try Again, which
                                        // goes through navigateToClaimStatus, or Cancel.
                                        ClaimStatusOtpVerificationActivity act = activityRef.get();

                                        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                            ClaimStatusOtpVerificationActivity finalAct = act;

                                            checkLocalClaimData().observe(act, hasData -> {
                                                dismissProgress();
                                                if (!hasData) {
                                                    AlertDialogHelper.showAlertDialog(
                                                            finalAct,
                                                            getString(R.string.error),
                                                            Html.fromHtml(errorMessage).toString(),
                                                            true,
                                                            getString(R.string.title_try_again),
                                                            new AlertDialogHelper.PositiveClickListener() {
                                                                @Override
                                                                public void onPositiveClick(AlertDialog alertDialog) {
                                                                    navigateToClaimStatus();
                                                                }
                                                            },
                                                            true,
                                                            getString(R.string.cancel),
                                                            new AlertDialogHelper.NegativeClickListener() {
                                                                @Override
                                                                public void onNegativeClick(AlertDialog alertDialog) {
                                                                    // Cancel starts ClaimStatusActivity without UAN,
                                                                    // password or flags, unlike navigateToClaimStatus.
                                                                    Intent goToClaimStatus = new Intent(finalAct, ClaimStatusActivity.class);
                                                                    startActivity(goToClaimStatus);
                                                                    finish();
                                                                }
                                                            }
                                                    );
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        } else if (status == 400) {
                            // A 400 from the OTP step is sorted by a substring of the lowercased
                            // message.
                            ClaimStatusOtpVerificationActivity act = activityRef.get();

                            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                // Locale.ROOT keeps the lowercasing independent of the device
                                // language, so the English match works under every locale. An
                                // incorrect OTP gets no local fallback: the spinner closes and a
                                // dialog with a retry option appears at once.
                                if (errorMessage.toLowerCase(Locale.ROOT).contains("the otp entered is incorrect.")) {
                                    dismissProgress();
                                    AnalyticsTracker.trackActivityEvent("Err_invalidOtp_ClaimStatusOtpVerifyAct");
                                    AnalyticsLogger.logActivityEvent("Err_invalidOtp_ClaimStatusOtpVerifyAct");
                                    showErrorDialog(getString(R.string.incorrect_otp), getString(R.string.incorrect_otp_message));
                                } else if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid session")) {
                                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                                    AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                                    checkLocalClaimData().observe(act, hasData -> {
                                        dismissProgress();
                                        if (!hasData) {
                                            showErrorDialog("", errorMessage);
                                        }
                                    });
                                } else {
                                    // Any other 400 message is shown directly with the generic
                                    // error title, because the "" title is swapped for
                                    // R.string.error.
                                    dismissProgress();
                                    showErrorDialog("", errorMessage);
                                }
                            }
                        } else if (status == 408) {
                            // A 408 timeout gets the local fallback, then the two-button Try Again
                            // and Cancel dialog.
                            ClaimStatusOtpVerificationActivity act = activityRef.get();

                            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                ClaimStatusOtpVerificationActivity finalAct = act;

                                checkLocalClaimData().observe(act, hasData -> {
                                    dismissProgress();
                                    if (!hasData) {
                                        AlertDialogHelper.showAlertDialog(
                                                finalAct,
                                                getString(R.string.error),
                                                Html.fromHtml(errorMessage).toString(),
                                                true,
                                                getString(R.string.title_try_again),
                                                new AlertDialogHelper.PositiveClickListener() {
                                                    @Override
                                                    public void onPositiveClick(AlertDialog alertDialog) {
                                                        navigateToClaimStatus();
                                                    }
                                                },
                                                true,
                                                getString(R.string.cancel),
                                                new AlertDialogHelper.NegativeClickListener() {
                                                    @Override
                                                    public void onNegativeClick(AlertDialog alertDialog) {
                                                        Intent goToClaimStatus = new Intent(finalAct, ClaimStatusActivity.class);
                                                        startActivity(goToClaimStatus);
                                                        finish();
                                                    }
                                                }
                                        );
                                    }
                                });
                            }
                        } else {
                            // For any remaining status, stored data is preferred. If there is
                            // none, the service-unavailable dialog ends the flow.
                            ClaimStatusOtpVerificationActivity act = activityRef.get();

                            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                checkLocalClaimData().observe(act, hasData -> {
                                    dismissProgress();
                                    if (!hasData) {
                                        showServiceUnavailable();
                                    }
                                });
                            }
                        }
                    }
                });

            } else {
                // The model-missing dialog is skipped if the activity is already finishing.
                if (!isFinishing()) {
                    AlertDialogHelper.showAlertDialog(
                            this,
                            getString(R.string.error),
                            getString(R.string.something_gone_wrong_please_try_again),
                            true,
                            getString(R.string.ok),
                            new AlertDialogHelper.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(AlertDialog alertDialog) {
                                    navigateToClaimStatus();
                                }
                            },
                            false,
                            null,
                            null
                    );
                }
            }
        } else {
            // No network: the dialog's action closes it and opens ClaimStatusActivity without UAN
            // or password extras.
            ClaimStatusOtpVerificationActivity act = activityRef.get();
            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                dismissProgress();
                DialogUtils.showNetworkErrorDialog(act, new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        Intent it = new Intent(act, ClaimStatusActivity.class);
                        startActivity(it);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Shows the spinner only on a live activity and only if it is not already visible, so repeated
     * calls do not stack dialogs.
     */
    private void showProgress() {
        android.app.Activity bal = activityRef.get();
        if (bal != null && !bal.isFinishing() && !bal.isDestroyed()) {
            if (progressDialog != null) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }
    }

    /**
     * Closes the spinner if it is showing. Any exception from dismiss is logged rather than
     * thrown, so the callback that called it carries on to its dialog.
     */
    final void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries one entry of the model's output list and moves on to the next entry when a later step
     * fails. With three entries, a failure at index 0 calls processNextRequest with index 1, and
     * only a failure at index 2 (size minus one) reaches the error dialogs. The first entry that
     * succeeds opens the claim data.
     */
    final void fetchObjectUrl(EPFORequestDataModel model, int index) {
        try {
            // Unchecked cast. If the output is not a List or the index is out of range, the
            // exception is caught at the bottom of this method and the service-unavailable dialog
            // is shown.
            List<Object> getObjectList = (List<Object>) model.getOutput();
            // The Gson round trip turns whatever type the list entry has into an ObjectModel by
            // serializing it and parsing the JSON back.
            ObjectModel objectModel = new Gson().fromJson(new Gson().toJson(getObjectList.get(index)), ObjectModel.class);
            EPFORequestDataModel requestDataModel = new EPFORequestDataModel();
            List<EPFORequestDataModel.Body> bodyList = new ArrayList<>();
            // The body carries the entry's username and token, the URL comes from the entry, the
            // header from the parent model, and the method is fixed to POST.
            bodyList.add(new EPFORequestDataModel.Body("username", objectModel.getUsername()));
            bodyList.add(new EPFORequestDataModel.Body("token", objectModel.getToken()));
            requestDataModel.setBody(bodyList);
            requestDataModel.setAPIURL(objectModel.getUrl());
            requestDataModel.setHeader(model.getHeader());
            requestDataModel.setMethod("POST");
            // A 200 status with a non-empty result leads to the page fetch. A 200 status with an
            // empty result moves to the next entry, and a non-200 status is handled by message
            // without trying other entries.
            EpfoRequestHelper.getObjectUrl(this, requestDataModel, new EpfoRequestHelper.ObjectCallback() {
                @Override
                public void onResult(int status, String result, String errorMessage) {
                    if (status == 200) {
                        Global.showLocalDataInClaim = false;
                        if (result != null && !result.isEmpty()) {
                            EPFORequestDataModel passbookRequest = new EPFORequestDataModel();
                            passbookRequest.setMethod("GET");
                            // Plain string concatenation of the model's base URL and the returned
                            // result. A base of "B" and a result of "42" request "B42".
                            passbookRequest.setAPIURL(model.getGetPassbookUrl() + result);
                            passbookRequest.setHeader(model.getHeader());
                            // GET request with the copied header and no body.
                            EpfoRequestHelper.fetchEpfoResponse(ClaimStatusOtpVerificationActivity.this, passbookRequest, new EpfoRequestHelper.ObjectCallback() {
                                @Override
                                public void onResult(int status, String result, String errorMessage) {
                                    if (status == 200) {
                                        Global.showLocalDataInClaim = false;
                                        SharedPreferences sharedPreferences = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

                                        // Only HTML and Cookie are sent here, with no UAN pair as
                                        // in the home-token step.
                                        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairRequestModelList = new ArrayList<>();
                                        keyValuePairRequestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", result));
                                        keyValuePairRequestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", sharedPreferences.getString("Prefs_epfoCookie", "")));
                                        KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairRequestModelList);
                                        EpfoRequestHelper.getPassbookToken(ClaimStatusOtpVerificationActivity.this, keyValuePairRequestModel, new EpfoRequestHelper.ResponseCallback() {
                                            @Override
                                            public void onResult(int status, Response<EPFORequestDataModel> result, String errorMessage) {
                                                if (status == 200 && result != null) {
                                                    Global.showLocalDataInClaim = false;
                                                    // The token call answers the claims request, which
                                                    // the claim data screen sends.
                                                    openClaimData(result.body());
                                                } else {
                                                    // The passbook token failed. Only the last entry
                                                    // shows an error, and earlier entries move on to
                                                    // index plus one.
                                                    if (getObjectList.size() - 1 == index) {
                                                        ClaimStatusOtpVerificationActivity act = activityRef.get();
                                                        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                                            ClaimStatusOtpVerificationActivity finalAct = act;
                                                            checkLocalClaimData().observe(act, hasData -> {
                                                                dismissProgress();
                                                                // With no local data, a null response means service
                                                                // unavailable. Otherwise the error body is shown,
                                                                // and dismissing that dialog goes back to the claim
                                                                // status screen.
                                                                if (!hasData && result == null) {
                                                                    showServiceUnavailable();
                                                                } else if (!hasData) {
                                                                    DialogUtils.showErrorFromResponse(finalAct, result.errorBody(), new DialogUtils.DialogCallback() {
                                                                        @Override
                                                                        public void onDialogAction(DialogInterface dialog) {
                                                                            dialog.dismiss();
                                                                            navigateToClaimStatus();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        // Moves on to the next entry while the spinner stays
                                                        // up.
                                                        processNextRequest(getObjectList, model, index + 1);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // The page fetch failed. The same last-entry rule applies
                                        // before a two-button error dialog is shown.
                                        if (getObjectList.size() - 1 == index) {
                                            ClaimStatusOtpVerificationActivity act = activityRef.get();
                                            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                                ClaimStatusOtpVerificationActivity finalAct = act;

                                                checkLocalClaimData().observe(act, hasData -> {
                                                    dismissProgress();
                                                    if (!hasData) {
                                                        AlertDialogHelper.showAlertDialog(
                                                                finalAct,
                                                                getString(R.string.error),
                                                                Html.fromHtml(errorMessage).toString(),
                                                                true,
                                                                getString(R.string.title_try_again),
                                                                new AlertDialogHelper.PositiveClickListener() {
                                                                    @Override
                                                                    public void onPositiveClick(AlertDialog alertDialog) {
                                                                        navigateToClaimStatus();
                                                                    }
                                                                },
                                                                true,
                                                                getString(R.string.cancel),
                                                                new AlertDialogHelper.NegativeClickListener() {
                                                                    @Override
                                                                    public void onNegativeClick(AlertDialog alertDialog) {
                                                                        Intent goToClaimStatus = new Intent(finalAct, ClaimStatusActivity.class);
                                                                        startActivity(goToClaimStatus);
                                                                        finish();
                                                                    }
                                                                }
                                                        );
                                                    }
                                                });
                                            }
                                        } else {
                                            processNextRequest(getObjectList, model, index + 1);
                                        }
                                    }
                                }
                            });
                        } else {
                            // A 200 status with an empty or null result is logged with its index.
                            Log.d("getObjectUrlFromEPFO", "Index : " + index);
                            // On the last entry, the local fallback runs and then a generic
                            // one-button error dialog is shown.
                            if (getObjectList.size() - 1 == index) {
                                ClaimStatusOtpVerificationActivity act = activityRef.get();
                                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                    ClaimStatusOtpVerificationActivity finalAct = act;

                                    checkLocalClaimData().observe(act, hasData -> {
                                        dismissProgress();
                                        if (!hasData) {
                                            AlertDialogHelper.showAlertDialog(
                                                    finalAct,
                                                    getString(R.string.error),
                                                    getString(R.string.something_gone_wrong_please_try_again),
                                                    true,
                                                    getString(R.string.ok),
                                                    new AlertDialogHelper.PositiveClickListener() {
                                                        @Override
                                                        public void onPositiveClick(AlertDialog alertDialog) {
                                                            navigateToClaimStatus();
                                                        }
                                                    },
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    });
                                }
                            } else {
                                Log.d("getObjectUrlFromEPFO " + index, "Call Process Request : " + status);
                                // Moves on to the next list entry for the empty-result case.
                                processNextRequest(getObjectList, model, index + 1);
                            }
                        }
                    } else {
                        // A non-200 status from getObjectUrl ends the walk at once, and the error
                        // message chooses the outcome.
                        if (errorMessage.toLowerCase(Locale.ROOT).contains("member list empty")) {
                            dismissProgress();
                            // An empty member list is not an error: the no-data screen opens and
                            // this activity finishes.
                            openNoDataScreen();
                        } else {
                            ClaimStatusOtpVerificationActivity act = activityRef.get();
                            // An expired password skips the local fallback. A single-button dialog
                            // leads to openResetPassword.
                            if (errorMessage.toLowerCase(Locale.ROOT).contains("password is expired")) {
                                dismissProgress();
                                AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
                                AnalyticsLogger.logActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
                                if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                    AlertDialogHelper.showAlertDialog(
                                            act,
                                            getString(R.string.password_expired),
                                            getString(R.string.reset_password_message),
                                            true,
                                            getString(R.string.change_password),
                                            new AlertDialogHelper.PositiveClickListener() {
                                                @Override
                                                public void onPositiveClick(AlertDialog alertDialog) {
                                                    openResetPassword();
                                                }
                                            },
                                            false,
                                            null,
                                            null
                                    );
                                }
                            } else {
                                // An invalid session is logged to both analytics sinks, then
                                // handled like other errors with the local fallback and a
                                // two-button dialog.
                                if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid session")) {
                                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                                    AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
                                    if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                        ClaimStatusOtpVerificationActivity finalAct = act;
                                        checkLocalClaimData().observe(act, hasData -> {
                                            dismissProgress();
                                            if (!hasData) {
                                                AlertDialogHelper.showAlertDialog(
                                                        finalAct,
                                                        getString(R.string.error),
                                                        Html.fromHtml(errorMessage).toString(),
                                                        true,
                                                        getString(R.string.title_try_again),
                                                        new AlertDialogHelper.PositiveClickListener() {
                                                            @Override
                                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                                navigateToClaimStatus();
                                                            }
                                                        },
                                                        true,
                                                        getString(R.string.cancel),
                                                        new AlertDialogHelper.NegativeClickListener() {
                                                            @Override
                                                            public void onNegativeClick(AlertDialog alertDialog) {
                                                                Intent goToClaimStatus = new Intent(finalAct, ClaimStatusActivity.class);
                                                                startActivity(goToClaimStatus);
                                                                finish();
                                                            }
                                                        }
                                                );
                                            }
                                        });
                                    }
                                } else {
                                    // Every other message: local fallback, then Try Again or
                                    // Cancel.
                                    if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                                        ClaimStatusOtpVerificationActivity finalAct = act;

                                        checkLocalClaimData().observe(act, hasData -> {
                                            dismissProgress();
                                            if (!hasData) {
                                                AlertDialogHelper.showAlertDialog(
                                                        finalAct,
                                                        getString(R.string.error),
                                                        Html.fromHtml(errorMessage).toString(),
                                                        true,
                                                        getString(R.string.title_try_again),
                                                        new AlertDialogHelper.PositiveClickListener() {
                                                            @Override
                                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                                navigateToClaimStatus();
                                                            }
                                                        },
                                                        true,
                                                        getString(R.string.cancel),
                                                        new AlertDialogHelper.NegativeClickListener() {
                                                            @Override
                                                            public void onNegativeClick(AlertDialog alertDialog) {
                                                                Intent goToClaimStatus = new Intent(finalAct, ClaimStatusActivity.class);
                                                                startActivity(goToClaimStatus);
                                                                finish();
                                                            }
                                                        }
                                                );
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers the cast, index and Gson failures that happen while building this entry's
            // request.
            e.printStackTrace();
            showServiceUnavailable();
        }
    }

    /**
     * Bounds-checks the index before calling fetchObjectUrl and does nothing when it is out of
     * range. The callers only pass index plus one when index is below size minus one, so the index
     * stays in range.
     */
    final void processNextRequest(List<Object> list, EPFORequestDataModel model, int index) {
        Log.d("processNextRequest ", "Index : " + index);
        if (index < list.size())
            fetchObjectUrl(model, index);
    }

    // Emits true (and opens the stored claim status) when local claim data exists for the UAN, otherwise false.
    public LiveData<Boolean> checkLocalClaimData() {
        // The result is posted asynchronously. Because LiveData keeps its last value, a caller
        // that starts observing after postValue still gets it.
        MutableLiveData<Boolean> p = new MutableLiveData<>();
        try {
            ClaimStatusOtpVerificationActivity act = this;
            // Two-stage lookup: first whether stored data exists for uan, then the stored record
            // itself. Both observers are bound to this activity's lifecycle.
            localDataHelper.isClaimLocalDataAvailable(uan).observe(this, isProfileData -> {
                if (isProfileData) {
                    localDataHelper.getClaimStatus(uan).observe(act, localDataResponse -> {
                        if (localDataResponse != null) {
                            Global.showLocalDataInClaim = true;
                            // true is posted before the data screen starts, so the caller's
                            // observer closes the spinner and skips its error dialog.
                            p.postValue(true);
                            String lastUpdatedDateStr = "";
                            try {
                                // The stored date is formatted with the pattern "dd-MMM-yyyy". On
                                // any failure the extra stays the empty string and the screen
                                // still opens.
                                lastUpdatedDateStr = AppUtils.formatDate(localDataResponse.getDateStoredDate().toString(), "dd-MMM-yyyy");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Opens the stored record with its formatted date and finishes this
                            // activity, which ends the OTP flow.
                            Intent intent = new Intent(ClaimStatusOtpVerificationActivity.this, NewClaimStatusDataActivity.class);
                            intent.putExtra("claimStatusDetails", localDataResponse);
                            intent.putExtra("lastUpdatedDateString", lastUpdatedDateStr);
                            startActivity(intent);
                            finish();
                        } else {
                            Global.showLocalDataInClaim = false;
                            p.postValue(false);
                        }
                    });
                } else {
                    Global.showLocalDataInClaim = false;
                    p.postValue(false);
                }
            });
        } catch (Exception e) {
            // Any failure while registering the observers counts as no local data.
            e.printStackTrace();
            Global.showLocalDataInClaim = false;
            p.postValue(false);
        }
        return p;
    }

    /**
     * Shown when the countdown ends. OK returns to the claim status screen with UAN and password.
     */
    public void showTimeoutDialog() {
        Activity bal = activityRef.get();
        if (bal != null && !bal.isFinishing() && !bal.isDestroyed()) {
            AlertDialogHelper.showAlertDialog(
                    bal,
                    getString(R.string.verification_timed_out),
                    getString(R.string.otp_verification_time_out),
                    true,
                    getString(R.string.ok),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            navigateToClaimStatus();
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Shows a server or OTP error with a Try Again button. Callers in this class pass "" to get
     * the generic error title.
     */
    public void showErrorDialog(String title, String message) {
        Activity bal = activityRef.get();
        if (title == "") {
            title = getString(R.string.error);
        }
        if (bal != null && !bal.isFinishing() && !bal.isDestroyed()) {
            AlertDialogHelper.showAlertDialog(
                    bal,
                    title,
                    Html.fromHtml(message).toString(),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            // With a countdown, retry resumes it only if cancelTimer paused it and
                            // clears the field for a new OTP. Without one, retry leaves the
                            // screen.
                            if (timerEnabled) {
                                restartTimer();
                                otpInput.setText("");
                            } else
                                navigateToClaimStatus();
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Counts down from remainingMillis in one-second steps. Each tick stores the remaining time so
     * a later restart resumes from it, and onFinish shows 00:00 and the timeout dialog.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                updateTimerText();
            }

            public void onFinish() {
                timerText.setText("00:00");
                showTimeoutDialog();
            }
        }.start();
    }

    private void updateTimerText() {
        // The milliseconds are divided down to whole seconds first. 125,400 ms gives 125 s, which
        // is 2 minutes and 5 seconds, shown as "02:05".
        int minutes = (int) (remainingMillis / 1000) / 60;
        int seconds = (int) (remainingMillis / 1000) % 60;
        String timeLeft = String.format("%02d:%02d", minutes, seconds);
        timerText.setText(timeLeft);
    }

    /**
     * Marks the timer paused only when one was created. verifyOtp, onBackPressed and onDestroy
     * call it.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerPaused = true;
        }
    }

    /**
     * Starts a new timer only after a pause, then clears the pause flag, so a second retry cannot
     * start a second countdown on top of a running one.
     */
    private void restartTimer() {
        if (timerPaused) {
            startTimer();
            timerPaused = false;
        }
    }

    /**
     * Returns to the claim status screen with UAN, password and a "ClaimStatus" caller tag.
     * CLEAR_TOP removes activities stacked above an existing instance, and this activity finishes.
     */
    final void navigateToClaimStatus() {
        Intent intent = new Intent(ClaimStatusOtpVerificationActivity.this, ClaimStatusActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("CallingActivity", "ClaimStatus");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Password", password);
        startActivity(intent);
        finish();
    }

    /**
     * A remote config flag chooses the captcha reset screen, and only that screen receives UAN and
     * password.
     */
    final void openResetPassword() {
        Intent it = null;
        if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
            it = new Intent(ClaimStatusOtpVerificationActivity.this, CaptchaResetPasswordActivity.class);
            it.putExtra("UAN", uan);
            it.putExtra("Password", password);
        } else {
            it = new Intent(ClaimStatusOtpVerificationActivity.this, ResetPasswordActivity.class);
        }
        startActivity(it);
        finish();
    }

    /**
     * Opens the data screen with only the noDataFound flag set, then finishes this activity.
     */
    final void openNoDataScreen() {
        Intent it = new Intent(this, NewClaimStatusDataActivity.class);
        it.putExtra("noDataFound", true);
        startActivity(it);
        finish();
    }

    /**
     * Passes the passbook token response and the UAN to the data screen, then finishes this
     * activity.
     */
    final void openClaimData(EPFORequestDataModel model) {
        Intent it = new Intent(this, NewClaimStatusDataActivity.class);
        it.putExtra("epfoModel", model);
        it.putExtra("UAN", uan);
        startActivity(it);
        finish();
    }

    /**
     * The superclass back handling is not called. Back closes the spinner, stops the timer and
     * navigates explicitly.
     */
    @Override
    public void onBackPressed() {
        dismissProgress();
        cancelTimer();
        navigateToClaimStatus();
    }

    /**
     * Cancelling here keeps onFinish from showing the timeout dialog after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Re-enables the verify button, closes the spinner, then posts the dialog through
     * AppUtils.runOnUiThread. Its OK button opens ClaimStatusActivity without extras and finishes
     * this activity.
     */
    final void showServiceUnavailable() {
        verifyButton.setClickable(true);
        Activity bal = activityRef.get();
        if (bal != null && !bal.isFinishing()) {
            if (!bal.isDestroyed()) {
                dismissProgress();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogHelper.showAlertDialog(
                                bal,
                                getString(R.string.epfo_service_unavailable),
                                getString(R.string.epfo_service_unavailable_message),
                                true,
                                getString(R.string.ok),
                                new AlertDialogHelper.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog alertDialog) {
                                        Intent goToHome = new Intent(bal, ClaimStatusActivity.class);
                                        startActivity(goToHome);
                                        finish();
                                    }
                                },
                                false,
                                null,
                                null
                        );
                    }
                });
            }
        }
    }
}
