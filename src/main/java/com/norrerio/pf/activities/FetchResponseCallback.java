/*
 * Handles the result of the passbook-token request started by ObjectUrlCallback, reaching the
 * activity through urlCallback.step.owner. A 200 with a body stores the model and navigates on. An
 * empty body or a failing code either moves to the next entry of the step's request list or, when
 * the current entry is the last, shows an error dialog whose button restarts the login through
 * refreshCaptcha. Each dialog waits on loadLocalDataFlag: its observer always hides progress but
 * builds a dialog only for false.
 */
package com.norrerio.pf.activities;

import com.norrerio.pf.activities.ClaimStatusActivity.ProcessRequestCallback;
import android.text.Html;
import android.util.Log;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

class FetchResponseCallback implements EpfoRequestHelper.ResponseCallback {

    /**
     * Chain back to the object-URL step, whose step carries the activity, request list, model and
     * index used to decide whether to advance.
     */
    final ObjectUrlCallback urlCallback;

    FetchResponseCallback(ObjectUrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    /**
     * Used when storing the model or navigating throws; a true flag value only clears the progress
     * indicator.
     */
    private void showRetryDialog(ClaimStatusActivity activity, Boolean success) {
        urlCallback.step.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    urlCallback.step.owner.getString(R.string.error),
                    urlCallback.step.owner.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    urlCallback.step.owner.getString(R.string.ok),
                    new RetryRefreshListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * Shown when the last request answered 200 with an empty body; its button restarts the login
     * by refreshing the captcha.
     */
    private void showErrorRetryDialog(ClaimStatusActivity activity, Boolean success) {
        urlCallback.step.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    urlCallback.step.owner.getString(R.string.error),
                    urlCallback.step.owner.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    urlCallback.step.owner.getString(R.string.ok),
                    new PassbookTokenEmptyBodyRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * For a 400 on the last request, DialogUtils renders the message from the error body, and its
     * action dismisses and refreshes the captcha.
     */
    private void showResponseErrorDialog(
            ClaimStatusActivity activity,
            Response<EPFORequestDataModel> response,
            Boolean success
    ) {
        urlCallback.step.owner.dismissProgress();
        if (!success) {
            DialogUtils.showErrorFromResponse(
                    activity,
                    response.errorBody(),
                    new DismissRetryRefreshListener(this)
            );
        }
    }

    /**
     * For other codes on the last request, HTML markup is stripped from the helper's message
     * before it is shown.
     */
    private void showErrorMessageDialog(
            ClaimStatusActivity activity,
            String message,
            Boolean success
    ) {
        urlCallback.step.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    urlCallback.step.owner.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    urlCallback.step.owner.getString(R.string.title_try_again),
                    new PassbookTokenErrorRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }

    @Override
    public void onResult(int responseCode, Response<EPFORequestDataModel> response, String message) {

        // A 200 with a null response is not treated as 400; it falls to the final branch like any
        // other failure.
        if (responseCode == 200 && response != null) {
            // Any 200 with a response clears the shared local-data flag, even when the body turns
            // out empty.
            Global.showLocalDataInClaim = false;

            if (response.body() != null) {

                try {
                    urlCallback.step.owner.dismissProgress();

                    urlCallback.step.owner.epfoModel = response.body();
                    urlCallback.step.owner.returnToHome = false;
                    urlCallback.step.owner.showInterstitialAndNavigate();

                } catch (Exception e) {
                    // Progress was already dismissed in the try block, so the user gets the retry
                    // dialog instead; the activity is checked again because the reference may be
                    // gone.
                    e.printStackTrace();
                    ClaimStatusActivity activity = urlCallback.step.owner.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                    urlCallback.step.owner.loadLocalDataFlag().observe(activity,
                            isShown -> showRetryDialog(activity, isShown));
                }

            } else {

                ProcessRequestCallback step = urlCallback.step;

                // Index counts from zero, so with three requests only index 2 is last and shows
                // the dialog, while index 0 or 1 hands off to processNextRequest with index + 1.
                if ((step.requests.size() - 1) == step.index) {
                    // activityRef.get() may return null; with the finishing and destroyed checks
                    // this keeps the observer and dialog off an activity that is gone.
                    ClaimStatusActivity activity = step.owner.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                    step.owner.loadLocalDataFlag().observe(activity,
                            isShown -> showErrorRetryDialog(activity, isShown));

                } else {
                    Log.d(
                            "getObjectUrlFromEPFO " + step.index,
                            "Call Process Request : " + responseCode
                    );
                    step.owner.processNextRequest(step.requests, step.model, step.index + 1);
                }
            }

        } else if (responseCode == 400) {

            ProcessRequestCallback step = urlCallback.step;

            if ((step.requests.size() - 1) == step.index) {

                // Any exception while registering the observer only dismisses progress; no dialog
                // appears.
                try {
                    ClaimStatusActivity activity = step.owner.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                    step.owner.loadLocalDataFlag().observe(activity,
                            isShown -> showResponseErrorDialog(activity, response, isShown));

                } catch (Exception e) {
                    e.printStackTrace();
                    step.owner.dismissProgress();
                }

            } else {
                // A 400 on an earlier request is not reported; the next request is tried silently.
                step.owner.processNextRequest(step.requests, step.model, step.index + 1);
            }

        } else {

            // Same last-request rule; the dialog shows the helper's message, not the response.
            ProcessRequestCallback step = urlCallback.step;

            if ((step.requests.size() - 1) == step.index) {
                ClaimStatusActivity activity = step.owner.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                step.owner.loadLocalDataFlag().observe(activity,
                        isShown -> showErrorMessageDialog(activity, message, isShown));

            } else {
                step.owner.processNextRequest(step.requests, step.model, step.index + 1);
            }
        }
    }
}
