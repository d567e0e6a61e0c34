package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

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
    public void onPositiveClick(b_2 dialog) {
        handler.activity.refreshPassbook();
    }
}
