package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Same retry as ServiceRetryListener, bound to the fallback task. The click counts as an attempt
 * before retryLogin runs.
 */
class ServiceRetryDialogListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Fallback Task.
     */
    final ServiceUnavailableFallbackTask fallbackTask;

    /**
     * Instantiates a new Service retry Dialog listener.
     *
     * @param fallbackTask the Fallback Task
     */
    ServiceRetryDialogListener(ServiceUnavailableFallbackTask fallbackTask) {
        this.fallbackTask = fallbackTask;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        fallbackTask.loginHandler.activity.loginAttempts++;
        fallbackTask.loginHandler.activity.showProgress();
        fallbackTask.loginHandler.activity.retryLogin();
    }
}
