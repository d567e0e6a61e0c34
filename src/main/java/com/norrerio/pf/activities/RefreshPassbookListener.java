package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * OK action that reloads the passbook through the activity's refreshPassbook.
 */
class RefreshPassbookListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;

    RefreshPassbookListener(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.refreshPassbook();
    }
}
