/*
 * Positive-button handler holding a request step; on click it asks the step's owning activity to
 * refresh the captcha with the UAN and password it already holds, starting the login again.
 */
package com.norrerio.pf.activities;

import com.norrerio.pf.activities.ClaimStatusActivity.ProcessRequestCallback;
import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ProcessRequestErrorRetryListener implements AlertDialogHelper.PositiveClickListener {
    final ProcessRequestCallback step;

    ProcessRequestErrorRetryListener(ProcessRequestCallback step) {
        this.step = step;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        ClaimStatusActivity activity = step.owner;
        activity.refreshCaptcha(
                activity.uan,
                step.owner.password
        );
    }
}
