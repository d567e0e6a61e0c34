/*
 * Receives the reply to the call that requestPassbookFromServer makes with the activity's current
 * request model. A 200 reply with a non-empty token is wrapped in a one-element list and sent with
 * the UAN to requestPassbook, whose answer goes to PassbookFetchCallback. Anything else, including
 * a 200 reply with a null or empty token, tries local data first.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the first EPFO response and requests the passbook with the returned value.
 */
class TokenResponseCallback implements EpfoRequestHelper.ObjectCallback {
    final PassbookDetailActivityNew activity;

    TokenResponseCallback(PassbookDetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int statusCode, String token, String errorMessage) {
        if (statusCode == 200 && token != null && !token.isEmpty()) {
            Global.showLocalDataInPassbook = false;
            List<String> tokens = new ArrayList<>();
            tokens.add(token);
            EpfoRequestHelper.requestPassbook(activity, activity.uan, tokens,
                    new PassbookFetchCallback(this));
        } else {
            if (!activity.isFinishing()) {
                // The empty member id shows the stored row for selectedMid when local data exists.
                // In that case no dialog follows.
                activity.loadLocalPassbookLiveData("", false)
                        .observe(activity,
                                (Boolean success) -> showTokenErrorDialog(errorMessage, success));
            }
        }
    }

    /**
     * Shown only without local data. Its button opens the passbook list rather than retrying.
     */
    private void showTokenErrorDialog(String errorMessage, Boolean localDataAvailable) {
        activity.hideProgressDialog();
        if (!localDataAvailable) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(), true,
                    activity.getString(R.string.title_try_again), new OpenPassbookAfterErrorListener(this), false, null, null);
        }
    }
}
