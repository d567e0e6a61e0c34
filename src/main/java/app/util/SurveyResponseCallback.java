/*
 * Handles the server reply to a survey submission. On 200 it marks the survey done, shows the
 * reply text and opens a follow-up dialog built from the chosen option. Any other code shows the
 * server's error through DialogUtils. Each path ends by dismissing the progress dialog and the
 * survey dialog.
 */
package app.util;

import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.R;
import com.norrerio.pf.models.DynamicSurveyResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SurveyResponseCallback implements Callback<String> {
    final SurveySubmitListener submitListener;
    /**
     * The chosen button, whose id is the option's index in LoanSurveyDialog.surveyModel.
     */
    final RadioButton selectedOption;

    SurveyResponseCallback(SurveySubmitListener submitListener, RadioButton selectedOption) {
        this.submitListener = submitListener;
        this.selectedOption = selectedOption;
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Leaves Prefs_loanSurvey unset, so fetchLoanSurvey can fetch the survey again later.
        Toast.makeText(submitListener.showListener.activity, submitListener.showListener.activity.getString(R.string.there_is_some_error_from_the_server_while_processing_your_request), Toast.LENGTH_SHORT).show();
        submitListener.showListener.progressDialog.dismiss();
        submitListener.showListener.alertDialog.dismiss();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            if (response.code() == 200) {
                // Once set, fetchLoanSurvey skips the survey on later calls.
                submitListener.showListener.preferences.edit().putBoolean("Prefs_loanSurvey", true).apply();
                Toast.makeText(submitListener.showListener.activity, "" + response.body(), Toast.LENGTH_SHORT).show();

                // The button with id 2 maps to the third option in the list.
                DynamicSurveyResponseModel.Options options = LoanSurveyDialog.surveyModel.getOptions().get(selectedOption.getId());

                AlertDialog.Builder builder = new AlertDialog.Builder(submitListener.showListener.activity);
                builder.setTitle(options.getOptionDialogTitle())
                        .setMessage(options.getOptionDialogMessage())
                        .setNeutralButton(submitListener.showListener.activity.getString(R.string.cancel), null)
                        .setPositiveButton(options.getOptionDialogButtonText(), new SurveyOptionClickListener(this, options))
                        .setCancelable(false);

                AlertDialog optionDialog = builder.create();
                optionDialog.show();

            } else {
                DialogUtils.showErrorFromResponse(submitListener.showListener.activity, response.errorBody(), new SurveyDismissCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try, so both dialogs close even if building the follow-up dialog threw.
        // The follow-up dialog is separate and stays open.
        submitListener.showListener.progressDialog.dismiss();
        submitListener.showListener.alertDialog.dismiss();
    }
}
