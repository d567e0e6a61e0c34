package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

/**
 * Posted to the main thread through AppUtils.runOnUiThread, because dialogs have to be shown
 * from the UI thread.
 */
class ServiceUnavailableTask implements Runnable {

    /**
     * The login handler.
     */
    final LoginRetryHandler loginHandler;

    /**
     * Instantiates a new Service unavailable task.
     *
     * @param loginHandler the login handler
     */
    ServiceUnavailableTask(LoginRetryHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public void run() {
        // Showing a dialog on a finishing activity can fail with a window token error, so the
        // dialog is skipped in that case.
        if (!loginHandler.activity.isFinishing() && loginHandler.activity != null) {
            AlertDialogHelper.showAlertDialog(loginHandler.activity,
                    loginHandler.activity.getString(R.string.epfo_service_unavailable),
                    Html.fromHtml(loginHandler.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                    true, loginHandler.activity.getString(R.string.title_try_again),
                    new ServiceRetryListener(this), false, null, null);
        }
    }
}
