/*
 * Handles the server's reply to the captcha request that follows a loaded login page. On success
 * it decodes a Base64 image answer into a bitmap, shows it in the activity's captcha views and
 * stores the request data. On any failure it marks the captcha as not loaded. It then either
 * reloads the login page silently, or, once the activity's retryCount passes
 * PassbookActivity.maxRetryCount, registers an observer on the activity's status LiveData that
 * shows an error dialog. All state lives on the activity reached through loginCallback, so
 * retryCount is shared with LoginResponseCallback and with every retry listener, which increments
 * it before calling loadLoginPage again.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

class CaptchaFetchCallback implements EpfoRequestHelper.ResponseCallback {

    /**
     * Route to the activity whose captcha views, retry count and login-page loader this callback
     * drives.
     */
    final LoginResponseCallback loginCallback;

    CaptchaFetchCallback(LoginResponseCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Observer body used when the image bytes did not decode to a bitmap. Progress is hidden
     * whatever the status value, and the try-again dialog with a cancel button appears only when
     * the value is false. The Boolean is unboxed by the negation, so a null value would throw.
     */
    private void showCaptchaFetchRetryDialog(Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    loginCallback.activity.getResources().getString(R.string.problem_in_fetching_captcha_image_try_again),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new RefreshListener(this),
                    true,
                    loginCallback.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Same dialog as showCaptchaFetchRetryDialog, but used when decoding threw, and its positive
     * action goes to RefreshRetryListener.
     */
    private void showCaptchaDecodeRetryDialog(Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    loginCallback.activity.getResources().getString(R.string.problem_in_fetching_captcha_image_try_again),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new RefreshRetryListener(this),
                    true,
                    loginCallback.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Observer body for a 200 whose parsed data came back null. It shows a generic message with no
     * cancel button, only try again.
     */
    private void showServerErrorRetryDialog(Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    loginCallback.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new RefreshAltListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Observer body for a 200 whose response body is null. It shows the same generic,
     * try-again-only dialog with RefreshFallbackListener.
     */
    private void showNullResponseRetryDialog(Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    loginCallback.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new RefreshFallbackListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Observer body for a 400. The server's error body is rendered by DialogUtils and skipped
     * while the activity is finishing. It reads response.errorBody(), so response must be non-null
     * here.
     */
    private void showHttpErrorDialog(Response<EPFORequestDataModel> response, Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry && !loginCallback.activity.isFinishing()) {
            DialogUtils.showErrorFromResponse(
                    loginCallback.activity,
                    response.errorBody(),
                    new DismissDialogListener(this)
            );
        }
    }

    /**
     * Generic try-again dialog, used only when registering the 400 observer threw.
     */
    private void showRetryErrorDialog(Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    loginCallback.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new HttpErrorRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Observer body for unexpected status codes. htmlMessage is the raw response body, and
     * Html.fromHtml strips its markup to plain text before display.
     */
    private void showHtmlErrorDialog(String htmlMessage, Boolean proceedRetry) {
        loginCallback.activity.hideProgress();
        if (!proceedRetry && !loginCallback.activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.error),
                    Html.fromHtml(htmlMessage).toString(),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new HtmlErrorRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Dispatches on httpCode: 200 with a Response leads to decoding, 400 leads to the server's
     * error body, and anything else leads to the raw body shown as text. Every failure path keeps
     * one rule: at or below the limit, retryCount is incremented and the login page reloaded;
     * above it, a dialog waits on the status LiveData. For example, with a limit of 2, a failure
     * at count 2 bumps it to 3 and reloads, and the next failure sees 3 > 2 and registers the
     * dialog.
     */
    @Override
    public void onResult(int httpCode, Response<EPFORequestDataModel> response, String body) {

        // A 200 with a null Response does not enter here. It falls to the final else branch
        // alongside other unexpected codes.
        if (httpCode == 200 && response != null) {

            if (response.body() != null) {
                // Cleared as soon as a body arrives, before it is known whether the image decodes.
                Global.showLocalDataInPassbook = false;

                EPFORequestDataModel data = response.body();
                if (data != null) {
                    try {
                        // Flag 0 is Base64.DEFAULT. Malformed Base64 throws
                        // IllegalArgumentException, which the catch below handles with its own
                        // dialog listener.
                        byte[] decodedBytes = Base64.decode(
                                EpfoRequestHelper.getAnswer(data), 0);

                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // a supported image, which sends this case to the else branch below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                decodedBytes, 0, decodedBytes.length);

                        // captchaData and captchaLoaded are assigned before onCaptchaLoaded runs,
                        // so that method sees the new data and flag.
                        if (bitmap != null) {
                            loginCallback.activity.hideProgress();
                            loginCallback.activity.captchaLayout.setVisibility(View.VISIBLE);
                            loginCallback.activity.captchaImage.setImageBitmap(bitmap);
                            loginCallback.activity.captchaData = data;
                            loginCallback.activity.captchaLoaded = true;
                            loginCallback.activity.onCaptchaLoaded();
                        } else {
                            // Both analytics sinks receive the same event name here and in the
                            // catch below.
                            AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                            AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                            loginCallback.activity.captchaLoaded = false;
                            // Past the limit the dialog is not shown at once; it waits for the
                            // status LiveData. Each such call adds another observer tied to the
                            // activity's lifecycle.
                            if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                                loginCallback.activity.getStatusLiveData().observe(
                                        loginCallback.activity,
                                        (Observer<Boolean>) 
                                                CaptchaFetchCallback.this::showCaptchaFetchRetryDialog
                                );
                            } else {
                                // Incremented before the reload so the next failure is compared
                                // against the higher count.
                                loginCallback.activity.retryCount++;
                                loginCallback.activity.loadLoginPage();
                            }
                        }

                    } catch (Exception e) {
                        // Catches any exception thrown by the decode or by the view updates above,
                        // not only bad Base64.
                        AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        loginCallback.activity.captchaLoaded = false;
                        if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                            loginCallback.activity.getStatusLiveData().observe(
                                    loginCallback.activity,
                                    (Observer<Boolean>) 
                                            CaptchaFetchCallback.this::showCaptchaDecodeRetryDialog
                            );
                        } else {
                            loginCallback.activity.retryCount++;
                            loginCallback.activity.loadLoginPage();
                        }
                    }

                } else {
                    // Same retry rule, but the dialog observer is registered only while the
                    // activity is not finishing.
                    loginCallback.activity.captchaLoaded = false;
                    if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                        if (!loginCallback.activity.isFinishing()) {
                            loginCallback.activity.getStatusLiveData().observe(
                                    loginCallback.activity,
                                    (Observer<Boolean>) 
                                            CaptchaFetchCallback.this::showServerErrorRetryDialog
                            );
                        }
                    } else {
                        loginCallback.activity.retryCount++;
                        loginCallback.activity.loadLoginPage();
                    }
                }

            } else {
                // 200 with a Response but a null body.
                loginCallback.activity.captchaLoaded = false;
                if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                    if (!loginCallback.activity.isFinishing()) {
                        loginCallback.activity.getStatusLiveData().observe(
                                loginCallback.activity,
                                (Observer<Boolean>) 
                                        CaptchaFetchCallback.this::showNullResponseRetryDialog
                        );
                    }
                } else {
                    loginCallback.activity.retryCount++;
                    loginCallback.activity.loadLoginPage();
                }
            }

        } else if (httpCode == 400) {
            // For a 400, once past the limit, the server's error body is shown through
            // DialogUtils.
            loginCallback.activity.captchaLoaded = false;
            if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                // This try covers only registering the observer. An exception thrown later, when
                // the lambda runs, is not caught here.
                try {
                    loginCallback.activity.getStatusLiveData().observe(
                            loginCallback.activity,
                            (Observer<Boolean>) 
                                    (proceed) -> CaptchaFetchCallback.this.showHttpErrorDialog(response, proceed)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!loginCallback.activity.isFinishing()) {
                        loginCallback.activity.getStatusLiveData().observe(
                                loginCallback.activity,
                                (Observer<Boolean>) 
                                        CaptchaFetchCallback.this::showRetryErrorDialog
                        );
                    }
                }
            } else {
                loginCallback.activity.retryCount++;
                loginCallback.activity.loadLoginPage();
            }

        } else {
            // Any other status, including a 200 with a null Response. The raw body string is
            // captured by the lambda for display.
            loginCallback.activity.captchaLoaded = false;
            if (loginCallback.activity.retryCount > PassbookActivity.maxRetryCount) {
                loginCallback.activity.getStatusLiveData().observe(
                        loginCallback.activity,
                        (Observer<Boolean>) 
                                (proceed) -> CaptchaFetchCallback.this.showHtmlErrorDialog(body, proceed)
                );
            } else {
                loginCallback.activity.retryCount++;
                loginCallback.activity.loadLoginPage();
            }
        }
    }

    /**
     * Callback for the 400 error dialog. It dismisses the dialog, then counts a retry, shows
     * progress and reloads the login page, which leads back into this class's onResult.
     */
    class DismissDialogListener implements DialogUtils.DialogCallback {

        final CaptchaFetchCallback captchaCallback;

        DismissDialogListener(CaptchaFetchCallback captchaCallback) {
            this.captchaCallback = captchaCallback;
        }

        @Override
        public void onDialogAction(DialogInterface dialogInterface) {
            dialogInterface.dismiss();
            // The count is already past the limit when this dialog shows, so incrementing keeps it
            // there. Any next failure shows a dialog again without silent retries.
            captchaCallback.loginCallback.activity.retryCount++;
            captchaCallback.loginCallback.activity.showProgress();
            captchaCallback.loginCallback.activity.loadLoginPage();
        }
    }

    /**
     * Positive action of the HTML-text error dialog. It calls no dismiss itself; otherwise it runs
     * the same retry steps as DismissDialogListener.
     */
    class HtmlErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

        final CaptchaFetchCallback captchaCallback;

        HtmlErrorRetryListener(CaptchaFetchCallback captchaCallback) {
            this.captchaCallback = captchaCallback;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            captchaCallback.loginCallback.activity.retryCount++;
            captchaCallback.loginCallback.activity.showProgress();
            captchaCallback.loginCallback.activity.loadLoginPage();
        }
    }
}
