/*
 * Runs a one-minute OTP countdown and accepts any entry of six or more characters, then builds a
 * passbook model from a bundled JSON asset and opens the passbook data screen. Going back, or
 * letting the timer run out and confirming the timeout dialog, opens the captcha screen instead,
 * passing on the UAN, password and calling-activity extras read in onCreate. Each exit cancels the
 * timer before leaving, and onDestroy cancels it as well, so a late onFinish does not show a
 * dialog on a screen that has been left.
 */
package com.norrerio.pf.staticflow.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.PassbookDataModel;

import app.ui.AlertDialogHelper;
import app.util.AppUtils;
import app.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class VerifyOtpDemoActivity extends AppCompatActivity implements View.OnClickListener {

    FrameLayout backLayout;
    AppCompatTextView titleView;
    AppCompatTextView authTitleView;
    AppCompatTextView otpMessageView;
    TextInputEditText otpInput;
    AppCompatTextView timerView;
    CustomTextView verifyButton;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private String uan;
    private String password;
    private CountDownTimer countDownTimer;
    private String callingActivity;
    /**
     * startTimer counts down from this value, and each tick overwrites it, so a timer started
     * again resumes from the time that was left.
     */
    private long timeRemainingMillis = 60000; // Timer remaining in milliseconds
    private boolean timerCancelled = false; // Flag to track if timer was explicitly cancelled

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        authTitleView = findViewById(R.id.tvAuthTitle);
        otpMessageView = findViewById(R.id.atvOtpMessage);
        otpInput = findViewById(R.id.etAuthOTP);
        titleView = findViewById(R.id.tvTitle);
        verifyButton = findViewById(R.id.ctvVerifyOtp);
        backLayout = findViewById(R.id.flBack);
        timerView = findViewById(R.id.atvTimer);
        startTimer();
        otpMessageView.setVisibility(View.VISIBLE);
        otpMessageView.setText("OTP has been sent to your registered mobile no.");
        verifyButton.setOnClickListener(this);
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Set only when a timer existed and was stopped.
            timerCancelled = true; // Mark that the timer was cancelled
        }
    }

    private void openCaptchaScreen() {
        Intent intent = new Intent(VerifyOtpDemoActivity.this, CaptchaDemoActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("CallingActivity", callingActivity);
        // CLEAR_TOP together with NEW_TASK, followed by finish, leaves the captcha screen as the
        // only one of this flow on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Password", password);
        startActivity(intent);
        finish();
    }

    private void showProgressDialog() {
        // isDestroyed is also checked because showing a dialog on a destroyed activity fails.
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void startTimer() {
        // Ticks once per second, starting from the remaining time rather than a fixed minute.
        countDownTimer = new CountDownTimer(timeRemainingMillis, 1000) { // Timer for remaining time
            @Override
            public void onTick(long millisUntilFinished) {
                timeRemainingMillis = millisUntilFinished; // Update remaining time
                updateTimerText();
            }

            @Override
            public void onFinish() {
                // onFinish sets the zero text itself because the last onTick may have displayed
                // 00:01.
                timerView.setText("00:00");
                showTimeoutDialog();
            }
        }.start();
    }

    private void updateTimerText() {
        // For 75000 ms remaining: 75 seconds gives 1 minute and 15 seconds, shown as 01:15.
        int minutes = (int) (timeRemainingMillis / 1000) / 60;
        int seconds = (int) (timeRemainingMillis / 1000) % 60;
        String timerText = String.format("%02d:%02d", minutes, seconds);
        timerView.setText(timerText);
    }

    @Override
    public void onBackPressed() {
        dismissProgressDialog();
        cancelTimer();
        openCaptchaScreen();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ctvVerifyOtp) {
            // requireNonNull throws if the field returns no text object.
            if (TextUtils.isEmpty(Objects.requireNonNull(otpInput.getText()).toString().trim())) {
                otpInput.requestFocus();
                otpInput.setError("Please Enter OTP");
            } else if (otpInput.getText().toString().trim().length() < 6) {
                otpInput.requestFocus();
                otpInput.setError("Enter valid 6 digit OTP.");
            } else {
                showProgressDialog();
                // Stopping the timer first keeps onFinish from showing the timeout dialog after
                // the user has moved on.
                cancelTimer();
                AppUtils.hideKeyboard(this, otpInput);
                dismissProgressDialog();
                openPassbook();
            }
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp_demo);
        // The action bar is hidden because the layout provides its own title and back area.
        getSupportActionBar().hide();
        initViews();
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // The wait message is drawn 1.2 times larger and in black.
        SpannableString spanString = new SpannableString(getResources().getString(R.string.please_wait));
        spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(spanString);
        progressDialog.setCancelable(false);

        // Extras are read after initViews, so the timer is already running while these fields are
        // filled.
        if (getIntent().getExtras() != null) {
            callingActivity = getIntent().getStringExtra("CallingActivity");
            uan = getIntent().getStringExtra("UAN");
            password = getIntent().getStringExtra("Password");
        }
    }

    /**
     * The asset holds a JSON array of passbook entries. AppUtils.extractPassbookData reduces it to
     * the single entry that the model carries, and the balances are set to zero with a fixed
     * member id.
     */
    public void openPassbook() {
        ArrayList<String> memberIds = new ArrayList<>();
        String memberId = "DEMOX00000000000000001";
        memberIds.add(memberId);
        String passbookJson = FileUtils.readAssetAsString(VerifyOtpDemoActivity.this, "passbook/passbook_data.json");
        // The anonymous TypeToken subclass keeps the generic list type, which erasure would
        // otherwise lose, so Gson can build PassbookData elements.
        Type listType = new TypeToken<List<PassbookDataModel.PassbookData>>() {
        }.getType();
        List<PassbookDataModel.PassbookData> passbookDataList = new Gson().fromJson(passbookJson, listType);
        PassbookDataModel.PassbookData newPassbookData = AppUtils.extractPassbookData(passbookDataList);
        PassbookDataModel passbookDataModel = new PassbookDataModel();
        // The singleton list is copied into an ArrayList because Collections.singletonList is
        // immutable.
        passbookDataModel.setPassbookData(new ArrayList<>(Collections.singletonList(newPassbookData)));
        passbookDataModel.setBalance(0);
        passbookDataModel.setMemberId(memberId);
        passbookDataModel.setTotalBalance(0.0);
        Intent intent = new Intent(VerifyOtpDemoActivity.this, PassbookDataDemoActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("memberIdList", memberIds);
        // For this putExtra call to compile, the model must be Serializable or Parcelable.
        intent.putExtra("passbookDetails", passbookDataModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showTimeoutDialog() {
        // The timer can fire while the screen is finishing, so the dialog is only shown while
        // the screen is still alive.
        if (!isFinishing() && !isDestroyed()) {
            // Confirming the timeout dialog sends the user back to the captcha screen, the same
            // exit that back uses.
            AlertDialogHelper.showAlertDialog(VerifyOtpDemoActivity.this, getString(R.string.verification_timed_out)
                    , getString(R.string.otp_verification_time_out)
                    , true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            openCaptchaScreen();
                        }
                    }, false, null, null);
        }
    }

}
