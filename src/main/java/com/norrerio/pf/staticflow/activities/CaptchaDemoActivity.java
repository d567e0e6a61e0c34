/*
 * Shows a picture captcha before opening a demo passbook. onCreate reads the UAN and other extras,
 * then loadCaptcha picks a random captcha from AppUtils.getCaptchaList and shows its image; the
 * refresh button repeats that step. On submit, the typed text is compared with the current
 * captcha's answer. A match calls openPassbook, which builds the passbook from a bundled JSON
 * asset and hands it to PassbookDataDemoActivity. currentCaptcha is the state that loading and
 * checking share, so each new load changes which answer submit expects.
 */
package com.norrerio.pf.staticflow.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AlertDialogHelper;
import app.util.AppUtils;
import app.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.PassbookDataModel;

import captcha.Captcha;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptchaDemoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from intent extras in onCreate. They stay null when the intent has no extras, and
     * only uan is passed on to the next screen.
     */
    private String uan, password, callingActivity;
    private ImageView captchaImageView;
    private EditText captchaAnswerField;
    private CustomTextView submitCaptchaView;
    private CustomTextView refreshCaptchaView;
    private ProgressBar captchaImageProgress;
    private ProgressBar submitProgressBar;
    private ProgressDialog progressDialog;
    /**
     * The captcha whose image is on screen; its answer is what submit checks against.
     */
    private Captcha currentCaptcha;

    /**
     * Both dialog helpers skip the call once the activity is finishing or the dialog is already in
     * the requested state, so repeated calls are harmless.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void bindViews() {
        captchaImageView = findViewById(R.id.ivCaptchaImage);
        captchaAnswerField = findViewById(R.id.etCaptchaAnswer);
        submitCaptchaView = findViewById(R.id.ctvCaptchaSubmit);
        refreshCaptchaView = findViewById(R.id.ctvRefreshCaptcha);
        captchaImageProgress = findViewById(R.id.pbImageCaptcha);
        submitProgressBar = findViewById(R.id.pbSubmitCaptcha);
        refreshCaptchaView.setOnClickListener(this);
        submitCaptchaView.setOnClickListener(this);
    }

    private void showProgressDialog() {
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Clears the image and the typed answer so an old guess is never paired with a new picture.
     */
    public void resetCaptchaInput() {
        captchaImageView.setImageBitmap(null);
        captchaAnswerField.setText("");
    }

    /**
     * Back leaves this screen for PassbookActivity rather than for whatever launched it. The
     * dialog is closed first so it is not left attached to a finishing activity.
     */
    @Override
    public void onBackPressed() {
        dismissProgressDialog();
        Intent intent = new Intent(this, PassbookActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctvCaptchaSubmit:
                // Input is trimmed before both the empty check and the match, and the match is
                // exact and case-sensitive. With the answer "ab12", typing " ab12 " passes, but
                // "AB12" shows the retry dialog.
                if (!TextUtils.isEmpty(captchaAnswerField.getText().toString().trim())) {
                    AppUtils.hideKeyboard(this, captchaAnswerField);
                    if (captchaAnswerField.getText().toString().trim().equals(currentCaptcha.getAnswer())) {
                        openPassbook();
                    } else {
                        AlertDialogHelper.showAlertDialog(
                                this,
                                getString(R.string.incorrect_captcha),
                                getString(R.string.invalid_captcha_message),
                                true,
                                getString(R.string.title_try_again),
                                dialog -> {
                                    // Try again clears the wrong guess but keeps the same captcha;
                                    // only refresh picks a new one.
                                    captchaAnswerField.setText("");
                                },
                                false,
                                null,
                                null
                        );
                    }
                } else {
                    captchaAnswerField.requestFocus();
                    captchaAnswerField.setError("Please Enter Captcha");
                }
                break;
            case R.id.ctvRefreshCaptcha:
                loadCaptcha();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha_demo);
        bindViews();
        // The message is scaled to 120% and drawn in black over its whole length, and the user
        // cannot cancel the dialog.
        SpannableString message = new SpannableString(getResources().getString(R.string.please_wait));
        message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
        message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        if (getIntent().getExtras() != null) {
            callingActivity = getIntent().getStringExtra("CallingActivity");
            uan = getIntent().getStringExtra("UAN");
            password = getIntent().getStringExtra("Password");
        }
        loadCaptcha();
    }

    public void loadCaptcha() {
        showProgressDialog();
        // Shuffling and then taking the first entry picks a random captcha, and the same one can
        // come up again on refresh. If the list is null or empty, currentCaptcha and the image
        // stay as they were.
        List<Captcha> captchaList = AppUtils.getCaptchaList(this);
        if (captchaList != null && !captchaList.isEmpty()) {
            Collections.shuffle(captchaList);
            currentCaptcha = captchaList.get(0);
            showCaptchaImage(currentCaptcha.getImage());
        }
        dismissProgressDialog();
    }

    public void openPassbook() {
        List<String> memberIdList = new ArrayList<>();
        // The member ID list and the model's member ID hold the same single value.
        // PassbookDataDemoActivity tags every entry with the first ID in this list.
        memberIdList.add("GJRAA10120731727171556");

        // Demo flow: the passbook is built from data bundled in the assets
        String passbookDataListString = FileUtils.readAssetAsString(this, "passbook/passbook_data.json");
        Type type = new TypeToken<List<PassbookDataModel.PassbookData>>() {
        }.getType();
        List<PassbookDataModel.PassbookData> passbookDataList = new Gson().fromJson(passbookDataListString, type);

        // AppUtils.extractPassbookData returns one entry from the parsed list, so the model
        // carries exactly one passbook. That entry's total balance becomes the model's total,
        // while the model's balance is set to zero.
        PassbookDataModel.PassbookData passbookData = AppUtils.extractPassbookData(passbookDataList);

        List<PassbookDataModel.PassbookData> dataList = new ArrayList<>();
        dataList.add(passbookData);

        PassbookDataModel passbookDataModel = new PassbookDataModel();
        passbookDataModel.setPassbookData(dataList);
        passbookDataModel.setBalance(0);
        passbookDataModel.setMemberId("GJRAA10120731727171556");
        passbookDataModel.setTotalBalance(passbookData.getTotalBalance());

        Intent intent = new Intent(this, PassbookDataDemoActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("memberIdList", (Serializable) memberIdList);
        intent.putExtra("passbookDetails", (Serializable) passbookDataModel);
        // CLEAR_TOP with NEW_TASK starts the passbook screen and clears any activities above an
        // existing instance of it. finish then removes the captcha screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void showCaptchaImage(Bitmap captchaImage) {
        // A null bitmap is ignored, which leaves the previous image and answer in place.
        if (captchaImage != null) {
            resetCaptchaInput();
            captchaImageView.setImageBitmap(captchaImage);
        }
    }
}
