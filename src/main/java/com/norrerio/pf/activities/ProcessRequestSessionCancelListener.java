/*
 * Negative-button handler for the session dialog of the claim-status request step; every action
 * goes through step.owner, the ClaimStatusActivity that holds the captcha and login state.
 */
package com.norrerio.pf.activities;

import com.norrerio.pf.activities.ClaimStatusActivity.ProcessRequestCallback;
import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Cancel action: clears the captcha and resets loginInProgress, then refreshes the button state.
 */
class ProcessRequestSessionCancelListener implements AlertDialogHelper.NegativeClickListener {
    final ProcessRequestCallback step;

    ProcessRequestSessionCancelListener(ProcessRequestCallback step) {
        this.step = step;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        step.owner.clearCaptcha();
        // The flag is cleared ahead of updateGetStatusButton, so the refresh sees the attempt as
        // ended.
        step.owner.loginInProgress = false;
        step.owner.updateGetStatusButton();
    }
}
