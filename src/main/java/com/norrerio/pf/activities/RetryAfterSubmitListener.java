package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryAfterSubmitListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The login handler.
     */
    final LoginRetryHandler loginHandler;

    /**
     * Instantiates a new Retry after submit listener.
     *
     * @param loginHandler the login handler
     */
    RetryAfterSubmitListener(LoginRetryHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Counting the manual retry means a further failure shows the error dialog again rather
        // than retrying on its own.
        loginHandler.activity.loginAttempts++;
        loginHandler.activity.showProgress();
        loginHandler.activity.retryLogin();
    }
}
