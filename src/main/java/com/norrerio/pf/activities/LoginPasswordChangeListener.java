package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Positive action of the password-expired dialog after the captcha step. It opens the
 * change-password flow.
 */
class LoginPasswordChangeListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookLoginResultHandler handler;

    LoginPasswordChangeListener(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.openChangePassword();
    }
}
