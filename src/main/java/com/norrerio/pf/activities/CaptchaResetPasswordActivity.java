/*
 * Runs a reset-password screen: it fetches a captcha from the portal using the UAN and password
 * passed in the intent, submits the user's typed answer, and routes the user by the reply.
 * loadCaptcha chains three asynchronous calls (cookie, login-detail validation, captcha image),
 * and only after the image arrives does it wire the next button to submitCaptchaRequest.
 * submitCaptchaRequest handles a 302, 303 or 200 reply. On a recognised login it saves session
 * cookies to the shared preferences, keeps the change-password page HTML in pageHtml, and puts an
 * ad prompt in front of openNewPassword. The adType read in onCreate picks which RewardAdManager
 * load and show calls every later ad step makes. Error dialogs retry by reloading the captcha or
 * cancel back to ResetPasswordActivity.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.adapters.PlaceholderViewHolder;
import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequests;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered with RewardAdManager in onCreate as its RewardCallback, so onAdClosed runs here after
 * a reward ad is dismissed, and the ad flow decides whether the user reaches NewPasswordActivity.
 */
public class CaptchaResetPasswordActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {

    /**
     * nextButton gets its click listener only once a captcha image has loaded. It is made
     * unclickable while a captcha answer is being submitted and clickable again on the no-network
     * path and by the buttons of the view-ad prompt.
     */
    private CustomTextView   nextButton,refreshButton;
    private TextInputEditText captchaInput;
    private ImageView         captchaImage;
    private RelativeLayout    backLayout;

    /**
     * Both come from the "UAN" and "Password" intent extras. Both are sent to
     * validateLoginDetails. uan is also the marker searched for in the lowercased portal page to
     * decide that a login succeeded.
     */
    private String            uan;
    private String            password;

    /**
     * Set only when the change-password page fetch returns 200, just before the view-ad prompt
     * appears. openNewPassword forwards it to NewPasswordActivity as the "html" extra.
     */
    private String            pageHtml;
    /**
     * Private preferences file that holds the portal cookie under "Prefs_epfoCookie" and the
     * "serverId" value read when building the session cookie. After a login it also receives
     * "_sec_sess_id" and "IsPasswordChangeAtLogin". It is assigned in onCreate before loadCaptcha
     * reads it.
     */
    private SharedPreferences prefs;
    /**
     * Holds whichever ad prompt was built last, by either showRewardAdDialog or showViewAdDialog.
     * dismissAdDialog and checkAdStatus close it through this field.
     */
    private AlertDialog adDialog;
    private boolean isActive = true;
    /**
     * Cleared whenever an ad is shown or a new ad check starts. Set true only when the delayed
     * check finds a loaded ad but isAdAllowed is false.
     */
    private boolean adPending = false;

    /**
     * Read only in the delayed branch of checkAdStatus. When it is false, a loaded ad is marked
     * pending instead of shown.
     */
    private boolean isAdAllowed = true;
    /**
     * Remote config value: "1" selects the rewarded-ad load and show calls, and "2" selects the
     * rewarded-interstitial ones. Any other value makes every load and show branch in this class
     * do nothing.
     */
    public String adType;
    /**
     * Created lazily by showLoadingDialog and then reused, so repeated show and hide calls work on
     * a single dialog object.
     */
    Dialog loadingDialog = null;
    /**
     * Static handle to the live screen, assigned in initViews.
     */
    private static CaptchaResetPasswordActivity INSTANCE;
    /**
     * Skips the dismiss when the activity is finishing or the prompt is absent or already hidden,
     * so a dialog whose window is going away is not touched.
     */
    private void dismissAdDialog() {
        if (!isFinishing() && adDialog != null && adDialog.isShowing())
            adDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up the views, and every later step
        // such as loadCaptcha relies on those view fields being set.
        setContentView(R.layout.activity_captcha_reset_password);

        initViews();


        AnalyticsTracker.trackActivityEvent("CaptchaResetPasswordActivity");


        try {
            // Read once here and reused for all later ad loads and shows. An ad load starts right
            // away so that an ad may be ready by the time the prompt appears.
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: "+adType);


            if (adType.equals("1")) {

                RewardAdManager.initLoadRewardAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {

                RewardAdManager.initLoadRewardInterstitialAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            }
            // The callback is registered after the load call, so onAdClosed reaches this activity
            // whichever ad type was chosen.
            RewardAdManager.setRewardCallback(CaptchaResetPasswordActivity.this);
            SpannableString loadingMessage = new SpannableString(getResources().getString(R.string.please_wait_while_captcha_is_loading));
            loadingMessage.setSpan(new RelativeSizeSpan(1.2f), 0, loadingMessage.length(), 0);
            loadingMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, loadingMessage.length(), 0);
            // Assigned before loadCaptcha, because loadCaptcha reads the stored cookie from these
            // preferences.
            prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
            if (getIntent().getExtras() != null) {
                uan = getIntent().getStringExtra("UAN");
                password = getIntent().getStringExtra("Password");
                // Both extras must be non-empty for a captcha to be fetched. Otherwise an error
                // dialog appears whose OK returns to ResetPasswordActivity and finishes this
                // screen.
                if (!TextUtils.isEmpty(uan) && !TextUtils.isEmpty(password)) {
                    loadCaptcha();
                    refreshButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadCaptcha();
                        }
                    });
                } else {
                    if (nextButton != null)
                        nextButton.setClickable(true);
                    if (!isFinishing()) {
                        AlertDialogHelper.showAlertDialog(CaptchaResetPasswordActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alert) {
                                startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                                finish();
                            }
                        }, false, null, null);
                    }
                }
            }

            // This runs even when the extras are missing, so refresh stays wired in that case. It
            // replaces the identical listener set above.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCaptcha();
                }
            });
        } catch (Exception e) {
            // Any exception in the setup block is only printed. The back listener below sits
            // outside the try, so back navigation is still wired after a failure here.
            e.printStackTrace();
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the back row through onBackPressed, so both back routes end up at
                // ResetPasswordActivity.
                onBackPressed();
            }
        });
    }

    /**
     * Fetches a fresh captcha in three dependent steps: fetchCookie, then validateLoginDetails
     * with the credentials and the fetched HTML, then fetchCaptchaImage on the URL taken from that
     * reply. Each step starts only from the previous callback's success branch. Each failure hides
     * the loading dialog and shows an error whose retry calls this method again. Without network,
     * a network dialog sends the user back to ResetPasswordActivity.
     */
    private void loadCaptcha() {
        if (AppUtils.isNetworkAvailable()) {
            // Clears the old image and answer first so a stale captcha cannot be answered while
            // the new one loads.
            captchaImage.setImageBitmap(null);
            showLoadingDialog();
            captchaInput.setText("");
            EpfoRequests.fetchCookie(this, (statusCode, response, errorMessage) -> {

                    // Only a 200 with a non-empty body goes on to validation. A 200 with an empty
                    // body shows the service-unavailable dialog, 408 (request timeout) shows the
                    // helper's message, and any other code shows the service-unavailable dialog on
                    // the UI thread.
                    if (statusCode == 200) {
                        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairs = new ArrayList<>();
                        if(!TextUtils.isEmpty(response)) {
                            // Four pairs go to validateLoginDetails: the two credentials, the page
                            // HTML returned by fetchCookie, and the stored cookie, which defaults
                            // to an empty string when none is saved.
                            keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                            keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                            keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", response));
                            keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                            EpfoRequests.validateLoginDetails(this, new KeyValuePairRequestModel(keyValuePairs), (code, resp) -> {
                                if (code == 200) {
                                    EPFORequestDataModel responseDataModel = resp.body();

                                    if (responseDataModel != null) {
                                        // The helper pulls the captcha URL out of the validated
                                        // request model. A null result is treated as a failed
                                        // captcha fetch and tracked as an error below.
                                        String captchaValue = EpfoRequests.getCaptchaValue(responseDataModel);

                                        if (captchaValue != null) {
                                            List<EPFORequestDataModel.Header> headers = new ArrayList<>();
                                            // The captcha image is requested with a bare GET that
                                            // carries only the stored Cookie header. Body, next
                                            // type and output are all left null.
                                            headers.add(new EPFORequestDataModel.Header("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                                            EPFORequestDataModel epfoRequestDataModel = new EPFORequestDataModel();
                                            epfoRequestDataModel.setAPIURL(captchaValue);
                                            epfoRequestDataModel.setMethod("GET");
                                            epfoRequestDataModel.setHeader(headers);
                                            epfoRequestDataModel.setBody(null);
                                            epfoRequestDataModel.setNextType(null);
                                            epfoRequestDataModel.setOutput(null);

                                            EpfoRequests.fetchCaptchaImage(this, epfoRequestDataModel, (imageCode, bitmap, imageError) -> {

                                                    if (imageCode == 200) {
                                                        if (bitmap != null) {
                                                            // The listener is attached only here, after a
                                                            // successful image. Each reload replaces it with one
                                                            // that captures the newest responseDataModel, so an
                                                            // answer is always paired with the request of the
                                                            // captcha currently on screen.
                                                            captchaImage.setImageBitmap(bitmap);

                                                            hideLoadingDialog();

                                                            nextButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // A blank or whitespace-only answer does not send
                                                                    // anything. It focuses the field and sets an inline
                                                                    // error instead.
                                                                    if (!TextUtils.isEmpty(captchaInput.getText().toString().trim())) {
                                                                        AppUtils.hideKeyboard(CaptchaResetPasswordActivity.this, captchaInput);
                                                                        // setCaptchaValue puts the trimmed answer into the
                                                                        // validated request. A null result leads to an error
                                                                        // dialog whose retry fetches a whole new captcha
                                                                        // rather than resubmitting.
                                                                        EPFORequestDataModel captchaRequest = EpfoRequests.setCaptchaValue(captchaInput.getText().toString().trim(), responseDataModel);

                                                                        if (captchaRequest != null) {
                                                                            // Disabling the button keeps a second tap from
                                                                            // submitting the same captcha again while the
                                                                            // request is in flight.
                                                                            nextButton.setClickable(false);
                                                                            showLoadingDialog();
                                                                            submitCaptchaRequest(captchaRequest);
                                                                        } else {
                                                                            if (nextButton != null)
                                                                                nextButton.setClickable(true);

                                                                            if (!isFinishing()){
                                                                                hideLoadingDialog();
                                                                                captchaInput.setText("");
                                                                                AlertDialogHelper.showAlertDialog(CaptchaResetPasswordActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                                                                                    @Override
                                                                                    public void onPositiveClick(AlertDialog alert) {
                                                                                        loadCaptcha();
                                                                                    }
                                                                                }, false, null, null);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        captchaInput.requestFocus();
                                                                        captchaInput.setError("Please Enter Captcha");
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            hideLoadingDialog();
                                                            // A 200 without a bitmap is tracked under the same
                                                            // event name as a missing captcha URL, so both cases
                                                            // appear as one error in analytics.
                                                            AnalyticsTracker.trackActivityEvent("Err_prblmFetchCptch_CaptchaResetPassAct");
                                                            AnalyticsLogger.logActivityEvent("Err_prblmFetchCptch_CaptchaResetPassAct");
                                                            showErrorDialog(null, getString(R.string.problem_in_fetching_captcha_image_try_again));
                                                        }
                                                    } else {
                                                        hideLoadingDialog();
                                                        // A non-200 image response shows the error text
                                                        // supplied by the helper rather than a fixed string.
                                                        showErrorDialog(null, imageError);
                                                    }
                                                });
                                        } else {

                                            // The captcha URL could not be found in the validation
                                            // reply, so the button is re-enabled and a
                                            // captcha-fetch error is shown.
                                            if (nextButton != null)
                                                nextButton.setClickable(true);
                                            hideLoadingDialog();
                                            AnalyticsTracker.trackActivityEvent("Err_prblmFetchCptch_CaptchaResetPassAct");
                                            AnalyticsLogger.logActivityEvent("Err_prblmFetchCptch_CaptchaResetPassAct");
                                            showErrorDialog(null, getResources().getString(R.string.problem_in_fetching_captcha_image_try_again));
                                        }
                                    } else if (!isFinishing()){
                                        hideLoadingDialog();
                                        showErrorDialog(null, getResources().getString(R.string.something_gone_wrong_please_try_again));
                                    }
                                } else {
                                    // For a non-200 validation reply the message comes from the
                                    // error body. Confirming it returns to ResetPasswordActivity.
                                    // If reading the body throws, the loading dialog is hidden and
                                    // the failure is only printed.
                                    try {
                                        if (!isFinishing()){
                                            hideLoadingDialog();
                                            DialogUtils.showErrorFromResponse(CaptchaResetPasswordActivity.this, resp.errorBody(), dialog -> {
                                                dialog.dismiss();
                                                startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                                                finish();
                                            });
                                        }
                                    } catch (Exception e) {
                                        hideLoadingDialog();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // The cookie fetch succeeded but returned no page, which is reported
                            // as the portal service being unavailable.
                            if (!isFinishing()) {
                                hideLoadingDialog();
                                showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                            }
                        }

                    } else if (statusCode == 408){
                        if(!isFinishing()){

                            hideLoadingDialog();
                            showErrorDialog(null, errorMessage);
                        }
                    } else {

                        // Every other status is reported as service unavailable. The dialog work
                        // is posted to the UI thread, and the catch posts the same dialog again if
                        // the first attempt throws.
                        final String errMsg = getResources().getString(R.string.epfo_service_unavailable_message);
                        try {
                            if (!isFinishing() && this != null) {
                                AppUtils.runOnUiThread(() -> {
                                    if (!isFinishing() && CaptchaResetPasswordActivity.this != null) {
                                        hideLoadingDialog();
                                        showErrorDialog(getString(R.string.epfo_service_unavailable), errMsg);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(() -> {
                                    hideLoadingDialog();
                                    showErrorDialog(getString(R.string.epfo_service_unavailable), errMsg);
                                });
                            }
                        }

                    }

                });
        } else if (!isFinishing()){
            // No network: the loading dialog is hidden and a network dialog is shown whose
            // dismissal returns to ResetPasswordActivity, so no request is attempted.
            AppUtils.runOnUiThread(() -> {
                hideLoadingDialog();
                DialogUtils.showNetworkErrorDialog(this, dialog -> {
                    dialog.dismiss();
                    startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                    finish();
                });
            });
        }
    }











    /**
     * Looks up every view this class uses. It must run before loadCaptcha or any listener
     * assignment, which dereference these fields without null checks.
     */
    private void initViews(){

        INSTANCE = this;
        nextButton = findViewById(R.id.ctvCaptchaNext);
        captchaImage = findViewById(R.id.ivCaptchaImage);
        captchaInput = findViewById(R.id.etResetPasswordCaptcha);
        refreshButton = findViewById(R.id.ctvRefreshCaptcha);
        backLayout = findViewById(R.id.rlResetPasswordPrev);
    }

    /**
     * Sends the captcha answer and branches on the reply. A 302 loads the member page with the
     * stored cookie, a 303 follows Location to the two-factor page, and a 200 is inspected
     * directly. In the 302 and 200 paths a recognised login triggers the change-password request.
     * Any other code shows the body as the error text.
     */
    private void submitCaptchaRequest(EPFORequestDataModel requestDataModel) {

        if(AppUtils.isNetworkAvailable()) {

            EpfoRequests.sendRequestLogged(this, requestDataModel, (code, httpResponse, response) -> {
                // A 302 means the portal redirected after the answer. The follow-up GET to the
                // fixed member interface address supplies the page that is then classified below.
                if (code == 302) {

                    List<EPFORequestDataModel.Header> headerList = new ArrayList<>();
                    // Every occurrence of the literal text "key=value;" is removed from the stored
                    // cookie before it is sent. The 303 path below removes "key=value" without the
                    // semicolon.
                    String cookie = prefs.getString("Prefs_epfoCookie", "").replaceAll("key=value;", "");
                    headerList.add(new EPFORequestDataModel.Header("Cookie", cookie));
                    EPFORequestDataModel  loginRequest = new EPFORequestDataModel();
                    loginRequest.setAPIURL("https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
                    loginRequest.setMethod("GET");
                    loginRequest.setHeader(headerList);
                    loginRequest.setBody(null);
                    loginRequest.setNextType(null);
                    loginRequest.setOutput(null);
                    EpfoRequests.sendRequestForResponse(this, loginRequest, (pageCode, pageResponse, pageBody) -> {
                        if (pageCode == 200) {
                            // Records whether a follow-up request now owns the loading dialog. If
                            // none was started, for example after an invalid captcha, the dialog
                            // is hidden once the message has been shown.
                            boolean requestStarted = false;
                            // The checks run in this order and only the first match acts. Matching
                            // is on the lowercased page, so "Invalid Captcha" from the server
                            // matches the second check.
                            if (pageBody.toLowerCase(Locale.ROOT).contains("input corrupted")) {
                                AnalyticsTracker.trackActivityEvent("Err_inputCorrupted_CaptchaResetPassAct");
                                AnalyticsLogger.logActivityEvent("Err_inputCorrupted_CaptchaResetPassAct");
                                showErrorDialog("", "input corrupted");
                            } else if (pageBody.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                AnalyticsTracker.trackActivityEvent("Err_invalidCaptcha_CaptchaResetPassAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidCaptcha_CaptchaResetPassAct");
                                showErrorDialog(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));
                            } else if (pageBody.toLowerCase(Locale.ROOT).contains("aadhaar is not avilable against uan")) {
                                AnalyticsTracker.trackActivityEvent("Err_adharUanNotLink_CaptchaResetPassAct");
                                AnalyticsLogger.logActivityEvent("Err_adharUanNotLink_CaptchaResetPassAct");
                                AlertDialogHelper.showAlertDialog(CaptchaResetPasswordActivity.this, getString(R.string.error), "Aadhaar is not available against UAN, Kindly seed aadhaar through employer!", true, getString(R.string.ok), alert -> {
                                    startActivity(new Intent(CaptchaResetPasswordActivity.this, PassbookActivity.class));
                                    finish();
                                }, false, null, null);
                            } else if (pageBody.toLowerCase(Locale.ROOT).contains("invalid username or password")) {
                                AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                                startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                finish();
                            } else if (pageBody.toLowerCase(Locale.ROOT).contains("invalid user name or password")) {
                                AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                                startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                finish();
                            } else if (pageBody.toLowerCase().contains(uan)) {
                                try {
                                    // The loading dialog is shown again because two more requests
                                    // follow before anything is displayed.
                                    showLoadingDialog();
                                    // Session cookie built from the second and third Set-Cookie headers plus the stored server id
                                    String c = pageResponse.headers("Set-Cookie").get(1).split(";")[0]
                                            + "; " + pageResponse.headers("Set-Cookie").get(2).split(";")[0] + "; " +
                                            prefs.getString("serverId", "");

                                    // split(";")[0] keeps only the name=value part of a header, so
                                    // "A=1; Path=/; HttpOnly" becomes "A=1". The second header
                                    // becomes the new stored cookie, and the third is saved with a
                                    // trailing "; ". With fewer than three headers, get(2) throws
                                    // and the catch below shows the generic error.
                                    prefs.edit().putString("Prefs_epfoCookie", pageResponse.headers("Set-Cookie").get(1).split(";")[0]).apply();
                                    prefs.edit().putString("_sec_sess_id", pageResponse.headers("Set-Cookie").get(2).split(";")[0] + "; ").apply();
                                    // The flag is stored as the string "false", not as a boolean
                                    // preference.
                                    prefs.edit().putString("IsPasswordChangeAtLogin", "false").apply();

                                    List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairs = new ArrayList<>();
                                    keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", pageBody));
                                    keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", c));

                                    // The page HTML and the combined cookie are sent so the helper
                                    // can return a request for the change-password page.
                                    // sendRequest then fetches that page.
                                    EpfoRequests.requestChangePasswordUrl(CaptchaResetPasswordActivity.this, new KeyValuePairRequestModel(keyValuePairs), (submitCode, resp) -> {
                                        if (submitCode == 200) {
                                            EPFORequestDataModel responseDataModel = resp.body();
                                            EpfoRequests.sendRequest(CaptchaResetPasswordActivity.this, responseDataModel, (htmlCode, html, errorMessage) -> {
                                                    hideLoadingDialog();
                                                    if (htmlCode == 200) {
                                                        // The user only reaches NewPasswordActivity through
                                                        // the ad prompt, which reads this stored HTML when
                                                        // openNewPassword runs.
                                                        pageHtml = html;
                                                        showViewAdDialog();
                                                    } else {
                                                        showErrorDialog(null, errorMessage);
                                                    }
                                                });

                                        } else {
                                            hideLoadingDialog();
                                            // When the change-password request fails, the server's
                                            // error body is shown, and confirming it restarts the
                                            // flow at ResetPasswordActivity.
                                            DialogUtils.showErrorFromResponse(CaptchaResetPasswordActivity.this, resp.errorBody(), dialog -> {
                                                dialog.dismiss();
                                                startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                                                finish();
                                            });
                                        }
                                    });
                                    // Set only after the asynchronous call has been started, so
                                    // the final check leaves hiding the dialog to that call's
                                    // callback.
                                    requestStarted = true;
                                } catch (Exception e) {
                                    // Any exception while building the cookie, most likely from
                                    // missing Set-Cookie entries, ends with the generic error and
                                    // a retry option.
                                    showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                                }
                            } else {
                                showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                            }

                            if (!requestStarted)
                                hideLoadingDialog();
                        } else {
                            // A non-200 from the member page shows that response body as the error
                            // text.
                            hideLoadingDialog();
                            showErrorDialog(null, pageBody);
                        }
                    });
                } else if (code == 303) {
                    // The redirect target is taken as a path and appended to the portal host. For
                    // example, a Location of "/x" becomes the host followed by "/x".
                    String myUrl = httpResponse.header("Location");

                    String fullUrl = "https://unifiedportal-mem.epfindia.gov.in" + myUrl;

                    List<EPFORequestDataModel.Header> headerList = new ArrayList<>();
                    String cookie = prefs.getString("Prefs_epfoCookie", "").replaceAll("key=value", "");
                    headerList.add(new EPFORequestDataModel.Header("Cookie", cookie));
                    EPFORequestDataModel  loginRequest = new EPFORequestDataModel();
                    loginRequest.setAPIURL(fullUrl);
                    loginRequest.setMethod("GET");
                    loginRequest.setHeader(headerList);
                    loginRequest.setBody(null);
                    loginRequest.setNextType(null);
                    loginRequest.setOutput(null);
                    // A 200 opens TwoFactorAuthActivity with the page HTML, the UAN and the
                    // password, then finishes this screen. Any other code shows the helper's
                    // message.
                    EpfoRequests.sendRequest(this, loginRequest, (htmlCode, html, errorMessage) -> {
                            hideLoadingDialog();
                            if (htmlCode == 200) {
                                Intent intent = new Intent(CaptchaResetPasswordActivity.this, TwoFactorAuthActivity.class);
                                intent.putExtra("html", html);
                                intent.putExtra("uan_no", uan);
                                intent.putExtra("password", password);
                                startActivity(intent);
                                finish();
                            } else {
                                showErrorDialog(null, errorMessage);
                            }
                        });
                } else if (code == 200) {
                    // This path applies the same ordered classification to the direct reply body.
                    // It differs in that success also needs at least three Set-Cookie headers,
                    // checked before the cookie is built, so a short header list falls through to
                    // the generic error instead of throwing.
                    boolean requestStarted = false;
                    if (response.toLowerCase(Locale.ROOT).contains("input corrupted")) {
                        AnalyticsTracker.trackActivityEvent("Err_inputCorrupted_CaptchaResetPassAct");
                        AnalyticsLogger.logActivityEvent("Err_inputCorrupted_CaptchaResetPassAct");
                        showErrorDialog("", "input corrupted");
                    } else if (response.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                        AnalyticsTracker.trackActivityEvent("Err_invalidCaptcha_CaptchaResetPassAct");
                        AnalyticsLogger.logActivityEvent("Err_invalidCaptcha_CaptchaResetPassAct");
                        showErrorDialog(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));
                    } else if (response.toLowerCase(Locale.ROOT).contains("aadhaar is not avilable against uan")) {
                        AnalyticsTracker.trackActivityEvent("Err_adharUanNotLink_CaptchaResetPassAct");
                        AnalyticsLogger.logActivityEvent("Err_adharUanNotLink_CaptchaResetPassAct");
                        AlertDialogHelper.showAlertDialog(CaptchaResetPasswordActivity.this, getString(R.string.error), "Aadhaar is not available against UAN, Kindly seed aadhaar through employer!", true, getString(R.string.ok), alert -> {
                        startActivity(new Intent(CaptchaResetPasswordActivity.this, PassbookActivity.class));
                        finish();
                    }, false, null, null);
                    } else if (response.toLowerCase(Locale.ROOT).contains("invalid username or password")) {
                        AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                        AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                        startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                        finish();
                    } else if (response.toLowerCase(Locale.ROOT).contains("invalid user name or password")) {
                        AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                        AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_CaptchaResetPassAct");
                        startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                        finish();
                    } else if (response.toLowerCase().contains(uan) && httpResponse.headers("Set-Cookie").size() >= 3) {


                        showLoadingDialog();
                        // Session cookie built from the second and third Set-Cookie headers plus the stored server id
                        String c = httpResponse.headers("Set-Cookie").get(1).split(";")[0]
                                + "; " + httpResponse.headers("Set-Cookie").get(2).split(";")[0] + "; " +
                                prefs.getString("serverId", "");
                        // The cookie handling matches the 302 path: name=value of the second
                        // header becomes the stored cookie, and the third is stored with a
                        // trailing "; ".
                        prefs.edit().putString("Prefs_epfoCookie", httpResponse.headers("Set-Cookie").get(1).split(";")[0]).apply();
                        prefs.edit().putString("_sec_sess_id", httpResponse.headers("Set-Cookie").get(2).split(";")[0] + "; ").apply();
                        prefs.edit().putString("IsPasswordChangeAtLogin", "false").apply();

                        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairs = new ArrayList<>();
                        keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", response));
                        keyValuePairs.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", c));

                        EpfoRequests.requestChangePasswordUrl(CaptchaResetPasswordActivity.this, new KeyValuePairRequestModel(keyValuePairs), (submitCode, resp) -> {
                            if (submitCode == 200) {
                                EPFORequestDataModel responseDataModel = resp.body();
                                EpfoRequests.sendRequest(CaptchaResetPasswordActivity.this, responseDataModel, (htmlCode, html, errorMessage) -> {
                                        hideLoadingDialog();
                                        if (htmlCode == 200) {
                                            pageHtml = html;
                                            showViewAdDialog();
                                        } else {
                                            showErrorDialog(null, errorMessage);
                                        }
                                    });

                            } else {
                                hideLoadingDialog();
                                DialogUtils.showErrorFromResponse(CaptchaResetPasswordActivity.this, resp.errorBody(), dialog -> {
                                    dialog.dismiss();
                                    startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                                    finish();
                                });
                            }
                        });
                        requestStarted = true;
                    } else {
                        showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                    }
                    if (!requestStarted)
                        hideLoadingDialog();
                } else {
                    // Any other status shows the reply body itself as the message.
                    hideLoadingDialog();
                    showErrorDialog(null, response);
                }
            });
        } else {
            // Without network the next button is re-enabled right away, because no request will
            // run to complete the submission.
            nextButton.setClickable(true);
            if (!isFinishing()){
                hideLoadingDialog();
                DialogUtils.showNetworkErrorDialog(this, dialog -> {
                    dialog.dismiss();
                    startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                    finish();
                });
            }
        }
    }

    /**
     * Called from the reward prompt's View button. It starts loading the next ad, clears adPending
     * and closes the prompt, then branches on rewardStatus. "Success" shows a loaded ad or
     * proceeds when none exists, "Fail" proceeds without an ad, and "Requested" waits 5000 ms and
     * checks again. Any other status does nothing. Any exception closes the dialogs.
     */
    private void checkAdStatus() {



        try {
            if (adType.equals("1")) {

                RewardAdManager.initLoadRewardAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {

                RewardAdManager.initLoadRewardInterstitialAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            }
            adPending = false;
            if (adDialog != null && adDialog.isShowing())
                adDialog.dismiss();

            // With "Success" and no rewarded or rewarded-interstitial ad object loaded, the user
            // proceeds straight to the new-password screen. Otherwise the ad matching adType is
            // shown.
            if (RewardAdManager.rewardStatus.equals("Success")) {

                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null)

                {
                    openNewPassword();
                } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openNewPassword();
                } else {
                    if (adType.equals("1")) {
                        RewardAdManager.showRewardAd(CaptchaResetPasswordActivity.this);
                    } else if (adType.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(CaptchaResetPasswordActivity.this);
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openNewPassword();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // The loading dialog covers the wait while the ad is still loading. It is hidden
                // when the delayed check runs.
                showLoadingDialog();
                try {

                    // The no-argument Handler binds to the calling thread's Looper. This method
                    // runs from a button click on the main thread.
                    Handler handler = new Handler();

                    // Give the ad five more seconds to finish loading
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(() -> {
                                    if (!isFinishing()) {
                                        hideLoadingDialog();

                                        // After five seconds the status is read again. "Success"
                                        // with no ad object proceeds, "Fail" proceeds, and a
                                        // status still "Requested" tries to show the ad anyway.
                                        if (RewardAdManager.rewardStatus.equals("Success")) {

                                            if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null)

                                            {
                                                Log.d("onRewardedVideoAd", "run: not loaded");
                                                openNewPassword();
                                            } else if (isAdAllowed) {
                                                adPending = false;
                                                if (adType.equals("1")) {
                                                    RewardAdManager.showRewardAd(CaptchaResetPasswordActivity.this);
                                                } else if (adType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(CaptchaResetPasswordActivity.this);
                                                }
                                            } else {
                                                // The ad is loaded but isAdAllowed is false, so it
                                                // is only marked pending and neither shown nor
                                                // skipped.
                                                adPending = true;
                                            }
                                        } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                            Log.i("TAG", "run: 11");

                                            openNewPassword();
                                        } else {

                                            if (adType.equals("1")) {
                                                RewardAdManager.showRewardAd(CaptchaResetPasswordActivity.this);
                                            } else if (adType.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(CaptchaResetPasswordActivity.this);
                                            }
                                            Log.d("onRewardedVideoAd", "run: requested");
                                            Log.i("TAG", "run: 22");
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);

                } catch (Exception e) {
                    dismissAdDialog();
                    hideLoadingDialog();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            dismissAdDialog();
            hideLoadingDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Shown from onAdClosed when the ad was not watched to the end, with a warning text. View
     * retries through checkAdStatus, and Cancel closes the prompt and the loading dialog, leaving
     * the user on this screen.
     */
    private void showRewardAdDialog() {
        View popPupView = getLayoutInflater().inflate(R.layout.popup_rewared_video, null);

        AppCompatTextView copyMsgView = popPupView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton viewBtnView = popPupView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout cancelBtnView = popPupView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);
        copyMsgView.setText(getResources().getString(R.string.reward_video_warning));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user has to pick View or Cancel explicitly.
        builder.setCancelable(false);
        builder.setView(popPupView);
        adDialog = builder.create();
        if (adDialog != null) {

            viewBtnView.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    checkAdStatus();
                }
            });

            cancelBtnView.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    hideLoadingDialog();
                    dismissAdDialog();
                }
            });

            adDialog.show();
        }
    }


    /**
     * Reuses the existing dialog when it exists, showing it if hidden, and otherwise builds a new one. The
     * dialog is not cancelable, so back or an outside tap cannot remove it.
     */
    private void showLoadingDialog() {
        try {
            // Skipped while finishing, because showing a dialog for a finishing activity would
            // attach it to a window that is going away.
            if (!isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = builder.create();
                    loadingDialog.show();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finishes this screen so that back from NewPasswordActivity does not return to a used
     * captcha.
     */
    private void openNewPassword(){
        Intent intent = new Intent(CaptchaResetPasswordActivity.this, NewPasswordActivity.class);
        intent.putExtra("html", pageHtml);
        startActivity(intent);
        finish();
    }

    /**
     * Only dismisses; the dialog object is kept for showLoadingDialog to reuse. It can be called
     * when nothing is showing.
     */
    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the View button of the view-ad prompt. Without network it shows a dismissible
     * network dialog and stays here. If no ad object is loaded, it waits 5000 ms and then either
     * proceeds or shows the ad that arrived. With an ad object present, status "Success" or "Fail"
     * proceeds directly to openNewPassword, and only "Requested" shows the ad.
     */
    public void showAdThenProceed() {

        try {



            if(AppUtils.isNetworkAvailable()) {

                try {
                    if (!isFinishing()) {
                        dismissAdDialog();

                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                            showLoadingDialog();
                            try {

                                Handler handler = new Handler();

                                // Wait five seconds for an ad before continuing without one
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // The delayed check does not look at rewardStatus. The
                                        // presence of a loaded ad object alone decides between
                                        // proceeding and showing the ad.
                                        hideLoadingDialog();

                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {

                                            openNewPassword();
                                        } else {

                                            if (adType.equals("1")) {
                                                RewardAdManager.showRewardAd(CaptchaResetPasswordActivity.this);
                                            } else if (adType.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(CaptchaResetPasswordActivity.this);
                                            }
                                        }
                                    }
                                }, 5000);

                            } catch (Exception e) {
                                dismissAdDialog();
                                hideLoadingDialog();
                            }
                        } else if (RewardAdManager.rewardStatus.equals("Success")) {
                            openNewPassword();
                        } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                            openNewPassword();
                        } else if (RewardAdManager.rewardStatus.equals("Requested")) {

                            if (adType.equals("1")) {
                                RewardAdManager.showRewardAd(CaptchaResetPasswordActivity.this);
                            } else if (adType.equals("2")) {
                                RewardAdManager.showRewardInterstitialAd(CaptchaResetPasswordActivity.this);
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // An exception here only closes the ad prompt, leaving the user on this screen
                    // without proceeding.
                    dismissAdDialog();
                }
            } else if (!isFinishing()) {
                dismissAdDialog();
                DialogUtils.showNetworkErrorDialog(this, DialogInterface::dismiss);
            }
        } catch (Exception e) {
            dismissAdDialog();
        }
    }

    /**
     * Shown once the change-password page has loaded. It uses the same layout as the reward prompt
     * with a different message. View re-enables next and runs showAdThenProceed. Cancel closes the
     * prompt and re-enables next while keeping pageHtml.
     */
    public void showViewAdDialog() {

        View popPupView = getLayoutInflater().inflate(R.layout.popup_rewared_video, null);

        AppCompatTextView copyMsgView = popPupView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton viewBtnView = popPupView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout cancelBtnView = popPupView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);
        copyMsgView.setText(getResources().getString(R.string.view_add_and_download));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so back or an outside tap cannot skip the choice.
        builder.setCancelable(false);
        builder.setView(popPupView);
        adDialog = builder.create();
        if (adDialog != null) {

            viewBtnView.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    nextButton.setClickable(true);
                    showAdThenProceed();
                }
            });

            cancelBtnView.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    adDialog.dismiss();
                    nextButton.setClickable(true);
                }
            });

            adDialog.show();
        }
    }


    /**
     * A null or empty title falls back to the generic error title. The body passes through
     * Html.fromHtml, so tags are dropped and entities decoded; "&amp;" shows as "&". Retry reloads
     * the captcha, and Cancel returns to ResetPasswordActivity.
     */
    public void showErrorDialog(String title, String body) {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(this, (title == null || title.equals("") ? getString(R.string.error) : title), Html.fromHtml(body).toString(), true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                @Override
                public void onPositiveClick(AlertDialog alert) {
                    loadCaptcha();
                }
            }, true, getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                @Override
                public void onNegativeClick(AlertDialog alert) {
                    startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first, then the loading dialog is hidden and
        // ResetPasswordActivity is opened, so back always returns to that screen.
        super.onBackPressed();
        hideLoadingDialog();
        startActivity(new Intent(CaptchaResetPasswordActivity.this, ResetPasswordActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is hidden here so a showing one does not leak the window.
        hideLoadingDialog();
        // The static reference is cleared only when it still points at this instance, so a newer
        // screen's reference is not lost when an older one is destroyed.
        if (INSTANCE == this)
            INSTANCE = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen inactive whenever it leaves the foreground.
        isActive = false;
    }


    /**
     * Called by RewardAdManager when an ad closes. It starts loading the next ad of the same type,
     * then proceeds to the new-password screen if the ad was watched, or re-shows the reward
     * prompt if it was not. Nothing happens once the activity is finishing.
     */
    @Override
    public void onAdClosed(boolean isWatched, PlaceholderViewHolder holder) {



        if (!isFinishing()) {

            if (adType.equals("1")) {

                RewardAdManager.initLoadRewardAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {

                RewardAdManager.initLoadRewardInterstitialAd(CaptchaResetPasswordActivity.this, getString(R.string.at_epfo_reset_password_time));
            }
            if (isWatched) {
                openNewPassword();
            } else {
                adPending = false;
                showRewardAdDialog();
            }
        }
    }

}
