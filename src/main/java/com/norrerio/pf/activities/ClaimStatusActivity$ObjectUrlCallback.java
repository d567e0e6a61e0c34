package com.norrerio.pf.activities;

import android.text.Html;
import android.util.Log;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;

import java.util.List;

/**
 * Handles the object-URL result for the entry at index in items. It either fetches that entry's
 * passbook, moves on to the next entry, or falls back to locally stored data.
 */
class ClaimStatusActivity$ObjectUrlCallback implements EpfoRequestHelper.ObjectCallback {
    /**
     * Progress is always dismissed. The error dialog appears only when the local-data load reports
     * failure.
     */
    private void handleLoadFailure(ClaimStatusActivity activity, Boolean success) {
        this.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    this.owner.getString(R.string.error),
                    this.owner.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    this.owner.getString(R.string.ok),
                    new ClaimStatusActivity$ObjectUrlCallback$ErrorOkListener(this),
                    false,
                    null,
                    null);
        }
    }

    /**
     * Used after an invalid-session error. The message is HTML-stripped and offered with Try again
     * and Cancel once the local-data attempt has failed.
     */
    private void showSessionRetryDialog(ClaimStatusActivity activity, String message, Boolean success) {
        this.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    this.owner.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    this.owner.getString(R.string.title_try_again),
                    new ClaimStatusActivity$ObjectUrlCallback$SessionRetryListener(this),
                    true,
                    this.owner.getString(R.string.cancel),
                    new ClaimStatusActivity$ObjectUrlCallback$SessionCancelListener(this));
        }
    }

    /**
     * Same flow as the session dialog, but for any other error, with its own retry and cancel
     * listeners.
     */
    private void showErrorRetryDialog(ClaimStatusActivity activity, String message, Boolean success) {
        this.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    this.owner.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    this.owner.getString(R.string.title_try_again),
                    new ClaimStatusActivity$ObjectUrlCallback$ErrorRetryListener(this),
                    true,
                    this.owner.getString(R.string.cancel),
                    new ClaimStatusActivity$ObjectUrlCallback$ErrorCancelListener(this));
        }
    }

    ClaimStatusActivity$ObjectUrlCallback(ClaimStatusActivity owner, EPFORequestDataModel requestModel, List items, int index) { this.owner = owner; this.requestModel = requestModel; this.items = items; this.index = index; }

    @Override // app.util.EpfoRequestHelper.ObjectCallback
    public void onResult(int resultCode, String url, String message) {
        // Only 200 counts as success. Any other code falls through to the message checks below.
        if (resultCode == 200) {
            // Cleared on every 200, so the details screen hides its cached-data note unless it is
            // set again later.
            Global.showLocalDataInClaim = false;
            if (url == null || url.isEmpty()) {
                Log.d("getObjectUrlFromEPFO", "Index : " + this.index);
                // True only for the final entry, e.g. with 3 items at index 2. Local data is used
                // only after every entry returned no URL.
                if (this.items.size() - 1 == this.index) {
                    ClaimStatusActivity activity = (ClaimStatusActivity) this.owner.activityRef.get();
                    // The referenced activity may be gone or closing, and no dialog or load may
                    // target it then.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    this.owner.loadLocalDataFlag().showLocalData(activity, success -> handleLoadFailure(activity, success));
                    return;
                }
                Log.d("getObjectUrlFromEPFO " + this.index, "Call Process Request : " + resultCode);
                // Each callback handles one index. The next request gets a new callback for index
                // + 1.
                this.owner.processNextRequest(this.items, this.requestModel, this.index + 1);
                return;
            }
            EPFORequestDataModel passbookRequest = new EPFORequestDataModel();
            passbookRequest.setMethod("GET");
            // Plain concatenation with no separator added, so the returned url must fit directly
            // after the passbook base URL.
            passbookRequest.setAPIURL(this.requestModel.getGetPassbookUrl() + url);
            passbookRequest.setHeader(this.requestModel.getHeader());
            EpfoRequestHelper.fetchEpfoResponse(this.owner, passbookRequest, new ClaimStatusActivity$ObjectUrlCallback$PassbookCallback(this));
            return;
        }
        // On a non-200 result, message must be non-null. The checks are case-insensitive substring
        // matches, and the first match wins, so their order matters.
        if (message.toLowerCase().contains("member list empty")) {
            this.owner.dismissProgress();
            // Set first so the flag is already in place when showInterstitialAndNavigate runs.
            this.owner.returnToHome = true;
            this.owner.showInterstitialAndNavigate();
            return;
        }

        // Fetched once and shared by the remaining branches, each of which checks it before
        // touching the UI.
        ClaimStatusActivity activity2 = (ClaimStatusActivity) this.owner.activityRef.get();
        // Progress is dismissed and analytics are sent even if the activity is gone. Only the
        // dialog needs a live activity.
        if (message.toLowerCase().contains("password is expired")) {
            this.owner.dismissProgress();
            AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
            AnalyticsLogger.logActivityEvent("Err_passwordisexpired_ClaimStatusOtpVerifyAct");
            if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
                return;
            }
            AlertDialogHelper.showAlertDialog(
                    activity2,
                    this.owner.getString(R.string.password_expired),
                    this.owner.getString(R.string.reset_password_message),
                    true,
                    this.owner.getString(R.string.change_password),
                    new ClaimStatusActivity$ObjectUrlCallback$ChangePasswordListener(this),
                    false,
                    null,
                    null);
            return;
        }

        // Progress is not dismissed here. showSessionRetryDialog does that after the local-data
        // attempt finishes.
        if (message.toLowerCase().contains("invalid session")) {
            AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
            AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusOtpVerifyAct");
            if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
                return;
            }
            this.owner.loadLocalDataFlag().showLocalData(activity2, success -> showSessionRetryDialog(activity2, message, success));
            return;
        }

        // Any other error message ends here, with local data first and then a retry dialog on
        // failure.
        if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
            return;
        }
        this.owner.loadLocalDataFlag().showLocalData(activity2, success -> showErrorRetryDialog(activity2, message, success));
    }

     final ClaimStatusActivity owner; final EPFORequestDataModel requestModel; final List items; final int index;
}
