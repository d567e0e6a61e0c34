/*
 * Handles the login-page fetch for the claim status screen and, on success, starts the captcha
 * request. A 200 carrying both page HTML and a cookie sends UAN, password, HTML, cookie and a
 * Login type as key-value pairs to getCaptcha, with a CaptchaResponseHandler built on this
 * handler. Other outcomes wait on the activity's local-data flag and act only when it is false: a
 * 408 timeout offers a retry dialog, and any other code shows a service-unavailable dialog posted
 * to the UI thread. The Try again buttons call refreshCaptcha with the same UAN and password.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.util.AppUtils;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

import app.ui.AlertDialogHelper;

/**
 * Holds one attempt's credentials; the captcha handler, runnables and retry listeners read
 * activity, uan and password through this object.
 */
class LoginResponseHandler implements EpfoRequestHelper.LoginPageCallback{

    final ClaimStatusActivity activity;
    final String uan;
    final String password;

    LoginResponseHandler(ClaimStatusActivity activity, String uan, String password) {
        this.activity = activity;
        this.uan = uan;
        this.password = password;
    }


    /**
     * A 200 without usable HTML or cookie cannot lead to a captcha request, so the activity's own
     * service-unavailable view is used unless local data is shown.
     */
    private void handleMissingLoginData(Boolean value) {
        activity.hideCaptchaProgress();
        if (!value) {
            activity.showServiceUnavailable();
        }
    }

    /**
     * Shows the server's timeout message with HTML stripped; Try again goes through
     * RetryPageListener to refreshCaptcha.
     */
    private void onLoginTimeout(String message, String uan, String password, Boolean value) {
        activity.hideCaptchaProgress();
        if (!value) {
            Context context = activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new RetryPageListener(this, uan, password),
                    true,
                    activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Posts the dialog to the UI thread through ServiceUnavailableRunnable, which checks again at
     * run time that the activity is not finishing.
     */
    private void onServiceUnavailable(String message, String uan, String password, Boolean value) {
        activity.hideCaptchaProgress();
        if (!value) {
            AppUtils.runOnUiThread(new ServiceUnavailableRunnable(this, message, uan, password));
        }
    }

    /**
     * Same as onServiceUnavailable but through ServiceUnavailableFallbackRunnable, which shows the
     * dialog without that check.
     */
    private void onServiceUnavailableFallback(String message, String uan, String password, Boolean value) {
        activity.hideCaptchaProgress();
        if (!value) {
            AppUtils.runOnUiThread(new ServiceUnavailableFallbackRunnable(this, message, uan, password));
        }
    }

    @Override
    public void onResult(int responseCode, String html, String cookie, String serverMessage) {
        if (responseCode == 200) {
            Global.showLocalDataInClaim = false;
            List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
            // TextUtils.isEmpty is true for null or a zero-length string, so for example valid
            // HTML with an empty cookie falls to the missing-data branch.
            if (!TextUtils.isEmpty(html) && !TextUtils.isEmpty(cookie)) {
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                // The five keys and the Type value are sent as literal strings in this order.
                params.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));
                EpfoRequestHelper.getCaptcha(activity, new KeyValuePairRequestModel(params), new CaptchaResponseHandler(this));
            } else {
                if (!activity.isFinishing()) {
                    activity.loadLocalDataFlag().observe(activity, value -> {
                        handleMissingLoginData(value);
                    });
                }
            }
        } else if (responseCode == 408) {
            // The button is re-enabled before waiting on the flag, so the user can resubmit even
            // when no dialog appears.
            if (activity.getStatusButton != null) activity.getStatusButton.setEnabled(true);
            if (!activity.isFinishing()) {
                activity.loadLocalDataFlag().observe(activity, value -> {
                    onLoginTimeout(serverMessage, uan, password, value);
                });
            }
        } else {
            if (activity.getStatusButton != null) activity.getStatusButton.setEnabled(true);
            // This path shows the local resource text, not serverMessage.
            String message = activity.getResources().getString(R.string.epfo_service_unavailable_message);
            // If registering the observer throws, the fallback runnable path is used with the same
            // message and credentials.
            try {
                if (!activity.isFinishing() && activity != null) {
                    activity.loadLocalDataFlag().observe(activity, value -> {
                        onServiceUnavailable(message, uan, password, value);
                    });
                }
            } catch (Exception e) {
                if (!activity.isFinishing()) {
                    activity.loadLocalDataFlag().observe(activity, value -> {
                        onServiceUnavailableFallback(message, uan, password, value);
                    });
                }
            }
        }
    }
}
