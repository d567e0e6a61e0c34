package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Same steps as RefreshListener: increment reloadAttempts, show progress, then call reloadData.
 */
class RefreshRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchCallback callback;

    RefreshRetryListener(CaptchaFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.callback.requestHandler.owner.reloadAttempts++;
        this.callback.requestHandler.owner.showProgress();
        this.callback.requestHandler.owner.reloadData();
    }
}
