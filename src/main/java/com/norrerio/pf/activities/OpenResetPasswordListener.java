/*
 * Positive-button handler that calls openResetPassword on the activity that owns the request step
 * it was built with.
 */
package com.norrerio.pf.activities;

import com.norrerio.pf.activities.ClaimStatusActivity.ProcessRequestCallback;
import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class OpenResetPasswordListener implements AlertDialogHelper.PositiveClickListener {
    final ProcessRequestCallback step;

    OpenResetPasswordListener(ProcessRequestCallback step) {
        this.step = step;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        step.owner.openResetPassword();
    }
}
