/*
 * Runs the second login step for a profile service: it fetches a captcha for the page HTML passed
 * in, collects the captcha and a 6-character OTP, submits them, and on success fetches the page
 * for the chosen service (view profile, service history or UAN card). requestCaptcha builds the
 * OTP submit handler around each captcha response, and that handler goes through
 * requestEncryptedOtp and removeCaptchaAndSetOtp into submitOtpRequest. A success response
 * rewrites the cookie stored in shared preferences, then a URL request followed by a text request
 * fetches the result HTML into resultHtml. adPosition and the static RewardAdManager state (loaded
 * ads and rewardStatus) decide whether a reward ad is shown, the screen waits 5 seconds, or
 * openDetailsScreen runs at once. onAdClosed and the ad permission dialog continue that loop after
 * an ad.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel.KeyValuePairModel;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoProfileRequests;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.adapters.PlaceholderViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Response;
import java.util.Locale;

/**
 * Implements RewardCallback so the ad manager can report a closed ad through onAdClosed; onCreate
 * registers this instance with setRewardCallback before the first captcha request.
 */
public class ViewProfileTwoFactorAuthActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {

    /**
     * htmlContent comes from the "html" extra and is sent with every captcha request. serviceType
     * is read from preferences and selects both the follow-up URL request and the details screen.
     * resultHtml holds the fetched result page and is handed on as the "html" extra.
     */
    String htmlContent = "", serviceType, resultHtml = "";
    /**
     * Both come from the "uan_no" and "password" extras. submitOtpRequest treats a response body
     * that contains uan as a successful login, and both values are forwarded when the flow
     * restarts at a captcha screen.
     */
    private String uan, password;
    AppCompatTextView titleView;
    /**
     * nextButton gets its click handler inside requestCaptcha's success path, so each captcha load
     * replaces it with a handler bound to that response's model and data id.
     */
    CustomTextView nextButton, refreshCaptchaView;
    AppCompatTextView authTitle;
    AppCompatTextView authInfoMessage;
    TextInputEditText captchaInput, otpInput;
    FrameLayout backLayout;
    ImageView captchaImage;
    /**
     * Shared preferences file that holds the session cookie under "Prefs_epfoCookie", the
     * "serverId" fragment, the "_sec_sess_id" value and the selected service.
     * showPasswordResetPrompt opens the same file by name.
     */
    private SharedPreferences prefs;
    /**
     * Dismissed through dismissWaitDialog and in handleAdState whenever it is showing.
     */
    private AlertDialog waitDialog;
    /**
     * isActive is read by the delayed check in handleAdState: when it is false, a ready reward ad
     * is not shown, and rewardPending is set to true instead.
     */
    private boolean isActive = true, rewardPending = false;
    /**
     * Chosen in onCreate from serviceType and passed to the ad load calls. For each service both
     * fields get the same string resource.
     */
    private String adMessageForCompletion, adMessageForRetry;
    /**
     * Read from remote config. "1" loads and shows a rewarded ad, "2" a rewarded interstitial, and
     * "0" makes the result path open the details screen without ads. Any other value loads no ad.
     */
    public String adPosition;
    /**
     * Lets showRewardWarning check that the activity is neither finishing nor destroyed before it
     * builds a dialog on it.
     */
    private WeakReference<ViewProfileTwoFactorAuthActivity> activityRef;

    /**
     * Built lazily by showLoading and then reused, so there is at most one loading dialog per
     * activity.
     */
    Dialog loadingDialog = null;
    /**
     * Reached when the OTP submit returns status 303. The "showResetPassword" flag, true by
     * default, chooses between a change-password prompt and a plain error that sends the user to
     * EPFOMainActivity.
     */
    private void showPasswordResetPrompt() {
        SharedPreferences pref = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        boolean showResetPassword = pref.getBoolean("showResetPassword", true);
        if (showResetPassword) {
            if (!isFinishing()) {
                AlertDialogHelper.showAlertDialog(
                        this,
                        getString(R.string.password_expired),
                        getString(R.string.reset_password_message),
                        true,
                        getString(R.string.change_password),
                        new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                // The intent starts as CaptchaResetPasswordActivity and is
                                // replaced by ResetPasswordActivity when the remote flag is off.
                                // In that case no UAN or password extras are attached.
                                Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, CaptchaResetPasswordActivity.class);

                                if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
                                    intent.putExtra("UAN", uan);
                                    // The "Password" extra is added only when a non-empty password
                                    // arrived, so the next screen sees no key rather than an empty
                                    // string.
                                    if (password != null && !password.isEmpty()) {
                                        intent.putExtra("Password", password);
                                    }
                                } else {
                                    intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ResetPasswordActivity.class);
                                }

                                startActivity(intent);
                                // Finishing here means Back from the reset screen does not return
                                // to this stale OTP step.
                                finish();
                            }
                        },
                        false,
                        null,
                        null
                );
            }
        } else {
            if (!isFinishing()) {
                // Html.fromHtml(...).toString() reduces the markup to its text, so the dialog
                // shows the message without the bold or colour styling.
                AlertDialogHelper.showAlertDialog(
                        this,
                        getString(R.string.error),
                        Html.fromHtml(" <b> <span style=\"color: #F53F1F;\">Something want wrong</span></b> <br>Please try again after reset your password from EPFO").toString(),
                        true,
                        getString(R.string.ok),
                        new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                // With the reset prompt turned off, the only way out offered here
                                // is the main screen, and this activity is finished.
                                Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, EPFOMainActivity.class);

                                startActivity(intent);
                                finish();
                            }
                        },
                        false,
                        null,
                        null
                );
            }
        }
    }

    /**
     * The isFinishing guard avoids touching a dialog whose window is being torn down with the
     * activity.
     */
    private void dismissWaitDialog() {
        if (!isFinishing() && waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Any exception from dismiss is caught and printed, so error and callback paths can call this
     * without checking the dialog state first.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loader, then sends the page HTML and the stored cookie to the captcha endpoint.
     * The callback fills the info text, loads the captcha image and wires the Next button for this
     * captcha.
     */
    private void requestCaptcha(){
        showLoading();
        // Clears the old captcha answer so it is not submitted against the new image.
        captchaInput.setText("");
        ArrayList<KeyValuePairModel> keyValuePairModels = new ArrayList<>();
        keyValuePairModels.add(new KeyValuePairModel("HTML", htmlContent));
        // When no cookie is stored yet, the request carries an empty string for it.
        keyValuePairModels.add(new KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

        KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModels);

        EpfoProfileRequests.requestTwoFactorCaptcha(
                ViewProfileTwoFactorAuthActivity.this,
                keyValuePairRequestModel,
                new EpfoProfileRequests.ResponseCallback() {
                    @Override
                    public void onResult(int statusCode, Response<EPFORequestDataModel> response) {
                        if (statusCode == 200) {
                            try {
                                EPFORequestDataModel model = response.body();
                                if (model != null) {
                                    // A one-element array because the anonymous click listener
                                    // below can only capture effectively final locals. Its element
                                    // is set once here, before the listener exists.
                                    final String[] dataId = {""};
                                    try {
                                        // If getOutput() returns null, toString throws, the
                                        // exception is printed and dataId stays "", so a later
                                        // submit sends an empty DataId.
                                        dataId[0] = model.getOutput().toString();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A non-empty nextType becomes the visible info message, and
                                    // the view is unhidden if it was GONE. Otherwise the previous
                                    // text stays.
                                    if (model.getNextType() != null && !model.getNextType().isEmpty()){
                                        if (authInfoMessage.getVisibility() == View.GONE)
                                            authInfoMessage.setVisibility(View.VISIBLE);

                                        authInfoMessage.setText(model.getNextType());
                                    }

                                    // The image loads asynchronously, so the loader is dismissed
                                    // right after the image request is dispatched, without waiting
                                    // for the bitmap.
                                    showCaptchaImage(model);
                                    dismissLoadingDialog();
                                    // Set OnClickListener for Next button
                                    nextButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Objects.requireNonNull throws if the field has no
                                            // Editable. After trimming, an empty OTP is rejected,
                                            // and so is anything shorter than 6 characters:
                                            // "12345" is rejected, while "123456" and "1234567"
                                            // pass. Characters are not checked for digits.
                                            if (TextUtils.isEmpty(Objects.requireNonNull(otpInput.getText()).toString().trim())) {
                                                otpInput.requestFocus();
                                                otpInput.setError("Please Enter OTP");
                                            } else if (otpInput.getText().toString().trim().length() < 6) {
                                                otpInput.requestFocus();
                                                otpInput.setError("Enter valid 6 digit OTP.");
                                            } else {
                                                // Close keyboard
                                                AppUtils.hideKeyboard(ViewProfileTwoFactorAuthActivity.this, captchaInput);
                                                showLoading();
                                                ArrayList<KeyValuePairModel> keyValuePairModels = new ArrayList<>();
                                                keyValuePairModels.add(new KeyValuePairModel("DataId", dataId[0]));
                                                keyValuePairModels.add(new KeyValuePairModel("OTP", otpInput.getText().toString().trim()));

                                                KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModels);

                                                // Sends the data id and the typed OTP to be
                                                // encrypted. The callback then merges the OTP and
                                                // captcha into the captcha model to form the login
                                                // request.
                                                EpfoProfileRequests.requestEncryptedOtp(
                                                        ViewProfileTwoFactorAuthActivity.this,
                                                        keyValuePairRequestModel,
                                                        new EpfoProfileRequests.EncryptedOtpCallback() {
                                                            @Override
                                                            public void onResult(int statusCode, Response<String> response) {
                                                                // Defaults to the typed OTP. Only a 200 replaces it
                                                                // with the response body, so a failed encryption
                                                                // call still submits, for example, the plain
                                                                // "123456".
                                                                String otpValue = otpInput.getText().toString().trim();
                                                                if(statusCode == 200){
                                                                    otpValue = response.body();
                                                                }

                                                                // A null result means the captcha model could not be
                                                                // turned into a login request. That path shows a
                                                                // retry dialog instead of submitting.
                                                                EPFORequestDataModel dataModel = EpfoProfileRequests.removeCaptchaAndSetOtp(captchaInput.getText().toString().trim(), otpValue, model);
                                                                if (dataModel != null) {
                                                                    try {
                                                                        // The login request is sent to the URL the captcha
                                                                        // model carries from getGetPassbookUrl, and
                                                                        // submitOtpRequest then takes over loader and error
                                                                        // handling.
                                                                        dataModel.setAPIURL(model.getGetPassbookUrl());
                                                                        submitOtpRequest(dataModel);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        dismissLoadingDialog();
                                                                    }
                                                                } else {
                                                                    // Makes Next clickable again so the user can
                                                                    // resubmit after the failure dialog.
                                                                    if (nextButton != null) {
                                                                        nextButton.setClickable(true);
                                                                    }
                                                                    if (!isFinishing()) {
                                                                        dismissLoadingDialog();
                                                                        // Only the captcha text is cleared; the image is not
                                                                        // refreshed, so a new image has to be requested with
                                                                        // refreshCaptchaView.
                                                                        captchaInput.setText("");
                                                                        AlertDialogHelper.showAlertDialog(
                                                                                ViewProfileTwoFactorAuthActivity.this,
                                                                                getString(R.string.error),
                                                                                getString(R.string.something_gone_wrong_please_try_again),
                                                                                true,
                                                                                getString(R.string.title_try_again),
                                                                                new AlertDialogHelper.PositiveClickListener() {
                                                                                    @Override
                                                                                    public void onPositiveClick(AlertDialog dialog) {
                                                                                    }
                                                                                },
                                                                                false,
                                                                                null,
                                                                                null
                                                                        );
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    });

                                } else {
                                    // A 200 with no body only closes the loader. The Next button
                                    // keeps whatever handler an earlier captcha load set.
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                    }
                                }
                            } catch (Exception e) {
                                dismissLoadingDialog();
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 captcha response shows the error parsed from the error
                            // body, and its action leaves for ViewProfileActivity.
                            try {
                                if (!isFinishing()) {
                                    dismissLoadingDialog();
                                    DialogUtils.showErrorFromResponse(
                                            ViewProfileTwoFactorAuthActivity.this,
                                            response.errorBody(),
                                            new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onDialogAction(DialogInterface dialogInterface) {
                                                    dialogInterface.dismiss();
                                                    startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                                    finish();
                                                }
                                            }
                                    );
                                }
                            } catch (Exception e) {
                                // Only printStackTrace runs inside this inner try, so the outer
                                // catch usually ends without dismissing the loader.
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    dismissLoadingDialog();
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Loads the captcha image from the address the captcha model carries under "captcha", with the
     * stored cookie, as the single-factor captcha screen does.
     */
    private void showCaptchaImage(EPFORequestDataModel model) {
        // The captcha request is built by hand: a GET to the address from getCaptchaValue(model),
        // carrying the stored session cookie as its only header.
        ArrayList<EPFORequestDataModel.Header> headers = new ArrayList<>();
        headers.add(new EPFORequestDataModel.Header("Cookie", prefs.getString("Prefs_epfoCookie", "")));
        EPFORequestDataModel captchaRequest = new EPFORequestDataModel();
        captchaRequest.setAPIURL(EpfoProfileRequests.getCaptchaValue(model));
        captchaRequest.setMethod("GET");
        captchaRequest.setHeader(headers);
        // Clears the previous bitmap first, so a failed load leaves an empty view instead of an
        // outdated captcha.
        captchaImage.setImageBitmap(null);
        EpfoProfileRequests.runBitmapRequest(this, captchaRequest, new EpfoProfileRequests.BitmapCallback() {
            @Override
            public void onResult(int statusCode, android.graphics.Bitmap bitmap, String message) {
                if (statusCode == 200 && bitmap != null) {
                    captchaImage.setImageBitmap(bitmap);
                } else {
                    // A null title makes showError fall back to the generic error title. Its retry
                    // button clears both inputs.
                    showError(null, getString(R.string.problem_in_fetching_captcha_image_try_again));
                }
            }
        });
    }

    /**
     * Must run after setContentView and before onCreate attaches listeners or requestCaptcha
     * writes to captchaInput; otherwise the fields are null.
     */
    private void bindViews() {
        authTitle = findViewById(R.id.tvAuthTitle);
        authInfoMessage = findViewById(R.id.txtAuthInfoMessage);
        otpInput = findViewById(R.id.etAuthOTP);
        titleView = findViewById(R.id.tvTitle);
        captchaImage = findViewById(R.id.ivAuthCaptchaImage);
        refreshCaptchaView = findViewById(R.id.ctvAuthRefreshCaptcha);
        captchaInput = findViewById(R.id.etAuthCaptcha);
        nextButton = findViewById(R.id.ctvAuthCaptchaNext);
        backLayout = findViewById(R.id.flBack);
    }

    /**
     * Called from onAdClosed through runOnUiThread. It adds nothing to openDetailsScreen.
     */
    private void proceedToDetails() {
        openDetailsScreen();
    }

    /**
     * When a network is available, sends the login request and sorts a 200 body by substring
     * checks in a fixed order. Status 303 starts the password reset prompt, and any other status
     * shows the body as an error. With no network, a dialog leads back to ViewProfileActivity.
     */
    private void submitOtpRequest(EPFORequestDataModel epfoRequestDataModel) {
        if (AppUtils.isNetworkAvailable()) {
            EpfoProfileRequests.executeLoggedRequest(
                    ViewProfileTwoFactorAuthActivity.this,
                    epfoRequestDataModel,
                    new EpfoProfileRequests.RawResponseCallback() {
                        @Override
                        public void onResult(int statusCode, okhttp3.Response response, String responseAsString) {
                            if (statusCode == 200) {
                                // Bodies are lowercased with Locale.ROOT so the lowercase literals
                                // match on any device locale. Checks run top to bottom and the
                                // first hit wins, so a body containing both "invalid otp" and the
                                // UAN is treated as an OTP error.
                                if (responseAsString.toLowerCase(Locale.ROOT).contains("invalid captcha entered")) {
                                    showError(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));
                                } else if (responseAsString.toLowerCase(Locale.ROOT).contains("invalid otp")) {
                                    showError(getString(R.string.incorrect_otp), getString(R.string.invalid_otp_message));
                                } else if (responseAsString.toLowerCase(Locale.ROOT).contains("enter valid 6 digit otp.")) {
                                    showError(getString(R.string.incorrect_otp), "Enter valid 6 digit OTP.");
                                } else if (responseAsString.toLowerCase(Locale.ROOT).contains("otp has been expire")) {
                                    showError(getString(R.string.otp_expired), getString(R.string.otp_expired_message));
                                } else if (responseAsString.toLowerCase().contains(uan)) {
                                    try {
                                        showLoading();

                                        // The new cookie is one base part plus Set-Cookie[0],
                                        // Set-Cookie[1] and serverId. With headers "A=1; Path=/"
                                        // and "B=2; HttpOnly" and serverId "S=3", an empty stored
                                        // cookie gives "B=2; A=1; B=2; S=3". A stored "X=9; Y=8;
                                        // Z=7; W" gives " Z=7; A=1; B=2; S=3", keeping the leading
                                        // space from the split.
                                        String olCookie = prefs.getString("Prefs_epfoCookie", "");
                                        String newCookie = "";
                                        if(olCookie.equals("")){
                                            // Needs at least two Set-Cookie headers, and a stored
                                            // cookie needs at least three ';' parts at the other
                                            // branch. Fewer throw index errors, which the catch
                                            // below handles by closing the loader.
                                            newCookie = response.headers("Set-Cookie").get(1).split(";")[0];
                                        }else {
                                            newCookie = olCookie.split(";")[2];
                                        }

                                        newCookie += "; " + response.headers("Set-Cookie").get(0).split(";")[0];
                                        newCookie += "; " + response.headers("Set-Cookie").get(1).split(";")[0];
                                        newCookie += "; " + prefs.getString("serverId","");
                                        // The rewritten cookie replaces the stored one, so later
                                        // captcha and image requests carry it. "_sec_sess_id"
                                        // keeps only the second header's name=value followed by ";
                                        // ".
                                        prefs.edit().putString("Prefs_epfoCookie", newCookie).apply();
                                        prefs.edit().putString("_sec_sess_id", response.headers("Set-Cookie").get(1).split(";")[0] + "; ").apply();

                                        // The follow-up request sends the login response HTML
                                        // together with the new cookie, not the stored original.
                                        ArrayList<KeyValuePairModel> keyValuePairModels = new ArrayList<>();
                                        keyValuePairModels.add(new KeyValuePairModel("HTML", responseAsString));
                                        keyValuePairModels.add(new KeyValuePairModel("Cookie", newCookie));

                                        KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModels);

                                        // serviceType is matched case-insensitively against three
                                        // labels. When none matches, no request is sent and the
                                        // loader is closed by the call after this branch.
                                        if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_viewprofile))) {
                                            // First asks for the profile page request, then runs
                                            // it with executeTextRequest. The text result becomes
                                            // resultHtml, and the ad decision below runs before
                                            // any details screen opens.
                                            EpfoProfileRequests.requestViewProfileUrl(
                                                    ViewProfileTwoFactorAuthActivity.this,
                                                    keyValuePairRequestModel,
                                                    new EpfoProfileRequests.ResponseCallback() {
                                                        @Override
                                                        public void onResult(int statusCode, Response<EPFORequestDataModel> response) {
                                                            if (statusCode == 200) {
                                                                EPFORequestDataModel epfoRequestDataModel = response.body();
                                                                EpfoProfileRequests.executeTextRequest(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        epfoRequestDataModel,
                                                                        new EpfoProfileRequests.TextResponseCallback() {
                                                                            @Override
                                                                            public void onResult(int statusCode, String result, String error) {
                                                                                dismissLoadingDialog();
                                                                                if (statusCode == 200) {
                                                                                    resultHtml = result;
                                                                                    // "0" opens the details screen at once. Otherwise,
                                                                                    // with an ad loaded, "Success" or "Fail" opens it
                                                                                    // and "Requested" goes to
                                                                                    // showInterstitialAndProceed, while any other status
                                                                                    // does nothing. With no ad loaded,
                                                                                    // showInterstitialAndProceed waits and retries.
                                                                                    if (!adPosition.equals("0")) {
                                                                                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                                                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                                                                                showInterstitialAndProceed();
                                                                                            }
                                                                                        } else {
                                                                                            showInterstitialAndProceed();
                                                                                        }
                                                                                    } else {
                                                                                        openDetailsScreen();
                                                                                    }
                                                                                } else {
                                                                                    // Carries the text request's error string into the
                                                                                    // retry dialog with the default title.
                                                                                    showError(null, error);
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            } else {
                                                                // A failed URL request shows the server's error
                                                                // body, and its action returns to
                                                                // ViewProfileActivity.
                                                                DialogUtils.showErrorFromResponse(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        response.errorBody(),
                                                                        new DialogUtils.DialogCallback() {
                                                                            @Override
                                                                            public void onDialogAction(DialogInterface dialogInterface) {
                                                                                dialogInterface.dismiss();
                                                                                startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                                                                finish();
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    }
                                            );
                                        } else if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_service_history))) {
                                            // Same two-step flow as the profile branch, but the
                                            // page request comes from requestServiceHistoryUrl, so
                                            // openDetailsScreen routes to
                                            // ServiceHistoryDetailsActivity.
                                            EpfoProfileRequests.requestServiceHistoryUrl(
                                                    ViewProfileTwoFactorAuthActivity.this,
                                                    keyValuePairRequestModel,
                                                    new EpfoProfileRequests.ResponseCallback() {
                                                        @Override
                                                        public void onResult(int statusCode, Response<EPFORequestDataModel> response) {
                                                            if (statusCode == 200) {
                                                                EPFORequestDataModel epfoRequestDataModel = response.body();
                                                                EpfoProfileRequests.executeTextRequest(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        epfoRequestDataModel,
                                                                        new EpfoProfileRequests.TextResponseCallback() {
                                                                            @Override
                                                                            public void onResult(int statusCode, String result, String error) {
                                                                                dismissLoadingDialog();
                                                                                if (statusCode == 200) {
                                                                                    resultHtml = result;
                                                                                    // Same ad rules as the profile branch: "0" skips
                                                                                    // ads, and a loaded ad with "Requested" status hands
                                                                                    // off to showInterstitialAndProceed.
                                                                                    if (!adPosition.equals("0")) {
                                                                                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                                                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                                                                                showInterstitialAndProceed();
                                                                                            }
                                                                                        } else {
                                                                                            showInterstitialAndProceed();
                                                                                        }
                                                                                    } else {
                                                                                        openDetailsScreen();
                                                                                    }
                                                                                } else {
                                                                                    showError(null, error);
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            } else {
                                                                DialogUtils.showErrorFromResponse(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        response.errorBody(),
                                                                        new DialogUtils.DialogCallback() {
                                                                            @Override
                                                                            public void onDialogAction(DialogInterface dialogInterface) {
                                                                                dialogInterface.dismiss();
                                                                                startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                                                                finish();
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    }
                                            );
                                        } else if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_download_uan))) {
                                            // Same two-step flow for the UAN card.
                                            // requestUanCardUrl provides the request, and the
                                            // details screen is DownloadUANCardActivity.
                                            EpfoProfileRequests.requestUanCardUrl(
                                                    ViewProfileTwoFactorAuthActivity.this,
                                                    keyValuePairRequestModel,
                                                    new EpfoProfileRequests.ResponseCallback() {
                                                        @Override
                                                        public void onResult(int statusCode, Response<EPFORequestDataModel> response) {
                                                            if (statusCode == 200) {
                                                                EPFORequestDataModel epfoRequestDataModel = response.body();
                                                                EpfoProfileRequests.executeTextRequest(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        epfoRequestDataModel,
                                                                        new EpfoProfileRequests.TextResponseCallback() {
                                                                            @Override
                                                                            public void onResult(int statusCode, String result, String error) {
                                                                                dismissLoadingDialog();
                                                                                if (statusCode == 200) {
                                                                                    resultHtml = result;
                                                                                    // Same ad rules as the other two branches, applied
                                                                                    // to the UAN card result.
                                                                                    if (!adPosition.equals("0")) {
                                                                                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                                                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                                                                openDetailsScreen();
                                                                                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                                                                                showInterstitialAndProceed();
                                                                                            }
                                                                                        } else {
                                                                                            showInterstitialAndProceed();
                                                                                        }
                                                                                    } else {
                                                                                        openDetailsScreen();
                                                                                    }
                                                                                } else {
                                                                                    showError(null, error);
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            } else {
                                                                // A failure here also leads back to
                                                                // ViewProfileActivity after the parsed error is
                                                                // shown.
                                                                DialogUtils.showErrorFromResponse(
                                                                        ViewProfileTwoFactorAuthActivity.this,
                                                                        response.errorBody(),
                                                                        new DialogUtils.DialogCallback() {
                                                                            @Override
                                                                            public void onDialogAction(DialogInterface dialogInterface) {
                                                                                dialogInterface.dismiss();
                                                                                startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                                                                finish();
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dismissLoadingDialog();
                                    }
                                }
                                // Runs on every 200 path. On the success path it runs right after
                                // the follow-up request is dispatched, so the loader shown at the
                                // start of that path closes before the request returns.
                                dismissLoadingDialog();
                            } else if (statusCode == 303) {
                                dismissLoadingDialog();
                                showPasswordResetPrompt();
                            } else {
                                // For any other status the response body, with markup reduced to
                                // text, becomes the error message, and retrying means returning to
                                // ViewProfileActivity.
                                dismissLoadingDialog();
                                if (!isFinishing()) {
                                    AlertDialogHelper.showAlertDialog(
                                            ViewProfileTwoFactorAuthActivity.this,
                                            getString(R.string.error),
                                            Html.fromHtml(responseAsString).toString(),
                                            true,
                                            getString(R.string.title_try_again),
                                            new AlertDialogHelper.PositiveClickListener() {
                                                @Override
                                                public void onPositiveClick(AlertDialog dialog) {
                                                    startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                                    finish();
                                                }
                                            },
                                            false,
                                            null,
                                            null
                                    );
                                }
                            }
                        }
                    }
            );
        } else {
            // With no network the submit never starts, and the dialog's action leaves for
            // ViewProfileActivity.
            nextButton.setClickable(true);
            if (!isFinishing()) {
                dismissLoadingDialog();
                DialogUtils.showNetworkErrorDialog(
                        ViewProfileTwoFactorAuthActivity.this,
                        new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                                finish();
                            }
                        }
                );
            }
        }
    }

    /**
     * Runs when the user agrees in the reward warning dialog. It starts a fresh ad load for
     * adPosition, then acts on rewardStatus: "Success" with an ad loaded shows it, with no ad it
     * opens details, "Fail" opens details, and "Requested" re-checks after 5000 ms.
     */
    private void handleAdState() {
        try {
            if (adPosition.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, adMessageForCompletion);
            } else if (adPosition.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, adMessageForRetry);
            }
            // Clears any deferred show, because this method decides again from the current status.
            rewardPending = false;
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // rewardStatus is read right after the load call above is started, so the result
            // depends on the manager's static state at this moment.
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                    if (adPosition.equals("1")) {
                        RewardAdManager.showRewardAd(this);
                    } else if (adPosition.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(this);
                    }
                } else {
                    openDetailsScreen();
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openDetailsScreen();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // While an ad request is still pending, shows the loader and waits 5000 ms on a
                // Handler before checking again.
                showLoading();
                try {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing is checked before posting and again when the inner
                            // runnable runs, since the activity can finish between the two.
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            dismissLoadingDialog();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                // A success status with neither ad object set goes
                                                // straight to the details screen.
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                    Log.d("onRewardedVideoAd", "run: not loaded");
                                                    openDetailsScreen();

                                                } else if (isActive) {
                                                    rewardPending = false;
                                                    if (adPosition.equals("1")) {
                                                        RewardAdManager.showRewardAd(ViewProfileTwoFactorAuthActivity.this);
                                                    } else if (adPosition.equals("2")) {
                                                        RewardAdManager.showRewardInterstitialAd(ViewProfileTwoFactorAuthActivity.this);
                                                    }
                                                } else {
                                                    rewardPending = true;
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                Log.i("TAG", "run: 11");
                                                openDetailsScreen();

                                            } else {
                                                if (adPosition.equals("1")) {
                                                    RewardAdManager.showRewardAd(ViewProfileTwoFactorAuthActivity.this);
                                                } else if (adPosition.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(ViewProfileTwoFactorAuthActivity.this);
                                                }
                                                Log.d("onRewardedVideoAd", "run: requested");

                                                Log.i("TAG", "run: 22");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);

                } catch (Exception e) {
                    dismissWaitDialog();
                    dismissLoadingDialog();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }

            }

        } catch (Exception e) {
            dismissWaitDialog();
            dismissLoadingDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Called from onAdClosed when no reward was earned. Cancel restarts at a captcha screen or
     * ViewProfileActivity, and Grant calls handleAdState to try the ad again.
     */
    private void showRewardWarning() {
        ViewProfileTwoFactorAuthActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AdPermissionDialog.showPermissionDialog(
                    activity,
                    null,
                    getString(R.string.reward_video_warning),
                    new AdPermissionDialog.PermissionDialogListener() {
                        @Override
                        public void onCancel() {
                            Intent intent;

                            // The remote flag chooses ViewProfileCaptchaActivity with UAN and
                            // Password extras, or ViewProfileActivity without them.
                            if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
                                intent = new Intent(activity, ViewProfileCaptchaActivity.class);
                                intent.putExtra("UAN", uan);
                                intent.putExtra("Password", password);
                            } else {
                                intent = new Intent(activity, ViewProfileActivity.class);
                            }

                            startActivity(
                                    intent
                            );
                            finish();
                        }

                        @Override
                        public void onGrant() {
                            handleAdState();
                        }
                    }
            );
        }
    }

    /**
     * Builds one non-cancelable loading dialog on first use and reuses it. It is shown only when
     * not already showing, so repeated calls never stack dialogs, and exceptions are printed.
     */
    private void showLoading() {
        try {
            if (!isFinishing()) {
                if (loadingDialog == null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    builder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = builder.create();
                }
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps serviceType to its details activity and passes resultHtml as "html". An unmatched
     * service falls back to ViewProfileDetailsActivity. Reached before any result was stored, it
     * passes the initial empty string. Each branch finishes this activity.
     */
    private void openDetailsScreen() {
        if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_viewprofile))) {
            Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileDetailsActivity.class);
            intent.putExtra("html", resultHtml);
            startActivity(intent);
            finish();
        } else if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_service_history))) {
            Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ServiceHistoryDetailsActivity.class);
            intent.putExtra("html", resultHtml);
            startActivity(intent);
            finish();
        } else if (serviceType.equalsIgnoreCase(getResources().getString(R.string.lbl_download_uan))) {
            Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, DownloadUANCardActivity.class);
            intent.putExtra("html", resultHtml);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileDetailsActivity.class);
            intent.putExtra("html", resultHtml);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Called from the result paths. With an ad loaded it acts on rewardStatus, where "Requested"
     * shows the ad for adPosition. With no ad it waits 5000 ms, then shows an ad if one has loaded
     * or otherwise opens the details screen.
     */
    public void showInterstitialAndProceed() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (!isFinishing()) {
                        dismissWaitDialog();
                        // With an ad already loaded, "Success" and "Fail" both open the details
                        // screen, and any status other than those three does nothing here.
                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                openDetailsScreen();
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                openDetailsScreen();
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                if (adPosition.equals("1")) {
                                    RewardAdManager.showRewardAd(this);
                                } else if (adPosition.equals("2")) {
                                    RewardAdManager.showRewardInterstitialAd(this);
                                }
                            }
                        } else {
                            // The delayed check runs once; after it, a still missing ad means the
                            // user proceeds without one.
                            showLoading();

                            try {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        dismissLoadingDialog();
                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                            openDetailsScreen();
                                        } else {
                                            if (adPosition.equals("1")) {
                                                RewardAdManager.showRewardAd(ViewProfileTwoFactorAuthActivity.this);
                                            } else if (adPosition.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(ViewProfileTwoFactorAuthActivity.this);
                                            }
                                        }
                                    }
                                }, 5000);

                            } catch (Exception e) {
                                dismissWaitDialog();
                                dismissLoadingDialog();

                            }
                        }
                    }
                } catch (Exception e) {
                    dismissWaitDialog();
                }
            } else {
                // Offline, the dialog only dismisses itself and the user stays on this screen with
                // the result already fetched.
                if (!isFinishing()) {
                    dismissWaitDialog();
                    DialogUtils.showNetworkErrorDialog(ViewProfileTwoFactorAuthActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            }

        } catch (Exception e) {
            dismissWaitDialog();
        }

    }

    /**
     * A null or empty title becomes the generic error title, and msg is shown as text with its
     * markup reduced. Only the expired-OTP title restarts the flow on retry; other titles clear
     * both inputs and keep the screen.
     */
    public void showError(String title, String msg) {
        if (!isFinishing()) {
            String dialogTitle = (title == null || title.equals("")) ? getString(R.string.error) : title;
            AlertDialogHelper.showAlertDialog(
                    this,
                    dialogTitle,
                    Html.fromHtml(msg).toString(),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            // Compares the resolved title with the expired-OTP string. For
                            // example, the incorrect-OTP title clears both inputs, while the
                            // expired one leaves for a captcha screen or ViewProfileActivity
                            // depending on the remote flag.
                            if (dialogTitle.equals(getString(R.string.otp_expired))) {
                                Intent intent;

                                if (RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules")) {
                                    intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileCaptchaActivity.class);
                                    intent.putExtra("UAN", uan);
                                    intent.putExtra("Password", password);
                                } else {
                                    intent = new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class);
                                }

                                startActivity(intent);
                                finish();
                            } else {
                                otpInput.setText("");
                                captchaInput.setText("");
                                dismissLoadingDialog();
                            }
                        }
                    },
                    !dialogTitle.equals(getString(R.string.otp_expired)),
                    getString(R.string.cancel),
                    new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
                            finish();
                        }
                    }
            );
        }
    }

    /**
     * Back always leaves for ViewProfileActivity instead of the previous screen in the stack, and
     * closes the loader first.
     */
    @Override
    public void onBackPressed() {
        dismissLoadingDialog();
        startActivity(new Intent(ViewProfileTwoFactorAuthActivity.this, ViewProfileActivity.class));
        finish();
    }

    /**
     * Order matters: the layout and views come before prefs and extras, the ad setup and callback
     * registration come next, and only then are listeners attached and the first captcha
     * requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_two_factor_auth);

        //track analytics event when open this screen
        AnalyticsTracker.trackActivityEvent("ViewProfileTwoFactorAuthActivity");

        // Store a WeakReference to this activity
        activityRef = new WeakReference<>(this);

        //bind views
        bindViews();

        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // Without a stored choice, the service defaults to the view profile label, which decides
        // the ad messages and the details screen.
        serviceType = prefs.getString("Press_UAN_Profile_service", getString(R.string.lbl_viewprofile));
        SpannableString optionalText = new SpannableString(this.getResources().getString(R.string.please_wait_while_captcha_is_loading));
        // Each extra is read only when present, so htmlContent keeps "" and uan and password stay
        // null when one is missing.
        if (getIntent() != null && getIntent().hasExtra("html")) {
            htmlContent = getIntent().getStringExtra("html");
        }
        if (getIntent() != null && getIntent().hasExtra("uan_no")) {
            uan = getIntent().getStringExtra("uan_no");
        }
        if (getIntent() != null && getIntent().hasExtra("password")) {
            password = getIntent().getStringExtra("password");
        }

        // The same string is used for completion and retry for each service. Unrecognised services
        // get the view profile message.
        if (serviceType.equalsIgnoreCase(this.getResources().getString(R.string.lbl_service_history))) {
            adMessageForCompletion = getString(R.string.at_epfo_service_history_time);
            adMessageForRetry = getString(R.string.at_epfo_service_history_time);
        } else if (serviceType.equalsIgnoreCase(this.getResources().getString(R.string.lbl_download_uan))) {
            adMessageForCompletion = getString(R.string.at_download_uan_card_time);
            adMessageForRetry = getString(R.string.at_download_uan_card_time);
        } else {
            adMessageForCompletion = getString(R.string.at_epfo_view_profile_time);
            adMessageForRetry = getString(R.string.at_epfo_view_profile_time);
        }
        // adPosition must be set here before any ad path runs, because every ad branch compares it
        // with "0", "1" or "2".
        adPosition = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
        if (adPosition.equals("1")) {
            RewardAdManager.initLoadRewardAd(this, adMessageForCompletion);
        } else if (adPosition.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(this, adMessageForRetry);
        }
        // Registered after the load call above is started; onAdClosed then reloads and decides the
        // next step.
        RewardAdManager.setRewardCallback(this);

        refreshCaptchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first captcha request is made only after prefs and captchaInput are ready, since
        // requestCaptcha reads both.
        requestCaptcha();
    }

    /**
     * Starts a fresh load for the next ad. If the ad was earned (createdAd), it moves to the
     * details screen on the UI thread; otherwise it clears rewardPending and asks again with
     * showRewardWarning.
     */
    @Override
    public void onAdClosed(boolean createdAd, PlaceholderViewHolder placeholderViewHolder) {
        Log.d("TAG", " iOnCloseAdResponse");
        if (!isFinishing()) {
            if (adPosition.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, adMessageForCompletion);
            } else if (adPosition.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, adMessageForRetry);
            }
            if (createdAd) {
                AppUtils.runOnUiThread(() -> proceedToDetails());
            } else {
                rewardPending = false;
                showRewardWarning();
            }
        }
    }
}
