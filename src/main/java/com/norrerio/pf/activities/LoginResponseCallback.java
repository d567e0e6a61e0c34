/*
 * Receives the loaded login page. On success it sends the page's HTML and cookie, with the user's
 * UAN and password, as key-value form data to the captcha request, and hands the reply to a
 * CaptchaFetchCallback. Failures share the activity's retryCount with that callback: at or below
 * PassbookActivity.maxRetryCount the page reloads silently, above it a handler waits on the
 * activity's status LiveData. A 408 shows the server body as text. Other non-200 codes show a
 * service-unavailable dialog posted to the UI thread, and missing HTML or cookie is reported to
 * the activity.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import androidx.appcompat.app.AlertDialog;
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

class LoginResponseCallback implements EpfoRequestHelper.LoginPageCallback {

    /**
     * Read by the nested runnables and by CaptchaFetchCallback, which all reach the activity's
     * state through this field.
     */
    final PassbookActivity activity;

    LoginResponseCallback(PassbookActivity activity) {
        this.activity = activity;
    }

    /**
     * Observer body for a 200 that lacked HTML or cookie. On a false status value the activity's
     * own failure handler runs instead of a dialog built here.
     */
    private void retryLogin(Boolean proceedRetry) {
        activity.hideProgress();
        if (!proceedRetry && !activity.isFinishing()) {
            activity.onLoginPageFailed();
        }
    }

    /**
     * Observer body for a 408. The body is stripped from HTML to plain text, and the retry
     * listener reloads the login page.
     */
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
        // Progress is hidden before the status check, so a true value still clears the indicator
        // without showing anything.
        activity.hideProgress();
        if (!proceedRetry) {
            try {
                if (!activity.isFinishing() && activity != null) {
                    AppUtils.runOnUiThread(new ServiceUnavailableRunnable(this));
                }
            } catch (Exception e) {
                if (!activity.isFinishing()) {
                    // Reached only if posting the first runnable threw. The fallback shows the
                    // same text but does not recheck finishing when it runs.
                    AppUtils.runOnUiThread(new ServiceUnavailableFallbackRunnable(this));
                }
            }
        }
    }

    /**
     * Only a 200 with both HTML and cookie moves on to the captcha step. Every other outcome
     * increments and reloads while under the limit. For example, a 408 at count 1 with limit 2
     * reloads with count 2, and the first failure seen with count 3 registers the dialog.
     */
    @Override
    public void onResult(int httpCode, String html, String cookie, String body) {

        if (httpCode == 200) {
            Global.showLocalDataInPassbook = false;

            // Filled only in the branch below, where both the HTML and the cookie are present.
            List<KeyValuePairModel> formData = new ArrayList<>();

            // TextUtils.isEmpty treats null and zero-length alike, so a missing page or cookie
            // counts as a failure.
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
                // Key names are sent exactly as written, and the ArrayList keeps the entries in
                // the order added.
                formData.add(new KeyValuePairModel("UAN", activity.uan));
                formData.add(new KeyValuePairModel("Password", activity.password));
                formData.add(new KeyValuePairModel("HTML", html));
                formData.add(new KeyValuePairModel("Cookie", cookie));
                formData.add(new KeyValuePairModel("Type", "Login"));

                // The new CaptchaFetchCallback reaches the activity through this object, so both
                // update the same retryCount.
                EpfoRequestHelper.getCaptcha(
                        activity,
                        new KeyValuePairRequestModel(formData),
                        new CaptchaFetchCallback(this)
                );
            }

        } else if (httpCode == 408) {
            // For a 408 past the limit, the response body becomes the error text.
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
            // Any other status code.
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

    /**
     * Shows the service-unavailable dialog on the UI thread. It checks finishing again because the
     * activity can start finishing between posting and running.
     */
    class ServiceUnavailableRunnable implements Runnable {

        final LoginResponseCallback loginCallback;

        ServiceUnavailableRunnable(LoginResponseCallback loginCallback) {
            this.loginCallback = loginCallback;
        }

        @Override
        public void run() {
            if (!loginCallback.activity.isFinishing() && loginCallback.activity != null) {
                AlertDialogHelper.showAlertDialog(
                        loginCallback.activity,
                        loginCallback.activity.getString(R.string.epfo_service_unavailable),
                        Html.fromHtml(loginCallback.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                        true,
                        loginCallback.activity.getString(R.string.title_try_again),
                        new ServiceUnavailableRetryListener(this),
                        false,
                        null,
                        null
                );
            }
        }
    }

    /**
     * Same dialog as ServiceUnavailableRunnable, with its own listener and no finishing check.
     */
    class ServiceUnavailableFallbackRunnable implements Runnable {

        final LoginResponseCallback loginCallback;

        ServiceUnavailableFallbackRunnable(LoginResponseCallback loginCallback) {
            this.loginCallback = loginCallback;
        }

        @Override
        public void run() {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.epfo_service_unavailable),
                    Html.fromHtml(loginCallback.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new ServiceUnavailableFallbackListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Try-again action: one more retry, progress shown, login page reloaded. Because the count is
     * already past the limit, the next failure shows a dialog again.
     */
    class ServiceUnavailableRetryListener implements AlertDialogHelper.PositiveClickListener {

        final ServiceUnavailableRunnable runnable;

        ServiceUnavailableRetryListener(ServiceUnavailableRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            runnable.loginCallback.activity.retryCount++;
            runnable.loginCallback.activity.showProgress();
            runnable.loginCallback.activity.loadLoginPage();
        }
    }

    /**
     * Same retry steps, for the fallback dialog.
     */
    class ServiceUnavailableFallbackListener implements AlertDialogHelper.PositiveClickListener {

        final ServiceUnavailableFallbackRunnable runnable;

        ServiceUnavailableFallbackListener(ServiceUnavailableFallbackRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            runnable.loginCallback.activity.retryCount++;
            runnable.loginCallback.activity.showProgress();
            runnable.loginCallback.activity.loadLoginPage();
        }
    }
}
