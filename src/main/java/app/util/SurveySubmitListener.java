/*
 * Checks and sends the user's survey answer when submit is tapped. A chosen option is required.
 * For the option whose tag equals the count of Constants.feedbackOptions, typed text is required
 * too, and that text is sent instead of the option label. It then shows the progress dialog and
 * posts the device id, option number and text through LoanSurveyApi, leaving the reply to
 * SurveyResponseCallback.
 */
package app.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.norrerio.pf.R;
import com.norrerio.pf.api.LoanSurveyApi;
import com.norrerio.pf.models.LoanSurveyRequestModel;

import constants.Constants;

class SurveySubmitListener implements View.OnClickListener {
    final SurveyShowListener showListener;

    SurveySubmitListener(SurveyShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {

        String feedback = showListener.feedbackEditText.getText().toString();
        // With no selection the checked id is -1, so findViewById returns null and the next check
        // shows the toast.
        RadioButton radioButton = showListener.surveyView.findViewById(showListener.optionGroup.getCheckedRadioButtonId());

        if (radioButton == null) {
            Toast.makeText(showListener.activity, showListener.activity.getString(R.string.please_select_your_feedback), Toast.LENGTH_SHORT).show();
        } else {
            // The option numbered like the count of feedback options takes free text
            if (TextUtils.isEmpty(feedback) && radioButton.getTag().toString().equalsIgnoreCase(String.valueOf(Constants.feedbackOptions.length))) {
                showListener.feedbackLayout.setErrorEnabled(true);
                showListener.feedbackLayout.setError(showListener.activity.getString(R.string.please_enter_your_feedback));
            } else {
                // Clears any error left from an earlier attempt before sending.
                showListener.feedbackLayout.setErrorEnabled(false);

                if (radioButton.getTag().toString().equalsIgnoreCase(String.valueOf(Constants.feedbackOptions.length))) {
                    LoanSurveyDialog.feedbackText = showListener.feedbackEditText.getText().toString();
                } else {
                    LoanSurveyDialog.feedbackText = radioButton.getText().toString();
                }

                String deviceId = Settings.Secure.getString(showListener.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                LoanSurveyRequestModel loanSurveyRequestModel = new LoanSurveyRequestModel();
                loanSurveyRequestModel.setDeviceId(deviceId);
                // The tag is the option number set in buildSurveyDialog, parsed to an int for the
                // response code.
                loanSurveyRequestModel.setResponseCode(Integer.parseInt(radioButton.getTag().toString()));
                loanSurveyRequestModel.setResponseText(LoanSurveyDialog.feedbackText);

                // Stays up until SurveyResponseCallback dismisses it on a reply or a failure.
                showListener.progressDialog.show();
                LoanSurveyApi.addLoanSurvey(showListener.activity, loanSurveyRequestModel, new SurveyResponseCallback(this, radioButton));


            }
        }
    }
}
