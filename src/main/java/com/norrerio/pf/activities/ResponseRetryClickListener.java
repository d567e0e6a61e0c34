/*
 * Try-again button of the ResponseCallback error dialog; it restarts from fetchCaptcha with the
 * uan and password stored on the activity, without resetting request state.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ResponseRetryClickListener implements AlertDialogHelper.PositiveClickListener {
    final ResponseCallback responseCallback;

    ResponseRetryClickListener(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        responseCallback.objectUrlCallback.passbookActivity.fetchCaptcha(responseCallback.objectUrlCallback.passbookActivity.uan,responseCallback.objectUrlCallback.passbookActivity.password);
    }
}
