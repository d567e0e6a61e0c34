/*
 * Closes the error dialog shown for a rejected survey submission when its action fires, as passed
 * to DialogUtils.showErrorFromResponse by SurveyResponseCallback.
 */
package app.util;

import android.content.DialogInterface;

class SurveyDismissCallback implements DialogUtils.DialogCallback {
    final SurveyResponseCallback responseCallback;

    SurveyDismissCallback(SurveyResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
