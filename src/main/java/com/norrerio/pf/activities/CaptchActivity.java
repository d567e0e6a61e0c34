/*
 * Drives a captcha login screen: it fetches a login page and its cookie, asks for a captcha image
 * built from them, shows the decoded image, sends the typed answer and, on success, hands the
 * returned model to an OTP screen chosen by the CallingActivity extra. Nearly every failure path
 * first asks fetchLocalDataStatus whether saved passbook data exists for the UAN; if so, that
 * method opens the saved passbook and finishes, and the error dialog is skipped, so the Boolean
 * each error helper receives means the case was already handled. The resumed, otpPending and
 * rewardPending flags hold back navigation or an ad until onResume when a callback arrives while
 * the screen is paused. A rewarded-ad flow, picked by a remote config value of "1" or "2", leads
 * to the reset-password screen.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;

import app.adapters.PlaceholderViewHolder;
import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.ui.ProgressLoaderDialog;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaptchActivity extends LocaleBaseActivity implements RewardAdManager.RewardCallback {
    ImageView captchaImage;
    /**
     * Read from the UAN and Password extras in onCreate; retry dialogs call login with these, and
     * they are forwarded in the extras of each screen opened next.
     */
    String uan, password;
    EditText captchaAnswer;
    /**
     * Holds the model returned after an accepted captcha answer so onResume can call
     * openOtpVerification again with it; both submitCaptchaAnswer and openOtpVerification write
     * it.
     */
    EPFORequestDataModel epfoRequest;
    /**
     * Shown in onCreate before the first captcha request and closed by loadCaptcha's result
     * handlers; login shows progressDialog instead.
     */
    ProgressLoaderDialog loadingDialog;
    /**
     * Built in onCreate with a non-cancelable wait message; the show and dismiss helpers guard
     * against a finishing activity, a null dialog and a repeated show.
     */
    private ProgressDialog progressDialog;
    CustomTextView submitButton;
    private ProgressBar captchaLoader, submitLoader;
    /**
     * Compared with "Passbook" and "ClaimStatus" below; it selects both the ad unit string and the
     * OTP screen, and any other value selects neither.
     */
    private String callingActivity;
    private LocalDataHelper passbookService;
    private List<String> messages = new ArrayList<>();
    /**
     * Remote config value: "1" loads and shows a rewarded ad, "2" a rewarded interstitial, and any
     * other value neither.
     */
    public String adType;
    /**
     * True between onResume and onPause, and true from the start; while false, OTP navigation and
     * ad display are deferred.
     */
    private boolean resumed = true;
    /**
     * Set by openOtpVerification and cleared at the end of onResume; while the screen is paused it
     * marks an OTP navigation still owed.
     */
    private boolean otpPending = false;
    /**
     * Set only when the delayed check in handleAdFlow finds a loaded ad while the screen is
     * paused; onResume then shows the ad and clears it.
     */
    private boolean rewardPending = false;
    private CustomTextView refreshButton;
    /**
     * The popup built by showRewardPopup, kept so handleAdFlow, the cancel link and back press can
     * close it.
     */
    private AlertDialog rewardDialog;


    /**
     * Closes the popup only when the activity is not finishing and the popup exists and is on
     * screen, so any path can call it, even when no popup was ever built.
     */
    private void dismissRewardDialog() {
        if (!isFinishing() && rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
    }
    /**
     * Same guard as dismissRewardDialog, for progressDialog; result handlers call it first because
     * either request stage may have shown it.
     */
    void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Restores the submit button only when its loader is visible, undoing the GONE set by the
     * click handlers and showSubmitProgress; when the loader is already hidden the button is left
     * as it is.
     */
    void hideSubmitProgress() {
        if (!isFinishing()) {
            if (submitLoader != null && submitLoader.getVisibility() == View.VISIBLE) {
                submitLoader.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Must run right after setContentView, before any request callback touches these views.
     */
    private void bindViews() {
        captchaImage = findViewById(R.id.ivCaptchaImage);
        captchaAnswer = findViewById(R.id.etCaptchaAnswer);
        submitButton = findViewById(R.id.ctvCaptchaSubmit);
        refreshButton = findViewById(R.id.ctvRefreshCaptcha);
        captchaLoader = findViewById(R.id.pbImageCaptcha);
        submitLoader = findViewById(R.id.pbSubmitCaptcha);
    }
    /**
     * Last step of fetchLocalDataStatus: a non-null saved model posts true, then opens the
     * passbook detail screen with the saved member IDs and entries and finishes this screen; null
     * posts false. The true is posted before navigating so the waiting error handler sees the case
     * as handled and skips its dialog.
     */
    private void openPassbookDetail(
            MutableLiveData result, PassbookLocalDataModel localPassbookData) {
        if (localPassbookData != null) {
            Global.showLocalDataInPassbook = true;
            result.postValue(true);
            String lastFetchedDate;
            // Takes the stored date of the first saved entry and formats it as day, three-letter
            // month and year; an empty list, a null date or a format failure gives an empty string
            // instead of stopping the navigation.
            try {
                String rawDateStoredDate = localPassbookData.getPassbookDataModelList().get(0).getDateStoredDate().toString();
                lastFetchedDate = AppUtils.formatDate(rawDateStoredDate, "dd-MMM-yyyy");
            } catch (Exception exception) {
                exception.printStackTrace();
                lastFetchedDate = "";
            }
            // The detail screen receives the UAN, the saved member IDs, the saved entries and the
            // formatted date under these four keys.
            Intent intent = new Intent(this, PassbookDetailActivityNew.class);
            intent.putExtra("UAN", uan);
            intent.putExtra("memberIdList", (Serializable) localPassbookData.getPassbookMemberModel().getMemberIDs());
            intent.putExtra("passbookDataList", (Serializable) localPassbookData.getPassbookDataModelList());
            intent.putExtra("lastUpdatedDateString", lastFetchedDate);
            startActivity(intent);
            finish();
        } else {
            result.postValue(false);
            Global.showLocalDataInPassbook = false;
        }

    }
    /**
     * Middle step of fetchLocalDataStatus: a true availability flag starts a second lookup for the
     * saved passbook, bound to this activity's lifecycle; false posts false at once and clears the
     * global flag.
     */
    private void fetchLocalPassbook(
            MutableLiveData result, Boolean isLocalDataAvailable) {
        if (isLocalDataAvailable) {
            passbookService.getPassbookLocal(uan).observe(this, (localPassbookData) -> {
                openPassbookDetail(result, localPassbookData);
            });
        } else {
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
        }

    }
    /**
     * Runs when loadCaptcha throws before its request is sent. The first loading dialog is closed
     * either way; with no saved data the network error dialog follows, and its action returns to
     * PassbookActivity.
     */
    private void handleLocalCheck(Boolean localCheckSucceeded) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (!localCheckSucceeded) {
            DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    // Leaves the captcha flow entirely: the entry screen is started and this one
                    // finished.
                    startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                    finish();
                }
            });
        }
    }
    /**
     * Runs when login throws while setting up its request; resets the submit controls and
     * progress, then shows the service-unavailable dialog unless saved data was opened instead.
     */
    private void handleCaptchaFetchResult(Boolean captchaSuccessfullyLoaded) {
        hideSubmitProgress();
        dismissProgressDialog();
        if (!captchaSuccessfullyLoaded) {
            showServiceUnavailable();
        }
    }
    /**
     * Used when the captcha bytes loaded by loadCaptcha do not decode to an image; the retry runs
     * the full login, which fetches a new login page and captcha.
     */
    private void showCaptchaFetchError(Boolean isErrorPresent) {
        dismissProgressDialog();
        hideSubmitProgress();
        if (!isErrorPresent) {
            AlertDialogHelper.showAlertDialog(
                    this,
                    getString(R.string.error),
                    getResources().getString(R.string.problem_in_fetching_captcha_image_try_again),
                    true,
                    getString(R.string.title_try_again),
                    positiveButton -> login(uan, password),
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * Second request stage. The answered model is sent; a 200 with a token leads to a second call
     * that returns the model the OTP screen needs. Status 400, 408 and any other code each lead to
     * their own dialog, and retryPassword is what several retries log in with. Offline, submit is
     * made clickable and the network dialog returns to PassbookActivity.
     */
    void submitCaptchaAnswer(EPFORequestDataModel captchaSubmittedModel, final String retryPassword) {
        if (AppUtils.isNetworkAvailable()) {
            // Clears any ad left waiting for onResume before the new submit goes out.
            rewardPending = false;
            EpfoRequestHelper.sendGeneratedRequest(this, captchaSubmittedModel, new EpfoRequestHelper.KeyValueCallback() {
                // The only helper here with a cancel button: retry runs login again, cancel
                // returns to PassbookActivity. The message is HTML from the request helper and is
                // shown as plain text.
                private void showRetryDialog(final String message, String password, Boolean isShowing) {
                    dismissProgressDialog();
                    hideSubmitProgress();
                    if (!isShowing) {
                        AlertDialogHelper.showAlertDialog(
                                CaptchActivity.this,
                                getString(R.string.error),
                                Html.fromHtml(message).toString(),
                                true,
                                getString(R.string.title_try_again),
                                positiveButton -> login(uan, password),
                                true,
                                getString(R.string.cancel),
                                negativeButton -> {
                                    startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                                    finish();
                                }
                        );
                    }
                }
                // Shown when the service reports that the OTP could not be sent; the retry starts
                // over from a new login page and captcha.
                private void showOtpSendingFailed(String password, Boolean isShowing) {
                    hideSubmitProgress();
                    if (!isShowing) {
                        AlertDialogHelper.showAlertDialog(
                                CaptchActivity.this,
                                getString(R.string.otp_sending_failed),
                                getString(R.string.otp_sending_failed_message),
                                true,
                                getString(R.string.title_try_again),
                                positiveButton -> {
                                    login(uan, password);
                                },
                                false,
                                null,
                                null
                        );
                    }
                }
                // Used for an invalid session; shows the service's own message as plain text with
                // a retry that restarts login.
                private void showLoginError(String message, String password, Boolean isShowing) {
                    hideSubmitProgress();
                    if (!isShowing) {
                        AlertDialogHelper.showAlertDialog(
                                CaptchActivity.this,
                                getString(R.string.error),
                                Html.fromHtml(message).toString(),
                                true,
                                getString(R.string.title_try_again),
                                positiveButton -> {
                                    login(uan, password);
                                },
                                false,
                                null,
                                null
                        );
                    }
                }
                // Fallback for status codes other than 200, 400 and 408 on the answer request.
                private void handleSessionDone(Boolean isShowing) {
                    dismissProgressDialog();
                    hideSubmitProgress();
                    if (!isShowing) {
                        showServiceUnavailable();
                    }
                }
                // Status 200 also needs a non-null token; for example a 200 with a null token
                // fails the first test, is neither 400 nor 408, and so reaches handleSessionDone
                // and the service-unavailable dialog.
                @Override
                public void onResult(int statusCode, KeyValuePairRequestModel token, String errorMessage) {
                    if (statusCode == 200 && token != null) {
                        // Each successful stage sets the shared Global.showLocalDataInPassbook
                        // flag to false; only openPassbookDetail sets it true.
                        Global.showLocalDataInPassbook = false;
                        EpfoRequestHelper.getVerifyOtpToken(CaptchActivity.this, token, new EpfoRequestHelper.ResponseCallback() {
                            // The error text comes from the response's error body through
                            // DialogUtils; its action restarts login.
                            private void showOtpErrorBody(Response<EPFORequestDataModel> response, Boolean isShowing) {
                                dismissProgressDialog();
                                hideSubmitProgress();
                                if (!isShowing) {
                                    DialogUtils.showErrorFromResponse(CaptchActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                        @Override
                                        public void onDialogAction(DialogInterface dialog) {
                                            dialog.dismiss();
                                            login(uan, password);
                                        }
                                    });
                                }
                            }
                            // For OTP-token failures other than 400; the helper's HTML message is
                            // reduced to plain text for the dialog.
                            private void showLoginHtmlError(String errorString, Boolean isShowing) {
                                dismissProgressDialog();
                                hideSubmitProgress();
                                if (!isShowing) {
                                    AlertDialogHelper.showAlertDialog(
                                            CaptchActivity.this,
                                            getString(R.string.error),
                                            Html.fromHtml(errorString).toString(),
                                            true,
                                            getString(R.string.title_try_again),
                                            positiveButton -> login(uan, password),
                                            false,
                                            null,
                                            null
                                    );
                                }
                            }
                            // Status 200 with a response continues only when the body is non-null;
                            // a 200 with an empty body takes no branch here.
                            @Override
                            public void onResult(int statusCode, Response<EPFORequestDataModel> response, String errorMessage) {
                                if (statusCode == 200 && response != null) {
                                    Global.showLocalDataInPassbook = false;
                                    if (response.body() != null) {
                                        epfoRequest = response.body();
                                        // Copies the passbook URL from the submitted model onto
                                        // the returned one, so the OTP screen receives it inside
                                        // the epfoModel extra.
                                        epfoRequest.setGetPassbookUrl(captchaSubmittedModel.getGetPassbookUrl());
                                        openOtpVerification(epfoRequest);
                                    }
                                } else if (statusCode == 400) {
                                    // The try wraps the observe call; if it throws, both progress
                                    // views are reset and no dialog is shown.
                                    try {
                                        if (!isFinishing()) {
                                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                showOtpErrorBody(response, showError);
                                            });
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        dismissProgressDialog();
                                        hideSubmitProgress();
                                    }
                                } else if (!isFinishing()) {
                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        showLoginHtmlError(errorMessage, showError);
                                    });
                                }

                            }
                        });
                    } else if (statusCode == 400) {
                        // A 400 carries a text reason. It is lowercased with Locale.ROOT so the
                        // substring tests do not depend on the device language, and tested in this
                        // order: bad credentials, expired password, invalid captcha, OTP send
                        // error, invalid session, then anything else.
                        if (!isFinishing()) {
                            hideSubmitProgress();
                            dismissProgressDialog();
                            // Either credential phrase skips the whole inner chain and lands in
                            // the else below, which returns to the entry screen.
                            if (!errorMessage.toLowerCase(Locale.ROOT).contains("invalid user name or password") && !errorMessage.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {
                                // An expired password is logged to both analytics trackers and
                                // leads straight to the reset-password screen, without the ad
                                // flow.
                                if (errorMessage.toLowerCase(Locale.ROOT).contains("password is expired")) {
                                    hideSubmitProgress();
                                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_CaptchAct");
                                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_CaptchAct");
                                    AlertDialogHelper.showAlertDialog(CaptchActivity.this, getString(R.string.password_expired), getString(R.string.reset_password_message), true, getString(R.string.change_password), (positiveButton) -> {
                                        openResetPassword();
                                    }, false, null, null);
                                } else if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                    // Invalid captcha: the retry calls login with retryPassword,
                                    // which fetches a new captcha image and clears the typed
                                    // answer.
                                    hideSubmitProgress();
                                    AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_CaptchAct");
                                    AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_CaptchAct");
                                    AlertDialogHelper.showAlertDialog(CaptchActivity.this, getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message), true, getString(R.string.title_try_again), (positiveButton) -> {
                                        if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                            login(uan, retryPassword);
                                        } else {
                                            startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                                            finish();
                                        }

                                    }, false, null, null);
                                } else if (errorMessage.toLowerCase(Locale.ROOT).contains("error while sending otp")) {
                                    // This branch and the invalid-session one below wait for
                                    // fetchLocalDataStatus, unlike the branches above, so saved
                                    // data can take the place of the dialog.
                                    AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_CaptchAct");
                                    AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_CaptchAct");
                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        showOtpSendingFailed(retryPassword, showError);
                                    });
                                } else if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid session")) {
                                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_CaptchAct");
                                    AnalyticsLogger.logActivityEvent("Err_invalidSession_CaptchAct");
                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        showLoginError(errorMessage, retryPassword, showError);
                                    });
                                } else {
                                    // An unmatched 400 reason is shown as plain text with a retry
                                    // through login.
                                    hideSubmitProgress();
                                    AlertDialogHelper.showAlertDialog(CaptchActivity.this, getString(R.string.error), Html.fromHtml(errorMessage).toString(), true, getString(R.string.title_try_again), (positiveButton) -> {
                                        login(uan, retryPassword);
                                    }, false, null, null);
                                }
                            } else {
                                // Bad UAN or password: the entry screen is reopened with a
                                // localized error under Message and the entered password and UAN
                                // under Password and UAN.
                                AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_CaptchAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_CaptchAct");
                                Intent intent = new Intent(CaptchActivity.this, PassbookActivity.class);
                                intent.putExtra("Message", getString(R.string.invalid_uan_or_password));
                                intent.putExtra("Password", password);
                                intent.putExtra("UAN", uan);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else if (statusCode == 408) {
                        // Status 408: the retry-or-cancel dialog with the reason text, unless
                        // saved data was opened.
                        if (!isFinishing()) {
                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                showRetryDialog(errorMessage, retryPassword, showError);
                            });
                        }
                    } else if (!isFinishing()) {
                        fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                            handleSessionDone(showError);
                        });
                    }

                }
            });
        } else {
            // Offline: submit is made clickable again, since the click handlers disabled it before
            // calling this method.
            submitButton.setClickable(true);
            if (!isFinishing()) {
                dismissProgressDialog();
                hideSubmitProgress();
                DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                        finish();
                    }
                });
            }

        }

    }
    /**
     * Used by loadCaptcha. EpfoRequestHelper.getAnswer yields Base64 text that is decoded into
     * image bytes; BitmapFactory returns null for bytes that are not an image, which leads to the
     * error branch. A decoded image replaces the submit listener, which captures this model and
     * password for the next tap. A null model does nothing.
     */
    void showCaptchaImage(EPFORequestDataModel captchaModel, final String password) {
        if (captchaModel != null) {
            byte[] answerBytes =
                    Base64.decode(EpfoRequestHelper.getAnswer(captchaModel), Base64.DEFAULT);
            Bitmap captchaBitmap = BitmapFactory.decodeByteArray(answerBytes, 0, answerBytes.length);
            if (captchaBitmap != null) {
                dismissProgressDialog();
                captchaImage.setImageBitmap(captchaBitmap);
                submitButton.setOnClickListener(new View.OnClickListener() {

                    // Runs when setAnswer returns no model; its Boolean comes from
                    // fetchLocalDataStatus and is true when saved data was opened, in which case
                    // no dialog appears.
                    private void showSubmitError(String retryPassword, Boolean isFinishing) {
                        dismissProgressDialog();
                        hideSubmitProgress();
                        if (!isFinishing) {
                            AlertDialogHelper.showAlertDialog(
                                    CaptchActivity.this,
                                    getString(R.string.error),
                                    getString(R.string.something_gone_wrong_please_try_again),
                                    true,
                                    getString(R.string.title_try_again),
                                    positiveButton -> login(uan, retryPassword),
                                    false,
                                    null,
                                    null
                            );
                        }

                    }

                    // The trimmed answer must be non-empty; blank input only focuses the field and
                    // shows an inline error, with no request. With text, the keyboard is hidden
                    // and setAnswer builds the model to send; the button is then disabled and
                    // hidden and the loader shown, which hideSubmitProgress later reverses.
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(captchaAnswer.getText().toString().trim())) {
                            AppUtils.hideKeyboard(CaptchActivity.this, captchaAnswer);
                            EPFORequestDataModel captchaSubmittedModel =
                                    EpfoRequestHelper.setAnswer(captchaAnswer.getText().toString().trim(), captchaModel);
                            if (captchaSubmittedModel != null) {
                                submitButton.setClickable(false);
                                submitButton.setVisibility(View.GONE);
                                showSubmitProgress();
                                submitCaptchaAnswer(captchaSubmittedModel, password);
                            } else {
                                // setAnswer gave no model: submit becomes clickable, the field is
                                // cleared and, unless saved data takes over, a retry dialog
                                // restarts login.
                                if (submitButton != null) {
                                    submitButton.setClickable(true);
                                }
                                if (!isFinishing()) {
                                    captchaAnswer.setText("");
                                    fetchLocalDataStatus().observe(
                                            CaptchActivity.this,
                                            showError -> {
                                                showSubmitError(password, showError);
                                            }
                                    );
                                }
                            }
                        } else {
                            captchaAnswer.requestFocus();
                            captchaAnswer.setError("Please Enter Captcha");
                        }
                    }
                });
            } else {
                // Undecodable image: submit is made clickable, the failure is logged to both
                // analytics trackers, then showCaptchaFetchError runs with the saved-data result.
                if (submitButton != null) {
                    submitButton.setClickable(true);
                }
                if (!isFinishing()) {
                    AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_CaptchAct");
                    AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_CaptchAct");
                    fetchLocalDataStatus().observe(
                            this,
                            this::showCaptchaFetchError
                    );
                }
            }
        }

    }
    /**
     * Runs when the popup's view button is tapped. It starts a new ad load for the same type and
     * calling screen, closes the popup, then acts on RewardAdManager.rewardStatus: Success with a
     * loaded ad shows it, Success with none or Fail goes straight to reset password, and Requested
     * waits 5000 ms and checks again. Any other status does nothing further.
     */
    private void handleAdFlow() {
        try {
            if (adType.equals("1")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            } else if (adType.equals("2")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            rewardPending = false;

            if (rewardDialog != null && rewardDialog.isShowing()) {
                rewardDialog.dismiss();
            }

            // Status and the two ad objects are shared static state in RewardAdManager, read here
            // after the load above was started.
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openResetPassword();
                } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openResetPassword();
                } else {

                    if (adType.equals("1")) {
                        RewardAdManager.showRewardAd(CaptchActivity.this);
                    } else if (adType.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(CaptchActivity.this);
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openResetPassword();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {

                // While the load is still requested, the progress dialog covers the wait.
                showProgressDialog();

                try {
                    // Check the ad status again after a short wait
                    Handler handler = new Handler();
                    // After 5000 ms the status is read again inside AppUtils.runOnUiThread. If a
                    // loaded ad is found while the screen is paused, rewardPending is set so
                    // onResume shows it; if the status is still neither Success nor Fail, the show
                    // call for the ad type is made anyway.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            dismissProgressDialog();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                    Log.d("onRewardedVideoAd", "run: not loaded");
                                                    openResetPassword();
                                                } else {
                                                    // Only a resumed screen shows the ad here; a paused
                                                    // one leaves it to onResume through rewardPending.
                                                    if (resumed) {
                                                        rewardPending = false;
                                                        if (adType.equals("1")) {
                                                            RewardAdManager.showRewardAd(CaptchActivity.this);
                                                        } else if (adType.equals("2")) {
                                                            RewardAdManager.showRewardInterstitialAd(CaptchActivity.this);
                                                        }
                                                    } else {
                                                        rewardPending = true;
                                                    }

                                                }
                                            } else {
                                                // Fail after the wait goes to reset password, as it
                                                // does without the wait.
                                                if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                    Log.i("TAG", "run: 11");
                                                    openResetPassword();
                                                } else {
                                                    if (adType.equals("1")) {
                                                        RewardAdManager.showRewardAd(CaptchActivity.this);
                                                    } else if (adType.equals("2")) {
                                                        RewardAdManager.showRewardInterstitialAd(CaptchActivity.this);
                                                    }
                                                    Log.d("onRewardedVideoAd", "run: requested");
                                                    Log.i("TAG", "run: 22");
                                                }
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);

                } catch (Exception e) {
                    // If scheduling the delayed check throws, the popup, progress dialog and
                    // submit loader are all cleared so none stays on screen.
                    dismissRewardDialog();
                    dismissProgressDialog();
                    hideSubmitProgress();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }

            }
        } catch (Exception e) {
            // Any exception elsewhere in the flow ends it with the popup and progress dialog
            // closed; the submit loader is left as it is.
            dismissRewardDialog();
            dismissProgressDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }

    }

    /**
     * Shared final error: makes submit clickable, closes the progress dialog and posts, through
     * AppUtils.runOnUiThread, a dialog whose OK returns to PassbookActivity.
     */
    void showServiceUnavailable() {
        submitButton.setClickable(true);
        if (!isFinishing()) {
            dismissProgressDialog();
            AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogHelper.showAlertDialog(
                                CaptchActivity.this,
                                getString(R.string.epfo_service_unavailable),
                                getResources().getString(R.string.epfo_service_unavailable_message),
                                true,
                                getString(R.string.ok),
                                (positiveButton) -> {
                                    startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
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

    /**
     * Built after an ad closes without a reward. The dialog is not cancelable, so back presses and
     * outside taps do not close it: the view button runs handleAdFlow, and the cancel link closes
     * the popup and progress dialog and stays on the captcha screen.
     */
    private void showRewardPopup() {
        LayoutInflater inflater = getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.popup_rewared_video, null);
        TextView msg = dialogView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton btnView = dialogView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout llCancel = dialogView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);

        // The layout's message view gets the reward warning text before the dialog is built around
        // the inflated view.
        msg.setText(getResources().getString(R.string.reward_video_warning));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogView);
        // Stored in the field so dismissRewardDialog and handleAdFlow can close it later.
        rewardDialog = builder.create();
        if (rewardDialog != null) {

            btnView.setOnClickListener(v -> handleAdFlow());
            llCancel.setOnClickListener(v -> {
                dismissProgressDialog();
                dismissRewardDialog();
            });
            rewardDialog.show();
        }
    }
    /**
     * Shows only when the activity is not finishing and the dialog exists and is not already
     * visible, so repeated calls do not stack.
     */
    private void showProgressDialog() {
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Reveals the loader only from GONE; the click handlers hide the button itself before this
     * call.
     */
    void showSubmitProgress() {
        if (!isFinishing()) {
            if (submitLoader != null && submitLoader.getVisibility() == View.GONE) {
                submitLoader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Navigation is held back while the activity is paused. otpPending and the stored epfoRequest
     * let onResume call this again. A CallingActivity of "Passbook" or "ClaimStatus" opens its own
     * OTP screen; any other value builds no intent and leaves this screen open.
     */
    void openOtpVerification(EPFORequestDataModel epfoRequest) {

        // The field is written before the resumed check, so a call that arrives while paused still
        // leaves the model for onResume.
        otpPending = true;
        this.epfoRequest = epfoRequest;
        if (resumed) {
            if (epfoRequest != null) {
                Intent intent = null;
                if (callingActivity.equals("Passbook")) {
                    intent = new Intent(CaptchActivity.this, PassbookOtpVerificationActivity.class);
                } else if (callingActivity.equals("ClaimStatus")) {
                    intent = new Intent(CaptchActivity.this, ClaimStatusOtpVerificationActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("UAN", uan);
                    intent.putExtra("Password", password);
                    intent.putExtra("epfoModel", epfoRequest);
                    // With CLEAR_TOP, an OTP screen already in the task receives this intent with
                    // the screens above it removed; this screen finishes right after starting it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
    /**
     * Reached from an expired-password error, from the ad flow when no ad can be shown, and after
     * a rewarded ad pays out; passes the UAN and the stored password and finishes this screen.
     */
    void openResetPassword() {
        Intent intent = new Intent(this, CaptchaResetPasswordActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("Password", password);
        startActivity(intent);
        finish();
    }
    /**
     * Chains two LiveData lookups bound to this activity: availability for the UAN, then the saved
     * passbook. The returned LiveData later gets true after the saved passbook screen has been
     * started, or false when nothing is saved; if the first lookup throws, false is posted at
     * once. postValue delivers on the main thread, so callers observe the result instead of
     * reading it, and each call adds new observers.
     */
    public LiveData<Boolean> fetchLocalDataStatus() {
        MutableLiveData result = new MutableLiveData();
        try {
            passbookService.isLocalDataAvailable(uan).observe(
                    this, (localDataAvailable) -> {
                        fetchLocalPassbook(result, localDataAvailable);
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            // Keeps the global flag in step with the posted false, as the other false paths do.
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
        }

        return result;
    }

    /**
     * First captcha load, run from onCreate. Same two requests as login, login page and cookie
     * then the captcha, but its progress is the loadingDialog opened in onCreate and a good model
     * is handed to showCaptchaImage. Offline, the loading dialog is closed and the network dialog
     * returns to PassbookActivity.
     */
    public void loadCaptcha() {
        if (AppUtils.isNetworkAvailable()) {
            try {
                captchaImage.setImageBitmap(null);
                captchaAnswer.setText("");
                // fetch loginpage
                EpfoRequestHelper.fetchLoginPage(this, new EpfoRequestHelper.LoginPageCallback() {
                    @Override
                    public void onResult(int statusCode, String htmlString, String cookie, String errorMessage) {
                        if (statusCode == 200) {
                            Global.showLocalDataInPassbook = false;
                            List<KeyValuePairRequestModel.KeyValuePairModel> data = new ArrayList<>();
                            // Both the HTML and the cookie are needed for the captcha request; if
                            // either is empty no captcha is requested and the service-unavailable
                            // path follows, unless saved data takes over.
                            if (TextUtils.isEmpty(htmlString) || TextUtils.isEmpty(cookie)) {
                                fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                    handleSuccessDismiss(showError);
                                });
                            } else {
                                // The request is a list of key-value pairs: UAN, Password, the
                                // login-page HTML, its cookie, and Type set to Login; login builds
                                // the same five keys.
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlString));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));
                                //get captcha from the requested data in loginpage
                                EpfoRequestHelper.getCaptcha(CaptchActivity.this, new KeyValuePairRequestModel(data), new EpfoRequestHelper.ResponseCallback() {
                                    // Closes the first loading dialog and, unless saved data took
                                    // over, offers a retry through login.
                                    private void handleNullModel(Boolean isShowing) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        if (!isShowing) {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.error),
                                                    getString(R.string.something_gone_wrong_please_try_again),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(uan, password),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }
                                    // 400 from the captcha request: DialogUtils shows the error
                                    // body, and its action only closes the dialog, with no retry
                                    // or navigation.
                                    private void handleErrorBody(Response<EPFORequestDataModel> response, Boolean isShowing) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        if (!isShowing && !isFinishing()) {
                                            DialogUtils.showErrorFromResponse(CaptchActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onDialogAction(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                    // Other captcha-request failures: the message as plain text,
                                    // with a retry through login.
                                    private void handleUnknownError(String message, Boolean isShowing) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        if (!isShowing && !isFinishing()) {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.error),
                                                    Html.fromHtml(message).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(uan, password),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }
                                    // Closes progressDialog at once; each branch below closes
                                    // loadingDialog on its own.
                                    @Override
                                    public void onResult(int statusCode, Response<EPFORequestDataModel> response, String message) {
                                        dismissProgressDialog();
                                        if (statusCode == 200 && response != null) {
                                            Global.showLocalDataInPassbook = false;
                                            if (response.body() != null) {
                                                EPFORequestDataModel captchaImageModel = response.body();
                                                if (captchaImageModel != null) {
                                                    if (loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                    // A non-null model goes to showCaptchaImage, which
                                                    // decodes it and wires the submit button.
                                                    showCaptchaImage(captchaImageModel, password);
                                                } else if (!isFinishing()) {
                                                    fetchLocalDataStatus().observe(CaptchActivity.this, (isLocalAvaiable) -> {
                                                        handleNullModel(isLocalAvaiable);
                                                    });
                                                }
                                            }
                                        } else if (statusCode == 400) {
                                            // An exception while observing is only printed; no
                                            // dialog follows.
                                            try {
                                                fetchLocalDataStatus().observe(CaptchActivity.this, (isLocalAvaiable) -> {
                                                    handleErrorBody(response, isLocalAvaiable);
                                                });
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        } else {
                                            fetchLocalDataStatus().observe(CaptchActivity.this, (isLocalAvaiable) -> {
                                                handleUnknownError(message, isLocalAvaiable);
                                            });
                                        }
                                    }
                                });
                            }
                        } else if (statusCode == 408) {
                            // 408 on the login page: the message in an error dialog with a retry,
                            // unless saved data was opened.
                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                showSessionError(errorMessage, showError);
                            });
                        } else {
                            // Any other login-page status goes to handleUnknownSession, which
                            // shows a fixed service-unavailable message instead of the server's
                            // text.
                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                handleUnknownSession(showError);
                            });
                        }
                    }
                    // Used when the login page came back with an empty HTML body or cookie.
                    private void handleSuccessDismiss(Boolean isShowing) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (!isShowing && !isFinishing()) {
                            showServiceUnavailable();
                        }
                    }
                    // Shows the 408 message as plain text; the retry goes through login.
                    private void showSessionError(String message, Boolean isShowing) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (!isShowing && !isFinishing()) {
                            AlertDialogHelper.showAlertDialog(
                                    CaptchActivity.this,
                                    getString(R.string.error),
                                    Html.fromHtml(message).toString(),
                                    true,
                                    getString(R.string.title_try_again),
                                    positiveButton -> login(uan, password),
                                    false,
                                    null,
                                    null
                            );
                        }
                    }
                    // The dialog is shown through AppUtils.runOnUiThread. The catch shows the
                    // same dialog without the inner checks if that first attempt throws.
                    private void handleUnknownSession(Boolean isShowing) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (!isShowing) {
                            try {
                                if (!isFinishing() && CaptchActivity.this != null) {
                                    AppUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                Context context = CaptchActivity.this;
                                                if (context != null) {
                                                    AlertDialogHelper.showAlertDialog(
                                                            context,
                                                            context.getString(R.string.epfo_service_unavailable),
                                                            Html.fromHtml(getString(R.string.epfo_service_unavailable_message)).toString(),
                                                            true,
                                                            getString(R.string.title_try_again),
                                                            positiveButton -> login(uan, password),
                                                            false,
                                                            null,
                                                            null
                                                    );
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception exception) {
                                if (!isFinishing()) {
                                    AppUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.epfo_service_unavailable),
                                                    Html.fromHtml(getString(R.string.epfo_service_unavailable_message)).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(uan, password),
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
                });
            } catch (Exception exception) {
                // If setting up the request throws, the saved-data check decides between opening
                // saved data and handleLocalCheck's network dialog.
                if (!isFinishing()) {
                    exception.printStackTrace();
                    fetchLocalDataStatus().observe(
                            this,
                            this::handleLocalCheck
                    );
                }
            }
        } else if (!isFinishing()) {
            // Offline on first load: the loading dialog from onCreate is closed before the network
            // dialog, whose action leaves for PassbookActivity.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Full retry path used by every try-again button and the refresh button: clears the image and
     * answer, shows progressDialog, then fetches a new login page and captcha. The decode and
     * submit wiring are written out here instead of going through showCaptchaImage. The parameters
     * shadow the uan and password fields; the request pairs use the parameters, while several
     * retry dialogs pass the stored password field.
     */
    public void login(String uan, final String password) {
        if (AppUtils.isNetworkAvailable()) {
            try {
                captchaImage.setImageBitmap(null);
                showProgressDialog();
                captchaAnswer.setText("");
                hideSubmitProgress();
                EpfoRequestHelper.fetchLoginPage(this, new EpfoRequestHelper.LoginPageCallback() {
                    // Empty login-page HTML or cookie: service-unavailable, unless saved data took
                    // over.
                    private void handleSessionComplete(Boolean isShowing) {
                        dismissProgressDialog();
                        hideSubmitProgress();
                        if (!isShowing) {
                            showServiceUnavailable();
                        }
                    }

                    // 408 on the login page: the retry passes the given username and the stored
                    // password field.
                    private void showDialogError(String message, String username, Boolean isShowing) {
                        dismissProgressDialog();
                        if (!isShowing) {
                            AlertDialogHelper.showAlertDialog(
                                    CaptchActivity.this,
                                    getString(R.string.error),
                                    Html.fromHtml(message).toString(),
                                    true,
                                    getString(R.string.title_try_again),
                                    positiveButton -> login(username, CaptchActivity.this.password),
                                    false,
                                    null,
                                    null
                            );
                        }
                    }

                    // Other login-page status: the fixed unavailable message, posted to the UI
                    // thread and checked there against a finishing activity.
                    private void scheduleServiceError(String message, String username, Boolean isShowing) {
                        dismissProgressDialog();
                        hideSubmitProgress();
                        if (!isShowing) {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        Context context = CaptchActivity.this;
                                        if (context != null) {
                                            AlertDialogHelper.showAlertDialog(
                                                    context,
                                                    context.getString(R.string.epfo_service_unavailable),
                                                    Html.fromHtml(message).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(username, CaptchActivity.this.password),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // Same dialog as scheduleServiceError, used only when the observe call in the
                    // status branch throws.
                    private void scheduleFallbackError(String message, String username, Boolean isShowing) {
                        dismissProgressDialog();
                        hideSubmitProgress();
                        if (!isShowing) {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialogHelper.showAlertDialog(
                                            CaptchActivity.this,
                                            getString(R.string.epfo_service_unavailable),
                                            Html.fromHtml(message).toString(),
                                            true,
                                            getString(R.string.title_try_again),
                                            positiveButton -> login(username, CaptchActivity.this.password),
                                            false,
                                            null,
                                            null
                                    );
                                }
                            });
                        }
                    }

                    // Same status branching as loadCaptcha: 200 goes on to the captcha request
                    // when both the HTML and the cookie are present, while 408 and any other
                    // status end in dialogs.
                    @Override
                    public void onResult(int statusCode, String htmlString, String cookie, String errorMessage) {
                        if (statusCode == 200) {
                            Global.showLocalDataInPassbook = false;
                            List<KeyValuePairRequestModel.KeyValuePairModel> data = new ArrayList<>();

                            if (TextUtils.isEmpty(htmlString) || TextUtils.isEmpty(cookie)) {
                                if (!isFinishing()) {
                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        handleSessionComplete(showError);
                                    });
                                }
                            } else {
                                // Built from the parameters; for the refresh button these are the
                                // UAN field and the Password extra read again from the intent.
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlString));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                                data.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));
                                EpfoRequestHelper.getCaptcha(CaptchActivity.this, new KeyValuePairRequestModel(data), new EpfoRequestHelper.ResponseCallback() {
                                    // Captcha bytes did not decode to an image; the retry uses the
                                    // UAN and password passed in.
                                    private void showImageFetchError(String retryUsername, String retryPassword, Boolean isShowing) {
                                        dismissProgressDialog();
                                        hideSubmitProgress();
                                        if (!isShowing) {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.error),
                                                    getString(R.string.problem_in_fetching_captcha_image_try_again).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(retryUsername, retryPassword),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }

                                    // For a 200 whose model is null; the text is a fixed string
                                    // run through Html.fromHtml.
                                    private void showHtmlError(String retryUsername, Boolean isShowing) {
                                        dismissProgressDialog();
                                        hideSubmitProgress();
                                        if (!isShowing) {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.error),
                                                    Html.fromHtml(getString(R.string.something_gone_wrong_please_try_again)).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(retryUsername, CaptchActivity.this.password),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }

                                    // 400 on the captcha request: unlike the handler in
                                    // loadCaptcha, this dialog's action returns to
                                    // PassbookActivity.
                                    private void showHttpError(Response<EPFORequestDataModel> response, Boolean isShowing) {
                                        dismissProgressDialog();
                                        hideSubmitProgress();
                                        if (!isShowing) {
                                            DialogUtils.showErrorFromResponse(
                                                    CaptchActivity.this,
                                                    response.errorBody(),
                                                    new DialogUtils.DialogCallback() {
                                                        @Override
                                                        public void onDialogAction(DialogInterface dialog) {
                                                            dialog.dismiss();
                                                            startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                                                            finish();
                                                        }
                                                    }
                                            );
                                        }
                                    }

                                    // Any other captcha status: the server message as plain text
                                    // with a retry.
                                    private void showGenericError(String message, Boolean isShowing) {
                                        dismissProgressDialog();
                                        hideSubmitProgress();
                                        if (!isShowing) {
                                            AlertDialogHelper.showAlertDialog(
                                                    CaptchActivity.this,
                                                    getString(R.string.error),
                                                    Html.fromHtml(message).toString(),
                                                    true,
                                                    getString(R.string.title_try_again),
                                                    positiveButton -> login(uan, password),
                                                    false,
                                                    null,
                                                    null
                                            );
                                        }
                                    }

                                    // Decodes the Base64 captcha as showCaptchaImage does; on
                                    // success the submit listener is replaced, so the next tap
                                    // sends the answer for this captcha model.
                                    @Override
                                    public void onResult(int statusCode, Response<EPFORequestDataModel> response, String message) {
                                        dismissProgressDialog();
                                        if (statusCode == 200 && response != null) {
                                            if (response.body() != null) {
                                                Global.showLocalDataInPassbook = false;
                                                EPFORequestDataModel captchaModel = response.body();
                                                if (captchaModel != null) {
                                                    byte[] answerBytes = Base64.decode(EpfoRequestHelper.getAnswer(captchaModel), Base64.DEFAULT);
                                                    Bitmap captchaBitmap = BitmapFactory.decodeByteArray(answerBytes, 0, answerBytes.length);
                                                    if (captchaBitmap != null) {
                                                        dismissProgressDialog();
                                                        captchaImage.setImageBitmap(captchaBitmap);
                                                        submitButton.setOnClickListener(new View.OnClickListener() {
                                                            // Here the Boolean test also wraps the reset of the
                                                            // loader and progress, so when saved data was opened
                                                            // the controls are left untouched.
                                                            private void showCaptchaSubmitError(String retryUsername, String retryPassword, Boolean isShowing) {
                                                                if (!isShowing) {
                                                                    hideSubmitProgress();
                                                                    dismissProgressDialog();
                                                                    AlertDialogHelper.showAlertDialog(
                                                                            CaptchActivity.this,
                                                                            getString(R.string.error),
                                                                            Html.fromHtml(getString(R.string.something_gone_wrong_please_try_again)).toString(),
                                                                            true,
                                                                            getString(R.string.title_try_again),
                                                                            positiveButton -> login(retryUsername, retryPassword),
                                                                            false,
                                                                            null,
                                                                            null
                                                                    );
                                                                }
                                                            }

                                                            // Same submit steps as the listener in
                                                            // showCaptchaImage: trimmed non-empty answer,
                                                            // setAnswer, hide the button, show the loader, then
                                                            // submitCaptchaAnswer with this call's password.
                                                            @Override
                                                            public void onClick(View view) {
                                                                if (!TextUtils.isEmpty(captchaAnswer.getText().toString().trim())) {
                                                                    AppUtils.hideKeyboard(CaptchActivity.this, captchaAnswer);
                                                                    EPFORequestDataModel captchaSubmittedModel = EpfoRequestHelper.setAnswer(captchaAnswer.getText().toString().trim(), captchaModel);
                                                                    if (captchaSubmittedModel != null) {
                                                                        submitButton.setClickable(false);
                                                                        submitButton.setVisibility(View.GONE);
                                                                        showSubmitProgress();
                                                                        submitCaptchaAnswer(captchaSubmittedModel, password);
                                                                    } else {
                                                                        if (submitButton != null) {
                                                                            submitButton.setClickable(true);
                                                                        }
                                                                        if (!isFinishing()) {
                                                                            captchaAnswer.setText("");
                                                                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                                                showCaptchaSubmitError(uan, password, showError);
                                                                            });
                                                                        }
                                                                    }
                                                                } else {
                                                                    captchaAnswer.requestFocus();
                                                                    captchaAnswer.setError("Please Enter Captcha");
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Undecodable image: submit is made clickable and
                                                        // the failure logged before the saved-data check.
                                                        if (submitButton != null) {
                                                            submitButton.setClickable(true);
                                                        }
                                                        if (!isFinishing()) {
                                                            AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_CaptchAct");
                                                            AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_CaptchAct");
                                                            fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                                showImageFetchError(uan, password, showError);
                                                            });
                                                        }
                                                    }
                                                } else if (!isFinishing()) {
                                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                        showHtmlError(uan, showError);
                                                    });
                                                }
                                            }
                                        } else if (statusCode == 400) {
                                            // As in loadCaptcha, an exception while observing is
                                            // only printed.
                                            try {
                                                if (!isFinishing()) {
                                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                        showHttpError(response, showError);
                                                    });
                                                }
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        } else {
                                            if (!isFinishing()) {
                                                fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                                    showGenericError(message, showError);
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        } else if (statusCode == 408) {
                            if (!isFinishing()) {
                                fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                    showDialogError(errorMessage, uan, showError);
                                });
                            }
                        } else {
                            // The fixed unavailable message is read before the try, so the main
                            // and fallback dialogs show the same text.
                            String unavailableMessage = getResources().getString(R.string.epfo_service_unavailable_message);
                            try {
                                if (!isFinishing() && CaptchActivity.this != null) {
                                    CaptchActivity.this.fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        scheduleServiceError(unavailableMessage, uan, showError);
                                    });
                                }
                            } catch (Exception exception) {
                                if (!isFinishing()) {
                                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                                        scheduleFallbackError(unavailableMessage, uan, showError);
                                    });
                                }
                            }
                        }
                    }
                });
            } catch (Exception exception) {
                // If setting up the request throws, handleCaptchaFetchResult resets the controls
                // and shows service-unavailable, unless saved data took over.
                if (!isFinishing()) {
                    exception.printStackTrace();
                    fetchLocalDataStatus().observe(CaptchActivity.this, (showError) -> {
                        handleCaptchaFetchResult(showError);
                    });
                }
            }
        } else {
            // Offline: submit is made tappable again, and the network dialog is posted through
            // AppUtils.runOnUiThread.
            submitButton.setClickable(true);
            if (!isFinishing()) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        DialogUtils.showNetworkErrorDialog(CaptchActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The default back action runs first; then every dialog and the loader are cleared, and
     * PassbookActivity is started explicitly before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissRewardDialog();
        dismissProgressDialog();
        hideSubmitProgress();
        startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
        finish();

    }

    /**
     * Setup order matters: views are bound before any request can call back, passbookService and
     * loadingDialog exist before loadCaptcha, and progressDialog is built before the first request
     * shows it. The whole body is in one try, so an exception logs its message and skips the rest
     * of setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            super.setContentView(R.layout.activity_captcha);
            bindViews();
            AnalyticsTracker.trackActivityEvent("CaptchActivity");
            if (getIntent().getExtras() != null) {
                // CallingActivity is read here so the ad load below can pick its string; it is
                // read again with the other extras.
                callingActivity = getIntent().getStringExtra("CallingActivity");
            }
            passbookService = new LocalDataHelper(this);
            loadingDialog = new ProgressLoaderDialog(this);
            loadingDialog.show();


            // The ad type comes from remote config, and an ad for that type starts loading here,
            // keyed by the calling screen.
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: " + adType);

            if (adType.equals("1")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            } else if (adType.equals("2")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }

            // The wait message is drawn at 1.2 times normal size, in black, across its full
            // length.
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
            spannableString.setSpan(new RelativeSizeSpan(1.2F), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(spannableString);
            progressDialog.setCancelable(false);

            if (getIntent().getExtras() != null) {
                uan = getIntent().getStringExtra("UAN");
                password = getIntent().getStringExtra("Password");
                callingActivity = getIntent().getStringExtra("CallingActivity");
                // Whether the epfoModel extra is present or not, loadCaptcha runs; without it,
                // both UAN and password must be non-empty, or an error dialog returns to
                // PassbookActivity.
                EPFORequestDataModel captchaRequestDataModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");
                if (captchaRequestDataModel == null) {
                    if (!TextUtils.isEmpty(uan) && !TextUtils.isEmpty(password)) {
                        loadCaptcha();
                        // A view keeps a single click listener, so the one set after this if block
                        // replaces this one.
                        refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                login(uan, CaptchActivity.this.password);
                            }
                        });
                    } else {
                        if (submitButton != null) {
                            submitButton.setClickable(true);
                        }
                        if (!isFinishing()) {
                            AlertDialogHelper.showAlertDialog(
                                    CaptchActivity.this,
                                    getString(R.string.error),
                                    getString(R.string.something_gone_wrong_please_try_again),
                                    true,
                                    getString(R.string.ok),
                                    (positiveButton) -> {
                                        startActivity(new Intent(CaptchActivity.this, PassbookActivity.class));
                                        finish();
                                    },
                                    false,
                                    null,
                                    null
                            );
                        }
                    }
                } else {
                    loadCaptcha();
                }
            }
            // Final refresh listener: restarts login with the UAN field and the Password extra,
            // read again at tap time.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(uan, getIntent().getStringExtra("Password"));
                }
            });
        } catch (Exception exception) {
            Log.d("CaptchActivity", "onCreate: " + exception.getMessage());
            exception.printStackTrace();
        }

    }

    /**
     * The dialog is dismissed if still showing, whether or not the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Clears resumed so results arriving while paused defer OTP navigation and ad display to
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        RewardedAd currentRewardedAd = RewardAdManager.rewardedAd;
    }

    /**
     * Trace of a deferred OTP: a result arrives while paused, so openOtpVerification only sets
     * otpPending; here otpPending is true and resumed false, so resumed is set and the call
     * repeats, now starting the OTP screen. Then both flags reset, and a deferred ad is shown only
     * if one of the two ad objects is loaded; rewardPending is cleared either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (otpPending && !resumed) {
            resumed = true;

            if (epfoRequest != null)
                openOtpVerification(epfoRequest);
        }
        resumed = true;
        otpPending = false;

        RewardedAd currentRewardedAd = RewardAdManager.rewardedAd;
        if (rewardPending && (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null)) {
            rewardPending = false;
            if (adType.equals("1")) {
                RewardAdManager.showRewardAd(CaptchActivity.this);
            } else if (adType.equals("2")) {
                RewardAdManager.showRewardInterstitialAd(CaptchActivity.this);
            }
        }
        rewardPending = false;

    }

    /**
     * Part of RewardAdManager.RewardCallback, run when an ad closes. A new ad is loaded for the
     * same type and calling screen; an earned reward opens the reset-password screen, otherwise
     * the popup is shown again so the user can watch or cancel.
     */
    @Override
    public void onAdClosed(boolean isUserEarnedReward, PlaceholderViewHolder unfilledAdsItem) {
        if (!isFinishing()) {
            // Reload the ad after it's closed
            if (adType.equals("1")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            } else if (adType.equals("2")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchActivity.this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            // reward flow
            if (isUserEarnedReward) {
                openResetPassword();
            } else {
                rewardPending = false;
                showRewardPopup();
            }
        }
    }
}
