/*
 * Shows a server-defined loan survey in a dialog and starts the chain that submits the answer.
 * fetchLoanSurvey loads the survey only when the feedback-dialog preference is set and the survey
 * is not yet answered, stores it in the static surveyModel and builds the dialog.
 * SurveyShowListener wires the buttons, SurveySubmitListener sends the choice, and
 * SurveyResponseCallback sets Prefs_loanSurvey, so later fetches are skipped. The static fields
 * are shared with those classes and hold the last loaded survey and the last chosen answer.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.LoanSurveyApi;
import com.norrerio.pf.models.DynamicSurveyResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanSurveyDialog {

    /**
     * Set by SurveySubmitListener just before sending: the typed text for the free-text option,
     * otherwise the chosen option's label.
     */
    public static String feedbackText = "";
    /**
     * SurveyResponseCallback indexes its options by radio button id, so it must still be the
     * survey the open dialog was built from.
     */
    public static DynamicSurveyResponseModel surveyModel;

    /**
     * Missing keys read as false, so by default nothing is fetched. Network failures are ignored
     * and only a 200 shows the dialog. A 200 with no body leaves surveyModel null, and the build
     * then throws inside onResponse's catch.
     */
    public static void fetchLoanSurvey(Activity activity, String screenType) {
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("Prefs_IsFeedbackDialogDisplay", false) && !sharedPreferences.getBoolean("Prefs_loanSurvey", false)) {

                LoanSurveyApi.fetchDynamicLoanSurvey(activity, screenType, new Callback<DynamicSurveyResponseModel>() {
                    @Override
                    public void onResponse(Call<DynamicSurveyResponseModel> call, Response<DynamicSurveyResponseModel> response) {
                        try {
                            if (response.code() == 200) {
                                surveyModel = response.body();
                                showLoanSurvey(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DynamicSurveyResponseModel> call, Throwable t) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to buildSurveyDialog, so surveyModel must be set before it is called.
     */
    static void showLoanSurvey(Activity activity) {
        buildSurveyDialog(activity);
    }

    private static void buildSurveyDialog(Activity activity) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // Created here but shown only on submit. It is not cancellable, so the user waits for the
        // server reply.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.please_wait));

        final AlertDialog alertDialog;
        AlertDialog.Builder mBuilder;

        LayoutInflater mInflater = activity.getLayoutInflater();
        final View surveyView = mInflater.inflate(R.layout.popup_loansurvey, null);

        TextView tvLoanSurveyTitle = surveyView.findViewById(R.id.tvLoanSurveyTitle);
        TextView tvLoanSurveyMessage = surveyView.findViewById(R.id.tvLoanSurveyMessage);
        TextInputLayout tilLoanSurveyFeedback = surveyView.findViewById(R.id.tilLoanSurveyFeedback);
        TextInputEditText etLoanSurveyFeedback = surveyView.findViewById(R.id.etLoanSurveyFeedback);
        Button btnLoanSurveySubmit = surveyView.findViewById(R.id.btnLoanSurveySubmit);
        Button btnLoanSurveyCancel = surveyView.findViewById(R.id.btnLoanSurveyCancel);
        RadioGroup rbgLoanSurveyFeedback = surveyView.findViewById(R.id.rbgLoanSurveyFeedback);
        // Any children the layout put in the group are removed, so the group holds only the
        // options added below.
        rbgLoanSurveyFeedback.removeAllViews();

        tvLoanSurveyTitle.setText(surveyModel.getTitle());
        tvLoanSurveyMessage.setText(surveyModel.getMessage());

        for (int i = 0; i < surveyModel.getOptions().size(); i++) {
            RadioButton radioButton = new RadioButton(activity);
            // The id is the option's list index, which SurveyResponseCallback uses to find the
            // option. The tag is the option number sent to the server. With three options the ids
            // are 0, 1 and 2, whatever their numbers.
            radioButton.setId(i);
            radioButton.setText(surveyModel.getOptions().get(i).getOptionText());
            radioButton.setTag(surveyModel.getOptions().get(i).getOptionNo());
            rbgLoanSurveyFeedback.addView(radioButton);
        }

        // The free-text field is only shown for an "other" option
        rbgLoanSurveyFeedback.setOnCheckedChangeListener((group, checkedId) -> {
            // The match is a case-insensitive substring test, so Other or OTHERS also show the
            // field, and any other choice hides it again.
            RadioButton checkedButton = surveyView.findViewById(rbgLoanSurveyFeedback.getCheckedRadioButtonId());

            if (checkedButton.getText().toString().toLowerCase().contains("other")) {
                tilLoanSurveyFeedback.setVisibility(View.VISIBLE);
            } else {
                tilLoanSurveyFeedback.setVisibility(View.GONE);
            }
        });

        mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setView(surveyView);
        // Back presses and outside taps don't close it. Only Cancel or the submit reply handling
        // dismisses it.
        mBuilder.setCancelable(false);

        alertDialog = mBuilder.create();

        // Button listeners are attached once the dialog is shown. The listener keeps the views,
        // progress dialog, preferences and the dialog itself for the submit chain.
        alertDialog.setOnShowListener(new SurveyShowListener(btnLoanSurveyCancel, btnLoanSurveySubmit, etLoanSurveyFeedback, surveyView, rbgLoanSurveyFeedback, activity, tilLoanSurveyFeedback, progressDialog, sharedPreferences, alertDialog));

        alertDialog.show();
    }
}
