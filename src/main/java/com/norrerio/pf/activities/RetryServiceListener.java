/*
 * Try-again button of the service-unavailable dialog; it reads the UAN and password from its
 * runnable and passes them to refreshCaptcha.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryServiceListener implements AlertDialogHelper.PositiveClickListener {

    final ServiceUnavailableRunnable runnable;

    RetryServiceListener(ServiceUnavailableRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        runnable.loginHandler.activity.refreshCaptcha(runnable.uan, runnable.password);
    }
}
