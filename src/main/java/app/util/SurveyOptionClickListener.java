/*
 * Handles the positive button of the follow-up dialog shown after a survey answer is accepted. If
 * the chosen option names an activity class, that class is loaded and started from the survey's
 * activity. If the name is empty or the class is not found, the dialog is dismissed.
 */
package app.util;

import android.content.DialogInterface;
import android.content.Intent;

import com.norrerio.pf.models.DynamicSurveyResponseModel;

class SurveyOptionClickListener implements DialogInterface.OnClickListener {
    final SurveyResponseCallback responseCallback;
    final DynamicSurveyResponseModel.Options options;

    SurveyOptionClickListener(SurveyResponseCallback responseCallback, DynamicSurveyResponseModel.Options options) {
        this.responseCallback = responseCallback;
        this.options = options;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        if (!options.getOptionActivityClassName().equalsIgnoreCase("")) {
            try {
                // The option's class name is appended to the app's package name
                Class<?> gotoClass = Class.forName(responseCallback.submitListener.showListener.activity.getPackageName() + options.getOptionActivityClassName());
                responseCallback.submitListener.showListener.activity.startActivity(new Intent(responseCallback.submitListener.showListener.activity, gotoClass));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }
}
