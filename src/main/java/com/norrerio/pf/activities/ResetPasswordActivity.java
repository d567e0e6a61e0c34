package com.norrerio.pf.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AppUtils;

/**
 * First step of the reset-password flow: the member's UAN and current portal password, which
 * CaptchaResetPasswordActivity uses to log in to the member portal. A "Message" extra (a failed
 * login) is shown in a dialog, and "UAN" and "Password" extras fill the fields; otherwise they are
 * filled from the last values stored.
 */
public class ResetPasswordActivity extends LocaleBaseActivity {

    private TextInputLayout tilUan, tilPassword;
    private TextInputEditText etUan, etPassword;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        tilUan = findViewById(R.id.txtResetPasswordUAN);
        etUan = findViewById(R.id.etResetPasswordUAN);
        tilPassword = findViewById(R.id.txtResetPasswordPassword);
        etPassword = findViewById(R.id.etResetPasswordPassword);
        CustomTextView nextButton = findViewById(R.id.ctvResetPasswordNext);
        View backLayout = findViewById(R.id.rlResetPasswordPrev);

        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        String uan = getIntent().getStringExtra("UAN");
        String password = getIntent().getStringExtra("Password");
        etUan.setText(uan != null ? uan : prefs.getString("Prefs_UANNo", ""));
        etPassword.setText(password != null ? password : prefs.getString("Prefs_UANPassbookPassword", ""));

        String message = getIntent().getStringExtra("Message");
        if (!TextUtils.isEmpty(message)) {
            AlertDialogHelper.showAlertDialog(this, getString(R.string.error), message, true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                @Override
                public void onPositiveClick(AlertDialog alert) {
                    etPassword.requestFocus();
                }
            }, false, null, null);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(ResetPasswordActivity.this, etPassword);
                openCaptcha();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A 12-digit UAN and a password are required. They are stored as the last ones used (the new
     * password screen offers the stored password as the old one), and this screen finishes, because
     * every way back from the captcha screen opens it again.
     */
    private void openCaptcha() {
        String uan = etUan.getText().toString().trim();
        String password = etPassword.getText().toString();
        tilUan.setError(null);
        tilPassword.setError(null);
        if (!uan.matches("\\d{12}")) {
            tilUan.setError(getString(R.string.enter_correct_uan));
            etUan.requestFocus();
        } else if (password.isEmpty()) {
            tilPassword.setError(getString(R.string.enter_your_password));
            etPassword.requestFocus();
        } else {
            prefs.edit().putString("Prefs_UANNo", uan).putString("Prefs_UANPassbookPassword", password).apply();
            startActivity(new Intent(this, CaptchaResetPasswordActivity.class).putExtra("UAN", uan).putExtra("Password", password));
            finish();
        }
    }
}
