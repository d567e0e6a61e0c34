package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action of the service-unavailable dialog. It counts a retry and starts again from the
 * login page.
 */
class ServiceUnavailableRetryListener implements AlertDialogHelper.PositiveClickListener {

    final ServiceUnavailableRunnable runnable;

    ServiceUnavailableRetryListener(ServiceUnavailableRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        runnable.loginCallback.activity.retryCount++;
        runnable.loginCallback.activity.showProgress();
        runnable.loginCallback.activity.loadLoginPage();
    }
}
