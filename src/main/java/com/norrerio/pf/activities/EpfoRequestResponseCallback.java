/*
 * Handles the reply to the key-value request sent by KeyValueResponseCallback, the last step of
 * the member-switch chain that starts in PassbookDetailActivityNew.fetchPassbook. A successful
 * reply becomes the activity's new request model with the chosen member id written in. It then
 * either restarts the passbook download through requestPassbookFromServer, or shows the model's
 * next-type text when no year key is present. Failures first try the locally stored passbook and
 * show a dialog only when none is found. The activity and the member id are reached through the
 * keyValueCallback.tokenCallback chain.
 */
package com.norrerio.pf.activities;

import android.text.Html;
import android.view.View;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

/**
 * Callback triggered when the EPFO request is executed.
 */
class EpfoRequestResponseCallback implements EpfoRequestHelper.ResponseCallback {
    final KeyValueResponseCallback keyValueCallback;

    EpfoRequestResponseCallback(KeyValueResponseCallback keyValueCallback) {
        this.keyValueCallback = keyValueCallback;
    }

    @Override
    public void onResult(int statusCode, Response<EPFORequestDataModel> response, String errorMessage) {
        // Blank, single-space or bare "Error" messages are swapped for the generic resource text.
        // Only the last branch below shows this message: a 500 reply carrying "Error" ends up
        // showing the generic text.
        if (errorMessage.isEmpty() || errorMessage.equals(" ") || errorMessage.equals("Error")) {
            errorMessage = keyValueCallback.tokenCallback.activity.getResources().getString(R.string.msg_something_went_wrong);
        }
        // A 200 reply with a null body doesn't take this branch. Being neither 200-with-body nor
        // 400, it falls to the last branch and its dialog.
        if (statusCode == 200 && response.body() != null) {
            Global.showLocalDataInPassbook = false;
            // withMemberId edits the reply body in place, setting the first key containing "mid".
            // Later reads of epfoModel, such as getMidFromRequest and getYearFromRequest,
            // therefore see the member just chosen.
            keyValueCallback.tokenCallback.activity.epfoModel = keyValueCallback.tokenCallback.activity.withMemberId(response.body(), keyValueCallback.tokenCallback.memberId);
            if (keyValueCallback.tokenCallback.activity.hasYearInRequest(keyValueCallback.tokenCallback.activity.epfoModel)) {
                // Goes back through TokenResponseCallback and PassbookFetchCallback, which hide
                // the progress dialog when they finish. The list is made visible and the message
                // cleared here.
                keyValueCallback.tokenCallback.activity.requestPassbookFromServer();
                keyValueCallback.tokenCallback.activity.mRecyclerViewDetailData.setVisibility(View.VISIBLE);
                keyValueCallback.tokenCallback.activity.tvMessage.setText("");
                keyValueCallback.tokenCallback.activity.tvMessage.setVisibility(View.GONE);
            } else {
                // Without a year key no passbook can be requested, so progress ends here and the
                // model's next-type text takes the list's place.
                keyValueCallback.tokenCallback.activity.hideProgressDialog();
                keyValueCallback.tokenCallback.activity.mRecyclerViewDetailData.setVisibility(View.GONE);
                keyValueCallback.tokenCallback.activity.tvMessage.setText(keyValueCallback.tokenCallback.activity.epfoModel.getNextType());
                keyValueCallback.tokenCallback.activity.tvMessage.setVisibility(View.VISIBLE);
                keyValueCallback.tokenCallback.activity.llTotalpfBalance.setVisibility(View.VISIBLE);
                keyValueCallback.tokenCallback.activity.llpfBalance.setVisibility(View.VISIBLE);
                keyValueCallback.tokenCallback.activity.llPassbookMidList.setVisibility(View.VISIBLE);
            }
        } else if (statusCode == 400) {
            // A 400 keeps the Retrofit response so its error body can be shown. The local load
            // reports through LiveData whether stored data was found and displayed.
            if (!keyValueCallback.tokenCallback.activity.isFinishing()) {
                keyValueCallback.tokenCallback.activity.loadLocalPassbookLiveData(keyValueCallback.tokenCallback.memberId, false)
                        .observe(keyValueCallback.tokenCallback.activity,
                                (Boolean success) -> handleEpfoErrorResponse(response, success));
            }
        } else {
            if (!keyValueCallback.tokenCallback.activity.isFinishing()) {
                // The parameter was reassigned above, so it is not effectively final; the lambda
                // below needs this final copy to capture it.
                String message = errorMessage;
                keyValueCallback.tokenCallback.activity.loadLocalPassbookLiveData(keyValueCallback.tokenCallback.memberId, false)
                        .observe(keyValueCallback.tokenCallback.activity,
                                (Boolean success) -> showEpfoErrorDialog(message, keyValueCallback.tokenCallback.memberId, success));
            }
        }
    }

    /**
     * Runs once the local load answers. If local data is already on screen the failure stays
     * silent. Otherwise the error body is turned into a dialog, and any exception while doing so
     * is only logged.
     */
    private void handleEpfoErrorResponse(Response<EPFORequestDataModel> response, Boolean localDataAvailable) {
        keyValueCallback.tokenCallback.activity.hideProgressDialog();
        if (!localDataAvailable) {
            try {
                DialogUtils.showErrorFromResponse(keyValueCallback.tokenCallback.activity, response.errorBody(), new EpfoErrorDismissListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The message is shown as plain text after Html.fromHtml strips markup. Try again restarts
     * fetchPassbook for the same member, and Cancel does nothing.
     */
    private void showEpfoErrorDialog(String errorMessage, String memberId, Boolean localDataAvailable) {
        keyValueCallback.tokenCallback.activity.hideProgressDialog();
        if (!localDataAvailable) {
            AlertDialogHelper.showAlertDialog(keyValueCallback.tokenCallback.activity, keyValueCallback.tokenCallback.activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(), true,
                    keyValueCallback.tokenCallback.activity.getString(R.string.title_try_again), new RetryPassbookListener(this, memberId), true,
                    keyValueCallback.tokenCallback.activity.getString(R.string.cancel), new EpfoRequestCancelListener(this));
        }
    }
}
