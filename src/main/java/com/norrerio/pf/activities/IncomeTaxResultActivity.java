/*
 * Shows an income-tax result that was computed elsewhere and passed in through the Intent: the
 * income breakdown, slab and cess lists, and a bottom sheet with actions to download a PDF, save
 * or update the calculation, or open a tax-saving screen. onCreate reads three serialized extras
 * into fields, and every later action works from those same three objects. The PDF and save
 * actions need storage permission. When PermissionUtils.requestPermission returns true the action
 * runs at once; otherwise onRequestPermissionsResult picks it up again by request code. Saving
 * calls PfMethodChannelUtil insert or update with a progress dialog that is shown before the call
 * and hidden in its callback.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.api.UserProfileApi;
import com.norrerio.pf.models.FeatureBannerModel;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import app.util.AnalyticsTracker;
import app.util.DialogUtils;
import app.util.IncomeTaxCalculator;
import app.util.PermissionUtils;

import app.bridge.PfMethodChannelUtil;
import app.bridge.ResultCallback;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;

import java.text.DecimalFormat;
import java.util.List;

import app.adapters.CessAdapter;
import app.adapters.SlabAdapter;

/**
 * Result screen for one calculation, and also the click listener for every tappable view on it and
 * in its bottom sheet; onClick tells the views apart by id.
 */
@SuppressWarnings("ALL")
public class IncomeTaxResultActivity extends LocaleBaseActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String tag = getClass().getSimpleName();
    private AppCompatTextView titleText, selectedYearText, saveCalculationText;
    private RecyclerView slabRecycler, cessRecycler;
    private TextView totalIncomeText, exemptionsText, deductionsText, taxableIncomeText, taxText, taxPaidText, rebate87aText, taxToBePaidText;
    private LinearLayout exemptionDetailLayout;
    /**
     * Save/update row inside the bottom sheet, not the activity layout; onCreate hides it when the
     * caller turns saving off.
     */
    LinearLayout saveCalculationLayout;
    private RelativeLayout backLayout;
    private CardView bottomSheetCard;
    /**
     * Built once in initViews with the inflated sheet layout, then only shown or dismissed; never
     * rebuilt.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    /**
     * Non-cancelable, so the user cannot dismiss it while setup or a save is running; showProgress
     * and hideProgress are the only places that toggle it.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    /**
     * Used to format every amount on screen. java.text.DecimalFormat keeps only the last grouping
     * interval of the pattern and has no fraction digits here, so 1250000 shows as 1,250,000 and
     * 1234.5 rounds half-even to 1,234.
     */
    private DecimalFormat decimalFormat;
    /**
     * Holds the user's inputs. It is read for regime, year, id and name, and gets taxPayable
     * written into it before a save.
     */
    public IncomeTaxModel incomeTaxModel;
    private IncomeTaxSlabResponseModel slabResponse;
    private IncomeTaxCalculationResultModel calculationResult;
    /**
     * Request code for the PDF download path; onRequestPermissionsResult matches it to resume PDF
     * generation.
     */
    public final int writePermissionRequestCode = 200;
    /**
     * Separate request code so a grant after tapping save resumes saving rather than the PDF.
     */
    public final int saveCalculationPermissionRequestCode = 210;
    private List<FeatureBannerModel> featureBanners = null;
    /**
     * Defaults to true when the caller does not send the flag; false hides the save row.
     */
    private boolean saveCalculationClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_income_tax_result);

        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Shown before views are bound; every branch below, including the catch, hides it
            // again.
            showProgress();

            // Must run before the extras are applied, because the code below writes into the
            // fields it sets.
            initViews();

            AnalyticsTracker.trackActivityEvent("IncomeTaxResultActivity");
            // Source of the fallback name used in onActivityResult.
            prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

            if (getIntent().getExtras() != null) {

                // All three objects are read back with the same keys the caller used for putExtra;
                // a different key or type would fail at the cast or in the first getter, and the
                // catch below would handle it.
                incomeTaxModel = (IncomeTaxModel) getIntent().getSerializableExtra("incomeTaxData");
                calculationResult = (IncomeTaxCalculationResultModel) getIntent().getSerializableExtra("incomeTaxResult");
                slabResponse = (IncomeTaxSlabResponseModel) getIntent().getSerializableExtra("incomeTaxResponse");
                saveCalculationClickable = getIntent().getBooleanExtra("isSaveCalculationClickability", true);

                // Starts hidden, so only the regime/year checks below can reveal the exemption
                // rows.
                exemptionDetailLayout.setVisibility(View.GONE);

                // Old regime always shows exemptions. New regime shows them only for the three
                // listed years, matched exactly; for example, a new-regime model for F.Y. 2022-23
                // keeps them hidden.
                if (incomeTaxModel.isNewRegimeSelected()) {
                    if (incomeTaxModel.getFinancialYear().equals("F.Y. 2023-24 / A.Y. 2024-25") ||
                            incomeTaxModel.getFinancialYear().equals("F.Y. 2024-25 / A.Y. 2025-26") ||
                            incomeTaxModel.getFinancialYear().equals("F.Y. 2025-26 / A.Y. 2026-27")
                    ) {
                        exemptionDetailLayout.setVisibility(View.VISIBLE);
                    }
                    titleText.setText(getResources().getString(R.string.new_regime));
                } else {
                    exemptionDetailLayout.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.old_regime));
                }

                // A non-empty id means the calculation was saved before. saveCalculation uses the
                // same test to choose update over insert, so the label matches the action taken.
                if (incomeTaxModel.getId() != null && !incomeTaxModel.getId().isEmpty()) {
                    saveCalculationText.setText(getResources().getString(R.string.lbl_update_calculation));
                } else {
                    saveCalculationText.setText(getResources().getString(R.string.lbl_save_calculation));
                }

                if (!saveCalculationClickable) {
                    saveCalculationLayout.setVisibility(View.GONE);
                }

                decimalFormat = new DecimalFormat("#,##,##,##,###");
                // The year label comes from the slab response's FY and AY fields, not from the
                // model's financialYear string.
                selectedYearText.setText("F.Y. " + slabResponse.getFY() + " / A.Y. " + slabResponse.getAY());

                totalIncomeText.setText("₹"
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTotalIncome())));
                // Amounts that reduce the total get a leading "- " before the rupee sign; for
                // example, deductions of 150000 display as "- ₹ 150,000".
                exemptionsText.setText("- "
                        .concat("₹")
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTotalExemptions())));
                deductionsText.setText("- "
                        .concat("₹")
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTotalDeductions())));

                taxableIncomeText.setText("₹"
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTaxableIncome())));
                taxText.setText("₹"
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTax())));
                taxPaidText.setText("- "
                        .concat("₹")
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTaxPaid())));
                rebate87aText.setText("- "
                        .concat("₹")
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getRebate87a())));

                taxToBePaidText.setText("₹"
                        .concat(" ")
                        .concat(decimalFormat.format(calculationResult.getTaxToBePaid())));

                // Both lists use vertical LinearLayoutManagers and are filled once from the result
                // object; nothing refreshes them later.
                SlabAdapter slabAdapter = new SlabAdapter(this, calculationResult.getSlabData());
                slabRecycler.setLayoutManager(new LinearLayoutManager(this));
                slabRecycler.setAdapter(slabAdapter);

                CessAdapter cessAdapter = new CessAdapter(this, calculationResult.getCess());
                cessRecycler.setLayoutManager(new LinearLayoutManager(this));
                cessRecycler.setAdapter(cessAdapter);

                // Zero or negative taxable income only raises a warning, and the screen stays
                // open; the save action later refuses the same case.
                if (calculationResult.getTaxableIncome() <= 0) {
                    if (!isFinishing()) {
                        AlertDialogHelper.showAlertDialog(this, getString(R.string.warning), getString(R.string.your_deductions_cannot_be_more_than_total_income), true, getString(R.string.ok), null, false, null, null);
                    }

                }
                hideProgress();
            } else {
                if (!isFinishing()) {
                    hideProgress();
                    AlertDialogHelper.showAlertDialog(this, getString(R.string.warning), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog mDialog) {
                            finish();
                        }
                    }, false, null, null);
                }
            }
        } catch (Exception e) {
            // Any exception while reading extras or filling views ends the same way as missing
            // extras: a warning whose OK finishes the activity.
            Log.d(tag, "onCreate: " + e.getMessage());
            if (!isFinishing()) {
                hideProgress();
                AlertDialogHelper.showAlertDialog(this, getString(R.string.warning), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog mDialog) {
                        finish();
                    }
                }, false, null, null);
            }
        }
    }

    /**
     * Binds the activity views and builds the bottom sheet. The sheet layout is inflated with no
     * parent, so its views are found through that inflated view and not through findViewById on
     * the activity.
     */
    private void initViews() {
        titleText = findViewById(R.id.tvTitleIncomeTaxResult);
        selectedYearText = findViewById(R.id.tvIncomeTaxDetailsSelectedYear);
        slabRecycler = findViewById(R.id.recIncomeTaxResultSlabData);
        totalIncomeText = findViewById(R.id.tvIncomeTaxResultTotalIncome);
        exemptionDetailLayout = findViewById(R.id.llExemptionDetail);
        exemptionsText = findViewById(R.id.tvIncomeTaxResultExemptions);
        deductionsText = findViewById(R.id.tvIncomeTaxResultDeductions);
        taxableIncomeText = findViewById(R.id.tvIncomeTaxResultTaxableIncome);
        taxText = findViewById(R.id.tvIncomeTaxResultTax);
        taxPaidText = findViewById(R.id.tvIncomeTaxResultTaxPaid);
        taxToBePaidText = findViewById(R.id.tvIncomeTaxResultTaxToBePaid);
        cessRecycler = findViewById(R.id.recIncomeTaxResultCessData);
        rebate87aText = findViewById(R.id.tvIncomeTaxResultRebate87a);

        backLayout = findViewById(R.id.rlBackIncomeTaxResult);
        backLayout.setOnClickListener(this);

        // The card and the download icon both only open the bottom sheet; the sheet's own icons
        // perform the actions.
        bottomSheetCard = findViewById(R.id.cardIncomeTaxBottomSheet);
        bottomSheetCard.setOnClickListener(this);
        findViewById(R.id.civDownloadRegime).setOnClickListener(this);

        bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        View view = LayoutInflater.from(IncomeTaxResultActivity.this).inflate(R.layout.income_tax_bottom_sheet, null);
        saveCalculationText = view.findViewById(R.id.txtBottomSheetSaveCalculation);
        // PDF icon inside the sheet; the activity's onClick handles it alongside the other ids.
        view.findViewById(R.id.civDwnldRegimePdf).setOnClickListener(this);

        saveCalculationLayout = view.findViewById(R.id.llIncomeTaxResultSaveCalculation);
        saveCalculationLayout.setOnClickListener(this);

        // The row and its icon share one branch in onClick, so tapping either starts the same
        // save.
        view.findViewById(R.id.civSaveCalculation).setOnClickListener(this);
        view.findViewById(R.id.civReduceTaxBurden).setOnClickListener(this);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setContentView(view);
    }

    /**
     * Checks the showing state first, so it is safe to call from callbacks that run whether the
     * sheet is open or not.
     */
    private void hideBottomSheet() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            Log.w(tag, "hideBottomSheet: ");
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Skips show() when already visible, so repeated taps on the card do not re-show it.
     */
    private void showBottomSheet() {
        if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }
    }

    /**
     * Only request code 9012 with RESULT_OK is handled. It fills the model's name from the stored
     * preference, and only when the name is still empty, so a name the user entered is never
     * overwritten.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9012 && resultCode == RESULT_OK) {
            if (TextUtils.isEmpty(incomeTaxModel.getName())) {
                incomeTaxModel.setName(prefs.getString("Prefs_referUserName", ""));
            }
        }
    }

    /**
     * Dispatches on the tapped view's id. Any exception in a branch is logged and turned into a
     * generic error dialog instead of leaving the handler.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.cardIncomeTaxBottomSheet || v.getId() == R.id.civDownloadRegime) {
                showBottomSheet();
            } else if (v.getId() == R.id.civDwnldRegimePdf) {
                // A true return means permission is already held and the PDF starts now. Otherwise
                // the system prompt's answer arrives in onRequestPermissionsResult under
                // writePermissionRequestCode, which repeats this same task choice.
                if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, writePermissionRequestCode)) {
                    UserProfileApi.noOp(IncomeTaxResultActivity.this, "ITax_DownloadPDF", "-");

                    // The PDF layout depends on the selected regime and financial year
                    if (incomeTaxModel.isNewRegimeSelected() && incomeTaxModel.getFinancialYear().equals("F.Y. 2023-24 / A.Y. 2024-25")) {
                        // The FY 2023-24 new-regime test must come before the general new-regime
                        // branch or it would never be reached. The 2017-18 old-regime test ignores
                        // case, while the 2023-24 test is exact. Example: old regime for F.Y.
                        // 2019-20 falls through to GeneratePdfTask.
                        new IncomeTaxCalculator.PdfTasks.NewRegimeFy2023PdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else if (incomeTaxModel.isNewRegimeSelected()) {
                        new IncomeTaxCalculator.PdfTasks.IncomeTaxPdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else if (incomeTaxModel.getFinancialYear().equalsIgnoreCase("F.Y. 2017-18 / A.Y. 2018-19")) {
                        new IncomeTaxCalculator.PdfTasks.OldRegimeFy2017PdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else {
                        new IncomeTaxCalculator.PdfTasks.GeneratePdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    }
                    // The sheet closes only after a task has been started; while permission is
                    // pending it stays open.
                    hideBottomSheet();
                }
            } else if (v.getId() == R.id.llIncomeTaxResultSaveCalculation || v.getId() == R.id.civSaveCalculation) {
                if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, saveCalculationPermissionRequestCode)) {
                    // Mirrors the warning in onCreate: a taxable income of 0 shows an error and
                    // nothing is sent to storage.
                    if (calculationResult.getTaxableIncome() > 0) {
                        UserProfileApi.noOp(IncomeTaxResultActivity.this, "ITax_SaveCalc", "-");
                        saveCalculation();
                    } else {
                        if (!isFinishing()) {
                            AlertDialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.this_calculation_cannot_be_saved_because_your_taxable_income_is_less_then_0), true, getString(R.string.ok), null, false, null, null);
                        }
                    }
                }
            } else if (v.getId() == R.id.civReduceTaxBurden) {
                hideBottomSheet();
                UserProfileApi.noOp(IncomeTaxResultActivity.this, "ITax_SaveTax", "-");
                // Forwards the same three objects. The model goes under the key "incomeTaxModel",
                // not "incomeTaxData", so the receiving screen must read that key.
                Intent intent = new Intent(IncomeTaxResultActivity.this, IncomeTaxSaveTaxActivity.class);
                intent.putExtra("incomeTaxModel", incomeTaxModel);
                intent.putExtra("incomeTaxResponse", slabResponse);
                intent.putExtra("incomeTaxResult", calculationResult);
                startActivity(intent);
            } else if (v.getId() == R.id.rlBackIncomeTaxResult) {
                finish();
            }
        } catch (Exception e) {
            Log.d(tag, "onClick: " + e.getMessage());
            if (!isFinishing()) {
                AlertDialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), null, false, null, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the toolbar up arrow as a back press, then still returns the superclass result.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resumes whichever action asked for storage permission. Only grantResults[0] is checked,
     * because each request asks for that single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == writePermissionRequestCode) {
            try {
                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Same regime/year task selection as in onClick, in the same order; both
                    // copies must change together.
                    if (incomeTaxModel.isNewRegimeSelected() && incomeTaxModel.getFinancialYear().equals("F.Y. 2023-24 / A.Y. 2024-25")) {
                        new IncomeTaxCalculator.PdfTasks.NewRegimeFy2023PdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else if (incomeTaxModel.isNewRegimeSelected()) {
                        new IncomeTaxCalculator.PdfTasks.IncomeTaxPdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else if (incomeTaxModel.getFinancialYear().equalsIgnoreCase("F.Y. 2017-18 / A.Y. 2018-19")) {
                        new IncomeTaxCalculator.PdfTasks.OldRegimeFy2017PdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    } else {
                        new IncomeTaxCalculator.PdfTasks.GeneratePdfTask(IncomeTaxResultActivity.this, incomeTaxModel, calculationResult, slabResponse).execute();
                    }
                    hideBottomSheet();
                } else {

                    // After a denial, a false rationale result means the system will not prompt
                    // again, so the only way forward is the app settings screen this dialog opens.
                    // When it returns true the denial is just logged and the user can tap again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.e("TAG", "permanently not Granted storage");

                        PermissionUtils.showPermissionDialog(this, getString(R.string.storage_permission_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.openAppSettings(IncomeTaxResultActivity.this);
                            }
                        });
                    } else {
                        Log.e("TAG", " not Granted storage");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == saveCalculationPermissionRequestCode) {
            try {
                // A grant resumes the save under the same taxable-income guard as onClick.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (calculationResult.getTaxableIncome() > 0) {
                        saveCalculation();
                    } else {
                        if (!isFinishing()) {
                            AlertDialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.this_calculation_cannot_be_saved_because_your_taxable_income_is_less_then_0), true, getString(R.string.ok), null, false, null, null);
                        }
                    }
                } else {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.e("TAG", "permanently not Granted storage");

                        PermissionUtils.showPermissionDialog(this, getString(R.string.storage_permission_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.openAppSettings(IncomeTaxResultActivity.this);
                            }
                        });
                    } else {
                        Log.e("TAG", " not Granted storage");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the rounded tax in the model, then inserts it when it has no id or updates it
     * otherwise. The result comes back asynchronously through ResultCallback.deliver, which hides
     * the progress dialog. Success shows a dialog whose OK sets RESULT_OK and finishes. Failure
     * shows a toast and finishes at once.
     */
    private void saveCalculation() {
        try {
            showProgress();

            if (incomeTaxModel.getId() == null || incomeTaxModel.getId().isEmpty()) {
                // Math.round rounds half up, so a tax of 12345.5 is stored as 12346 and 12345.4 as
                // 12345.
                incomeTaxModel.setTaxPayable(Math.round(calculationResult.getTaxToBePaid()));
                PfMethodChannelUtil.insertIncomeTax(IncomeTaxResultActivity.this, incomeTaxModel, new ResultCallback() {
                    @Override
                    public void deliver(Object result, boolean isSuccess) {
                        try {
                            hideProgress();
                            if (isSuccess) {
                                AlertDialogHelper.showAlertDialog(IncomeTaxResultActivity.this,
                                        getString(R.string.success), getString(R.string.income_tax_calc_saved_message),
                                        true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog mDialog) {
                                                // RESULT_OK tells the calling screen that a save
                                                // happened, and it is set only after the user
                                                // dismisses the success dialog.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }, false, null, null);
                            } else {
                                DialogUtils.showErrorToast(IncomeTaxResultActivity.this, "Something gone wrong, please try again.");
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                });
            } else {
                incomeTaxModel.setTaxPayable(Math.round(calculationResult.getTaxToBePaid()));
                PfMethodChannelUtil.updateIncomeTax(IncomeTaxResultActivity.this, incomeTaxModel, new ResultCallback() {
                    @Override
                    public void deliver(Object result, boolean isSuccess) {
                        try {
                            hideProgress();
                            if (isSuccess) {
                                AlertDialogHelper.showAlertDialog(IncomeTaxResultActivity.this,
                                        getString(R.string.success), getString(R.string.income_tax_calc_updated_message),
                                        true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog mDialog) {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }, false, null, null);
                            } else {
                                DialogUtils.showErrorToast(IncomeTaxResultActivity.this, "Something gone wrong, please try again.");
                                finish();
                            }
                            // Runs after either outcome of the update, including after finish()
                            // was called on failure.
                            hideBottomSheet();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.there_may_be_some_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Both guards prevent stacking a second show and adding a window to an activity that is
     * already finishing.
     */
    public void showProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only while the activity is alive and the dialog is visible, so callbacks can call
     * it freely after any outcome.
     */
    public void hideProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
