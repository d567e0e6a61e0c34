/*
 * Negative-button handler for the retry dialog that KeyValueResponseCallback shows. The click runs
 * no code of its own and starts no further request.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Does nothing when the retry prompt is cancelled.
 */
class KeyValueCancelListener implements AlertDialogHelper.NegativeClickListener {
    final KeyValueResponseCallback keyValueCallback;

    KeyValueCancelListener(KeyValueResponseCallback keyValueCallback) {
        this.keyValueCallback = keyValueCallback;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
