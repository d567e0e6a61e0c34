package com.norrerio.pf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the balance request result. On success it chains a second request for the passbook rows;
 * on any failure it offers a retry dialog.
 */
class BalanceRequestCallback implements EpfoRequestHelper.ObjectCallback {

    final PassbookActivity passbookActivity;

    BalanceRequestCallback(PassbookActivity activity) {
        this.passbookActivity = activity;
    }

    private void showTimeoutDialog(PassbookActivity activity, String errorBody, Boolean dialogAlreadyShown) {
        passbookActivity.hideProgress();
        // Progress is hidden in every case, but a new dialog is only built when none is showing
        // already.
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

    @Override
    public void onResult(int status, String data, String errorBody) {
        // A 200 with null data is not treated as success and falls through to the general error
        // branch.
        if (status == 200 && data != null) {
            Global.showLocalDataInPassbook = false;
            SharedPreferences prefs = passbookActivity.getSharedPreferences("EPFOBalSharedPrefs",
                    Context.MODE_PRIVATE);
            List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
            // The raw response is sent back with the saved cookie. An empty string is sent when no
            // cookie was stored.
            params.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", data));
            params.add(new KeyValuePairRequestModel.KeyValuePairModel(
                    "Cookie", prefs.getString("Prefs_epfoCookie", "")));
            EpfoRequestHelper.fetchPassbookRows(passbookActivity,
                    new KeyValuePairRequestModel(params), new PassbookDataCallback(this));
        } else if (status == 408) {
            // The activity is read again through its reference so no dialog is attached to a
            // window that is finishing or destroyed.
            PassbookActivity activity = (PassbookActivity) passbookActivity.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                BalanceRequestCallback self = this;
                // whenReady passes in whether a dialog is already up. The helpers use that flag to
                // avoid stacking a second one.
                passbookActivity.getPopupHelper().whenReady(activity, dialogAlreadyShown ->
                        self.showTimeoutDialog(activity, errorBody, dialogAlreadyShown));
            }
        } else {
            PassbookActivity activity = (PassbookActivity) passbookActivity.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                BalanceRequestCallback self = this;
                passbookActivity.getPopupHelper().whenReady(activity, dialogAlreadyShown ->
                        self.showErrorDialog(activity, errorBody, dialogAlreadyShown));
            }
        }
    }
}
