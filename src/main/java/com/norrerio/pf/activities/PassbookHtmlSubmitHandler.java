/*
 * Second step of the passbook chain, handling the HTML that EpfoRequestHelper.fetchEpfoResponse
 * returns for the stored request model. On success it bundles the saved UAN, the HTML and the
 * saved cookie into a key-value request and calls getHomeToken, which hands the result to
 * PassbookSubmitResponseHandler. On failure it waits for the host's status LiveData, and when that
 * value is false it shows an error dialog with Try again and Cancel. The 408 and other-code
 * branches differ only in which listener classes they attach.
 */
package com.norrerio.pf.activities;

import android.content.SharedPreferences;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

import app.ui.AlertDialogHelper;

class PassbookHtmlSubmitHandler implements EpfoRequestHelper.ObjectCallback {
    final PassbookDataResultHandler dataHandler;

    PassbookHtmlSubmitHandler(PassbookDataResultHandler handler) {
        this.dataHandler = handler;
    }

    @Override
    public void onResult(int code, String html, String message) {
        // A 200 with a null html counts as failure. message carries the text shown in the
        // dialog.
        if (code != 200 || html == null) {
            if (code == 408) {
                // The activity comes from activityRef. If it is gone, finishing or destroyed, no
                // observer is added and progress is left as it is.
                final PassbookActivity activity = this.dataHandler.hostActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    this.dataHandler.hostActivity.getStatusLiveData().observe(
                            activity,
                            proceed -> this.showSessionError(activity, message, this.dataHandler.key, proceed));
                }
            } else {
                final PassbookActivity activity = this.dataHandler.hostActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    this.dataHandler.hostActivity.getStatusLiveData().observe(
                            activity,
                            proceed -> this.showGenericError(activity, message, this.dataHandler.key, proceed));
                }
            }
        } else {
            Global.showLocalDataInPassbook = false;
            // Mode 0 is Context.MODE_PRIVATE. A missing UAN or cookie entry falls back to an empty
            // string, and the request is still sent.
            SharedPreferences prefs = dataHandler.hostActivity.getSharedPreferences("EPFOBalSharedPrefs", 0);
            List<KeyValuePairRequestModel.KeyValuePairModel> dataList = new ArrayList<>();
            dataList.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", prefs.getString("Prefs_UANNo", "")));
            // html is non-null here, because a null value was sent to the failure branch above.
            dataList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
            dataList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));
            EpfoRequestHelper.getHomeToken(dataHandler.hostActivity, new KeyValuePairRequestModel(dataList),
                    new PassbookSubmitResponseHandler(this));
        }
    }

    /**
     * Progress is hidden before the check, so a true status value leaves no spinner and no dialog.
     */
    private void showSessionError(PassbookActivity passbookActivity, String message, String key, Boolean proceed) {
        dataHandler.hostActivity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(passbookActivity, dataHandler.hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    dataHandler.hostActivity.getString(R.string.title_try_again), new PassbookHtmlRetryListener(this, key),
                    true, dataHandler.hostActivity.getString(R.string.cancel),
                    new PassbookCancelResetListener(this));
        }
    }

    /**
     * Same shape as showSessionError. Only the retry and cancel listener types differ.
     */
    private void showGenericError(PassbookActivity passbookActivity, String message, String key, Boolean proceed) {
        dataHandler.hostActivity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(passbookActivity, dataHandler.hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    dataHandler.hostActivity.getString(R.string.title_try_again), new PassbookHtmlRetryErrorListener(this, key),
                    true, dataHandler.hostActivity.getString(R.string.cancel),
                    new PassbookCancelResetOtpListener(this));
        }
    }
}
