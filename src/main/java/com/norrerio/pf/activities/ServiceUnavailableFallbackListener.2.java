package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action of the fallback service-unavailable dialog. It counts a retry and reloads the
 * login page.
 */
class ServiceUnavailableFallbackListener implements AlertDialogHelper.PositiveClickListener {

    final ServiceUnavailableFallbackRunnable runnable;

    ServiceUnavailableFallbackListener(ServiceUnavailableFallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        runnable.loginCallback.activity.retryCount++;
        runnable.loginCallback.activity.showProgress();
        runnable.loginCallback.activity.loadLoginPage();
    }
}
