package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Closes the dialog it is given and takes no other action.
 */
class DismissDialogListener implements DialogUtils.DialogCallback {

    final PassbookActivity passbookActivity;

    DismissDialogListener(PassbookActivity activity) {
        this.passbookActivity = activity;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
