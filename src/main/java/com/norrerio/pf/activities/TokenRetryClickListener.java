/*
 * Try-again button of the HTML error dialog shown by PassbookTokenCallback; it calls fetchCaptcha
 * with the activity's stored uan and password, reached through the token callback's parent chain.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class TokenRetryClickListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookTokenCallback tokenCallback;

    TokenRetryClickListener(PassbookTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        tokenCallback.responseCallback.objectUrlCallback.passbookActivity.fetchCaptcha(tokenCallback.responseCallback.objectUrlCallback.passbookActivity.uan,tokenCallback.responseCallback.objectUrlCallback.passbookActivity.password);
    }
}
