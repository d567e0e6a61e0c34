/*
 * Handles the server's reply to a captcha fetch. It either shows the captcha image on the activity
 * or opens an error dialog that matches the kind of failure. Each failure path hides progress and
 * then opens its dialog from an observer on the activity's status live data, and only while the
 * activity is not finishing. Every "try again" listener built here calls the activity's
 * fetchCaptcha again with the login handler's UAN and password. A success stores the response
 * model on the activity alongside the shown bitmap.
 */
package com.norrerio.pf.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.PassbookActivity.LoginResponseHandler;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

class CaptchaFetchResponseHandler implements EpfoRequestHelper.ResponseCallback {
    /**
     * Gives access to the owning activity (owner) and to the uan and password that the retry
     * listeners created here send back to fetchCaptcha.
     */
    final LoginResponseHandler loginHandler;

    CaptchaFetchResponseHandler(LoginResponseHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    /**
     * Each show method follows one pattern: it always hides progress, then opens a dialog only
     * when the status value passed to the observer is false, so a true value just clears the
     * spinner.
     */
    private void showCaptchaImageErrorRetry(String uan, String password, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), this.loginHandler.owner.getString(R.string.problem_in_fetching_captcha_image_try_again).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new CaptchaRetryListener(this, uan, password), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }

    /**
     * Same message as the image-failure dialog; it is chosen when decoding throws rather than when
     * it yields no bitmap, and it retries through its own listener.
     */
    private void showCaptchaDecodeErrorRetry(String uan, String password, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), this.loginHandler.owner.getString(R.string.problem_in_fetching_captcha_image_try_again).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new CaptchaDecodeRetryListener(this, uan, password), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }

    /**
     * The message resource is parsed by Html.fromHtml and flattened to plain text, so any markup
     * in the string is stripped rather than shown.
     */
    private void showHtmlErrorRetry(String uan, String password, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), Html.fromHtml(this.loginHandler.owner.getString(R.string.something_gone_wrong_please_try_again)).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new HtmlErrorRetryListener(this, uan, password), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }

    private void showGenericErrorRetry(String uan, String password, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), this.loginHandler.owner.getString(R.string.something_gone_wrong_please_try_again), true, this.loginHandler.owner.getString(R.string.title_try_again), new GenericErrorRetryListener(this, uan, password), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }

    /**
     * Hands the failed response's error body to DialogUtils for display; the dismiss listener only
     * closes the dialog and offers no retry.
     */
    private void showResponseErrorBody(Response<EPFORequestDataModel> response, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            DialogUtils.showErrorFromResponse(this.loginHandler.owner, response.errorBody(), new DismissListener(this));
        }
    }

    private void showFetchErrorRetry(String uan, String password, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), this.loginHandler.owner.getString(R.string.something_gone_wrong_please_try_again), true, this.loginHandler.owner.getString(R.string.title_try_again), new FetchRetryListener(this, uan, password), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }

    /**
     * Shows the HTML returned with the failed result as plain text; its try-again button does
     * nothing, and the cancel slot gets false with no text or listener.
     */
    private void showHtmlMessage(String html, Boolean confirmed) {
        this.loginHandler.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.error), Html.fromHtml(html).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new NoOpListener(this), false, null, null);
        }
    }

    @Override
    public void onResult(int responseCode, final Response<EPFORequestDataModel> responseModel, final String html) {
        // Any non-200 code or a missing response lands here. For example, code 400 shows the
        // server's error body, while 500, or 200 with a null response, shows the returned HTML.
        if (responseCode != 200 || responseModel == null) {
            if (responseCode == 400) {
                // If registering the error-body observer throws, fall back to the generic retry
                // dialog that uses the login handler's credentials.
                try {
                    // Dialogs are opened from an observer that uses the activity as lifecycle
                    // owner, and only while the activity is not finishing, so nothing is attached
                    // to a closing window.
                    if (!this.loginHandler.owner.isFinishing()) {
                        this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showResponseErrorBody(responseModel, confirmed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!this.loginHandler.owner.isFinishing()) {
                        this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showFetchErrorRetry(this.loginHandler.uan, this.loginHandler.password, confirmed));
                    }
                }
            } else if (!this.loginHandler.owner.isFinishing()) {
                this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showHtmlMessage(html, confirmed));
            }
        } else if (responseModel.body() != null) {
            // A 200 reply with a body clears the global flag for showing local data in the
            // passbook before the image is examined.
            Global.showLocalDataInPassbook = false;
            EPFORequestDataModel epforequestdatamodel = responseModel.body();
            // Submit is re-enabled on both 200 paths, whether or not the image then decodes.
            if (this.loginHandler.owner.submitButton != null) {
                this.loginHandler.owner.submitButton.setEnabled(true);
            }
            if (epforequestdatamodel != null) {
                try {
                    // The image arrives as a Base64 string from getAnswer (flag 0 is the default
                    // alphabet). BitmapFactory returns null for bytes that are not a supported
                    // image, while malformed Base64 throws and lands in the catch.
                    byte[] decodedString = Base64.decode(EpfoRequestHelper.getAnswer(epforequestdatamodel), 0);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (decodedByte != null) {
                        // Progress is hidden directly here because no dialog path runs on success.
                        this.loginHandler.owner.hideProgress();
                        this.loginHandler.owner.captchaImage.setImageBitmap(decodedByte);
                        // captchaData is set only when an image has been displayed.
                        this.loginHandler.owner.captchaData = epforequestdatamodel;
                    } else if (!this.loginHandler.owner.isFinishing()) {
                        // Both image-failure paths record the same event name with the tracker and
                        // the logger before prompting a retry.
                        AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showCaptchaImageErrorRetry(this.loginHandler.uan, this.loginHandler.password, confirmed));
                    }
                } catch (Exception e) {
                    // The exception is swallowed; only the retry dialog reports it.
                    if (!this.loginHandler.owner.isFinishing()) {
                        AnalyticsTracker.trackActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        AnalyticsLogger.logActivityEvent("Err_problemFetchCaptchaImg_PassbookAct");
                        this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showCaptchaDecodeErrorRetry(this.loginHandler.uan, this.loginHandler.password, confirmed));
                    }
                }
            } else if (!this.loginHandler.owner.isFinishing()) {
                // A null model from a non-null body gets a retry dialog with an HTML-formatted
                // message.
                this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showHtmlErrorRetry(this.loginHandler.uan, this.loginHandler.password, confirmed));
            }
        } else {
            // A 200 reply with an empty body re-enables submit and offers a generic retry.
            if (this.loginHandler.owner.submitButton != null) {
                this.loginHandler.owner.submitButton.setEnabled(true);
            }
            if (!this.loginHandler.owner.isFinishing()) {
                this.loginHandler.owner.getStatusLiveData().observe(this.loginHandler.owner, confirmed -> showGenericErrorRetry(this.loginHandler.uan, this.loginHandler.password, confirmed));
            }
        }
    }
}
