package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retry uses the credentials stored in the runnable, not the activity's current fields.
 */
class ServiceUnavailableRetryListener implements AlertDialogHelper.PositiveClickListener {
    final ServiceUnavailableRunnable runnable;

    ServiceUnavailableRetryListener(ServiceUnavailableRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.runnable.loginHandler.owner.fetchCaptcha(this.runnable.uan, this.runnable.password);
    }
}
