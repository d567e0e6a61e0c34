/*
 * Handles the server reply to the OTP submission. A 200 body is shown as HTML in a success dialog
 * whose OK finishes the activity. Any other status has its error body parsed as JSON and its
 * Message shown, with OK loading a new captcha. If that message contains "forgot", OK closes the
 * screen instead and a neutral button opens the forgot-password screen. Once a reply has been
 * handled, the OTP dialog is closed while the activity is alive.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.R;

import java.io.IOException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

class OtpVerifyCallback implements Callback<String> {
    final OtpVerifyClickListener clickListener;

    OtpVerifyCallback(OtpVerifyClickListener otpVerifyClickListener) {
        this.clickListener = otpVerifyClickListener;
    }

    /**
     * On a network failure only the progress and OTP dialogs close. No message is shown and no new
     * captcha is fetched.
     */
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        if (!clickListener.listener.activity.isFinishing()) {
            clickListener.listener.activity.hideProgress();
            if (clickListener.listener.dialog != null && clickListener.listener.dialog.isShowing()) {
                clickListener.listener.dialog.dismiss();
            }
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Declared outside the try so the JSON catch can show the raw text.
        String errorBody = null;
        try {
            // Hidden first, so no status path leaves the progress dialog up.
            clickListener.listener.activity.hideProgress();
            if (response.code() == 200) {
                if (!clickListener.listener.activity.isFinishing()) {
                    AlertDialog dialogSuccess = new AlertDialog.Builder(clickListener.listener.activity)
                            .setTitle(clickListener.listener.activity.getString(R.string.success))
                            .setMessage(Html.fromHtml(response.body()))
                            .setCancelable(false)
                            .setPositiveButton(clickListener.listener.activity.getString(R.string.ok), new FinishOnClickListener(this))
                            .create();
                    dialogSuccess.show();
                    
                }
            } else {
                if (!clickListener.listener.activity.isFinishing()) {
                    // A response body can be read only once, so the string is kept for both the
                    // parse and the fallback dialog.
                    errorBody = response.errorBody().string();
                    JSONObject myObject = new JSONObject(errorBody);
                    AlertDialog.Builder dialogError = new AlertDialog.Builder(clickListener.listener.activity)
                            .setTitle(clickListener.listener.activity.getString(R.string.error))
                            .setMessage(Html.fromHtml(myObject.getString("Message")))
                            .setCancelable(false)
                            .setPositiveButton(clickListener.listener.activity.getString(R.string.ok), new RetryCaptchaOnClickListener(this));
                    // Offer the member portal when the message is about a forgotten password
                    if (myObject.getString("Message").contains("forgot")) {
                        // contains is case-sensitive, so a message with only "Forgot" gets the
                        // plain retry dialog.
                        dialogError.setNeutralButton(clickListener.listener.activity.getString(R.string.forgot_password),
                                new ForgotPasswordOnClickListener(this));
                        // Setting the positive button again replaces the retry listener, so here
                        // OK finishes the activity instead of loading a captcha.
                        dialogError.setPositiveButton(clickListener.listener.activity.getString(R.string.ok), new CloseFinishOnClickListener(this));
                    }
                    if (!clickListener.listener.activity.isFinishing()) {
                        AlertDialog alertError = dialogError.create();
                        alertError.show();
                    }
                }
            }
        } catch (JSONException je) {
            // A body that cannot be parsed is shown as received in a plain error dialog, and the
            // OTP dialog below is still closed.
            je.printStackTrace();
            if (!clickListener.listener.activity.isFinishing()) {
                new AlertDialog.Builder(clickListener.listener.activity)
                        .setTitle(clickListener.listener.activity.getString(R.string.error))
                        .setMessage(errorBody != null ? Html.fromHtml(errorBody) : null)
                        .setCancelable(false)
                        .setPositiveButton(clickListener.listener.activity.getString(R.string.ok), new RetryCaptchaOnClickListener(this))
                        .create()
                        .show();
            }
        } catch (IOException e) {
            // A failure reading the error body is only logged. No error dialog appears, but the
            // OTP dialog is still closed below.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every caught outcome, so the OTP dialog closes on success and on error.
        if (!clickListener.listener.activity.isFinishing()) {
            if (clickListener.listener.dialog != null && clickListener.listener.dialog.isShowing()) {
                clickListener.listener.dialog.dismiss();
            }
        }
    }
}
