/*
 * Shows the service-unavailable dialog when posting ServiceUnavailableTask failed. Its try-again
 * button, a ServiceRetryDialogListener, raises loginAttempts and retries login.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

class ServiceUnavailableFallbackTask implements Runnable {

    /**
     * The login handler.
     */
    final LoginRetryHandler loginHandler;

    /**
     * Instantiates a new Service unavailable fallback task.
     *
     * @param loginHandler the login handler
     */
    ServiceUnavailableFallbackTask(LoginRetryHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public void run() {
        // Unlike ServiceUnavailableTask, this does not check isFinishing itself;
        // onLoginServiceError checks it before posting this task.
        AlertDialogHelper.showAlertDialog(loginHandler.activity,
                loginHandler.activity.getString(R.string.epfo_service_unavailable),
                Html.fromHtml(loginHandler.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                true, loginHandler.activity.getString(R.string.title_try_again),
                new ServiceRetryDialogListener(this), false, null, null);
    }
}
