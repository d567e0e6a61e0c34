/*
 * Positive-button handler for TokenResponseCallback's error dialog. It opens PassbookActivity and
 * finishes the detail screen, so the button labelled Try again returns to the list instead of
 * repeating the request.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Opens the passbook list from the first request's error dialog.
 */
class OpenPassbookAfterErrorListener implements AlertDialogHelper.PositiveClickListener {
    final TokenResponseCallback tokenCallback;

    OpenPassbookAfterErrorListener(TokenResponseCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        tokenCallback.activity.startActivity(new Intent(tokenCallback.activity, PassbookActivity.class));
        tokenCallback.activity.finish();
    }
}
