/*
 * First step of the member-switch chain. It receives the token for the request model built in
 * PassbookDetailActivityNew.fetchPassbook, rewrites that model into a tokenized GET and passes it
 * on to KeyValueResponseCallback. Any non-200 result falls back to the locally stored passbook and
 * shows a retry dialog only when none exists.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

/**
 * Callback triggered after fetching the EPFO token.
 */
class EpfoTokenCallback implements EpfoRequestHelper.ObjectCallback {
    final PassbookDetailActivityNew activity;
    final String memberId;
    final EPFORequestDataModel model;

    EpfoTokenCallback(PassbookDetailActivityNew activity, EPFORequestDataModel model, String memberId) {
        this.activity = activity;
        this.model = model;
        this.memberId = memberId;
    }

    @Override
    public void onResult(int statusCode, String token, String errorMessage) {
        if (statusCode == 200) {
            Global.showLocalDataInPassbook = false;
            // Keeps everything before the first "/api" and appends the token: "a/b/api/c" with
            // token T becomes "a/b?token=T". A URL without "/api" is kept whole. The body is
            // dropped because the call is turned into a GET.
            String baseUrl = model.getAPIURL().split("/api")[0] + "?token=";
            model.setAPIURL(baseUrl + token);
            model.setBody(null);
            model.setMethod("GET");
            EpfoRequestHelper.fetchEpfoResponse(activity, model, new KeyValueResponseCallback(this));
        } else {
            if (!activity.isFinishing()) {
                activity.loadLocalPassbookLiveData(memberId, false)
                        .observe(activity,
                                (Boolean success) -> showEpfoTokenErrorDialog(errorMessage, memberId, success));
            }
        }
    }

    /**
     * Shown only when no local data was found. Try again reruns fetchPassbook for the same member,
     * and Cancel does nothing.
     */
    private void showEpfoTokenErrorDialog(String errorMessage, String memberId, Boolean localDataAvailable) {
        activity.hideProgressDialog();
        if (!localDataAvailable) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(), true,
                    activity.getString(R.string.title_try_again), new RetryEpfoTokenListener(this, memberId), true,
                    activity.getString(R.string.cancel), new EpfoTokenCancelListener(this));
        }
    }
}
