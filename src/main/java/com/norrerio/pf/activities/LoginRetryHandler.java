/*
 * Receives the result of loading the login page. On HTTP 200 with both page HTML and a cookie, it
 * sends UAN, password, HTML and cookie as key-value pairs to request a captcha, and a new
 * ClaimCaptchaRefreshCallback handles that reply. Any other outcome clears loginInProgress and
 * retries through activity.retryLogin until loginAttempts exceeds
 * ClaimStatusActivity.maxLoginAttempts. After that it observes loadLocalDataFlag and, when the
 * flag is false, shows a service-unavailable screen, a service dialog or the server's message.
 */
package com.norrerio.pf.activities;

import android.text.Html;
import android.text.TextUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AppUtils;
import app.util.EpfoRequestHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class LoginRetryHandler implements EpfoRequestHelper.LoginPageCallback {

    /**
     * The activity.
     */
    final ClaimStatusActivity activity;

    /**
     * Instantiates a new Login response handler.
     *
     * @param activity the activity
     */
    LoginRetryHandler(ClaimStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Give-up handler for a 200 that lacked HTML or cookie; it calls the activity's own
     * showServiceUnavailable rather than a dialog.
     */
    private void onLoginRetry(Boolean loginBlocked) {
        activity.dismissProgress();
        if (!loginBlocked) {
            if (!activity.isFinishing()) {
                activity.showServiceUnavailable();
            }
        }
    }

    /**
     * Give-up handler for HTTP 408; it shows the response string as plain text, and its try-again
     * button retries login via RetryAfterSubmitListener.
     */
    private void onLoginHtmlError(String message, Boolean loginBlocked) {
        activity.dismissProgress();
        if (!loginBlocked && !activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    activity.getString(R.string.title_try_again), new RetryAfterSubmitListener(this), false, null, null);
        }
    }

    /**
     * Give-up handler for any other code; the dialog is posted to the UI thread, and if posting
     * throws, ServiceUnavailableFallbackTask is posted instead.
     */
    private void onLoginServiceError(Boolean loginBlocked) {
        activity.dismissProgress();
        if (!loginBlocked) {
            try {
                if (!activity.isFinishing() && activity != null) {
                    AppUtils.runOnUiThread(new ServiceUnavailableTask(this));
                }
            } catch (Exception e) {
                if (!activity.isFinishing()) {
                    AppUtils.runOnUiThread(new ServiceUnavailableFallbackTask(this));
                }
            }
        }
    }

    /**
     * Handles login page responses and requests the captcha on success.
     */
    @Override
    public void onResult(int responseCode, String htmlResponse, String cookie, String response) {
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Global.showLocalDataInClaim = false;
            List<KeyValuePairRequestModel.KeyValuePairModel> requestParameters = new ArrayList<>();
            // TextUtils.isEmpty is true for null or "", so a 200 missing either value counts as a
            // failure and goes to the retry path.
            if (!TextUtils.isEmpty(htmlResponse) && !TextUtils.isEmpty(cookie)) {
                requestParameters.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", activity.uan));
                requestParameters.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", activity.password));
                requestParameters.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlResponse));
                requestParameters.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                KeyValuePairRequestModel request = new KeyValuePairRequestModel(requestParameters);
                // The captcha reply is handled by a callback that holds this handler, so it can
                // reach the same activity and retry counter.
                EpfoRequestHelper.getCaptcha(activity, request, new ClaimCaptchaRefreshCallback(this));
            } else {
                activity.loginInProgress = false;
                // Same strict rule as the captcha callback: retries continue while loginAttempts
                // is at or below the limit.
                if (activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                    activity.loadLocalDataFlag().observe(activity, this::onLoginRetry
                    );
                } else {
                    activity.loginAttempts++;
                    activity.retryLogin();
                }
            }
        } else if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            activity.loginInProgress = false;
            if (activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                // The last parameter, response, is what this dialog shows; htmlResponse is not
                // used in this branch.
                activity.loadLocalDataFlag().observe(activity, loginBlocked -> onLoginHtmlError(response, loginBlocked));
            } else {
                activity.loginAttempts++;
                activity.retryLogin();
            }
        } else {
            activity.loginInProgress = false;
            if (activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                // Every code other than 200 and 408 ends here.
                activity.loadLocalDataFlag().observe(activity, this::onLoginServiceError
                );
            } else {
                activity.loginAttempts++;
                activity.retryLogin();
            }
        }
    }
}
