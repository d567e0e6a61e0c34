package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action on the service-unavailable dialog. Progress comes back because the failure path
 * dismissed it before posting the dialog.
 */
class ServiceRetryListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Service Task.
     */
    final ServiceUnavailableTask serviceTask;

    /**
     * Instantiates a new Service retry listener.
     *
     * @param serviceTask the Service Task
     */
    ServiceRetryListener(ServiceUnavailableTask serviceTask) {
        this.serviceTask = serviceTask;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        serviceTask.loginHandler.activity.loginAttempts++;
        serviceTask.loginHandler.activity.showProgress();
        serviceTask.loginHandler.activity.retryLogin();
    }
}
