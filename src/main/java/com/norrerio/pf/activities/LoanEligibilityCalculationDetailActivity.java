/*
 * Shows a loan eligibility result that arrives as a serialized model in the launching intent,
 * works out its EMI and total interest, and lets the user save the calculation to the server or
 * export the on-screen summary as a PDF. onCreate inflates the layout, binds views through
 * initViews, reads shared preferences and the model, then fills the text views or shows a blocking
 * error dialog when no model is available. onClick sends save clicks to saveCalculation and PDF
 * clicks to downloadPdf. The PDF path is gated by the storage permission, and
 * onRequestPermissionsResult resumes it once that is granted. saveCalculation reloads the stored
 * token before calling LoanEligibilityApi, and a progress dialog covers the request.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.LoanEligibilityApi;
import com.norrerio.pf.api.UserProfileApi;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.FeatureBannerModel;
import com.norrerio.pf.models.LoanEligibilityModel;

import app.util.AppUtils;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.EmiCalculator;
import app.util.PermissionUtils;
import app.ui.LocaleBaseActivity;
import constants.Constants;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanEligibilityCalculationDetailActivity extends LocaleBaseActivity implements View.OnClickListener {

    private AppCompatButton actionButton;
    private SliderLayout sliderLayout;
    private PagerIndicator sliderIndicator;
    private CardView sliderCard;
    /**
     * pdfLayout is the view that downloadPdf renders into the PDF, so whatever it contains on
     * screen is what gets exported.
     */
    private LinearLayout calculationLayout,pdfLayout,llLoanEligibilityQuoteGeneratePDF,llLoanEligibilityQuoteSaveCalculations;
   CustomImageView   civSaveCalculation, civDownloadPDF;
   CustomTextView ctvSaveCalculation, ctvDownloadPDF;
   private AppCompatTextView monthlyIncomeText, existingEmiText, interestRateText, tenureText, loanAmountText;

    private AppCompatTextView emiText, interestAmountText;
    private SharedPreferences preferences;
    private DecimalFormat amountFormat;
    /**
     * Null when the intent extra is missing or cannot be cast; onCreate then shows the error
     * dialog instead of filling in the results.
     */
    public LoanEligibilityModel loanEligibility;
    private String profileId;
    private AlertDialog loginPdfDialog, loginRequiredDialog;
    /**
     * Built in onCreate after initViews; the show and hide helpers tolerate it being null.
     */
    private ProgressDialog progressDialog;
    private List<FeatureBannerModel> featureBanners = null;

    /**
     * Shows only while the activity is not finishing and the dialog is not already up, so repeated
     * calls never stack dialogs or touch a closing window.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }

    }
    /**
     * Mirror of showProgressDialog; each callback path in saveCalculation calls this, so it must
     * stay safe to call when nothing is showing.
     */
    private void hideProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
    @Override
    public void onClick(View view) {
        // The container, its icon and its label all get this listener in initViews, so a click on
        // any of the three counts as a save.
        if (view.getId() == R.id.llLoanEligibilityQuoteSaveCalculations || view.getId() == R.id.civSaveCalculation || view.getId() == R.id.ctvSaveCalculation) {
            UserProfileApi.noOp(this, "LoanEligibility_SaveCalculation", "-");
            // Stamps the model with the profile id currently stored in preferences (empty string
            // if none) so the request carries the latest logged-in profile.
            loanEligibility.setProfileId(preferences.getString("Prefs_profileId", ""));
            saveCalculation();
            return;
        }
        if (view.getId() == R.id.llLoanEligibilityQuoteGeneratePDF || view.getId() == R.id.civDownloadPDF || view.getId() == R.id.ctvDownloadPDF) {
            // When this returns true the PDF is built at once; otherwise the download waits for
            // onRequestPermissionsResult with the same request code 200.
            if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
                downloadPdf();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before initViews, because findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.activity_loan_eligibility_calculation_detail);
        initViews();
        AnalyticsTracker.trackActivityEvent("LoanEligibilityCalculationDetailActivity");
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the save request is still pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // With no decimal places, amounts are rounded to whole rupees; DecimalFormat applies the
        // last group size throughout, so 1234567.8 prints as 1,234,568.
        amountFormat = new DecimalFormat("#,##,##,##,###");
        preferences = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        profileId = preferences.getString("Prefs_profileId", "");
        // A wrong extra type throws here and leaves the model null; a missing extra also gives
        // null, and both lead to the error dialog below.
        try {
            loanEligibility = (LoanEligibilityModel) getIntent().getSerializableExtra("loanEligibilityDetail");
        } catch (Exception e) {
            loanEligibility = null;
            e.printStackTrace();
        }

        // Defaults to true, so the save row stays visible unless the caller explicitly passes
        // false.
        Boolean isSaveCalculationsButtonVisible = this.getIntent().getExtras().getBoolean("isSaveCalculationsButtonVisible", true);



        if (isSaveCalculationsButtonVisible) {
            llLoanEligibilityQuoteSaveCalculations.setVisibility(View.VISIBLE);
        } else {
            llLoanEligibilityQuoteSaveCalculations.setVisibility(View.GONE);
        }
        if (loanEligibility != null) {
            // Currency values are shown as the rupee sign, a space, then the grouped amount.
            monthlyIncomeText.setText("\u20b9".concat(" ").concat(amountFormat.format(loanEligibility.getNetMonthlyIncome())));
            existingEmiText.setText("\u20b9".concat(" ").concat(amountFormat.format(loanEligibility.getExistingEMI())));
            interestRateText.setText(String.valueOf(loanEligibility.getRateOfInterest()).concat("%"));
            String selectedTenure = "";
            // Tenure is in months; only values above 12 are split into years and months, e.g. 30
            // gives 30 / 12 = 2 and 30 % 12 = 6, so "2y 6m"; 24 gives "2y"; exactly 12 stays
            // "12m".
            if (loanEligibility.getTenure() > 12) {
                double remMonth = ((double) loanEligibility.getTenure()) % 12;
                if (remMonth > 0)
                    selectedTenure = loanEligibility.getTenure() / 12 + "y " + (int) remMonth + "m";
                else
                    selectedTenure = loanEligibility.getTenure() / 12 + "y";

            } else {
                selectedTenure = loanEligibility.getTenure() + "m";
            }
            tenureText.setText(selectedTenure);
            loanAmountText.setText("\u20b9".concat(" ").concat(amountFormat.format(loanEligibility.getLoanAmount())));

            // The EMI is derived from principal, rate and tenure in months; the same value feeds
            // both the EMI text and the interest total below.
            Double loanEmi = EmiCalculator.calculateEmi(loanEligibility.getLoanAmount(), loanEligibility.getRateOfInterest(), loanEligibility.getTenure());
            emiText.setText("\u20b9".concat(" ").concat(amountFormat.format(loanEmi)));
            // Interest amount is the total payable minus the principal
            Double amountPayable = loanEmi * loanEligibility.getTenure();
            // Total interest is EMI × tenure minus principal, e.g. 10,000 × 24 = 240,000 on a
            // 220,000 loan gives 20,000; if the total does not exceed the principal, such as at a
            // zero rate, it is shown as 0.
            if (amountPayable > loanEligibility.getLoanAmount()) {
                amountPayable = amountPayable - loanEligibility.getLoanAmount();
            } else {
                amountPayable = 0.0;
            }
            interestAmountText.setText("\u20b9".concat(" ").concat(amountFormat.format(amountPayable)));
        } else {
            // Not cancelable, and OK finishes the activity, so the user cannot stay on a screen
            // that has no data.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.something_gone_wrong_please_try_again))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }


    }

    /**
     * Binds every view and registers this activity as click listener for all six save and PDF
     * views; it also builds the two login dialogs once, so they can be reused without being
     * rebuilt.
     */
    private void initViews() {
        llLoanEligibilityQuoteSaveCalculations = findViewById(R.id.llLoanEligibilityQuoteSaveCalculations);
        llLoanEligibilityQuoteSaveCalculations.setOnClickListener(this);


        civSaveCalculation = findViewById(R.id.civSaveCalculation);
        civSaveCalculation.setOnClickListener(this);

        ctvSaveCalculation = findViewById(R.id.ctvSaveCalculation);
        ctvSaveCalculation.setOnClickListener(this);

        civDownloadPDF = findViewById(R.id.civDownloadPDF);
        civDownloadPDF.setOnClickListener(this);

        ctvDownloadPDF = findViewById(R.id.ctvDownloadPDF);
        ctvDownloadPDF.setOnClickListener(this);

        llLoanEligibilityQuoteGeneratePDF = findViewById(R.id.llLoanEligibilityQuoteGeneratePDF);
        llLoanEligibilityQuoteGeneratePDF.setOnClickListener(this);


        monthlyIncomeText = findViewById(R.id.tvLoanEligibilityResultMonthlyIncome);
        existingEmiText = findViewById(R.id.tvLoanEligibilityResultExistingEmi);
        interestRateText = findViewById(R.id.tvLoanEligibilityResultRateOfInterest);
        tenureText = findViewById(R.id.tvLoanEligibilityResultTenure);
        loanAmountText = findViewById(R.id.tvLoanEligibilityResultLoanAmount);
        pdfLayout = findViewById(R.id.llLoanEligibilityForPDF);



        // Login opens LoginActivity with skipping disabled under request code 9012; Exit closes
        // this screen, and the dialog cannot be dismissed any other way.
        loginRequiredDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.login_required))
                .setMessage(getString(R.string.loan_eligibility_login_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoanEligibilityCalculationDetailActivity.this, LoginActivity.class);
                        intent.putExtra("isSkipAllowed", false);
                        startActivityForResult(intent, 9012);
                    }
                })

                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();

        // Same behaviour as loginRequiredDialog; only the message differs, naming the PDF export.
        loginPdfDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.login_required))
                .setMessage(getString(R.string.loan_eligibility_login_pdf_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoanEligibilityCalculationDetailActivity.this, LoginActivity.class);
                        intent.putExtra("isSkipAllowed", false);
                        startActivityForResult(intent, 9012);
                    }
                })

                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();

        emiText = findViewById(R.id.tvLoanEligibilityResultLoanEMI);
        interestAmountText = findViewById(R.id.tvLoanEligibilityResultLoanInterestAmount);
        sliderLayout = findViewById(R.id.sliderLoanEligibilityCalculationDetail);
        sliderIndicator = findViewById(R.id.sliderIndicatorLoanEligibilityCalculationDetail);
        sliderCard = findViewById(R.id.cardSliderLoanEligibilityCalculationDetail);
        calculationLayout = findViewById(R.id.clLoanEligibilityCalculationDetail);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home closes the screen, and the item is still passed to super, whose result
            // is returned.
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request (code 200) with its first result granted resumes the download;
        // a denial does nothing and the user can tap again.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPdf();
            }
        }
    }

    private void downloadPdf() {
        // Logs the download event first, then renders pdfLayout through AppUtils.PdfGenerationTask
        // with the given folder and file name strings.
        UserProfileApi.noOp(this, "LoanEligibility_DownloadPDF", "-");
        new AppUtils.PdfGenerationTask(
                this,
                pdfLayout,
                "LoanEligibility/",
                "LoanEligibility/Calc").execute();
    }

    /**
     * Fails early when no user token is stored; otherwise it posts the model and shows the outcome
     * in a dialog or toast.
     */
    public void saveCalculation() {
        try {
            profileId = preferences.getString("Prefs_profileId", "");
            // Refreshes the shared Constants.userToken from preferences on every attempt, so a
            // login completed since onCreate is picked up.
            Constants.userToken = preferences.getString("Prefs_userToken", "");
            if (TextUtils.isEmpty(Constants.userToken)) {
                // With no token, the retry callback reruns this whole method, which reads
                // preferences again rather than reusing the old value.
                AppUtils.showRetryDialog(this, new AppUtils.RetryCallback() {
                    @Override
                    public void onRetry() {
                        saveCalculation();
                    }
                });
            } else {
                // Shown before the request starts; the failure callback, each response branch and
                // both catch blocks hide it again.
                showProgressDialog();
                LoanEligibilityApi.addLoanEligibility(this, loanEligibility, new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        hideProgressDialog();
                        Toast.makeText(LoanEligibilityCalculationDetailActivity.this, getString(R.string.failed_request), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            hideProgressDialog();
                            // A 200 response body is rendered as HTML in a success dialog whose OK
                            // closes the screen; the isFinishing check avoids building a dialog
                            // for a closing activity.
                            if (response.code() == 200) {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(LoanEligibilityCalculationDetailActivity.this)
                                            .setTitle(getString(R.string.success))
                                            .setMessage(Html.fromHtml(response.body()))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })

                                            .create().show();
                                }

                            } else if (response.code() == 401) {
                                // A 401 only shows the login message, and the activity stays open.
                                AppUtils.showMessageDialog(LoanEligibilityCalculationDetailActivity.this, null, getString(R.string.loan_eligibility_login_msg));
                            } else {
                                // Any other status is turned into an error dialog built from the
                                // error body, and acting on it finishes the activity.
                                DialogUtils.showErrorFromResponse(LoanEligibilityCalculationDetailActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Catches failures while handling the response, such as a body that
                            // cannot be rendered, and reports them with a toast.
                            hideProgressDialog();
                            Toast.makeText(LoanEligibilityCalculationDetailActivity.this, getString(R.string.something_gone_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        } catch (Exception e) {
            // Catches failures thrown synchronously while reading preferences or starting the
            // request; the asynchronous callbacks handle their own errors above.
            hideProgressDialog();
            Toast.makeText(this, getString(R.string.something_gone_wrong_please_try_again), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
