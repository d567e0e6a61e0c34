/*
 * Final step of the passbook download: handles the reply to requestPassbook sent by
 * TokenResponseCallback. A 200 reply is tagged with the request year and the selected member,
 * written to the local store for the UAN and displayed. A 400 or any other status first tries the
 * stored passbook. An error dialog appears only when nothing local was found.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDataModel;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

/**
 * Callback for fetching and displaying passbook data.
 */
class PassbookFetchCallback implements EpfoRequestHelper.PassbookCallback {
    final TokenResponseCallback tokenCallback;

    PassbookFetchCallback(TokenResponseCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onResult(int statusCode, Response<PassbookDataModel> response, String errorMessage) {
        if (statusCode == 200) {
            // Progress ends before display, because displayPassbook's no-row branch shows its own
            // error dialog.
            tokenCallback.activity.hideProgressDialog();
            Global.showLocalDataInPassbook = false;
            PassbookDataModel model = response.body();
            // The year is the value of the first body key containing "year" in the activity's
            // epfoModel, or "" if there is none. Every non-null row gets that year and selectedMid
            // as its passbook id, and displayPassbook later uses that id as the row's member id.
            String year = tokenCallback.activity.getYearFromRequest(tokenCallback.activity.epfoModel);
            for (PassbookDataModel.PassbookData data : model.getPassbookData()) {
                if (data != null) {
                    data.setYear(year);
                    data.setPassbookId(tokenCallback.activity.selectedMid);
                }
            }
            model.setMemberId(tokenCallback.activity.selectedMid);
            // Saved with the same member id as its rows before display. The false argument is
            // passed through to the store unchanged.
            tokenCallback.activity.passbockDBhelper.updatePassbookData(tokenCallback.activity.uan, model, false, tokenCallback.activity.selectedMid);
            tokenCallback.activity.displayPassbook(model);
        } else if (statusCode == 400) {
            if (!tokenCallback.activity.isFinishing()) {
                // The empty member id makes applyLocalPassbook display the row matching
                // selectedMid directly instead of going through loadLocalPassbook.
                tokenCallback.activity.loadLocalPassbookLiveData("", false)
                        .observe(tokenCallback.activity,
                                (Boolean success) -> handleErrorResponse(response, success));
            }
        } else {
            // Unlike the 400 branch, this one starts the local fallback even when the activity is
            // finishing.
            tokenCallback.activity.loadLocalPassbookLiveData("", false)
                    .observe(tokenCallback.activity,
                            (Boolean success) -> showFetchErrorDialog(errorMessage, success));
        }
    }

    /**
     * The 400 error body is rendered by DialogUtils. Exceptions raised while doing so are only
     * logged.
     */
    private void handleErrorResponse(Response<PassbookDataModel> response, Boolean localDataAvailable) {
        tokenCallback.activity.hideProgressDialog();
        if (!localDataAvailable) {
            try {
                if (!tokenCallback.activity.isFinishing()) {
                    DialogUtils.showErrorFromResponse(tokenCallback.activity, response.errorBody(), new ErrorDialogDismissListener(this));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown only without local data. The OK button returns to the passbook list instead of
     * retrying.
     */
    private void showFetchErrorDialog(String errorMessage, Boolean localDataAvailable) {
        tokenCallback.activity.hideProgressDialog();
        if (!localDataAvailable) {
            AlertDialogHelper.showAlertDialog(tokenCallback.activity, tokenCallback.activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(), true,
                    tokenCallback.activity.getString(R.string.ok), new OpenPassbookOnOkListener(this), false, null, null);
        }
    }
}
