/*
 * Positive-button handler used by showErrorIfFailed when a member switch has neither a request
 * model nor local data. It opens PassbookActivity and finishes the detail screen.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Opens the passbook list screen after an error dialog is dismissed.
 */
class OpenPassbookOnErrorListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookDetailActivityNew activity;

    OpenPassbookOnErrorListener(PassbookDetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        activity.startActivity(new Intent(activity, PassbookActivity.class));
        activity.finish();
    }
}
