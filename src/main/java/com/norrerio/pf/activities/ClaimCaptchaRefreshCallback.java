/*
 * Handles the reply to the captcha request sent by LoginRetryHandler. On HTTP 200 with a body, it
 * Base64-decodes the captcha into a bitmap, shows it in the activity's captcha section and stores
 * the model as the activity's base request. Every failure clears loginInProgress and follows one
 * retry rule: while loginAttempts is not above ClaimStatusActivity.maxLoginAttempts, it increments
 * the counter and calls retryLogin. Past the limit, it observes loadLocalDataFlag and passes the
 * flag to one of the private handlers. Each handler dismisses the progress indicator and shows a
 * try-again dialog only when the flag is false.
 */
package com.norrerio.pf.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

import java.net.HttpURLConnection;

class ClaimCaptchaRefreshCallback implements EpfoRequestHelper.ResponseCallback {

    /**
     * The login handler.
     */
    final LoginRetryHandler loginHandler;

    /**
     * Instantiates a new Captcha response handler.
     *
     * @param loginHandler the login handler
     */
    ClaimCaptchaRefreshCallback(LoginRetryHandler loginHandler) {
        // The handler is kept only to reach its activity; every step below reads and writes
        // ClaimStatusActivity state through loginHandler.activity.
        this.loginHandler = loginHandler;
    }

    /**
     * Give-up handler for a 200 whose decoded bytes produced no bitmap; the try-again button is
     * wired to ClaimRetryRefreshListener and a cancel button is also shown.
     */
    private void onCaptchaLoadFailed(Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error), loginHandler.activity.getResources().getString(R.string.problem_in_fetching_captcha_image_try_again), true,
                    loginHandler.activity.getString(R.string.title_try_again), new ClaimRetryRefreshListener(this), true, loginHandler.activity.getString(R.string.cancel), null);
        }
    }

    /**
     * Give-up handler for a 200 where reading or decoding the captcha threw, for example on
     * malformed Base64; same text as onCaptchaLoadFailed but wired to ClaimSubmitRefreshListener.
     */
    private void onCaptchaDecodeFailed(Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error), loginHandler.activity.getResources().getString(R.string.problem_in_fetching_captcha_image_try_again), true,
                    loginHandler.activity.getString(R.string.title_try_again), new ClaimSubmitRefreshListener(this), true, loginHandler.activity.getString(R.string.cancel), null);
        }
    }

    /**
     * Used when captchaModel is null; unlike the two handlers above it shows a generic message and
     * no cancel button, since the negative flag passed is false.
     */
    private void onCaptchaEmptyResponse(Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error),
                    loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again), true, loginHandler.activity.getString(R.string.title_try_again), new ClaimFetchRefreshListener(this), false, null, null);
        }
    }

    /**
     * Used for a 200 with no body; same single-button dialog as onCaptchaEmptyResponse, wired to
     * ClaimReloadRefreshListener.
     */
    private void onCaptchaNullBody(Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error), loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true, loginHandler.activity.getString(R.string.title_try_again), new ClaimReloadRefreshListener(this), false, null, null);
        }
    }

    /**
     * Used for HTTP 400 past the retry limit: DialogUtils builds the message from the response's
     * error body, and no dialog is shown while the activity is finishing.
     */
    private void onCaptchaHttpError(Response<EPFORequestDataModel> response, Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag && !loginHandler.activity.isFinishing()) {
            DialogUtils.showErrorFromResponse(loginHandler.activity, response.errorBody(), new DismissClaimDialogListener(this));
        }
    }

    /**
     * Fallback for HTTP 400 when registering the onCaptchaHttpError observer threw; it shows a
     * generic message instead of the error body.
     */
    private void onCaptchaBadRequest(Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error), loginHandler.activity.getString(R.string.something_gone_wrong_please_try_again),
                    true, loginHandler.activity.getString(R.string.title_try_again), new CaptchaRetryOnErrorListener(this), false, null, null);
        }
    }

    /**
     * Used for every other code. Html.fromHtml(...).toString() reduces the server message to plain
     * text, so "<b>Down</b>" displays as "Down".
     */
    private void onCaptchaServerMessage(String message, Boolean captchaFlag) {
        loginHandler.activity.dismissProgress();
        if (!captchaFlag && !loginHandler.activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity, loginHandler.activity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    loginHandler.activity.getString(R.string.title_try_again), new CaptchaRetryOnHtmlErrorListener(this), false, null, null);
        }
    }

    /**
     * Handles Captcha HTTP responses.
     */
    @Override
    public void onResult(int code, Response<EPFORequestDataModel> response, String responseMessage) {
        // A 200 whose Response is null fails this test and lands in the final else, where it is
        // treated like any other error code and responseMessage is shown.
        if (code == HttpURLConnection.HTTP_OK && response != null) {
            if (response.body() != null) {
                // Reached only when a body exists, so a failed or empty reply leaves this global
                // flag as it was.
                Global.showLocalDataInClaim = false;
                EPFORequestDataModel captchaModel = response.body();
                if (captchaModel != null) {
                    byte[] image;
                    try {
                        // The captcha arrives as a Base64-encoded image
                        String captchaImage = EpfoRequestHelper.getAnswer(captchaModel);
                        // Malformed Base64 makes decode throw IllegalArgumentException, which the
                        // catch below routes into the same retry-or-give-up path as an undecodable
                        // image.
                        image = Base64.decode(captchaImage, Base64.DEFAULT);
                        // decodeByteArray returns null instead of throwing when the bytes are not
                        // a supported image, hence the null check that follows.
                        Bitmap decodedImage = BitmapFactory.decodeByteArray(image, 0, image.length);
                        if (decodedImage != null) {
                            loginHandler.activity.dismissProgress();
                            loginHandler.activity.captchaSection.setVisibility(View.VISIBLE);
                            loginHandler.activity.captchaImage.setImageBitmap(decodedImage);
                            loginHandler.activity.baseRequestModel = captchaModel;
                            loginHandler.activity.loginInProgress = true;
                            // Runs after the model and loginInProgress are set just above, so it
                            // reads the new values.
                            loginHandler.activity.updateGetStatusButton();
                        } else {
                            AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                            AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                            loginHandler.activity.loginInProgress = false;
                            // Strictly greater: with a limit of 3, a failure while loginAttempts
                            // is 3 still retries and raises it to 4; the next failure, at 4, takes
                            // this branch.
                            if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                                loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, this::onCaptchaLoadFailed
                                );
                            } else {
                                // The count is raised before retryLogin so the next response is
                                // judged against the new value.
                                loginHandler.activity.loginAttempts++;
                                loginHandler.activity.retryLogin();
                            }
                        }
                    } catch (Exception ex) {
                        AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                        AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_ClaimStatusAct");
                        loginHandler.activity.loginInProgress = false;
                        if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                            loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, this::onCaptchaDecodeFailed
                            );
                        } else {
                            loginHandler.activity.loginAttempts++;
                            loginHandler.activity.retryLogin();
                        }
                    }

                } else {
                    // A non-null body that yields a null model is handled like a missing body,
                    // with its own give-up dialog.
                    loginHandler.activity.loginInProgress = false;
                    if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                        if (!loginHandler.activity.isFinishing()) {
                            loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, this::onCaptchaEmptyResponse
                            );
                        }
                    } else {
                        loginHandler.activity.loginAttempts++;
                        loginHandler.activity.retryLogin();
                    }
                }
            } else {
                loginHandler.activity.loginInProgress = false;
                if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                    if (!loginHandler.activity.isFinishing()) {
                        loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, this::onCaptchaNullBody
                        );
                    }
                } else {
                    loginHandler.activity.loginAttempts++;
                    loginHandler.activity.retryLogin();
                }
            }
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            // The 400 branch applies the same retry limit; only past it does the error body reach
            // the user.
            loginHandler.activity.loginInProgress = false;
            if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                // If registering this observer throws, the catch registers onCaptchaBadRequest
                // instead, as long as the activity is not finishing.
                try {
                    loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, captchaFlag -> onCaptchaHttpError(response, captchaFlag)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!loginHandler.activity.isFinishing()) {
                        loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, this::onCaptchaBadRequest
                        );
                    }
                }
            } else {
                loginHandler.activity.loginAttempts++;
                loginHandler.activity.retryLogin();
            }
        } else {
            loginHandler.activity.loginInProgress = false;
            if (loginHandler.activity.loginAttempts > ClaimStatusActivity.maxLoginAttempts) {
                // The message shown comes from responseMessage, not from the response, which may
                // be null here.
                loginHandler.activity.loadLocalDataFlag().observe(loginHandler.activity, captchaFlag -> onCaptchaServerMessage(responseMessage, captchaFlag));
            } else {
                loginHandler.activity.loginAttempts++;
                loginHandler.activity.retryLogin();
            }
        }
    }
}
