package com.norrerio.pf.activities;

import android.text.Html;

import androidx.lifecycle.Observer;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel.KeyValuePairModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AppUtils;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the login-page fetch. On success it sends the UAN, password, page HTML and cookie to
 * request a captcha. Otherwise it retries or shows a dialog.
 */
class LoginResponseCallback implements EpfoRequestHelper.LoginPageCallback {

    final PassbookActivity activity;

    LoginResponseCallback(PassbookActivity activity) {
        this.activity = activity;
    }

    /**
     * Once retries are exhausted, control passes to the activity's onLoginPageFailed instead of a
     * dialog.
     */
    private void retryLogin(Boolean proceedRetry) {
        activity.hideProgress();
        if (!proceedRetry && !activity.isFinishing()) {
            activity.onLoginPageFailed();
        }
    }

    private void showLoginErrorDialog(String htmlMessage, Boolean proceedRetry) {
        activity.hideProgress();
        if (!proceedRetry && !activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(htmlMessage).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new LoginErrorRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * The dialog is posted through AppUtils.runOnUiThread. If that throws, the same dialog is posted
     * through a second runnable.
     */
    private void showServiceUnavailableDialog(Boolean proceedRetry) {
        activity.hideProgress();
        if (!proceedRetry) {
            try {
                if (!activity.isFinishing() && activity != null) {
                    AppUtils.runOnUiThread(new ServiceUnavailableRunnable(this));
                }
            } catch (Exception e) {
                if (!activity.isFinishing()) {
                    AppUtils.runOnUiThread(new ServiceUnavailableFallbackRunnable(this));
                }
            }
        }
    }

    @Override
    public void onResult(int httpCode, String html, String cookie, String body) {

        if (httpCode == 200) {
            // A 200 clears the local-data flag before the page contents are checked.
            Global.showLocalDataInPassbook = false;

            List<KeyValuePairModel> formData = new ArrayList<>();

            // The captcha request needs both the page HTML and its cookie, so either one being
            // empty counts as a failed load.
            if (android.text.TextUtils.isEmpty(html) || android.text.TextUtils.isEmpty(cookie)) {
                activity.captchaLoaded = false;
                if (activity.retryCount > PassbookActivity.maxRetryCount) {
                    activity.getStatusLiveData().observe(
                            activity,
                            (Observer<Boolean>) proceed -> LoginResponseCallback.this.retryLogin(proceed)
                    );
                } else {
                    activity.retryCount++;
                    activity.loadLoginPage();
                }
            } else {
                // Keys are sent exactly as written, and renaming one changes the request the
                // server receives.
                formData.add(new KeyValuePairModel("UAN", activity.uan));
                formData.add(new KeyValuePairModel("Password", activity.password));
                formData.add(new KeyValuePairModel("HTML", html));
                formData.add(new KeyValuePairModel("Cookie", cookie));
                formData.add(new KeyValuePairModel("Type", "Login"));

                EpfoRequestHelper.getCaptcha(
                        activity,
                        new KeyValuePairRequestModel(formData),
                        new CaptchaFetchCallback(this)
                );
            }

        } else if (httpCode == 408) {
            // A 408 shows the body text once retries are exhausted.
            activity.captchaLoaded = false;
            if (activity.retryCount > PassbookActivity.maxRetryCount) {
                activity.getStatusLiveData().observe(
                        activity,
                        (Observer<Boolean>) (proceed) -> LoginResponseCallback.this.showLoginErrorDialog(body, proceed)
                );
            } else {
                activity.retryCount++;
                activity.loadLoginPage();
            }

        } else {
            // Any other code is treated as the service being unavailable.
            activity.captchaLoaded = false;
            if (activity.retryCount > PassbookActivity.maxRetryCount) {
                activity.getStatusLiveData().observe(
                        activity,
                        (Observer<Boolean>) (proceed) -> LoginResponseCallback.this.showServiceUnavailableDialog(proceed)
                );
            } else {
                activity.retryCount++;
                activity.loadLoginPage();
            }
        }
    }
}
