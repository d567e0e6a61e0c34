package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Same steps as RefreshListener: each click adds one to reloadAttempts before showing progress and
 * reloading.
 */
class RefreshFallbackListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchCallback callback;

    RefreshFallbackListener(CaptchaFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.callback.requestHandler.owner.reloadAttempts++;
        this.callback.requestHandler.owner.showProgress();
        this.callback.requestHandler.owner.reloadData();
    }
}
