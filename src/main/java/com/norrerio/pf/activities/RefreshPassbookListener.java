package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * OK action that fetches the passbook again: a new login page and captcha with the handler's
 * password.
 */
class RefreshPassbookListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;

    RefreshPassbookListener(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.fetchCaptcha(handler.activity.uan, handler.password);
    }
}
