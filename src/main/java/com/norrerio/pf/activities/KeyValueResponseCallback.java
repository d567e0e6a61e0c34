/*
 * Second step of the member-switch chain. A 200 reply with non-empty text is packed, together with
 * the cookie stored under Prefs_epfoCookie, into two key-value pairs. These are posted through
 * fetchPassbookRows, whose answer goes to EpfoRequestResponseCallback. A failed or empty reply
 * tries the local passbook first and offers a retry only when nothing is stored.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the received response together with the stored cookie as key-value pairs.
 */
class KeyValueResponseCallback implements EpfoRequestHelper.ObjectCallback {
    final EpfoTokenCallback tokenCallback;

    KeyValueResponseCallback(EpfoTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onResult(int statusCode, String response, String errorMessage) {
        // A 200 reply with an empty string counts as a failure and takes the fallback branch.
        if (statusCode == 200 && !response.isEmpty()) {
            Global.showLocalDataInPassbook = false;
            List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
            params.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", response));
            // A missing cookie is sent as an empty string rather than left out, so the list always
            // holds both pairs, Response first.
            params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", tokenCallback.activity.prefs.getString("Prefs_epfoCookie", "")));
            EpfoRequestHelper.fetchPassbookRows(tokenCallback.activity, new KeyValuePairRequestModel(params), new EpfoRequestResponseCallback(this));
        } else {
            if (!tokenCallback.activity.isFinishing()) {
                tokenCallback.activity.loadLocalPassbookLiveData(tokenCallback.memberId, false)
                        .observe(tokenCallback.activity,
                                (Boolean success) -> showKeyValueErrorDialog(errorMessage, tokenCallback.memberId, success));
            }
        }
    }

    /**
     * Try again restarts the whole chain from fetchPassbook for the same member, starting over
     * with a new token rather than resending this step. Cancel does nothing.
     */
    private void showKeyValueErrorDialog(String errorMessage, String memberId, Boolean localDataAvailable) {
        tokenCallback.activity.hideProgressDialog();
        if (!localDataAvailable) {
            AlertDialogHelper.showAlertDialog(tokenCallback.activity, tokenCallback.activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(), true,
                    tokenCallback.activity.getString(R.string.title_try_again), new RetryKeyValueListener(this, memberId), true,
                    tokenCallback.activity.getString(R.string.cancel), new KeyValueCancelListener(this));
        }
    }
}
