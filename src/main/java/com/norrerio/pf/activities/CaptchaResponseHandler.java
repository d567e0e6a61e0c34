/*
 * Handles the reply to the captcha request that LoginResponseHandler sends after the login page
 * loads. On a 200 with a body, it Base64-decodes the answer into a bitmap, shows it in the
 * activity's captcha view and stores the request model on the activity. Every failure path first
 * checks that the activity is not finishing, then observes the activity's local-data flag, hides
 * the captcha progress and shows an error dialog only when that flag is false. Most dialogs offer
 * Try again, which calls refreshCaptcha with the UAN and password captured from the login handler.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

import app.ui.AlertDialogHelper;

/**
 * Built by LoginResponseHandler for each captcha request; it reads the activity, UAN and password
 * through loginHandler instead of holding its own copies.
 */
class CaptchaResponseHandler implements EpfoRequestHelper.ResponseCallback{

    final LoginResponseHandler loginHandler;

    CaptchaResponseHandler(LoginResponseHandler loginHandler) {
        this.loginHandler = loginHandler;
    }


    /**
     * Reached when the Base64 bytes decoded but did not form a bitmap. The progress indicator is
     * hidden whatever the flag says; a true flag means local data is shown instead, so the dialog
     * is skipped. Cancel gets no listener.
     */
    private void onCaptchaLoadFailed(String uan, String password, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    loginHandler.activity.getString(R.string.problem_in_fetching_captcha_image_try_again).toString(),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new RetryLoginListener(this, uan, password),
                    true,
                    loginHandler.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Same message and layout as onCaptchaLoadFailed, but reached when decoding or display threw
     * an exception; its retry listener also ends in refreshCaptcha.
     */
    private void onCaptchaDecodeFailed(String uan, String password, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    loginHandler.activity.getString(R.string.problem_in_fetching_captcha_image_try_again).toString(),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new RetryCaptchaFetchListener(this, uan, password),
                    true,
                    loginHandler.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Reached when the body is non-null but the extracted model is null; the string resource is
     * passed through Html.fromHtml and flattened to plain text, so any markup in it is stripped
     * rather than rendered.
     */
    private void onCaptchaEmptyResponse(String uan, String password, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    Html.fromHtml(loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again)).toString(),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new RetryHtmlListener(this, uan, password),
                    true,
                    loginHandler.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Reached on a 200 whose body is null; unlike onCaptchaEmptyResponse, the same message
     * resource is shown as is, without HTML parsing.
     */
    private void onCaptchaNullBody(String uan, String password, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new RetryGenericListener(this, uan, password),
                    true,
                    loginHandler.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Hands the raw error body to DialogUtils to build the message; the callback only dismisses,
     * so this dialog offers no retry.
     */
    private void onCaptchaHttpError(Response response, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            DialogUtils.showErrorFromResponse(loginHandler.activity, response.errorBody(), new DismissDialogListener(this));
        }
    }

    /**
     * Fallback for a 400 when registering the error-body observer threw; it shows the generic
     * message with a captcha retry instead of the server's error body.
     */
    private void onCaptchaBadRequest(String uan, String password, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new RetryLoginFailedListener(this, uan, password),
                    true,
                    loginHandler.activity.getString(R.string.cancel),
                    null
            );
        }
    }

    /**
     * Shows the server's message with HTML stripped. It passes false and no label for the second
     * button, where the other dialogs pass true and Cancel, and its Try again listener has an
     * empty body.
     */
    private void onCaptchaServerMessage(String serverMessage, Boolean value) {
        loginHandler.activity.hideCaptchaProgress();
        if (!value) {
            Context context = loginHandler.activity;
            AlertDialogHelper.showAlertDialog(
                    context,
                    context.getString(R.string.error),
                    Html.fromHtml(serverMessage).toString(),
                    true,
                    loginHandler.activity.getString(R.string.title_try_again),
                    new EmptyConfirmListener(this),
                    false,
                    null,
                    null
            );
        }
    }


    /**
     * Dispatches on the code. 200 with a non-null response takes the decode path and 400 shows the
     * error body. Every other case, including a 200 whose response object is null, falls to the
     * server-message dialog.
     */
    @Override
    public void onResult(int responseCode, Response<EPFORequestDataModel> response, String serverMessage) {
        if (responseCode == 200 && (response != null)) {
            if (response.body() != null) {
                // Clears the global local-data flag as soon as a body arrives, before decoding is
                // attempted.
                Global.showLocalDataInClaim = false;
                EPFORequestDataModel eppfRequestDataModel = response.body();
                // Re-enables the status button even if the image later fails to decode, so the
                // user can submit again.
                if (loginHandler.activity.getStatusButton != null) {
                    loginHandler.activity.getStatusButton.setEnabled(true);
                }
                if (eppfRequestDataModel != null) {
                    try {
                        // getAnswer extracts the encoded image text from the model. A malformed
                        // Base64 string makes Base64.decode throw IllegalArgumentException, which
                        // lands in the catch below.
                        byte[] imageBytes = Base64.decode(EpfoRequestHelper.getAnswer(eppfRequestDataModel), Base64.DEFAULT);
                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // a recognised image, hence the separate null branch.
                        Bitmap theImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (theImage != null) {
                            loginHandler.activity.hideCaptchaProgress();
                            loginHandler.activity.captchaImage.setImageBitmap(theImage);
                            // The model is kept on the activity only after an image was actually
                            // displayed.
                            loginHandler.activity.baseRequestModel = eppfRequestDataModel;
                        } else {
                            // The tracker and the logger record the same event name, both for an
                            // undecodable image and for an exception.
                            if (!loginHandler.activity.isFinishing()) {
                                AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                                loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                                    onCaptchaLoadFailed(loginHandler.uan, loginHandler.password, value);
                                });
                            }
                        }
                    } catch (Exception ignored) {
                        // Any exception from decoding or from setting the image takes this path.
                        if (!loginHandler.activity.isFinishing()) {
                            AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                            AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                            loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                                onCaptchaDecodeFailed(loginHandler.uan, loginHandler.password, value);
                            });
                        }
                    }
                } else {
                    if (!loginHandler.activity.isFinishing()) {
                        loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                            onCaptchaEmptyResponse(loginHandler.uan, loginHandler.password, value);
                        });
                    }
                }
            } else {
                // A 200 with a null body still re-enables the button before waiting on the flag.
                if (loginHandler.activity.getStatusButton != null) {
                    loginHandler.activity.getStatusButton.setEnabled(true);
                }
                if (!loginHandler.activity.isFinishing()) {
                    loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                        onCaptchaNullBody(loginHandler.uan, loginHandler.password, value);
                    });
                }
            }
        } else if (responseCode == 400) {
            // Only registering the observer is guarded; if that throws, the bad-request dialog
            // replaces the error-body dialog.
            try {
                if (!loginHandler.activity.isFinishing()) {
                    loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                        onCaptchaHttpError(response, value);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!loginHandler.activity.isFinishing()){
                    loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                        onCaptchaBadRequest(loginHandler.uan, loginHandler.password, value);
                    });
                }
            }
        } else {
            // Any other code shows serverMessage as the dialog text.
            if (!loginHandler.activity.isFinishing()) {
                loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, value -> {
                    onCaptchaServerMessage(serverMessage, value);
                });
            }
        }
    }
}
