package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

import app.ui.AlertDialogHelper;

/**
 * Opens the password-reset flow from a dialog's positive button. The dialog argument is not used.
 */
class OpenResetPasswordListener implements AlertDialogHelper.PositiveClickListener {
    final ProcessRequestCallback step;

    OpenResetPasswordListener(ProcessRequestCallback step) {
        this.step = step;
    }

    @Override
    public void onPositiveClick(b_2 dialog) {
        step.owner.openResetPassword();
    }
}
