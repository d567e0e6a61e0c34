/*
 * Runs a second login step that needs both a captcha and a six-digit OTP. It starts from page html
 * passed in by the caller and a cookie kept in shared preferences, and it ends on
 * NewPasswordActivity or ResetPasswordActivity. loadEpfoPage fetches the captcha image and a
 * DataId. It then installs a Next handler that has the OTP encoded, builds the verification
 * request and passes it to verifyCaptcha. verifyCaptcha reads the server reply and, on success,
 * rewrites the stored cookies, fetches and runs a change-password request, and keeps the result
 * html in resultHtml. That result reaches NewPasswordActivity only after a reward-ad step, whose
 * state sits in RewardAdManager's static fields and comes back through onAdClosed.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel.KeyValuePairModel;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.ui.ProgressDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequests;
import app.util.EpfoProfileRequests;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Response;
import java.util.Locale;

/**
 * Implements RewardAdManager.RewardCallback so that onAdClosed runs when an ad shown from here
 * closes. onCreate registers this activity with setRewardCallback.
 */
public class TwoFactorAuthActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {

    /**
     * The captcha answer and the OTP the user types. showErrorDialog clears both after a failed
     * attempt so the next try starts empty.
     */
    TextInputEditText captchaInput, otpInput;

    AppCompatTextView titleText;
    ImageView captchaImage;
    CustomTextView refreshCaptchaButton;
    CustomTextView captchaNextButton;
    FrameLayout backLayout;
    AppCompatTextView authTitleText;
    AppCompatTextView infoMessageText;


    /**
     * Ad choice read from remote config in onCreate: "1" loads and shows a rewarded ad, and "2" a
     * rewarded interstitial. Any other value makes every ad branch here do nothing.
     */
    public String adType;

    private ProgressDialog progressDialog;
    /**
     * The "EPFOBalSharedPrefs" file. It holds the cookie keys read and written here:
     * Prefs_epfoCookie, _sec_sess_id and serverId, plus the IsPasswordChangeAtLogin flag.
     */
    private SharedPreferences prefs;
    /**
     * Taken from the "uan_no" extra. verifyCaptcha treats a 200 body that contains this value as a
     * successful login.
     */
    private String uan;
    /**
     * Taken from the "password" extra. It is only forwarded as the "Password" extra when the user
     * is sent to a reset screen.
     */
    private String password;
    private AlertDialog loadingDialog;
    /**
     * showRewardWarning reads the activity through this reference and returns early when it is
     * gone, finishing or destroyed.
     */
    private WeakReference<TwoFactorAuthActivity> activityRef;
    /**
     * Set to true only when a loaded ad is ready after the delayed recheck in handleRewardAd but
     * canShowRewardAd is false. The other reward paths set it back to false.
     */
    private boolean rewardPending = false;
    /**
     * Page html from the "html" extra, sent with the stored cookie to ask for the captcha. It
     * stays "" when the extra is absent.
     */
    String html = "";
    /**
     * Html returned by the change-password request. openNewPasswordScreen hands it to
     * NewPasswordActivity, so it has to be set before any path reaches that method.
     */
    String resultHtml = "";
    /**
     * Starts true. It is checked only after the 5-second recheck in handleRewardAd, before a ready
     * ad is shown.
     */
    private boolean canShowRewardAd = true;
    /**
     * Created in onCreate. showLoader and hideLoader do nothing while it is null.
     */
    ProgressDialogHelper loadingHelper = null;

    Dialog pendingDialog = null;

    /**
     * Dismisses loadingDialog only when it exists and is showing, and never while the activity is
     * finishing.
     */
    private void dismissLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Prints and swallows any exception from dismiss, so every exit path below can call this
     * without extra checks, including the callbacks that already hid the loader.
     */
    private void hideLoader() {

        try {
            if (loadingHelper != null) {
                loadingHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the backend for the captcha page and rebuilds the Next handler from its reply. onCreate
     * calls it first and the refresh button calls it again. Each call replaces the listener, so
     * Next always uses the latest body and DataId.
     */
    private void loadEpfoPage() {
        showLoader();
        // The old answer is cleared because a new captcha image is about to replace the one it was
        // typed for.
        captchaInput.setText("");
        ArrayList<KeyValuePairModel> keyValuePairModelArrayList = new ArrayList<>();
        keyValuePairModelArrayList.add(new KeyValuePairModel("HTML", html));
        // With no cookie stored yet, an empty string is sent as the Cookie value.
        keyValuePairModelArrayList.add(new KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));
        EpfoRequests.requestTwoFactorCaptcha(this, new KeyValuePairRequestModel(keyValuePairModelArrayList), new EpfoRequests.ResponseCallback() {
            @Override
            public void onResult(int code, retrofit2.Response<EPFORequestDataModel> httpResponse) {
                // A code other than 200 goes to the error branch below, where the dialog's action
                // sends the user to ResetPasswordActivity and finishes this screen.
                if (code == 200) {
                    try {
                        EPFORequestDataModel body = httpResponse.body();
                        // A 200 with no body only hides the loader: no dialog appears and no Next
                        // handler is installed.
                        if (body == null) {
                            if (!isFinishing()) {
                                hideLoader();
                            }
                            return;
                        }
                        // A one-element array lets the Next listener created later read this
                        // value, because anonymous classes can capture only effectively final
                        // locals. If getOutput is null, toString throws inside the inner try and
                        // DataId is sent as "".
                        String[] dataId = {""};
                        try {

                            Object output = body.getOutput();
                            dataId[0] = output.toString();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The next-type text, when present, is shown in the info line; a null or
                        // empty value leaves the line as it was. An info line that is GONE is made
                        // visible first.
                        String sms = body.getNextType();
                        if (sms != null && !sms.isEmpty()) {
                            if (infoMessageText.getVisibility() == View.GONE) {
                                infoMessageText.setVisibility(View.VISIBLE);
                            }
                            infoMessageText.setText(sms);
                        }

                        // The captcha the body names is fetched with the body's cookie header, as
                        // on the login captcha screen.
                        EPFORequestDataModel captchaRequest = new EPFORequestDataModel();
                        captchaRequest.setAPIURL(EpfoRequests.getCaptchaValue(body));
                        captchaRequest.setMethod("GET");
                        captchaRequest.setHeader(body.getHeader());
                        // The callback ignores imageCode and imageError and sets whatever bitmap
                        // it receives.
                        EpfoRequests.fetchCaptchaImage(TwoFactorAuthActivity.this, captchaRequest, (imageCode, bitmap, imageError) -> captchaImage.setImageBitmap(bitmap));


                        // The loader is hidden as soon as the request for the image is sent, not
                        // when the image arrives.
                        hideLoader();
                        captchaNextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The OTP is trimmed before it is checked. Empty input asks for an
                                // OTP, and fewer than six characters asks for a valid one; for
                                // example, "12345" fails. Longer input passes unchanged.
                                if (TextUtils.isEmpty(Objects.requireNonNull(otpInput.getText()).toString().trim())) {
                                    otpInput.requestFocus();
                                    otpInput.setError("Please Enter OTP");
                                } else if (otpInput.getText().toString().trim().length() < 6) {
                                    otpInput.requestFocus();
                                    otpInput.setError("Enter valid 6 digit OTP.");
                                } else {
                                    // The keyboard is hidden using the captcha field, even though
                                    // the OTP field was the one checked.
                                    AppUtils.hideKeyboard(TwoFactorAuthActivity.this, captchaInput);

                                    progressDialog.setMessage(getString(R.string.please_wait));

                                    showLoader();

                                    ArrayList<KeyValuePairModel> keyValuePairModelArrayList = new ArrayList<>();
                                    // The DataId from the captcha reply is paired with the trimmed
                                    // OTP so the backend can encode it for this session.
                                    keyValuePairModelArrayList.add(new KeyValuePairModel("DataId", dataId[0]));
                                    keyValuePairModelArrayList.add(new KeyValuePairModel("OTP", otpInput.getText().toString().trim()));

                                    EpfoProfileRequests.requestEncryptedOtp(TwoFactorAuthActivity.this, new KeyValuePairRequestModel(keyValuePairModelArrayList), new EpfoProfileRequests.EncryptedOtpCallback() {
                                        @Override
                                        public void onResult(int code, retrofit2.Response<String> parsedCaptcha) {
                                            String otp;
                                            if (code == 200) {
                                                otp = parsedCaptcha.body();
                                            } else {
                                                otp = otpInput.getText().toString().trim(); // fallback to user input
                                            }

                                            // The captcha text is not checked here, so an empty
                                            // answer is passed on and left for the server to
                                            // reject.
                                            String captcha = captchaInput.getText().toString().trim();

                                            // Builds the verification request from the captcha
                                            // reply, the captcha answer and the OTP. A null result
                                            // means no request could be built, and the else branch
                                            // offers a retry.
                                            EPFORequestDataModel nextRequest = EpfoRequests.removeCaptchaAndSetOtp(captcha,otp,body);

                                            if (nextRequest != null) {
                                                try {
                                                    // The request is always sent to the passbook URL
                                                    // named in the captcha reply, whatever URL the
                                                    // builder set.
                                                    nextRequest.setAPIURL(body.getGetPassbookUrl());

                                                    verifyCaptcha(nextRequest);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    hideLoader();
                                                }
                                            } else {
                                                // Makes the Next button clickable again. The "try
                                                // again" button only closes the dialog, so the user
                                                // can retype the captcha on the same screen.
                                                if (captchaNextButton != null) {
                                                    captchaNextButton.setClickable(true);
                                                }
                                                if (!isFinishing()) {
                                                    hideLoader();
                                                    captchaInput.setText("");
                                                    AlertDialogHelper.showAlertDialog(TwoFactorAuthActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.title_try_again),
                                                            new AlertDialogHelper.PositiveClickListener() {
                                                                @Override
                                                                public void onPositiveClick(AlertDialog dialog) {

                                                                }
                                                            }, false, null, null);
                                                }
                                            }

                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        hideLoader();
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (!isFinishing()) {
                            hideLoader();
                            // Shows the server's error body; dismissing it leaves this flow for
                            // ResetPasswordActivity.
                            DialogUtils.showErrorFromResponse(TwoFactorAuthActivity.this, httpResponse.errorBody(),
                                    new DialogUtils.DialogCallback() {
                                        @Override
                                        public void onDialogAction(DialogInterface dialog) {
                                            dialog.dismiss();
                                            startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
                                            finish();
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Must run after setContentView and before onCreate installs listeners or loadEpfoPage touches
     * the views, or these fields stay null.
     */
    private void bindViews() {
        authTitleText = findViewById(R.id.tvAuthTitle);
        infoMessageText = findViewById(R.id.txtAuthInfoMessage);

        otpInput = findViewById(R.id.etAuthOTP);
        titleText = findViewById(R.id.tvTitle);
        captchaImage = findViewById(R.id.ivAuthCaptchaImage);
        refreshCaptchaButton = findViewById(R.id.ctvAuthRefreshCaptcha);
        captchaInput = findViewById(R.id.etAuthCaptcha);
        captchaNextButton = findViewById(R.id.ctvAuthCaptchaNext);
        backLayout = findViewById(R.id.flBack);
    }

    /**
     * Called from onAdClosed once the user has earned the reward.
     */
    private void onReadyToProceed() {
        openNewPasswordScreen();
    }

    /**
     * Sends the built request only when the network is available. A 200 body is matched against
     * known error phrases and then against the UAN. A 303 is handled as a redirect that requires a
     * password change. Any other code only hides the loader.
     */
    private  void verifyCaptcha(EPFORequestDataModel epforRequestModel) {
        if (AppUtils.isNetworkAvailable()) {
            EpfoRequests.sendRequestLogged(this, epforRequestModel, new EpfoRequests.ResponseBodyCallback() {
                @Override
                public void onResponseBody(int code, Response httpResponse, String body) {

                    if (code == 200) {
                        // Each check lowercases the body and the first phrase that matches wins.
                        // For example, a body containing both "invalid otp" and "otp has been
                        // expire" shows the incorrect-OTP dialog, not the expired one.
                        if (body.toLowerCase(Locale.ROOT).contains("invalid captcha entered")) {

                            showErrorDialog(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));

                        }
                        else if (body.toLowerCase(Locale.ROOT).contains("invalid otp")){

                            showErrorDialog(getString(R.string.incorrect_otp), getString(R.string.invalid_otp_message));

                        } else if (body.toLowerCase(Locale.ROOT).contains("enter valid 6 digit otp.")) {

                            showErrorDialog(getString(R.string.incorrect_otp), "Enter valid 6 digit OTP.");

                        } else if (body.toLowerCase(Locale.ROOT).contains("otp has been expire")){

                            showErrorDialog(getString(R.string.otp_expired), getString(R.string.otp_expired_message));

                        }
                        else if (body.toLowerCase().contains(uan)) {
                            try {

                                showLoader();

                                // A stored cookie is expected in the form "x; session; serverId".
                                // Only its third part is kept and then joined with the new session
                                // cookie.
                                String previousCookie = prefs.getString("Prefs_epfoCookie", "");

                                String currentCookie ="";

                                if (previousCookie.equals("")) {
                                    // With nothing stored yet, the first part is element 1 of
                                    // headers("Set-Cookie") cut at the first ';'. For example, "A=1;
                                    // Path=/" keeps only "A=1". The list needs at least two
                                    // entries.
                                    currentCookie = httpResponse.headers("Set-Cookie").get(1).split(";")[0];
                                } else {
                                    // For a stored "A=1; S=2; srv", element 2 is " srv" with its
                                    // leading space. After the next step the result is " srv; S=3;
                                    // srv". With fewer than three parts the index throws, and the
                                    // catch below hides the loader.
                                    currentCookie = previousCookie.split(";")[2];
                                }

                                // The serverId from preferences is appended, or "" when none is
                                // stored. The value at element 1 is saved again below as the
                                // separate session cookie.
                                currentCookie += "; " + httpResponse.headers("Set-Cookie").get(1).split(";")[0] + "; " + prefs.getString("serverId", "");

                                // Save the updated cookie to "Prefs_epfoCookie"
                                prefs.edit()
                                        .putString("Prefs_epfoCookie", currentCookie)
                                        .apply();

                                // Save the session cookie separately to "_sec_sess_id"
                                prefs.edit()
                                        .putString("_sec_sess_id", httpResponse.headers("Set-Cookie").get(1).split(";")[0] + "; ")
                                        .apply();

                                // Update the "IsPasswordChangeAtLogin" flag
                                prefs.edit()
                                        .putString("IsPasswordChangeAtLogin", "false")
                                        .apply();

                                // Prepare the array list
                                ArrayList<KeyValuePairModel> keyValuePairModelArrayList = new ArrayList<>();

                                // Add the model for "HTML"
                                keyValuePairModelArrayList.add(new KeyValuePairModel("HTML", body));

                                // Add the current cookie for "Cookie"
                                keyValuePairModelArrayList.add(new KeyValuePairModel("Cookie", currentCookie));

                                // The backend turns the logged-in page and the new cookie into a
                                // ready-made request model. sendRequest then runs that request,
                                // and success stores its html and moves on to the ad step.
                                EpfoRequests.requestChangePasswordUrl(TwoFactorAuthActivity.this, new KeyValuePairRequestModel(keyValuePairModelArrayList), new EpfoRequests.ResponseCallback() {
                                    @Override
                                    public void onResult(int code, retrofit2.Response<EPFORequestDataModel> httpResponse) {

                                        if (code == 200) {
                                            EPFORequestDataModel epfoRequest = httpResponse.body();
                                            EpfoRequests.sendRequest(TwoFactorAuthActivity.this, epfoRequest, new EpfoRequests.ErrorCallback() {
                                                @Override
                                                public void onResult(int errorCode, String successHtml, String errorMessage) {
                                                    hideLoader();
                                                    if (errorCode == 200) {
                                                        resultHtml = successHtml;
                                                        proceedAfterAd();
                                                    } else {
                                                        showErrorDialog(null, errorMessage);
                                                    }
                                                }
                                            });
                                        } else {
                                            hideLoader();
                                            DialogUtils.showErrorFromResponse(TwoFactorAuthActivity.this, httpResponse.errorBody(),
                                                    new DialogUtils.DialogCallback() {
                                                        @Override
                                                        public void onDialogAction(DialogInterface dialog) {
                                                            dialog.dismiss();
                                                            startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
                                                            finish();
                                                        }
                                                    });
                                        }
                                    }
                                });


                                // Returning here skips the hideLoader below, so the loader stays
                                // up while the chained requests run; their callbacks hide it.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideLoader();
                            }
                        }
                        // Reached by every 200 case except the UAN path, which returns above: the
                        // error-dialog branches, a body that matches nothing, and the caught
                        // exception.
                        hideLoader();
                    } else if (code == 303) {

                        // The redirect carries its cookies in Set-Cookie elements 0 and 2, so at
                        // least three headers are needed. For "A=1; Path=/", "B=2", "S=3;
                        // HttpOnly" and serverId "srv", the result is "A=1; S=3; srv".
                        String currentCookie;

                        currentCookie = httpResponse.headers("Set-Cookie").get(0).split(";")[0] + "; " + httpResponse.headers("Set-Cookie").get(2).split(";")[0] + "; " + prefs.getString("serverId", "");

                        // Save the updated cookie to "Prefs_epfoCookie"
                        prefs.edit()
                                .putString("Prefs_epfoCookie", currentCookie)
                                .apply();

                        // Save the session cookie separately to "_sec_sess_id"
                        prefs.edit()
                                .putString("_sec_sess_id", httpResponse.headers("Set-Cookie").get(2).split(";")[0] + "; ")
                                .apply();

                        // Update the "IsPasswordChangeAtLogin" flag
                        prefs.edit()
                                .putString("IsPasswordChangeAtLogin", "true")
                                .apply();

                        // The string from header("Location") is appended directly to the fixed host, so
                        // it has to be a path that starts with '/'.
                        String apiUrl = "https://unifiedportal-mem.epfindia.gov.in" + httpResponse.header("Location");

                        // No page html is sent on this path; the request URL is replaced with the
                        // redirect target once the model comes back.
                        ArrayList<KeyValuePairModel> keyValuePairModelArrayList = new ArrayList<>();

                        // Add the model for "HTML"
                        keyValuePairModelArrayList.add(new KeyValuePairModel("HTML", ""));

                        // Add the current cookie for "Cookie"
                        keyValuePairModelArrayList.add(new KeyValuePairModel("Cookie", currentCookie));

                        EpfoRequests.requestChangePasswordUrl(TwoFactorAuthActivity.this, new KeyValuePairRequestModel(keyValuePairModelArrayList), new EpfoRequests.ResponseCallback() {
                            @Override
                            public void onResult(int code, retrofit2.Response<EPFORequestDataModel> httpResponse) {

                                if (code == 200) {

                                    EPFORequestDataModel epfoRequest = httpResponse.body();
                                    // apiUrl is effectively final, so this callback can use it to
                                    // overwrite whatever URL the backend supplied.
                                    epfoRequest.setAPIURL(apiUrl);
                                    EpfoRequests.sendRequest(TwoFactorAuthActivity.this, epfoRequest, new EpfoRequests.ErrorCallback() {
                                        @Override
                                        public void onResult(int errorCode, String successHtml, String errorMessage) {
                                            hideLoader();
                                            if (errorCode == 200) {
                                                resultHtml = successHtml;
                                                proceedAfterAd();
                                            } else {
                                                showErrorDialog(null, errorMessage);
                                            }
                                        }
                                    });

                                } else {
                                    hideLoader();
                                    DialogUtils.showErrorFromResponse(TwoFactorAuthActivity.this, httpResponse.errorBody(),
                                            new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onDialogAction(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
                                                    finish();
                                                }
                                            });
                                }
                            }
                        });
                    } else {
                        // Codes other than 200 and 303 show no message; the user stays on the form
                        // with the loader hidden.
                        hideLoader();
                    }
                }
            });
        } else {
            // Without a network, the button is made clickable again and the network dialog's
            // action returns the user to ResetPasswordActivity.
            captchaNextButton.setClickable(true);
            if (!isFinishing()) {
                hideLoader();
                DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Runs when the user agrees to watch again after closing an ad without a reward. It starts a
     * fresh ad load, then branches on RewardAdManager.rewardStatus. "Success" shows a loaded ad
     * or, with none, opens the next screen. "Fail" opens the next screen. "Requested" waits five
     * seconds and checks again. Any other status does nothing.
     */
    private void handleRewardAd() {

        try {
            // The load started here can still be running when the status checks below read it,
            // which is why "Requested" gets a delayed recheck.
            if (adType.equals("1")){
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_reset_password_time));
            }

            rewardPending = false;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openNewPasswordScreen();
                } else {
                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                        openNewPasswordScreen();
                    } else {
                        if (adType.equals("1")) {
                            RewardAdManager.showRewardAd(this);
                        } else if (adType.equals("2")) {
                            RewardAdManager.showRewardInterstitialAd(this);
                        }
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openNewPasswordScreen();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                showLoader();
                try {
                    // The no-argument Handler posts on the calling thread's looper. The body still
                    // goes through AppUtils.runOnUiThread and skips itself if the activity is
                    // finishing by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            hideLoader();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                    Log.d("onRewardedVideoAd", "run: not loaded");
                                                    openNewPasswordScreen();
                                                } else {
                                                    // A ready ad is shown only while canShowRewardAd is
                                                    // true; otherwise rewardPending marks it as waiting.
                                                    if (canShowRewardAd) {
                                                        rewardPending = false;
                                                        if (adType.equals("1")) {
                                                            RewardAdManager.showRewardAd(TwoFactorAuthActivity.this);
                                                        } else if (adType.equals("2")) {
                                                            RewardAdManager.showRewardInterstitialAd(TwoFactorAuthActivity.this);
                                                        }
                                                    } else {
                                                        rewardPending = true;
                                                    }
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                Log.i("TAG", "run: 11");
                                                openNewPasswordScreen();
                                            } else {
                                                if (adType.equals("1")) {
                                                    RewardAdManager.showRewardAd(TwoFactorAuthActivity.this);
                                                } else if (adType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(TwoFactorAuthActivity.this);
                                                }
                                                Log.d("onRewardedVideoAd", "run: requested");
                                                Log.i("TAG", "run: 22");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000L);
                } catch (Exception e) {
                    dismissLoadingDialog();
                    hideLoader();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            dismissLoadingDialog();
            hideLoader();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Shown after an ad closed without a reward. Granting retries the ad through handleRewardAd.
     * Cancelling abandons this flow for a reset screen chosen by the
     * showCaptchaInMemberHomeModules flag: the captcha reset screen gets UAN and Password extras,
     * and ResetPasswordActivity gets none.
     */
    private void showRewardWarning() {
        TwoFactorAuthActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        AdPermissionDialog.showPermissionDialog(activity, null, getString(R.string.reward_video_warning),
                new AdPermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onGrant() {
                        handleRewardAd();
                    }

                    @Override
                    public void onCancel() {
                        hideLoader();
                        Intent iReset = null;

                        boolean isCaptchaApply = RemoteConfigHelper.getBooleanFlag("showCaptchaInMemberHomeModules");
                        if (isCaptchaApply) {
                            iReset = new Intent(activity, CaptchaResetPasswordActivity.class);
                            iReset.putExtra("UAN",uan);
                            iReset.putExtra("Password",password);
                        }
                        else {
                            iReset = new Intent(activity, ResetPasswordActivity.class);
                        }

                        startActivity(iReset);
                        finish();

                    }
                });
    }

    /**
     * Passes a null message, so the helper shows whatever it shows by default.
     */
    private void showLoader() {
        try {
            if (loadingHelper != null) {
                loadingHelper.showMessage(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this activity so that Back from the new-password screen cannot return to this form.
     */
    private void openNewPasswordScreen() {
        Intent intent = new Intent(this, NewPasswordActivity.class);
        intent.putExtra("html", resultHtml);
        startActivity(intent);
        finish();
    }

    /**
     * Called once resultHtml is set, to decide whether an ad comes before NewPasswordActivity.
     * With no ad loaded, it waits five seconds and shows one if a load finished meanwhile,
     * otherwise it opens the screen. With an ad loaded, "Success" or "Fail" opens the screen
     * directly and "Requested" shows the ad. Without a network, the dialog only closes and the
     * user stays here.
     */
    public void proceedAfterAd() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (!isFinishing()) {
                        dismissLoadingDialog();
                        // Both ad fields are static in RewardAdManager, so this reads the state
                        // left by the load started in onCreate or onAdClosed.
                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                            showLoader();
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoader();
                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                            openNewPasswordScreen();
                                        } else {
                                            if (adType.equals("1")) {
                                                RewardAdManager.showRewardAd(TwoFactorAuthActivity.this);
                                            } else if (adType.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(TwoFactorAuthActivity.this);
                                            }
                                        }

                                    }
                                }, 5000L);
                            } catch (Exception e) {
                                dismissLoadingDialog();
                                hideLoader();
                            }
                        } else {
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                openNewPasswordScreen();
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                openNewPasswordScreen();
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {

                                if (adType.equals("1")) {
                                    RewardAdManager.showRewardAd(this);
                                } else if (adType.equals("2")) {
                                    RewardAdManager.showRewardInterstitialAd(this);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    dismissLoadingDialog();
                }
            } else {
                if (!isFinishing()) {
                    dismissLoadingDialog();
                    DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissLoadingDialog();
        }
    }

    /**
     * A null or empty title becomes the generic error title. The message is parsed as HTML and
     * turned back into plain text, so "<b>Bad</b>" shows as "Bad". The expired-OTP title sends
     * "try again" to ResetPasswordActivity with the UAN and password. Any other title clears both
     * inputs for a new attempt.
     */
    public void showErrorDialog(String title, String message) {

        if (!isFinishing()) {
            if (title == null || title.equals("")) {
                title = getString(R.string.error);

            }

            // title was reassigned above, so an effectively final copy is needed for the
            // listeners. The flag passed before the cancel label is false only for the expired-OTP
            // title.
            String tempTitle = title;
            AlertDialogHelper.showAlertDialog(this, title, Html.fromHtml(message).toString(), true, getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {

                            if (tempTitle.equals(getString(R.string.otp_expired))) {
                                Intent intent = new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("UAN",uan);
                                intent.putExtra("Password",password);
                                startActivity(intent);
                                finish();
                            } else {
                                otpInput.setText("");
                                captchaInput.setText("");
                                hideLoader();
                            }
                        }
                    }, !tempTitle.equals(getString(R.string.otp_expired)), getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            // Cancel always leaves for ResetPasswordActivity without extras.
                            startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
                            finish();
                        }
                    });
        }
    }

    /**
     * Back never returns to the previous screen: it hides the loader, starts ResetPasswordActivity
     * and finishes.
     */
    @Override
    public void onBackPressed() {
        hideLoader();
        startActivity(new Intent(TwoFactorAuthActivity.this, ResetPasswordActivity.class));
        finish();
    }

    /**
     * The order matters. Views, prefs and the html extra must be ready before loadEpfoPage runs
     * last. adType must be read before the first ad load and before any callback that tests it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_factor_auth);
        activityRef = new WeakReference<>(this);

        loadingHelper = new ProgressDialogHelper(this);

        bindViews();

        AnalyticsTracker.trackActivityEvent(TwoFactorAuthActivity.class.getSimpleName());

        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        // The captcha-loading message is replaced by please_wait when the OTP is submitted.
        SpannableString spanner = new SpannableString(getResources().getString(R.string.please_wait_while_captcha_is_loading));
        progressDialog = new ProgressDialog(TwoFactorAuthActivity.this);
        progressDialog.setMessage(spanner);
        progressDialog.setCancelable(false);

        // A missing extra leaves html as "" and uan or password as null.
        if (getIntent() != null && getIntent().hasExtra("html")) {
            html = getIntent().getStringExtra("html");
        }

        if (getIntent() != null && getIntent().hasExtra("uan_no")) {
            uan = getIntent().getStringExtra("uan_no");
        }
        if (getIntent() != null && getIntent().hasExtra("password")) {
            password = getIntent().getStringExtra("password");
        }

        adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");

        if (adType.equals("1")){
            RewardAdManager.initLoadRewardAd(TwoFactorAuthActivity.this, getString(R.string.at_epfo_reset_password_time));
        } else if (adType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(TwoFactorAuthActivity.this, getString(R.string.at_epfo_reset_password_time));
        }
        // Registers this activity so RewardAdManager can call onAdClosed after an ad started here.
        RewardAdManager.setRewardCallback(this);

        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadEpfoPage();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        loadEpfoPage();
    }

    /**
     * Starts loading the next ad first, so a retry through the warning dialog has one on the way.
     * A rewarded close goes to the new-password screen; an unrewarded close shows the warning.
     * Nothing happens while the activity is finishing.
     */
    @Override
    public void onAdClosed(boolean isRewarded, PlaceholderViewHolder holder) {
        if (!isFinishing()) {
            if (adType.equals("1")){
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_reset_password_time));
            }
            if (isRewarded) {
                AppUtils.runOnUiThread(() -> TwoFactorAuthActivity.this.onReadyToProceed());
            } else {
                rewardPending = false;
                showRewardWarning();
            }
        }
    }


}
