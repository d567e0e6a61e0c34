package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Closes the dialog it receives and does nothing else.
 */
class ClaimStatusActivity$DialogDismissCallback implements DialogUtils.DialogCallback {
    ClaimStatusActivity$DialogDismissCallback(ClaimStatusActivity owner) { this.owner = owner; }

    @Override // app.util.DialogUtils.DialogCallback
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }

     final ClaimStatusActivity owner;
}
