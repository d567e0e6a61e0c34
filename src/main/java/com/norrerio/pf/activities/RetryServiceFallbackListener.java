/*
 * Try-again button of the fallback service-unavailable dialog; it reads the UAN and password from
 * the runnable that built it and passes them to refreshCaptcha.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryServiceFallbackListener implements AlertDialogHelper.PositiveClickListener {

    final ServiceUnavailableFallbackRunnable runnable;

    RetryServiceFallbackListener(ServiceUnavailableFallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        runnable.loginHandler.activity.refreshCaptcha(runnable.uan, runnable.password);
    }
}
