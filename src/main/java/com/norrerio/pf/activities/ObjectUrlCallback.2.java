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
import app.util.RewardAdManager;

import java.util.List;

/**
 * First step of a passbook fetch for entry index of list. An empty reply or a non-final failure
 * moves on to index + 1. Only the last entry shows an error dialog.
 */
class ObjectUrlCallback implements EpfoRequestHelper.ObjectCallback {
    final PassbookActivity passbookActivity;
    final EPFORequestDataModel requestModel;
    final List list;
    final int index;

    ObjectUrlCallback(PassbookActivity passbookActivity, EPFORequestDataModel requestModel, List list, int index) {
        this.passbookActivity = passbookActivity;
        this.requestModel = requestModel;
        this.list = list;
        this.index = index;
    }

    /**
     * Always hides the loader. The dialog appears only when just is false, and its OK button
     * restarts the whole fetch with the stored login.
     */
    private void showGenericError(PassbookActivity activity,Boolean just)
    {
        passbookActivity.hideLoader();//hide
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), passbookActivity.getString(R.string.something_gone_wrong_please_try_again), true, passbookActivity.getString(R.string.ok), new ObjectUrlRetryClickListener(this)
                    , false, null, null);
        }
    }
    /**
     * Same hide-then-maybe-show rule. The HTML body is reduced to plain text, and the dialog
     * offers both Try again and Cancel.
     */
    private void showHtmlErrorWithRetryAndCancel(PassbookActivity activity,String html,Boolean just)
    {
        passbookActivity.hideLoader();//hide
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), Html.fromHtml(html).toString(), true, passbookActivity.getString(R.string.title_try_again), new ObjectUrlRetryListener(this), true, passbookActivity.getString(R.string.cancel), new ObjectUrlCancelListener(this));
        }
    }
    /**
     * Same rule and layout as the method above, but its buttons use the InvalidSession listeners.
     */
    private void showInvalidSessionError(PassbookActivity activity,String message,Boolean just)
    {
        passbookActivity.hideLoader();//hide
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.error), Html.fromHtml(message).toString(), true, passbookActivity.getString(R.string.title_try_again), new InvalidSessionRetryListener(this), true, passbookActivity.getString(R.string.cancel), new InvalidSessionCancelListener(this));
        }
    }

    @Override
    public void onResult(int statusCode, String responseBodyStr,String errorBodyStr) {
        Log.d("getObjectUrlFromEPFO", "Response :" + statusCode);
        if (statusCode == 200) {
            Global.showLocalDataInPassbook = false;
            Log.d("getObjectUrlFromEPFO", "Data : " + responseBodyStr);
            // A non-empty body is appended to the request's passbook URL and fetched with the same
            // header. ResponseCallback keeps this object so it can still step to the next entry.
            if (responseBodyStr != null && !responseBodyStr.isEmpty()) {
                EPFORequestDataModel responseCall = new EPFORequestDataModel();
                responseCall.setMethod("GET");
                responseCall.setAPIURL(requestModel.getGetPassbookUrl() + responseBodyStr);
                responseCall.setHeader(requestModel.getHeader());
                EpfoRequestHelper.fetchEpfoResponse(passbookActivity, responseCall, new ResponseCallback(this));

            } else {
                Log.d("getObjectUrlFromEPFO", "Index : " + index);

                // Entries before the last never show an error; they fall through to the next entry
                // instead.
                if (list.size() - 1 == index) {

                    PassbookActivity activity = passbookActivity.activityReference.get();
                    // A finishing or destroyed activity gets no dialog, and the loader is left as
                    // it is.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                        passbookActivity.getPreDialogHandler().handle(activity, just -> showGenericError(activity,just));
                    }
                } else {
                    Log.d("getObjectUrlFromEPFO " + index, "Call Process Request : " + statusCode);
                    passbookActivity.processRequest(list, requestModel, index + 1);
                }
            }
        } else if (errorBodyStr.toLowerCase().contains("member list empty")) {
            passbookActivity.hideLoader();
            passbookActivity.memberListEmpty = true;

            // With ad setting "0" the empty-member message shows at once. Otherwise it shows when
            // the reward status is Success or Fail. With no loaded ad, or a Requested status, the
            // button is re-enabled and the message is deferred to onMemberListEmptyPending. Any
            // other status does nothing here beyond the loader already hidden.
            if(!passbookActivity.rewardAdSetting.equals("0")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null)
                {
                    passbookActivity.actionButton.setEnabled(true);
                    passbookActivity.onMemberListEmptyPending();
                } else {
                    if (RewardAdManager.rewardStatus.equals("Success"))
                        passbookActivity.showMemberListEmpty();
                    else if (RewardAdManager.rewardStatus.equals("Fail"))
                        passbookActivity.showMemberListEmpty();
                    else if (RewardAdManager.rewardStatus.equals("Requested")) {
                        passbookActivity.actionButton.setEnabled(true);
                        passbookActivity.onMemberListEmptyPending();
                    }
                }
            } else{
                passbookActivity.showMemberListEmpty();
            }
        } else {
            PassbookActivity activity = passbookActivity.activityReference.get();
            // Expiry is logged to both analytics helpers. The only button opens change password;
            // no retry is offered.
            if (errorBodyStr.toLowerCase().contains("password is expired")) {
                passbookActivity.hideLoader();
                AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookOtpVerifyAct");
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    AlertDialogHelper.showAlertDialog(activity, passbookActivity.getString(R.string.password_expired), passbookActivity.getString(R.string.reset_password_message), true, passbookActivity.getString(R.string.change_password), new ChangePasswordListener(this)
                            , false, null, null);
                }
            } else if (errorBodyStr.toLowerCase().contains("invalid session")) {
                AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookOtpVerifyAct");
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                   passbookActivity.getPreDialogHandler().handle(activity, just -> showHtmlErrorWithRetryAndCancel(activity,errorBodyStr,just));
                }
            } else {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    passbookActivity.getPreDialogHandler().handle(activity, just -> showInvalidSessionError(activity,errorBodyStr,just));
                }
            }
        }
    }
}
