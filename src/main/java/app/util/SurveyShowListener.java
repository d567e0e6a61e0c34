/*
 * Holds the views and objects of one survey dialog and attaches its button handlers once the
 * dialog is shown. SurveySubmitListener, SurveyResponseCallback and SurveyOptionClickListener
 * reach the activity, progress dialog, preferences and dialog through this object, so it lives as
 * long as the submit chain does.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

class SurveyShowListener implements DialogInterface.OnShowListener {
    final Button cancelButton;
    final Button submitButton;
    final TextInputEditText feedbackEditText;
    final View surveyView;
    final RadioGroup optionGroup;
    final Activity activity;
    final TextInputLayout feedbackLayout;
    final ProgressDialog progressDialog;
    final SharedPreferences preferences;
    final AlertDialog alertDialog;

    SurveyShowListener(Button cancelButton, Button submitButton, TextInputEditText feedbackEditText, View surveyView, RadioGroup optionGroup, Activity activity, TextInputLayout feedbackLayout, ProgressDialog progressDialog, SharedPreferences preferences, AlertDialog alertDialog) {
        this.cancelButton = cancelButton;
        this.submitButton = submitButton;
        this.feedbackEditText = feedbackEditText;
        this.surveyView = surveyView;
        this.optionGroup = optionGroup;
        this.activity = activity;
        this.feedbackLayout = feedbackLayout;
        this.progressDialog = progressDialog;
        this.preferences = preferences;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(android.content.DialogInterface dialogInterface) {

        // dialogInterface is the same dialog as alertDialog. Nothing is saved on cancel, so the
        // survey can be fetched and shown again.
        cancelButton.setOnClickListener(view -> dialogInterface.dismiss());


        // A new submit listener is set each time the dialog is shown, replacing any earlier one.
        submitButton.setOnClickListener(new SurveySubmitListener(this));
    }
}
