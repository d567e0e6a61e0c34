/*
 * Walks a user through a captcha-protected login to the provident fund member portal, then opens
 * the service page they picked earlier. loadCaptcha runs three chained requests: it fetches the
 * login page, has the backend turn that page and the UAN and password into a login form model, and
 * downloads that form's captcha image. The next button then fills the typed captcha into the form,
 * and submitLoginRequest routes the portal's reply by status: on to the two-factor screen, an
 * error dialog, or a fetch of the service page whose HTML lands in profileHtml. A rewarded-ad step
 * sits between that fetch and openProfileOrHistory, driven by the static state in RewardAdManager
 * and its onAdClosed callback. The preferences file opened in onCreate carries the session cookie
 * between requests, so it must be open before loadCaptcha runs.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoProfileRequests;
import app.util.AnalyticsLogger;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import app.ui.AlertDialogHelper;

import app.adapters.PlaceholderViewHolder;


import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import java.util.Locale;

/**
 * Implements RewardAdManager.RewardCallback so that onAdClosed receives the ad result; onCreate
 * registers this instance through setRewardCallback before any captcha is loaded.
 */
public class ViewProfileCaptchaActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {
    /**
     * Set to the current instance in initViews and cleared in onDestroy only while it still points
     * at the instance being destroyed, so an older instance's teardown cannot clear a newer one.
     */
    private static ViewProfileCaptchaActivity captchaActivityInstance;
    AppCompatTextView titleActionBar;
    /**
     * uan and password come from the "UAN" and "Password" intent extras and go into the backend
     * form request and the two-factor intent. profileHtml stays null until the service page has
     * been fetched; openProfileOrHistory then forwards it as the "html" extra.
     */
    private String uan, password, profileHtml;
    /**
     * Shared by showRewardedAdDialog and showViewAddDownloadDialog, each of which overwrites it
     * with its new dialog; dismissAlertDialog, handleAdStatus and checkAdAndProceed close
     * whichever one is current.
     */
    private AlertDialog alertDialog;
    /**
     * The next button gets its click listener only inside loadCaptcha, after a captcha image has
     * arrived; the refresh button reloads the captcha.
     */
    private CustomTextView refreshCaptchaButton, nextButton;
    private ImageView captchaImage;
    private TextInputEditText captchaInput;
    private RelativeLayout resetPasswordPrevLayout;
    /**
     * Opened in onCreate on "EPFOBalSharedPrefs". The request callbacks read the session cookie
     * under "Prefs_epfoCookie" and "serverId", and the chosen service label under
     * "Press_UAN_Profile_service".
     */
    private SharedPreferences prefs;
    /**
     * isResumed is cleared in onPause. adDeferred is set to true only in handleAdStatus's delayed
     * check when an ad is ready but canShowAd is false, and it is reset to false before any later
     * attempt to show an ad.
     */
    private boolean isResumed = true, adDeferred = false;
    /**
     * When false, the delayed check in handleAdStatus marks the ad as deferred instead of showing
     * it.
     */
    private boolean canShowAd = true;
    /**
     * One loader is reused for the whole activity: showLoadingDialog creates it on first use and
     * re-shows it afterwards, and hideLoadingDialog only dismisses it.
     */
    Dialog loadingDialog=null;
    /**
     * Read from remote config in onCreate. "1" selects a rewarded ad and "2" a rewarded
     * interstitial; with any other value, every adType branch in this class skips both the load
     * and the show.
     */
    public String adType;

    private void dismissAlertDialog() {
        // The isFinishing check keeps dismiss from running on a window that belongs to an activity
        // already being torn down.
        if (!isFinishing() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Starts a new captcha session. Each successful run replaces the next button's listener with
     * one bound to the newly fetched form model, so a submission always uses the form that belongs
     * to the captcha on screen.
     */
    private void loadCaptcha() {
        if (AppUtils.isNetworkAvailable()) {
            // The old image and the old typed text are cleared first, so a stale captcha cannot be
            // submitted against the new form while the requests run.
            captchaImage.setImageBitmap(null);
            showLoadingDialog();
            captchaInput.setText("");

            // First request: fetches the login page as text. Its status picks the branch: 408 is
            // treated as no connection, any other non-200 status as the service being down, and
            // 200 continues with the page HTML.
            EpfoProfileRequests.fetchBalanceCookie(this, new EpfoProfileRequests.TextResponseCallback() {
                @Override
                public void onResult(int status, String html, String error) {
                    if (status != 200) {
                        // For 408 the error text from the callback is shown under the default
                        // title, because showErrorDialog swaps a null title for the generic error
                        // string.
                        if (status == 408) { // No Connection
                            if (!isFinishing())
                            {
                                hideLoadingDialog();
                                showErrorDialog(null, error);
                            }
                        } else {
                            // The message is read before the dialog work is posted, so the lambda
                            // below only captures a ready string.
                            String networkError = getResources().getString(R.string.epfo_service_unavailable_message);
                            try {
                                if (!isFinishing() && ViewProfileCaptchaActivity.this != null) {
                                    // The dialog work is posted through AppUtils.runOnUiThread,
                                    // and isFinishing is checked again inside because the activity
                                    // can finish between posting and running.
                                    AppUtils.runOnUiThread(() -> {
                                        if (!isFinishing()) {
                                            hideLoadingDialog();
                                            showErrorDialog(getString(R.string.epfo_service_unavailable), networkError);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                if (!isFinishing()) {
                                    AppUtils.runOnUiThread(() -> {
                                        hideLoadingDialog();
                                        showErrorDialog(getString(R.string.epfo_service_unavailable), networkError);
                                    });
                                }
                            }
                        }
                    } else {
                        // A 200 reply with an empty body is handled like an unavailable service
                        // (see the else branch below) rather than being sent to the backend.
                        if (!TextUtils.isEmpty(html)) {
                            // The backend gets four named pairs: the UAN, the password, the raw
                            // login-page HTML and the stored session cookie (empty when none has
                            // been saved yet). It replies with a form model describing the login
                            // request.
                            List<KeyValuePairRequestModel.KeyValuePairModel> formCallTest = new ArrayList<>();
                            formCallTest.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                            formCallTest.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                            formCallTest.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                            formCallTest.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                            EpfoProfileRequests.validateLoginDetails(ViewProfileCaptchaActivity.this, new KeyValuePairRequestModel(formCallTest), new EpfoProfileRequests.ResponseCallback() {
                                @Override
                                public void onResult(int status, Response<EPFORequestDataModel> response) {
                                    if (status == 200) {
                                        EPFORequestDataModel formModel = response.body();
                                        if (formModel != null) {
                                            // getCaptchaValue pulls the captcha image URL out of
                                            // the form model. A null result means no captcha was
                                            // found, and that case ends in the captcha-fetch error
                                            // dialog.
                                            String captchaUrl = EpfoProfileRequests.getCaptchaValue(formModel);
                                            if (captchaUrl != null) {
                                                // The image request carries the same stored cookie
                                                // as the page fetch, so it belongs to the same
                                                // session as the form whose captcha it shows. It is
                                                // a bare GET with no body, next type or output.
                                                List<EPFORequestDataModel.Header> headers = new ArrayList<>();
                                                headers.add(new EPFORequestDataModel.Header("Cookie", prefs.getString("Prefs_epfoCookie", "")));
                                                EPFORequestDataModel captchaReq = new EPFORequestDataModel();
                                                captchaReq.setAPIURL(captchaUrl);
                                                captchaReq.setMethod("GET");
                                                captchaReq.setHeader(headers);
                                                captchaReq.setBody(null);
                                                captchaReq.setNextType(null);
                                                captchaReq.setOutput(null);

                                                EpfoProfileRequests.runBitmapRequest(ViewProfileCaptchaActivity.this, captchaReq, new EpfoProfileRequests.BitmapCallback() {
                                                    @Override
                                                    public void onResult(int status, Bitmap bitmap, String error) {
                                                        if (status == 200) {
                                                            if (bitmap != null) {
                                                                // The loader is hidden only after the image is set,
                                                                // so the user never sees an empty image slot with no
                                                                // progress indicator.
                                                                captchaImage.setImageBitmap(bitmap);
                                                                hideLoadingDialog();
                                                                nextButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The typed text is trimmed before both the empty
                                                                        // check and setCaptchaValue; for example, " ab12 "
                                                                        // is sent as "ab12", and input made only of spaces
                                                                        // counts as empty.
                                                                        if (!TextUtils.isEmpty(captchaInput.getText().toString().trim())) {
                                                                            AppUtils.hideKeyboard(ViewProfileCaptchaActivity.this, captchaInput);

                                                                            // setCaptchaValue returns a filled copy of the form
                                                                            // model, or null when it cannot place the value. On
                                                                            // null, the input is cleared and the retry dialog
                                                                            // starts a fresh captcha session.
                                                                            EPFORequestDataModel secondFormModel = EpfoProfileRequests.setCaptchaValue(captchaInput.getText().toString().trim(), formModel);
                                                                            if (secondFormModel != null) {
                                                                                // Clickability is turned off so a second tap cannot
                                                                                // send the same form again while the login request
                                                                                // runs. It is turned back on in the no-network
                                                                                // branch of submitLoginRequest and by both buttons
                                                                                // of the view dialog.
                                                                                nextButton.setClickable(false);
                                                                                showLoadingDialog();
                                                                                submitLoginRequest(secondFormModel);
                                                                            } else {
                                                                                if (nextButton != null)
                                                                                    nextButton.setClickable(true);
                                                                                if (!isFinishing()) {
                                                                                    hideLoadingDialog();
                                                                                    captchaInput.setText("");
                                                                                    AlertDialogHelper.showAlertDialog(ViewProfileCaptchaActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                                                                                        @Override
                                                                                        public void onPositiveClick(AlertDialog alertDialog) {
                                                                                            loadCaptcha();
                                                                                        }
                                                                                    }, false, null, null);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            // An empty captcha never reaches the network; focus
                                                                            // moves to the field and an inline error is shown
                                                                            // instead.
                                                                            captchaInput.requestFocus();
                                                                            captchaInput.setError("Please Enter Captcha");
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                hideLoadingDialog();
                                                                // A 200 reply without a decodable bitmap is logged
                                                                // to both analytics sinks under the same event name
                                                                // before the retry dialog is shown.
                                                                AnalyticsTracker.trackActivityEvent("Err_prblmFetchCaptch_ViewProfCaptchaAct");
                                                                AnalyticsLogger.logActivityEvent("Err_prblmFetchCaptch_ViewProfCaptchaAct");
                                                                showErrorDialog(null, getString(R.string.problem_in_fetching_captcha_image_try_again));
                                                            }
                                                        } else {
                                                            // A non-200 image reply shows the error text that
                                                            // came with the callback.
                                                            hideLoadingDialog();
                                                            showErrorDialog(null, error);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Reached when the form model holds no captcha URL;
                                                // the same analytics event and message as a missing
                                                // bitmap are used.
                                                if (nextButton != null)
                                                    nextButton.setClickable(true);
                                                hideLoadingDialog();
                                                AnalyticsTracker.trackActivityEvent("Err_prblmFetchCaptch_ViewProfCaptchaAct");
                                                AnalyticsLogger.logActivityEvent("Err_prblmFetchCaptch_ViewProfCaptchaAct");
                                                showErrorDialog(null, getResources().getString(R.string.problem_in_fetching_captcha_image_try_again));
                                            }
                                        } else {
                                            // A 200 reply with an empty body gives the generic
                                            // error, whose Try again button restarts loadCaptcha.
                                            if (!isFinishing()) {
                                                hideLoadingDialog();
                                                showErrorDialog(null, getResources().getString(R.string.something_gone_wrong_please_try_again));
                                            }
                                        }
                                    } else {
                                        // A non-200 backend reply is shown from its error body,
                                        // and the dialog's action returns the user to
                                        // ViewProfileActivity. If building that dialog throws,
                                        // only the loader is hidden and the trace is printed, so
                                        // the user stays on this screen.
                                        try {
                                            if (!isFinishing()) {
                                                hideLoadingDialog();
                                                DialogUtils.showErrorFromResponse(ViewProfileCaptchaActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                                                        finish();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            hideLoadingDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            if (!isFinishing()) {
                                hideLoadingDialog();
                                showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                            }
                        }
                    }
                }
            });
        } else {
            // With no network nothing is requested. Unless the activity is finishing, a network
            // dialog is posted whose action sends the user back to ViewProfileActivity.
            if (isFinishing()) return;
            AppUtils.runOnUiThread(() -> {
                hideLoadingDialog();
                DialogUtils.showNetworkErrorDialog(ViewProfileCaptchaActivity.this, new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                        finish();
                    }
                });
            });
        }
    }

    /**
     * Must run after setContentView, because the lookups resolve against the inflated layout, and
     * before onCreate sets any listeners or the title.
     */
    private void initViews() {
        captchaActivityInstance = ViewProfileCaptchaActivity.this;
        nextButton = findViewById(R.id.ctvCaptchaNext);
        captchaImage = findViewById(R.id.ivCaptchaImage);
        captchaInput = findViewById(R.id.etResetPasswordCaptcha);
        refreshCaptchaButton = findViewById(R.id.ctvRefreshCaptcha);
        resetPasswordPrevLayout = findViewById(R.id.rlResetPasswordPrev);
        titleActionBar = findViewById(R.id.tvTitleActionBar);
    }

    /**
     * Sends the captcha-filled login form and routes the portal's raw reply by status: 302 loads
     * the member page and checks it, 303 leads to two-factor authentication, 200 checks the login
     * reply itself, and anything else shows the reply body as the error.
     */
    private void submitLoginRequest(EPFORequestDataModel loginReq) {
        if (AppUtils.isNetworkAvailable()) {
            EpfoProfileRequests.executeLoggedRequest(ViewProfileCaptchaActivity.this, loginReq, new EpfoProfileRequests.RawResponseCallback() {
                @Override
                public void onResult(int status, okhttp3.Response response, String content) {
                    if (status == 302) {
                        // redirected after login: load the member interface page
                        List<EPFORequestDataModel.Header> headers = new ArrayList<>();
                        // The stored cookie is used with every occurrence of the literal text
                        // "key=value;" removed before it is sent with the member-page request.
                        String cookie = prefs.getString("Prefs_epfoCookie", "").replaceAll("key=value;", "");
                        headers.add(new EPFORequestDataModel.Header("Cookie", cookie));
                        EPFORequestDataModel loginRedirectReq = new EPFORequestDataModel();
                        loginRedirectReq.setAPIURL("https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
                        loginRedirectReq.setMethod("GET");
                        loginRedirectReq.setHeader(headers);
                        loginRedirectReq.setBody(null);
                        loginRedirectReq.setNextType(null);
                        loginRedirectReq.setOutput(null);

                        // The callback parameters shadow the outer ones, so from here on status,
                        // response and content describe the member-page reply, not the login
                        // reply.
                        EpfoProfileRequests.executeRawRequest(ViewProfileCaptchaActivity.this, loginRedirectReq, new EpfoProfileRequests.RawResponseCallback() {
                            @Override
                            public void onResult(int status, okhttp3.Response response, String content) {
                                if (status == 200) {
                                    hideLoadingDialog();
                                    // Body checks run in a fixed order on text lowercased with
                                    // Locale.ROOT, so the device language cannot change the
                                    // matching. The first match wins: a page that contains both
                                    // "invalid captcha" and the UAN shows the captcha error and
                                    // never reaches the success branch.
                                    if (content.toLowerCase(Locale.ROOT).contains("input corrupted")) {
                                        AnalyticsTracker.trackActivityEvent("Err_inputCorrupted_ViewProfCaptchaAct");
                                        AnalyticsLogger.logActivityEvent("Err_inputCorrupted_ViewProfCaptchaAct");
                                        showErrorDialog("", "input corrupted");
                                    } else if (content.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                        AnalyticsTracker.trackActivityEvent("Err_invalidCaptcha_ViewProfCaptchaAct");
                                        AnalyticsLogger.logActivityEvent("Err_invalidCaptcha_ViewProfCaptchaAct");
                                        showErrorDialog(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));
                                    } else {
                                        // The portal's own spelling "avilable" is matched as it
                                        // appears here; the dialog text shown to the user is
                                        // spelled separately.
                                        if (content.toLowerCase(Locale.ROOT).contains("aadhaar is not avilable against uan")) {
                                            AnalyticsTracker.trackActivityEvent("Err_adharUanNotLink_ViewProfCaptchaAct");
                                            AnalyticsLogger.logActivityEvent("Err_adharUanNotLink_ViewProfCaptchaAct");
                                            // For an account without a linked Aadhaar, the OK
                                            // button opens PassbookActivity instead of returning
                                            // to the login screen.
                                            AlertDialogHelper.showAlertDialog(ViewProfileCaptchaActivity.this, getString(R.string.error), "Aadhaar is not available against UAN, Kindly seed aadhaar through employer!", true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                                @Override
                                                public void onPositiveClick(AlertDialog alertDialog) {
                                                    startActivity(new Intent(ViewProfileCaptchaActivity.this, PassbookActivity.class));
                                                    finish();
                                                }
                                            }, false, null, null);
                                        } else if (content.toLowerCase(Locale.ROOT).contains("invalid username or password")) {

                                            AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                            AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                            // Both spellings of the credential error take the user
                                            // back to ViewProfileActivity with the
                                            // invalid-credentials text in the "Message" extra.
                                            startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                            finish();
                                        }else if (content.toLowerCase(Locale.ROOT).contains("invalid user name or password")) {

                                            AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                            AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                            startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                            finish();
                                        }else if (content.toLowerCase().contains(uan)) {
                                            // The UAN appearing in the page is taken as a
                                            // successful login. The header lookups below need at
                                            // least three Set-Cookie headers; with fewer, get(2)
                                            // or get(1) throws IndexOutOfBoundsException, which
                                            // the catch turns into the generic error.
                                            try {

                                                showLoadingDialog();
                                                // Only the name=value part before the first ';' of
                                                // headers 1 and 2 is kept, and header 0 is skipped.
                                                // For example, headers "a=1; Path=/", "b=2; Path=/"
                                                // and "c=3; HttpOnly" give firstPair "b=2" and
                                                // secondPair "c=3".
                                                String firstPair = response.headers("Set-Cookie").get(1).split(";")[0];
                                                String secondPair = response.headers("Set-Cookie").get(2).split(";")[0];
                                                String serverId = prefs.getString("serverId", "");

                                                // With the example values and a stored serverId
                                                // "s=9" this gives "b=2; c=3; s=9". When no serverId
                                                // is stored, the string ends in "; " with nothing
                                                // after it.
                                                String cookie = firstPair + "; " + secondPair + "; " + serverId;

                                                // The stored session cookie is replaced by firstPair
                                                // alone, so a later loadCaptcha sends only that
                                                // pair. The second pair is saved separately under
                                                // "_sec_sess_id" with a trailing "; ".
                                                prefs.edit().putString("Prefs_epfoCookie", firstPair).apply();
                                                prefs.edit().putString("_sec_sess_id", response.headers("Set-Cookie").get(2).split(";")[0] + "; ").apply();

                                                List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                                                params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", content));
                                                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                                                // The backend receives the member page and the
                                                // combined cookie, and answers with a request model
                                                // for the chosen service page; executeTextRequest
                                                // then runs that model. Here response shadows again
                                                // and is the backend's Retrofit reply.
                                                requestServicePage(new KeyValuePairRequestModel(params), new EpfoProfileRequests.ResponseCallback() {
                                                    @Override
                                                    public void onResult(int status, Response<EPFORequestDataModel> response) {
                                                        if (status == 200)
                                                        {
                                                            EPFORequestDataModel model=response.body();
                                                            EpfoProfileRequests.executeTextRequest(ViewProfileCaptchaActivity.this, model, new EpfoProfileRequests.TextResponseCallback() {
                                                                @Override
                                                                public void onResult(int status, String html, String error) {
                                                                    hideLoadingDialog();
                                                                    if (status == 200) {
                                                                        // The service HTML is kept in profileHtml so that
                                                                        // openProfileOrHistory can hand it on once the ad
                                                                        // step finishes.
                                                                        profileHtml = html;
                                                                        showViewAddDownloadDialog();
                                                                    } else {
                                                                        showErrorDialog(null, error);
                                                                    }
                                                                }
                                                            });
                                                        }else
                                                        {
                                                            // A non-200 backend reply is shown from its error
                                                            // body, and the dialog action returns the user to
                                                            // ViewProfileActivity.
                                                            hideLoadingDialog();
                                                            DialogUtils.showErrorFromResponse(ViewProfileCaptchaActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                                @Override
                                                                public void onDialogAction(DialogInterface dialog) {
                                                                    dialog.dismiss();
                                                                    startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                                                                    finish();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Catches a short Set-Cookie list or any other
                                                // failure while building the follow-up request.
                                                hideLoadingDialog();
                                                showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                                            }
                                        } else {
                                            // The member page loaded but held no recognised text
                                            // and no UAN, so the generic error is shown.
                                            showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                                        }
                                    }
                                } else {
                                    // A non-200 member-page reply shows its body text as the
                                    // message.
                                    hideLoadingDialog();
                                    showErrorDialog(null, content);
                                }
                            }
                        });
                    } else if (status == 303) {
                        // redirect to the two factor authentication page
                        String nextUrl = "https://unifiedportal-mem.epfindia.gov.in" + response.header("Location");
                        // nextUrl is the portal host followed directly by the Location header
                        // value; for example, a Location of "/x" produces the host plus "/x".
                        List<EPFORequestDataModel.Header> headers = new ArrayList<>();
                        // Unlike the 302 branch, this removes the literal text "key=value" without
                        // the trailing semicolon.
                        String cookie = prefs.getString("Prefs_epfoCookie", "").replaceAll("key=value", "");
                        headers.add(new EPFORequestDataModel.Header("Cookie", cookie));
                        EPFORequestDataModel redirectReq = new EPFORequestDataModel();
                        redirectReq.setAPIURL(nextUrl);
                        redirectReq.setMethod("GET");
                        redirectReq.setHeader(headers);
                        redirectReq.setBody(null);
                        redirectReq.setNextType(null);
                        redirectReq.setOutput(null);

                        EpfoProfileRequests.executeTextRequest(ViewProfileCaptchaActivity.this, redirectReq, new EpfoProfileRequests.TextResponseCallback() {
                            @Override
                            public void onResult(int status, String html, String error) {
                                hideLoadingDialog();
                                if (status == 200) {
                                    // The two-factor screen gets the redirected page and the
                                    // credentials, because the login continues there. This
                                    // activity finishes so that back does not return to a used
                                    // captcha.
                                    Intent i = new Intent(ViewProfileCaptchaActivity.this, ViewProfileTwoFactorAuthActivity.class);
                                    i.putExtra("html", html);
                                    i.putExtra("uan_no", uan);
                                    i.putExtra("password", password);
                                    startActivity(i);
                                    finish();
                                } else {
                                    showErrorDialog(null, error);
                                }
                            }
                        });
                    } else if (status == 200) {
                        hideLoadingDialog();
                        if (content.toLowerCase(Locale.ROOT).contains("input corrupted")) {
                            AnalyticsTracker.trackActivityEvent("Err_inputCorrupted_ViewProfCaptchaAct");
                            AnalyticsLogger.logActivityEvent("Err_inputCorrupted_ViewProfCaptchaAct");
                            showErrorDialog("", "input corrupted");
                        } else if (content.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                            AnalyticsTracker.trackActivityEvent("Err_invalidCaptcha_ViewProfCaptchaAct");
                            AnalyticsLogger.logActivityEvent("Err_invalidCaptcha_ViewProfCaptchaAct");
                            showErrorDialog(getString(R.string.incorrect_captcha), getString(R.string.invalid_captcha_message));
                        } else {
                            if (content.toLowerCase(Locale.ROOT).contains("aadhaar is not avilable against uan")) {
                                AnalyticsTracker.trackActivityEvent("Err_adharUanNotLink_ViewProfCaptchaAct");
                                AnalyticsLogger.logActivityEvent("Err_adharUanNotLink_ViewProfCaptchaAct");
                                AlertDialogHelper.showAlertDialog(ViewProfileCaptchaActivity.this, getString(R.string.error), "Aadhaar is not available against UAN, Kindly seed aadhaar through employer!", true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog alertDialog) {
                                        startActivity(new Intent(ViewProfileCaptchaActivity.this, PassbookActivity.class));
                                        finish();
                                    }
                                }, false, null, null);
                            } else if (content.toLowerCase(Locale.ROOT).contains("invalid username or password")) {

                                AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                finish();
                            }else if (content.toLowerCase(Locale.ROOT).contains("invalid user name or password")) {

                                AnalyticsTracker.trackActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUNamePas_ViewProfCaptchaAct");
                                startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class).putExtra("Message", getString(R.string.invalid_uan_or_password)));
                                finish();
                            }else if (content.toLowerCase().contains(uan) && response.headers("Set-Cookie").size() >= 3) {

                                showLoadingDialog();
                                // Same header rule as the 302 path: at least three Set-Cookie
                                // headers are needed. Here there is no surrounding try, so a short
                                // header list skips this branch and shows the generic error.
                                String firstPair = response.headers("Set-Cookie").get(1).split(";")[0];
                                String secondPair = response.headers("Set-Cookie").get(2).split(";")[0];
                                String serverId = prefs.getString("serverId", "");

                                String cookie = firstPair + "; " + secondPair + "; " + serverId;

                                // As in the 302 path, the stored session cookie becomes the first
                                // pair alone and the second pair is kept under "_sec_sess_id".
                                prefs.edit().putString("Prefs_epfoCookie", firstPair).apply();
                                prefs.edit().putString("_sec_sess_id", response.headers("Set-Cookie").get(2).split(";")[0] + "; ").apply();

                                List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                                params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", content));
                                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                                // Same follow-up as the 302 path: the backend resolves the service
                                // page and executeTextRequest fetches its HTML into profileHtml.
                                requestServicePage(new KeyValuePairRequestModel(params), new EpfoProfileRequests.ResponseCallback() {
                                    @Override
                                    public void onResult(int status, Response<EPFORequestDataModel> response) {
                                        if (status == 200)
                                        {
                                            EPFORequestDataModel model=response.body();
                                            EpfoProfileRequests.executeTextRequest(ViewProfileCaptchaActivity.this, model, new EpfoProfileRequests.TextResponseCallback() {
                                                @Override
                                                public void onResult(int status, String html, String error) {
                                                    hideLoadingDialog();
                                                    if (status == 200) {
                                                        profileHtml = html;
                                                        showViewAddDownloadDialog();
                                                    } else {
                                                        showErrorDialog(null, error);
                                                    }
                                                }
                                            });
                                        }else
                                        {
                                            hideLoadingDialog();
                                            DialogUtils.showErrorFromResponse(ViewProfileCaptchaActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onDialogAction(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                showErrorDialog(null, getString(R.string.something_gone_wrong_please_try_again));
                            }
                        }
                    } else {
                        // Any other status, such as a server error, shows the reply body, and Try
                        // again restarts the captcha flow.
                        hideLoadingDialog();
                        showErrorDialog(null, content);
                    }
                }
            });
        } else {
            // The button is re-enabled here because no request was sent, and otherwise it would
            // stay locked from the submit tap.
            nextButton.setClickable(true);
            if (!isFinishing()) {
                hideLoadingDialog();
                DialogUtils.showNetworkErrorDialog(ViewProfileCaptchaActivity.this, new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Runs when the user taps the watch button in the reward warning dialog. It first starts
     * loading a fresh ad for adType, then decides from RewardAdManager.rewardStatus: "Success"
     * shows a loaded ad or opens the service when none is loaded, "Fail" opens the service, and
     * "Requested" waits five seconds and checks again. Any other status does nothing.
     */
    private void handleAdStatus() {
        try {
            if (adType.equals("1"))
            {
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_reset_password_time));
            }
            // The deferred flag and the warning dialog are cleared before the status check, so an
            // older deferral does not carry into this attempt.
            adDeferred = false;
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {

                    openProfileOrHistory();
                } else {
                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {

                        openProfileOrHistory();

                    } else {

                        // Only the ad kind that matches adType is shown; with any other adType
                        // value nothing is shown and the screen stays as it is.
                        if (adType.equals("1"))
                        {
                            RewardAdManager.showRewardAd(this);
                        }else if (adType.equals("2"))
                        {
                            RewardAdManager.showRewardInterstitialAd(this);
                        }

                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openProfileOrHistory();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // The loader covers the five-second wait while the ad request is still pending.
                showLoadingDialog();

                // give the pending ad request some time before checking again
                try {
                    // The handler is created on the thread handling the click, and the runnable
                    // checks isFinishing both before and after it posts to the UI thread, so
                    // nothing runs on a finished activity.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (isFinishing() == false)
                                        AppUtils.runOnUiThread(() -> {
                                            if (isFinishing() == false) {
                                                hideLoadingDialog();
                                                // After the wait, "Success" with no ad loaded opens
                                                // the service; with an ad it is shown when canShowAd
                                                // is true and deferred otherwise. "Fail" opens the
                                                // service, and any other status still tries to show
                                                // the ad that matches adType.
                                                if (RewardAdManager.rewardStatus.equals("Success")) {

                                                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {

                                                        Log.d("onRewardedVideoAd", "run: not loaded");
                                                        openProfileOrHistory();
                                                    } else {
                                                        if (canShowAd) {
                                                            adDeferred = false;
                                                            if (adType.equals("1"))
                                                            {
                                                                RewardAdManager.showRewardAd(ViewProfileCaptchaActivity.this);
                                                            }else if (adType.equals("2"))
                                                            {
                                                                RewardAdManager.showRewardInterstitialAd(ViewProfileCaptchaActivity.this);
                                                            }
                                                        } else {
                                                            adDeferred = true;
                                                        }
                                                    }
                                                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                    Log.i("TAG", "run: 11");
                                                    openProfileOrHistory();
                                                } else {
                                                    if (adType.equals("1"))
                                                    {
                                                        RewardAdManager.showRewardAd(ViewProfileCaptchaActivity.this);
                                                    }else if (adType.equals("2"))
                                                    {
                                                        RewardAdManager.showRewardInterstitialAd(ViewProfileCaptchaActivity.this);
                                                    }
                                                    Log.d("onRewardedVideoAd", "run: requested");
                                                    Log.i("TAG", "run: 22");
                                                }
                                            }
                                        });
                                }
                            }, 5000);
                } catch (Exception e) {
                    // A failure while scheduling the delayed check closes both dialogs and leaves
                    // the user on this screen.
                    dismissAlertDialog();
                    hideLoadingDialog();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            // Any failure in the status handling, for example adType being null, closes the
            // dialogs instead of leaving the loader up.
            dismissAlertDialog();
            hideLoadingDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Shown by onAdClosed when the ad was closed without a reward. The dialog cannot be cancelled
     * from outside, so only its two buttons close it: watch retries through handleAdStatus, and
     * cancel stays on this screen with the profile not opened.
     */
    private void showRewardedAdDialog() {
        View promotionDialogView = getLayoutInflater().inflate(R.layout.popup_rewared_video, null);
        TextView messageTxt = promotionDialogView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton viewRewardsBtn = promotionDialogView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout cancelBtn = promotionDialogView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);
        messageTxt.setText(getResources().getString(R.string.reward_video_warning));

        AlertDialog.Builder builder = new AlertDialog.Builder(ViewProfileCaptchaActivity.this);
        builder.setCancelable(false);
        builder.setView(promotionDialogView);

        // The new dialog replaces the shared alertDialog field, which is what lets
        // dismissAlertDialog and handleAdStatus close it later.
        alertDialog = builder.create();
        if (alertDialog != null) {
            viewRewardsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdStatus();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideLoadingDialog();
                    dismissAlertDialog();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Reuses the existing loader when it is built but hidden. A new non-cancelable one is created
     * and the field points to it only when none exists yet.
     */
    private void showLoadingDialog() {
        // Showing a dialog can throw when the activity window is no longer valid, so the whole
        // attempt sits in a try and a failure only prints the trace.
        try {
            if (!isFinishing()) {

                // When the loader exists and is already showing nothing happens, so repeated calls
                // never stack a second loader.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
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
     * Picks the destination from the service stored under "Press_UAN_Profile_service", compared
     * case-insensitively. The default is the view-profile label. If the value matches none of the
     * three labels, nothing opens and this screen stays.
     */
    private void openProfileOrHistory() {
        try {
            // Falls back to the view-profile label when no service is stored, so the view-profile
            // screen opens by default.
            String serviceName = prefs.getString("Press_UAN_Profile_service", getString(R.string.lbl_viewprofile));

            if (serviceName.equalsIgnoreCase(getString(R.string.lbl_viewprofile))) {
                Intent i = new Intent(ViewProfileCaptchaActivity.this, ViewProfileDetailsActivity.class);
                // profileHtml is null if this runs before the service page was fetched, and the
                // details screen then receives a null "html" extra.
                i.putExtra("html", profileHtml);
                startActivity(i);
                finish();
            } else if (serviceName.equalsIgnoreCase(getString(R.string.lbl_service_history))) {
                Intent i = new Intent(ViewProfileCaptchaActivity.this, ServiceHistoryDetailsActivity.class);
                i.putExtra("html", profileHtml);
                startActivity(i);
                finish();
            } else if (serviceName.equalsIgnoreCase(getString(R.string.lbl_download_uan))) {
                Intent i = new Intent(ViewProfileCaptchaActivity.this, DownloadUANCardActivity.class);
                i.putExtra("html", profileHtml);
                startActivity(i);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From the member page to the page of the chosen service (the stored label, as in
     * openProfileOrHistory), through the backend step that finds its link.
     */
    private void requestServicePage(KeyValuePairRequestModel params, EpfoProfileRequests.ResponseCallback callback) {
        // Unlike openProfileOrHistory, every label other than service history and UAN card
        // download, including unknown ones, falls through to the view-profile request.
        String serviceName = prefs.getString("Press_UAN_Profile_service", getString(R.string.lbl_viewprofile));
        if (serviceName.equalsIgnoreCase(getString(R.string.lbl_service_history))) {
            EpfoProfileRequests.requestServiceHistoryUrl(this, params, callback);
        } else if (serviceName.equalsIgnoreCase(getString(R.string.lbl_download_uan))) {
            EpfoProfileRequests.requestUanCardUrl(this, params, callback);
        } else {
            EpfoProfileRequests.requestViewProfileUrl(this, params, callback);
        }
    }

    /**
     * Only dismisses; the instance stays in the field so showLoadingDialog can show it again
     * without rebuilding it.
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
     * Runs when the user taps the view button after the profile HTML has been fetched. With no
     * network it only shows a network dialog that closes on its action. With no ad loaded it waits
     * five seconds, then opens the service or shows an ad that arrived in the meantime. With an ad
     * loaded, "Success" or "Fail" opens the service directly, "Requested" shows the ad, and any
     * other status does nothing.
     */
    public void checkAdAndProceed() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (isFinishing() == false) {
                        // The view dialog is closed first so that it does not stay behind the
                        // loader or the ad.
                        dismissAlertDialog();

                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {

                            showLoadingDialog();

                            try {
                                // After five seconds the loader is hidden and the ad fields are
                                // read again. If neither ad has arrived the service opens,
                                // otherwise the ad that matches adType is shown.
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            public void run() {
                                                hideLoadingDialog();
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd== null) {

                                                    openProfileOrHistory();
                                                } else {
                                                    if (adType.equals("1"))
                                                    {
                                                        RewardAdManager.showRewardAd(ViewProfileCaptchaActivity.this);
                                                    }else if (adType.equals("2"))
                                                    {
                                                        RewardAdManager.showRewardInterstitialAd(ViewProfileCaptchaActivity.this);
                                                    }
                                                }
                                            }
                                        }, 5000);
                            } catch (Exception e) {
                                // A failure while scheduling the wait removes both dialogs and
                                // leaves the user on this screen.
                                dismissAlertDialog();
                                hideLoadingDialog();
                            }
                        } else {
                            // With an ad already loaded, a finished status opens the service
                            // without showing the ad; only a "Requested" status leads to the ad
                            // being shown.
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                openProfileOrHistory();
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                openProfileOrHistory();
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                if (adType.equals("1"))
                                {
                                    RewardAdManager.showRewardAd(ViewProfileCaptchaActivity.this);
                                }else if (adType.equals("2"))
                                {
                                    RewardAdManager.showRewardInterstitialAd(ViewProfileCaptchaActivity.this);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissAlertDialog();
                }
            } else {
                if (!isFinishing()) {
                    dismissAlertDialog();
                    // This network dialog only closes itself, so the user stays here and can tap
                    // again once connected.
                    DialogUtils.showNetworkErrorDialog(ViewProfileCaptchaActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissAlertDialog();
        }
    }

    /**
     * Offered once the service page HTML is in profileHtml, with the view_add_and_download text in
     * the shared ad popup layout. It cannot be cancelled from outside; both buttons re-enable the
     * next button, and only the view button continues into the ad step.
     */
    public void showViewAddDownloadDialog() {
        View promo_dialog_view = getLayoutInflater().inflate(R.layout.popup_rewared_video, null);
        TextView tvMsgViewAddDownload = promo_dialog_view.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton tbnViewPassbook = promo_dialog_view.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout btnViewPassBookWaitCancel = promo_dialog_view.findViewById(R.id.llPassbookDetailsBannerAdsCancel);

        tvMsgViewAddDownload.setText(getResources().getString(R.string.view_add_and_download));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setView(promo_dialog_view);

        alertDialog = builder.create();

        if (alertDialog != null) {
            tbnViewPassbook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-enabling the next button lets the user submit again later, using the form
                    // from the captcha currently shown.
                    nextButton.setClickable(true);
                    checkAdAndProceed();
                }
            });

            btnViewPassBookWaitCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves the fetched HTML in profileHtml but opens nothing; the
                    // user stays on the captcha screen.
                    alertDialog.dismiss();
                    nextButton.setClickable(true);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * A null or empty title becomes the generic error title; for example, showErrorDialog("",
     * "input corrupted") shows that title above "input corrupted". The message is passed through
     * Html.fromHtml and converted back to plain text, so markup and entities from server replies
     * are rendered, with "&amp;" shown as "&".
     */
    public void showErrorDialog(String title, String message) {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    ViewProfileCaptchaActivity.this,
                    title == null || title.equals("") ? getString(R.string.error) : title,
                    Html.fromHtml(message).toString(),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            // Try again starts a new captcha session, because a failed captcha or
                            // login makes the current form unusable.
                            loadCaptcha();
                        }
                    },
                    true,
                    getString(R.string.cancel),
                    new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog alertDialog) {
                            // Cancel leaves the flow and goes back to the credentials screen.
                            startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                            finish();
                        }
                    }
            );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideLoadingDialog();
        startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_view_profile);

        initViews();

        try {
            AnalyticsTracker.trackActivityEvent("ViewProfileCaptchaActivity");
            prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
            titleActionBar.setText(prefs.getString("Press_UAN_Profile_service", getString(R.string.lbl_viewprofile)));

            // adType must be read before any ad method runs, because every ad branch in this class
            // compares against it; a failure here is caught by the surrounding try.
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: " + adType);
            if (adType.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_reset_password_time));

            }
            RewardAdManager.setRewardCallback(this);

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait_while_captcha_is_loading));
            spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, spannableString.length(), 0); //set size
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);//set color

            // When the intent has no extras at all, no captcha is loaded and no dialog appears;
            // the screen waits for the refresh button. Extras with an empty UAN or password
            // instead show an error whose OK button returns to ViewProfileActivity.
            if (getIntent().getExtras() != null) {
                uan = getIntent().getStringExtra("UAN");
                password = getIntent().getStringExtra("Password");
                if (!TextUtils.isEmpty(uan) && !TextUtils.isEmpty(password)) {
                    loadCaptcha();
                    refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCaptcha();
                        }
                    });
                } else {
                    if (nextButton != null)
                        nextButton.setClickable(true);
                    if (!isFinishing()) {
                        AlertDialogHelper.showAlertDialog(ViewProfileCaptchaActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alertDialog) {
                                startActivity(new Intent(ViewProfileCaptchaActivity.this, ViewProfileActivity.class));
                                finish();
                            }
                        }, false, null, null);
                    }
                }
            }

            // This listener is set whether or not the extras arrived, and it replaces the
            // identical one set above.
            refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCaptcha();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered outside the try, so the back arrow still works if an earlier setup step
        // throws.
        resetPasswordPrevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loader is hidden here so a showing one does not leak the window.
        hideLoadingDialog();
        // Compared by identity so that only the instance that registered itself clears the static
        // reference.
        if (captchaActivityInstance == this)
            captchaActivityInstance = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the activity as no longer in the foreground.
        isResumed = false;
    }

    @Override
    public void onAdClosed(boolean rewarded, PlaceholderViewHolder holder) {
        if (!isFinishing()) {
            if (adType.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_reset_password_time));
            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_reset_password_time));

            }
            if (rewarded)
            {
                openProfileOrHistory();
            }else
            {
                adDeferred=false;
                showRewardedAdDialog();
            }
        }
    }
}
