package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Same steps as RefreshListener: the counter is incremented before progress is shown and data
 * reloaded.
 */
class RefreshAltListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchCallback callback;

    RefreshAltListener(CaptchaFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.callback.requestHandler.owner.reloadAttempts++;
        this.callback.requestHandler.owner.showProgress();
        this.callback.requestHandler.owner.reloadData();
    }
}
