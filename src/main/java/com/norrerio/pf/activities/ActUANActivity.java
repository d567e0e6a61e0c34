/*
 * Collects a UAN and a member ID, has the user pick a state and then an office, and opens the
 * device's SMS app with a prefilled activation message. onCreate binds the views, restores the
 * last entries from the "EPFOBalSharedPrefs" store and fills the state spinner. Choosing a state
 * rebuilds the office spinner from that state's offices, and choosing an office copies its member
 * code into a label. On the activate button, validateInputs checks the lengths, the entries and
 * spinner positions are saved, and sendActivationSms builds the message from the UAN and the label
 * text joined to the member ID.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOOffice;
import com.norrerio.pf.models.EPFOState;

import constants.Constants;
import app.ui.LocaleBaseActivity;
import app.util.PermissionUtils;

public class ActUANActivity extends LocaleBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {

    private TextInputEditText uanInput;
    private TextInputLayout uanInputLayout;
    private AppCompatSpinner stateSpinner;
    private AppCompatSpinner officeSpinner;
    private AppCompatTextView stateOfficeCodeLabel;
    private TextInputEditText memberIdInput;
    private TextInputLayout memberIdInputLayout;
    private Button activateButton;
    private SharedPreferences prefs;
    private boolean confirmed;

    /**
     * Clears both fields' errors first so a message from an earlier attempt does not linger, then
     * checks only lengths, not digits: at least 12 characters for the UAN and 17 for the member
     * ID. It stops at the first failure, so only one error shows; an 11-character UAN with an
     * empty member ID marks only the UAN field.
     */
    private boolean validateInputs() {
        String uanNo = uanInput.getText().toString();
        String memberId = memberIdInput.getText().toString();

        uanInputLayout.setErrorEnabled(false);
        memberIdInputLayout.setErrorEnabled(false);
        uanInputLayout.setError(null);
        memberIdInputLayout.setError(null);

        if (uanNo.length() < 12) {
            uanInputLayout.setErrorEnabled(true);
            uanInputLayout.setError(getString(R.string.uan_number_can_not_be_less_then_12_digit));
            return false;
        }

        if (memberId.length() < 17) {
            memberIdInputLayout.setErrorEnabled(true);
            memberIdInputLayout.setError(getString(R.string.memeberid_can_not_be_less_then_17_digit));
            return false;
        }

        return true;
    }

    private void bindViews() {
        uanInput = findViewById(R.id.etUanActUANNo);
        uanInputLayout = findViewById(R.id.tilUANNo);
        stateSpinner = findViewById(R.id.spnUanActState);
        officeSpinner = findViewById(R.id.spnUanActOffice);
        // The office spinner gets no adapter from this class until a state is selected, so its
        // listener first fires after the state branch of onItemSelected installs one.
        officeSpinner.setOnItemSelectedListener(this);
        stateSpinner.setOnItemSelectedListener(this);
        stateOfficeCodeLabel = findViewById(R.id.lbl_state_office_code);
        memberIdInput = findViewById(R.id.etUanActMemberId);
        memberIdInputLayout = findViewById(R.id.tilMemberId);
        activateButton = findViewById(R.id.btnActUANActivate);
        activateButton.setOnClickListener(this);
    }

    /**
     * The body is "EPFOHO ACT," then the UAN, a comma, and the office code label joined directly
     * to the member ID with no separator; a label of "ABCDE" and a member ID of "0001234000012345"
     * give "ABCDE0001234000012345" as the last field.
     */
    private void sendActivationSms() {
        // Prepare the SMS content
        String messageBody = String.format("EPFOHO ACT,%1$s,%2$s", 
                uanInput.getText().toString(), 
                stateOfficeCodeLabel.getText().toString() + memberIdInput.getText().toString());

        // Setup the intent for sending the SMS
        String phoneNumber = "+917738299899";
        // ACTION_SENDTO with an smsto: URI hands the text to an app that handles that scheme,
        // which shows it for the user to send; "sms_body" is the extra key such apps read for the
        // prefilled text.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        smsIntent.putExtra("sms_body", messageBody);

        // Launch the SMS app with the pre-filled message
        startActivity(smsIntent);
    }

    @Override
    public void onClick(View view) {
        // Only the activate button is handled; any other view id falls through to the empty
        // default.
        switch (view.getId()) {
            case R.id.btnActUANActivate:
                if (validateInputs()) {
                    // Spinner positions, not the chosen items, are saved, so restoring them relies
                    // on Constants.states and each state's office list keeping the same order
                    // between launches.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Prefs_UANNo", uanInput.getText().toString());
                    editor.putString("Prefs_MemberID", memberIdInput.getText().toString());
                    editor.putInt("Prefs_MemberState", stateSpinner.getSelectedItemPosition());
                    editor.putInt("Prefs_MemberOffice", officeSpinner.getSelectedItemPosition());
                    // apply() writes in the background, so the values are saved even though the
                    // SMS app is launched right after.
                    editor.apply();

                    Bundle smsDetails = new Bundle();
                    smsDetails.putString("UANActSMSDetails_UANNo", uanInput.getText().toString());
                    smsDetails.putString("UANActSMSDetails_MemberID", memberIdInput.getText().toString());
                    smsDetails.putString("UANActSMSDetails_State", stateSpinner.getSelectedItem().toString());
                    smsDetails.putString("UANActSMSDetails_Office", officeSpinner.getSelectedItem().toString());
                    sendActivationSms();
                }
                break;
            default:
                 break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_act_uan);
        bindViews();
        setTitle(getString(R.string.activate_uan));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same store name is used by ActivateUANActivity, so both screens read and write one
        // set of preferences.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        uanInput.setText(prefs.getString("Prefs_UANNo", ""));
        memberIdInput.setText(prefs.getString("Prefs_MemberID", ""));
        // At this point the office spinner has no adapter from this class; the saved office
        // position is applied again in onItemSelected once the chosen state's offices are loaded.
        officeSpinner.setSelection(prefs.getInt("Prefs_MemberOffice", 0));
        ArrayAdapter statesArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Constants.states);
        stateSpinner.setAdapter(statesArrayAdapter);
        // The spinner reports this selection through onItemSelected, which is what first fills the
        // office spinner and, through it, the code label.
        stateSpinner.setSelection(prefs.getInt("Prefs_MemberState", 0));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnUanActOffice:
                // The cast holds because the state branch below fills the office spinner only with
                // that state's EPFOOffice list.
                String codeforMember = ((EPFOOffice) officeSpinner.getSelectedItem()).getCodeforMember();
                stateOfficeCodeLabel.setText(codeforMember);
                break;
            case R.id.spnUanActState:
                EPFOState epfoState = (EPFOState) stateSpinner.getSelectedItem();
                ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, epfoState.epfoOffices);
                officeSpinner.setAdapter(arrayAdapter);
                // The saved office is restored only when the chosen state matches the saved state;
                // otherwise the new adapter starts at its first office. With saved state 3 and
                // office 5, picking state 3 selects office 5, while picking state 4 leaves office
                // 0, and either way the office branch then updates the label.
                if (stateSpinner.getSelectedItemPosition() == prefs.getInt("Prefs_MemberState", 0)) {
                    officeSpinner.setSelection(prefs.getInt("Prefs_MemberOffice", 0));
                }
                break;
            default:
                 break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // No specific action needed
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow closes the screen; the item is still passed on to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Handles a dialog button by opening the app's settings page and setting the confirmed flag.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        PermissionUtils.openAppSettings(this);
        confirmed = true;
    }
}
