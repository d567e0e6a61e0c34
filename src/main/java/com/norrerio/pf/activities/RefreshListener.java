package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Counts the reload attempt first, then shows progress and reloads the data.
 */
class RefreshListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchCallback callback;

    RefreshListener(CaptchaFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.callback.requestHandler.owner.reloadAttempts++;
        this.callback.requestHandler.owner.showProgress();
        this.callback.requestHandler.owner.reloadData();
    }
}
