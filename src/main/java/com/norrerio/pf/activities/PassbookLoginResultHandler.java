package com.norrerio.pf.activities;

import android.text.Html;
import android.text.TextUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairResponseModel;

import retrofit2.Response;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

/**
 * Handles the result of submitting the captcha with the login details. A non-empty loginError
 * takes precedence over the HTTP code. A 200 then moves on to the passbook, and other codes offer
 * a relogin or a restart.
 */
class PassbookLoginResultHandler implements EpfoRequestHelper.CaptchaSubmitCallback {

    final PassbookActivity activity;
    final EPFORequestDataModel loginData;
    final String password;

    PassbookLoginResultHandler(PassbookActivity activity, EPFORequestDataModel loginData, String password) {
        this.activity = activity;
        this.loginData = loginData;
        this.password = password;
    }

    /**
     * Runs on each status emission. True only hides progress. False loads the passbook, or, when
     * one is already saved, confirms the login and refreshes it on OK.
     */
    private void postLoginResult(Boolean dialogDismissed) {

        activity.hideProgress();

        if (dialogDismissed) {
            return;
        }

        if (!activity.isFinishing()) {
            if (activity.savedPassbook == null) {
                activity.loadPassbook();
            } else {
                // With adMode "0", the message gets the loading text appended after a single
                // space, as success text + " " + loading text.
                AlertDialogHelper.showAlertDialog(
                        activity,
                        activity.getString(R.string.login_successful),
                        activity.adMode.equals("0")
                                ? activity.getString(R.string.login_success_message)
                                + " "
                                + activity.getString(R.string.loading_latest_passbook_data)
                                : activity.getString(R.string.login_success_message),
                        true,
                        activity.getString(R.string.title_ok),
                        dialog -> activity.refreshPassbook(),
                        false,
                        null,
                        null
                );
            }
        }
    }

    @Override
    public void onResult(String loginResponse,
                         int httpCode,
                         Response<KeyValuePairResponseModel> response,
                         String errorBody,
                         String loginError,
                         String multipleUan) {

        // Progress is hidden here and again inside each observer, because the observers run on
        // later emissions.
        activity.hideProgress();

        // Checked first, so a login error message is shown even when the code is 200.
        if (!TextUtils.isEmpty(loginError)) {

            // This dialog shows immediately, without waiting on the status LiveData like the other
            // branches.
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(loginError).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    dialog -> {
                        activity.relogin(activity.uan, password);
                    },
                    true,
                    activity.getString(R.string.cancel),
                    new RestartActivityListener(this)
            );

        } else if (httpCode == 200) {

            activity.getStatusLiveData().observe(
                    activity,
                    this::postLoginResult
            );

        } else if (httpCode == 400) {

            // The error body is parsed now, before observing, so the text is fixed when the dialog
            // appears later.
            String errors = DialogUtils.parseErrorFromErrorBody(
                    activity,
                    response.errorBody()
            );

            activity.getStatusLiveData().observe(
                    activity,
                    (Boolean dismissed) -> {
                        activity.hideProgress();

                        if (!dismissed) {
                            AlertDialogHelper.showAlertDialog(
                                    activity,
                                    activity.getString(R.string.error),
                                    Html.fromHtml(errors).toString(),
                                    true,
                                    activity.getString(R.string.title_try_again),
                                    dialog -> {
                                        activity.relogin(activity.uan, password);
                                    },
                                    true,
                                    activity.getString(R.string.cancel),
                                    new RestartActivityListener(this)
                            );
                        }
                    }
            );

        } else {

            // Any other code takes the dialog message from the response body's message.
            activity.getStatusLiveData().observe(
                    activity,
                    (Boolean dismissed) -> {
                        activity.hideProgress();

                        if (!dismissed) {
                            AlertDialogHelper.showAlertDialog(
                                    activity,
                                    activity.getString(R.string.error),
                                    Html.fromHtml(response.body().getMessage()).toString(),
                                    true,
                                    activity.getString(R.string.title_try_again),
                                    new ReloginOnErrorListener(this, password),
                                    true,
                                    activity.getString(R.string.cancel),
                                    new RestartActivityListener(this)
                            );
                        }
                    }
            );
        }
    }
}
