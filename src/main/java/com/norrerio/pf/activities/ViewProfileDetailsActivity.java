/*
 * Shows a member's profile details fetched from a server, on an Android screen. onCreate reads the
 * "html" intent extra, binds the views and, only if that extra was present, calls
 * fetchProfileDetails. That method sends the HTML and a stored cookie to
 * EpfoProfileRequests.requestViewProfile. The callback fills the image and text views, or shows an
 * error dialog. Every branch of the callback dismisses the shared loadingDialog. The error
 * dialog's retry button calls fetchProfileDetails again, and its cancel button goes back to
 * ViewProfileActivity.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.EpfoProfileRequests;
import com.bumptech.glide.Glide;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.ViewProfileDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ViewProfileDetailsActivity extends AppCompatActivity {
    /**
     * Set only in onCreate, and only from a non-empty "html" extra; otherwise it stays null.
     */
    String htmlContent;

    // Toolbar
    private AppCompatImageView backButton;

    // Profile Pic
    CircleImageView profileImage;

    // GENERAL DETAILS
    AppCompatTextView nameWithUanText, mobileNoText, emailText;

    // PERSONAL DETAILS
    AppCompatTextView nameText, dobText, genderText, fatherHusbandNameText, relationText, internationalWorkerText, qualificationText, maritalStatusText;

    // ADDRESS DETAILS
    AppCompatTextView currentAddressText, permanentAddressText;

    // OTHER DETAILS
    AppCompatTextView differentlyAbledText;

    /**
     * Created lazily by showLoadingDialog and then reused across retries rather than rebuilt.
     */
    Dialog loadingDialog = null;



    /**
     * Dismisses only a dialog that is showing, and prints rather than rethrows any exception, so
     * the callers that show an error dialog next still reach that step.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in onCreate before fetchProfileDetails can run, which reads the session cookie from
     * it.
     */
    private SharedPreferences prefs;

    /**
     * Maps null to "", which toTitleCase returns unchanged, so a missing field becomes blank text.
     */
    private String textOf(Object value) {
        return value == null ? "" : value.toString();
    }

    private void fetchProfileDetails() {
        showLoadingDialog();
        // htmlContent is null when the intent had no usable "html" extra. onCreate then skips
        // this method, because it already showed its own error dialog.
        if (htmlContent != null && !htmlContent.isEmpty()) {
            // The request body is a list of two name/value pairs, "HTML" then "Cookie".
            List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModels = new ArrayList<>();
            keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlContent));
            // An empty string is sent when no cookie is stored under this key.
            String cookie = prefs.getString("Prefs_epfoCookie", "");
            keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
            KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModels);

            // The callback below is what ends the loading state; the retry path in showErrorDialog
            // re-enters this method and issues a fresh request.
            EpfoProfileRequests.requestViewProfile(ViewProfileDetailsActivity.this, keyValuePairRequestModel, new EpfoProfileRequests.ProfileCallback() {
                @Override
                public void onResult(int statusCode, Response<ViewProfileDetails> response) {
                    try {
                        // Only 200 counts as success; any other status code, including other 2xx
                        // codes, goes to the retry dialog.
                        if (statusCode == 200) {
                            ViewProfileDetails profileDetails = response.body();
                            if (profileDetails != null) {
                                String profileImageBase64 = profileDetails.getProfileImage();
                                if (profileImageBase64 != null && !profileImageBase64.isEmpty()) {
                                    // Strips a leading JPEG data-URI prefix if present; plain
                                    // base64 passes through as is. Malformed base64 makes
                                    // Base64.decode throw, which the catch below turns into the
                                    // error dialog.
                                    byte[] imageBytes = Base64.decode(profileImageBase64.replaceFirst("data:image/jpeg;base64,", ""), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                    Glide.with(ViewProfileDetailsActivity.this).load(bitmap).into(profileImage);
                                } else {
                                    // A null or empty image field falls back to the default
                                    // profile drawable.
                                    Glide.with(ViewProfileDetailsActivity.this).load(R.drawable.ic_profile).into(profileImage);
                                }
                                // A null field is shown as empty text instead of failing the
                                // whole screen.
                                nameWithUanText.setText(toTitleCase(textOf(profileDetails.getName())));
                                mobileNoText.setText(toTitleCase(textOf(profileDetails.getMobileNo())));
                                emailText.setText(toTitleCase(textOf(profileDetails.getEmailId())));
                                // The same name value fills both the general and the personal
                                // section.
                                nameText.setText(toTitleCase(textOf(profileDetails.getName())));
                                dobText.setText(toTitleCase(textOf(profileDetails.getDob())));
                                genderText.setText(toTitleCase(textOf(profileDetails.getGender())));
                                fatherHusbandNameText.setText(toTitleCase(textOf(profileDetails.getFathersName())));
                                relationText.setText(toTitleCase(textOf(profileDetails.getRelation())));
                                internationalWorkerText.setText(toTitleCase(textOf(profileDetails.getIsInternationalWorker())));
                                qualificationText.setText(toTitleCase(textOf(profileDetails.getQualification())));
                                maritalStatusText.setText(toTitleCase(textOf(profileDetails.getMaritalStatus())));
                                currentAddressText.setText(toTitleCase(textOf(profileDetails.getCurrentAddress())));
                                permanentAddressText.setText(toTitleCase(textOf(profileDetails.getPermanentAddress())));
                                differentlyAbledText.setText(toTitleCase(textOf(profileDetails.getDifferentlyAbled())));
                                // The loading dialog is dismissed only after every view has been
                                // filled.
                                dismissLoadingDialog();
                            } else {
                                dismissLoadingDialog();
                                showErrorDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                            }
                        } else {
                            dismissLoadingDialog();
                            showErrorDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                        }
                    } catch (Exception e) {
                        // Reached by any exception thrown above, including decoding or view
                        // updates.
                        android.util.Log.e("TAG", "");
                        e.printStackTrace();
                        dismissLoadingDialog();
                        showErrorDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                    }
                }
            });

        } else {
            // Covers a call made without content, so the loading dialog shown above is still
            // closed before the error appears.
            dismissLoadingDialog();
            showErrorDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
        }
    }

    /**
     * Must run after setContentView and before the back button listener is attached in onCreate,
     * because both depend on these fields being set.
     */
    private void bindViews() {
        // Toolbar
        backButton = findViewById(R.id.aivBack);

        // Profile Pic
        profileImage = findViewById(R.id.civProfileImg);

        // GENERAL DETAILS
        nameWithUanText = findViewById(R.id.atvNameWithUAN);
        mobileNoText = findViewById(R.id.tvMobileNo);
        emailText = findViewById(R.id.tvEmail);

        // PERSONAL DETAILS
        nameText = findViewById(R.id.atvName);
        dobText = findViewById(R.id.atvDob);
        genderText = findViewById(R.id.atvGender);
        fatherHusbandNameText = findViewById(R.id.atvFatherHusbandName);
        relationText = findViewById(R.id.atvRelation);
        internationalWorkerText = findViewById(R.id.atvIsInternationalWorker);
        qualificationText = findViewById(R.id.atvQualification);
        maritalStatusText = findViewById(R.id.atvMaritalStatus);

        // ADDRESS DETAILS
        currentAddressText = findViewById(R.id.atvCurrentAddress);
        permanentAddressText = findViewById(R.id.atvPermanentAddress);

        // OTHER DETAILS
        differentlyAbledText = findViewById(R.id.atvDifferentlyAbled);
    }

    /**
     * A hidden loadingDialog is shown again instead of being rebuilt. A new non-cancelable dialog
     * is built only when none exists yet; one already showing is left as it is.
     */
    private void showLoadingDialog() {
        try {
            // Nothing is shown while the activity is finishing.
            if (!isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(ViewProfileDetailsActivity.this);
                    // Not cancelable, so back presses and outside touches do not close it; only
                    // dismissLoadingDialog does.
                    loadingDialogBuilder.setCancelable(false);
                    loadingDialogBuilder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = loadingDialogBuilder.create();
                    loadingDialog.show();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super finishes this screen, and ViewProfileActivity is then started explicitly. The toolbar
     * back button routes here too, so both paths behave the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ViewProfileDetailsActivity.this, ViewProfileActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile_details);

        // TRACKING
        AnalyticsTracker.trackActivityEvent("ViewProfileDetailsActivity");

        // The cookie that fetchProfileDetails sends is read from this file under
        // "Prefs_epfoCookie".
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);


        /**
         *
         *  GETTING HTML CONTENT FROM INTENT
         *
         */
        if (getIntent().getStringExtra("html") != null && !getIntent().getStringExtra("html").isEmpty()) {
            // An empty extra is treated the same as a missing one, leaving htmlContent null.
            htmlContent = getIntent().getStringExtra("html");
        } else {
            if (!isFinishing()) {
                // Its single OK action leaves for ViewProfileActivity instead of offering a retry,
                // because there is no content to retry with.
                AlertDialogHelper.showAlertDialog(
                        ViewProfileDetailsActivity.this,
                        getString(R.string.error),
                        getString(R.string.something_gone_wrong_please_try_again),
                        true,
                        getString(R.string.ok),
                        new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                startActivity(new Intent(ViewProfileDetailsActivity.this, ViewProfileActivity.class));
                                finish();
                            }
                        },
                        false,
                        null, null
                );
            }
        }


        /**
         *
         *  BINDING VIEWS
         *
         */
        bindViews();


        /**
         *
         *  BACK BUTTON
         *
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        /**
         *
         *  FETCH PROFILE DETAILS FROM API
         *
         */
        if (htmlContent != null) {
            // Skipped when the extra was missing, so only the dialog above is shown and the retry
            // dialog from fetchProfileDetails does not stack on it.
            fetchProfileDetails();
        }


    }

    /**
     * The message is passed through Html.fromHtml and converted to a plain string, so any markup
     * in it is stripped before display.
     */
    public void showErrorDialog(String errorMessage) {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    ViewProfileDetailsActivity.this,
                    getString(R.string.error),
                    android.text.Html.fromHtml(errorMessage).toString(),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            // fetchProfileDetails then shows the same dialog instance again
                            // through showLoadingDialog.
                            dismissLoadingDialog();
                            fetchProfileDetails();
                        }
                    },
                    true,
                    getString(R.string.cancel),
                    new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            startActivity(new Intent(ViewProfileDetailsActivity.this, ViewProfileActivity.class));
                            finish();
                        }
                    }
            );
        }
    }

    /**
     * Capitalises the first letter after whitespace, a hyphen or the start of the text, and
     * lowercases all other letters. For example, "new-DELHI  road" becomes "New-Delhi  Road". Null
     * or empty input is returned unchanged, and so is the original text if an exception occurs.
     */
    public String toTitleCase(String text) {
        try {
            if (text != null && !text.isEmpty()) {
                StringBuilder titleCase = new StringBuilder();
                boolean nextTitleCase = true;
                for (char c : text.toCharArray()) {
                    // Delimiters are appended unchanged, so spacing and hyphens are kept exactly;
                    // consecutive delimiters just keep the flag set.
                    if (Character.isWhitespace(c) || c == '-') { // Check for whitespace or Hypen (-) as delimiters
                        nextTitleCase = true;
                    } else if (nextTitleCase) {
                        c = Character.toTitleCase(c);
                        nextTitleCase = false;
                    } else {
                        c = Character.toLowerCase(c);
                    }
                    titleCase.append(c);
                }
                return titleCase.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

}
