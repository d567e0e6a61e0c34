package com.norrerio.pf.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AppUtils;

/**
 * The EPFO member login for view profile, service history and UAN card: the tile stores which of them
 * under "Press_UAN_Profile_service" before opening this screen. UAN and password go on to
 * ViewProfileCaptchaActivity. A "Message" extra (invalid UAN or password) is shown on arrival.
 */
public class ViewProfileActivity extends LocaleBaseActivity {
    private TextInputLayout uanLayout, passwordLayout;
    private TextInputEditText uanInput, passwordInput;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        AppCompatTextView title = findViewById(R.id.tvViewProfileTitle);
        uanLayout = findViewById(R.id.tilViewProfileUAN);
        passwordLayout = findViewById(R.id.tilViewProfilePassword);
        uanInput = findViewById(R.id.etViewProfileUAN);
        passwordInput = findViewById(R.id.etViewProfilePassword);
        CustomTextView submitButton = findViewById(R.id.ctvViewProfileSubmit);

        title.setText(prefs.getString("Press_UAN_Profile_service", getString(R.string.lbl_viewprofile)));
        uanInput.setText(prefs.getString("Prefs_UANNo", ""));
        submitButton.setOnClickListener(v -> submit());

        String message = getIntent().getStringExtra("Message");
        if (!TextUtils.isEmpty(message)) {
            AlertDialogHelper.showAlertDialog(this, getString(R.string.error), message, true, getString(R.string.ok),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                        }
                    }, false, null, null);
        }
    }

    /**
     * A 12 digit UAN and a password are required; the UAN is kept for the next login and for the names of
     * the downloaded files.
     */
    private void submit() {
        String uan = uanInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        boolean validUAN = false;
        if (TextUtils.isEmpty(uan)) {
            uanLayout.setError(getString(R.string.enter_your_uan));
        } else if (uan.length() != 12) {
            uanLayout.setError(getString(R.string.enter_correct_uan));
        } else {
            uanLayout.setErrorEnabled(false);
            validUAN = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordLayout.setError(getString(R.string.enter_your_password));
        } else {
            passwordLayout.setErrorEnabled(false);
            if (validUAN) {
                AppUtils.hideKeyboard(this, passwordInput);
                prefs.edit().putString("Prefs_UANNo", uan).apply();
                startActivity(new Intent(this, ViewProfileCaptchaActivity.class).putExtra("UAN", uan).putExtra("Password", password));
                finish();
            }
        }
    }
}
