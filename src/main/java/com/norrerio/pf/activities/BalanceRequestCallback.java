/*
 * Handles the two-step balance request for PassbookActivity. A successful first reply is sent,
 * together with the saved cookie, to a second request through EpfoRequestHelper.fetchPassbookRows.
 * PassbookDataCallback then stores the returned model and entries on the activity and either opens
 * the detail screen or shows the reward prompt, depending on adMode and the static RewardAdManager
 * state. Every failure path observes the activity's status LiveData and shows a retry or cancel
 * dialog only when its value is false. Both classes reach the activity only through the
 * passbookActivity field.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.RewardAdManager;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Response;

class BalanceRequestCallback implements EpfoRequestHelper.ObjectCallback {

    /**
     * Shared with every listener built here, which reach the activity's fields and methods through
     * this reference.
     */
    final PassbookActivity passbookActivity;

    BalanceRequestCallback(PassbookActivity activity) {
        this.passbookActivity = activity;
    }

    /**
     * Used for status 408. Its title and buttons match showErrorDialog; only the listener classes
     * differ, and both retry listeners call fetchCaptcha in the same way.
     */
    private void showTimeoutDialog(PassbookActivity activity, String errorBody, Boolean dialogAlreadyShown) {
        passbookActivity.hideProgress();
        // Progress is hidden in every case, but a dialog is only built when the stored passbook did
        // not open instead.
        if (!dialogAlreadyShown) {
            AlertDialogHelper.showAlertDialog(activity,
                    passbookActivity.getString(R.string.error),
                    Html.fromHtml(errorBody).toString(),
                    true,
                    passbookActivity.getString(R.string.title_try_again),
                    new RetryLoadListener(this),
                    true,
                    passbookActivity.getString(R.string.cancel),
                    new CancelLoadListener(this));
        }
    }

    /**
     * Used for any status other than 200 and 408, and for 200 with null data.
     */
    private void showErrorDialog(PassbookActivity activity, String errorBody, Boolean dialogAlreadyShown) {
        passbookActivity.hideProgress();
        if (!dialogAlreadyShown) {
            AlertDialogHelper.showAlertDialog(activity,
                    passbookActivity.getString(R.string.error),
                    Html.fromHtml(errorBody).toString(),
                    true,
                    passbookActivity.getString(R.string.title_try_again),
                    new RetryErrorListener(this),
                    true,
                    passbookActivity.getString(R.string.cancel),
                    new CancelErrorListener(this));
        }
    }

    /**
     * A 200 status with null data is not treated as success and takes the final else branch to
     * showErrorDialog.
     */
    @Override
    public void onResult(int status, String data, String errorBody) {
        if (status == 200 && data != null) {
            // The flag is reset on any successful reply, and PassbookDataCallback resets it again
            // on its own success.
            Global.showLocalDataInPassbook = false;
            SharedPreferences prefs = passbookActivity.getSharedPreferences("EPFOBalSharedPrefs",
                    Context.MODE_PRIVATE);
            // The second request sends the raw first reply under "Response" and the stored cookie
            // under "Cookie". If no cookie was saved, an empty string is sent.
            List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
            params.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", data));
            params.add(new KeyValuePairRequestModel.KeyValuePairModel(
                    "Cookie", prefs.getString("Prefs_epfoCookie", "")));
            EpfoRequestHelper.fetchPassbookRows(passbookActivity,
                    new KeyValuePairRequestModel(params), new PassbookDataCallback(this));
        } else if (status == 408) {
            // LiveData.observe needs a live lifecycle owner, so a null, finishing or destroyed
            // activity gets no observer and no dialog.
            PassbookActivity activity = passbookActivity.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                BalanceRequestCallback self = this;
                // The status passes in whether the stored passbook opened instead. The helpers
                // then show no dialog.
                passbookActivity.getStatusLiveData().observe(activity, dialogAlreadyShown ->
                        self.showTimeoutDialog(activity, errorBody, dialogAlreadyShown));
            }
        } else {
            PassbookActivity activity = passbookActivity.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                BalanceRequestCallback self = this;
                passbookActivity.getStatusLiveData().observe(activity, dialogAlreadyShown ->
                        self.showErrorDialog(activity, errorBody, dialogAlreadyShown));
            }
        }
    }

    /**
     * Handles the reply to the second request. It keeps the outer callback so it can reach the
     * same activity.
     */
    class PassbookDataCallback implements EpfoRequestHelper.ResponseCallback {

        final BalanceRequestCallback callback;

        PassbookDataCallback(BalanceRequestCallback callback) {
            this.callback = callback;
        }

        /**
         * Used when the reply body is null or reading it throws. The message is a fixed string
         * resource rather than the server text.
         */
        private void showGenericError(PassbookActivity activity, Boolean dialogAlreadyShown) {
            callback.passbookActivity.hideProgress();
            if (!dialogAlreadyShown) {
                AlertDialogHelper.showAlertDialog(activity,
                        callback.passbookActivity.getString(R.string.error),
                        callback.passbookActivity.getString(R.string.something_gone_wrong_please_try_again),
                        true,
                        callback.passbookActivity.getString(R.string.ok),
                        new PassbookRetryClickListener(this),
                        true,
                        callback.passbookActivity.getString(R.string.cancel),
                        new PassbookCancelListener(this));
            }
        }

        /**
         * Used for status 400. DialogUtils builds the message from the Retrofit error body.
         */
        private void showErrorBody(PassbookActivity activity, Response response, Boolean dialogAlreadyShown) {
            callback.passbookActivity.hideProgress();
            if (!dialogAlreadyShown) {
                DialogUtils.showErrorFromResponse(activity, response.errorBody(),
                        new PassbookDismissListener(this));
            }
        }

        /**
         * Used for every status other than 200 and 400, for example a 500 or a 200 that arrives
         * with a null response.
         */
        private void showHtmlError(PassbookActivity activity, String errorBody, Boolean dialogAlreadyShown) {
            callback.passbookActivity.hideProgress();
            if (!dialogAlreadyShown) {
                AlertDialogHelper.showAlertDialog(activity,
                        callback.passbookActivity.getString(R.string.error),
                        Html.fromHtml(errorBody).toString(),
                        true,
                        callback.passbookActivity.getString(R.string.title_try_again),
                        new PassbookRetryListener(this),
                        true,
                        callback.passbookActivity.getString(R.string.cancel),
                        new PassbookCancelButtonListener(this));
            }
        }

        @Override
        public void onResult(int status, Response<EPFORequestDataModel> response, String errorBody) {
            // If status is 200 but response is null, the status is not 400, so control falls to
            // the final branch and showHtmlError.
            if (status == 200 && response != null) {
                Global.showLocalDataInPassbook = false;
                if (response.body() != null) {
                    try {
                        EPFORequestDataModel epfoModel = response.body();
                        // A null output, or an empty list at 149, only hides the progress. No
                        // dialog appears and the screen stays as it is.
                        if (epfoModel != null && epfoModel.getOutput() != null) {
                            callback.passbookActivity.epfoModel = epfoModel;
                            // This is an unchecked raw cast: the output is stored as the entry
                            // list without checking its element type.
                            callback.passbookActivity.passbookEntries = (List) epfoModel.getOutput();
                            if (callback.passbookActivity.passbookEntries != null
                                    && callback.passbookActivity.passbookEntries.size() > 0) {
                                callback.passbookActivity.passbookEmpty = false;
                                callback.passbookActivity.hideProgress();
                                // Open the details directly or go through the rewarded ad state first
                                if (callback.passbookActivity.adMode.equals("0")) {
                                    callback.passbookActivity.openPassbookDetail(callback.passbookActivity.epfoModel);
                                } else if (RewardAdManager.rewardedAd == null
                                        && RewardAdManager.rewardedInterstitialAd == null) {
                                    callback.passbookActivity.submitButton.setEnabled(true);
                                    callback.passbookActivity.showRewardPrompt();
                                } else if (RewardAdManager.rewardStatus.equals("Success")) {
                                    callback.passbookActivity.openPassbookDetail(callback.passbookActivity.epfoModel);
                                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                    callback.passbookActivity.openPassbookDetail(callback.passbookActivity.epfoModel);
                                } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                    callback.passbookActivity.submitButton.setEnabled(true);
                                    callback.passbookActivity.showRewardPrompt();
                                }
                            } else {
                                callback.passbookActivity.hideProgress();
                            }
                        } else {
                            callback.passbookActivity.hideProgress();
                        }
                    } catch (Exception e) {
                        PassbookActivity activity = callback.passbookActivity.activityRef.get();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            PassbookDataCallback self = this;
                            callback.passbookActivity.getStatusLiveData().observe(activity,
                                    dialogAlreadyShown -> self.showGenericError(activity, dialogAlreadyShown));
                        }
                    }
                } else {
                    PassbookActivity activity = callback.passbookActivity.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        PassbookDataCallback self = this;
                        callback.passbookActivity.getStatusLiveData().observe(activity,
                                dialogAlreadyShown -> self.showGenericError(activity, dialogAlreadyShown));
                    }
                }
            } else if (status == 400) {
                // If registering the observer throws, the stack trace is printed and the progress
                // is hidden, so the spinner does not stay up.
                try {
                    PassbookActivity activity = callback.passbookActivity.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        PassbookDataCallback self = this;
                        callback.passbookActivity.getStatusLiveData().observe(activity,
                                dialogAlreadyShown -> self.showErrorBody(activity, response, dialogAlreadyShown));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.passbookActivity.hideProgress();
                }
            } else {
                PassbookActivity activity = callback.passbookActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    PassbookDataCallback self = this;
                    callback.passbookActivity.getStatusLiveData().observe(activity,
                            dialogAlreadyShown -> self.showHtmlError(activity, errorBody, dialogAlreadyShown));
                }
            }
        }
    }
}
