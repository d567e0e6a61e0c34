package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retry from the fallback dialog. It fetches a new captcha using the uan and password the runnable
 * captured.
 */
class ServiceUnavailableFallbackListener implements AlertDialogHelper.PositiveClickListener {
    final ServiceUnavailableFallbackRunnable runnable;

    ServiceUnavailableFallbackListener(ServiceUnavailableFallbackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.runnable.loginHandler.owner.fetchCaptcha(this.runnable.uan, this.runnable.password);
    }
}
