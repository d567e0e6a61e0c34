/*
 * Collects income tax inputs into one shared IncomeTaxModel and computes tax for the old and new
 * regimes. Eleven child fragments each edit one part of the model, and a financial-year spinner
 * picks a slab from the activity's incomeTaxSlabList. A calculation first passes validateInputs
 * and may then wait for a rewarded ad through RewardAdManager, whose onAdClosed callback resumes
 * it. calculateTax makes every child write its inputs into the model before IncomeTaxCalculator
 * runs for both regimes. Tapping a regime panel afterwards recalculates that one regime and opens
 * IncomeTaxResultActivity. Spinner position 0 is a placeholder, so spinner position p maps to slab
 * index p - 1.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.IncomeTaxCalculator;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.activities.IncomeTaxResultActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the click listener for every collapsible title, both tabs, both regime panels and the
 * calculate button, all dispatched by view id in onClick. It also receives RewardAdManager's
 * ad-closed callback, because onCreateView registers it with setRewardCallback.
 */
public class IncomeTaxCalculateFragment extends Fragment implements
        View.OnClickListener, RewardAdManager.RewardCallback {

    // --- View References ---
    RelativeLayout salaryTab;
    RelativeLayout deductionsTab;
    public ImageView salaryArrow, propertyArrow, us10And17Arrow, arrow80C, arrow80CCD, arrow80D,
            arrow80DD, otherDeductionArrow, arrow80G, taxesArrow, personalDetailsArrow;
    public ImageView oldRegimeArrow;
    public ImageView newRegimeArrow;
    public TextView salaryTotal, propertyTotal, us10And17Total, total80C, total80CCD, total80D,
            total80DD, otherDeductionTotal, total80G, taxesTotal;

    public TextView oldRegimeTotal;
    public TextView newRegimeTotal;
    public TextView lesserTotal;
    public LinearLayout salarySection, deductionSection;
    public LinearLayout salaryContent, propertyContent, us10And17Content, content80C, content80CCD,
            content80D, content80DD, otherDeductionContent, content80G, taxesContent, personalDetailsContent;
    public LinearLayout salaryTitle, propertyTitle, us10And17Title, title80C, title80CCD, title80D,
            title80DD, otherDeductionTitle, title80G, taxesTitle, personalDetailsTitle;
    public LinearLayout oldRegimeLayout;
    public LinearLayout newRegimeLayout;
    View salaryIndicator;
    View deductionsIndicator;
    AppCompatTextView salaryTabText;
    AppCompatTextView deductionsTabText;
    public AppCompatSpinner financialYearSpinner;
    public TextView financialYearError;
    /**
     * Spinner labels: index 0 holds the "select financial year" prompt, and populateFinancialYears
     * appends one label per slab after it, so label i + 1 describes slab i.
     */
    ArrayList<String> financialYears;
    ArrayAdapter financialYearAdapter;
    NestedScrollView scrollView;

    // --- Data & State ---
    public String adDisplayType;
    private SharedPreferences prefs;
    public IncomeTaxModel incomeTaxModel;
    /**
     * The slab for the spinner's current year. Besides the calculation itself,
     * updateAllowanceViews uses it to decide whether the standard deduction field may be
     * recomputed.
     */
    public IncomeTaxSlabResponseModel selectedSlab;
    public int selectedYearIndex = 0;    // updates on spinner change (what user sees)
    public int appliedYearIndex = 0;     // updates only on calculation (what results reflect)
    /**
     * Set true while loadIncomeTaxData pushes stored values into the child fragments, so
     * updateAllowanceViews does nothing during that bulk load.
     */
    public boolean isUpdating = false;
    /**
     * Read only in the delayed branch of showAdAndRetry. When it is false, a loaded ad is not
     * shown and adPending is set instead.
     */
    public boolean autoCalculate = true;
    public IncomeTaxCalculationResultModel calculationResult;
    boolean salaryExpanded = false, propertyExpanded = false, us10And17Expanded = false;
    boolean expanded80C = false, expanded80CCD = false, expanded80D = false, expanded80DD = false;
    boolean otherDeductionExpanded = false, expanded80G = false, taxesExpanded = false;
    boolean personalDetailsExpanded = false;
    /**
     * Last vertical offset reported by the NestedScrollView listener. It lets calculateTax and
     * validateInputs skip the smooth scroll when the form is already at the top.
     */
    int scrollY = 0;
    private IncomeTaxCalculateActivity activity;
    private boolean adPending = false;
    private AlertDialog progressDialog;
    AlertDialog.Builder dialogBuilder;
    /**
     * When true, calculateTax finishes without the "calculated" alert. loadIncomeTaxData sets it
     * for the automatic recalculation, and the calculate button clears it for a calculation the
     * user asked for.
     */
    private Boolean suppressCalcAlert = false;
    private String logTag = this.getClass().getSimpleName();

    // --- Child Fragments ---
    public PersonalDetailsFragment personalDetailsFragment;
    public SalaryIncomeFragment salaryFragment;
    public IncomeOtherSourcesFragment propertyFragment;
    public IncomeTaxExemptionsFragment allowancesFragment;
    public Under80cFragment section80CFragment;
    public NationalPensionFragment section80CCDFragment;
    public MedicalInsuranceFragment section80DFragment;
    public DeceasedOrDisabilityFragment section80DDFragment;
    public OtherDeductionsFragment otherDeductionFragment;
    public DonationFragment section80GFragment;
    public TaxPaidFragment taxesFragment;

    // --- Lifecycle ---

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the form, prepares the ad preload and spinner, and attaches all child fragments. It
     * relies on onAttach having already stored the host activity, which the fragment lifecycle
     * guarantees. Any exception in the body is logged, and the method then returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.fragment_income_tax_calculate, container, false);
            bindViews(view);

            // The dialog built here is never shown in this class. dismissProgressDialog only
            // closes it when it is showing.
            dialogBuilder = new AlertDialog.Builder(activity);
            progressDialog = dialogBuilder.create();
            prefs = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
            financialYears = new ArrayList<>();
            financialYears.add(activity.getResources().getString(R.string.select_financial_year));
            adDisplayType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            // Starts loading the ad that a later calculation may need, so the 5000 ms waits in the
            // ad paths usually find it ready.
            if (adDisplayType.equals("1")) {
                RewardAdManager.initLoadRewardAd(activity, activity.getString(R.string.at_incometax_calculate_time));
            } else if (adDisplayType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(activity, activity.getString(R.string.at_epfo_reset_password_time));
            }
            // Registers this fragment as the receiver of onAdClosed, which is where calculations
            // gated behind an ad continue.
            RewardAdManager.setRewardCallback(this);

            financialYearAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, financialYears) {
                @Override
                public boolean isEnabled(int position) {
                    // Disabling position 0 keeps the prompt visible as the initial selection,
                    // while the user can never pick it from the dropdown.
                    if (position == 0) return false;
                    else return true;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    // Greys the prompt row so it reads as a hint rather than a year. The same view
                    // may be recycled for another position, so the color is reset to black for
                    // every other position.
                    if (position == 0) mTextView.setTextColor(Color.GRAY);
                    else mTextView.setTextColor(Color.BLACK);
                    return mView;
                }
            };
            financialYearSpinner.setAdapter(financialYearAdapter);
            financialYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The placeholder at position 0 is ignored, so indices below are never -1
                    // here. Example: position 2 selects slab index 1, and its label drives the
                    // salary fragment's visible sections.
                    if (position != 0) {
                        try {
                            financialYearError.setVisibility(View.GONE);
                            selectedYearIndex = financialYearSpinner.getSelectedItemPosition() - 1;
                            selectedSlab = activity.incomeTaxSlabList.get(position - 1);
                            salaryFragment.updateSectionVisibility(financialYears.get(position).trim());
                            allowancesFragment.setStandardDeduction(activity.incomeTaxSlabList.get(position - 1).getData().getStandardDeduction());

                            // Also stores the chosen label in the model as its financial year, and
                            // recomputes selectedYearIndex to the same value set above.
                            updateFinancialYearFromSpinner();
                            // If new year doesn't match applied year, disable result buttons
                            setRegimeControlsVisible(appliedYearIndex == selectedYearIndex);
                        } catch (Exception e) {
                            Log.d(logTag, "onItemSelected: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    selectedYearIndex = financialYearSpinner.getSelectedItemPosition();
                }
            });

            if (scrollView != null) {
                // Only the latest offset is kept. No scrolling is driven from this listener.
                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    this.scrollY = scrollY;
                });
            }

            isUpdating = false;

            // A new set of children is created on every view creation. All later methods reach
            // them through these fields, so every field must be assigned before the transaction
            // below.
            personalDetailsFragment = PersonalDetailsFragment.newInstance();
            salaryFragment = SalaryIncomeFragment.newInstance();
            propertyFragment = IncomeOtherSourcesFragment.newInstance();
            allowancesFragment = IncomeTaxExemptionsFragment.newInstance();
            section80CFragment = Under80cFragment.newInstance();
            section80CCDFragment = NationalPensionFragment.newInstance();
            section80DFragment = MedicalInsuranceFragment.newInstance();
            section80DDFragment = DeceasedOrDisabilityFragment.newInstance();
            otherDeductionFragment = OtherDeductionsFragment.newInstance();
            section80GFragment = DonationFragment.newInstance();
            taxesFragment = TaxPaidFragment.newInstance();

            // One transaction places each child into its own collapsible content container.
            // Committing only schedules the work, so children's views are not yet available when
            // this method returns. Calls such as calculateTax that touch child inputs need those
            // views to exist.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(personalDetailsContent.getId(), personalDetailsFragment);
            ft.add(salaryContent.getId(), salaryFragment);
            ft.add(propertyContent.getId(), propertyFragment);
            ft.add(us10And17Content.getId(), allowancesFragment);
            ft.add(content80C.getId(), section80CFragment);
            ft.add(content80CCD.getId(), section80CCDFragment);
            ft.add(content80D.getId(), section80DFragment);
            ft.add(content80DD.getId(), section80DDFragment);
            ft.add(otherDeductionContent.getId(), otherDeductionFragment);
            ft.add(content80G.getId(), section80GFragment);
            ft.add(taxesContent.getId(), taxesFragment);
            ft.commit();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "onCreateView: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here ties this fragment to IncomeTaxCalculateActivity. Any other host throws
        // ClassCastException. The stored reference is used for slabs, progress display and
        // starting activities.
        activity = (IncomeTaxCalculateActivity) context;
    }

    // --- UI Binding ---

    private void bindViews(View view) {
        financialYearSpinner = view.findViewById(R.id.spnIncomeTaxStepFinancialYearNew);
        scrollView = view.findViewById(R.id.nsIncomeTaxCalculator);

        // Old Regime result section
        oldRegimeLayout = view.findViewById(R.id.llOldRegime);
        oldRegimeLayout.setOnClickListener(this);

        // New Regime result section
        newRegimeLayout = view.findViewById(R.id.llNewRegime);
        newRegimeLayout.setOnClickListener(this);
        newRegimeArrow = view.findViewById(R.id.ivNewRegimeArrow);

        financialYearError = view.findViewById(R.id.txtFinancialYearError);
        oldRegimeArrow = view.findViewById(R.id.ivOldRegimeArrow);
        oldRegimeTotal = view.findViewById(R.id.tvOldRegimeTotal);
        newRegimeTotal = view.findViewById(R.id.tvNewRegimeTotal);
        lesserTotal = view.findViewById(R.id.tvLesser);

        salarySection = view.findViewById(R.id.llIncomeTaxSalary);
        deductionSection = view.findViewById(R.id.llIncomeTaxDeduction);

        // Tabs
        salaryTab = view.findViewById(R.id.rlSalaryAndIncome);
        deductionsTab = view.findViewById(R.id.rlExemptionsAndDeductions);
        salaryIndicator = view.findViewById(R.id.viewSalaryAndIncome);
        deductionsIndicator = view.findViewById(R.id.viewExemptionsAndDeductions);
        salaryTabText = view.findViewById(R.id.txtSalaryAndIncome);
        deductionsTabText = view.findViewById(R.id.txtExemptionsAndDeductions);
        salaryTab.setOnClickListener(this);
        deductionsTab.setOnClickListener(this);

        // Salary & Income section
        salaryContent = view.findViewById(R.id.llSalaryIncome);
        salaryTitle = view.findViewById(R.id.llSalaryIncomeTitle);
        salaryArrow = view.findViewById(R.id.ivSalaryIncome);
        salaryTotal = view.findViewById(R.id.tvSalaryTotal);
        salaryTitle.setOnClickListener(this);

        // Property & Other Income
        propertyContent = view.findViewById(R.id.llPropertyAndOtherIncome);
        propertyTitle = view.findViewById(R.id.llPropertyAndOtherIncomeTitle);
        propertyArrow = view.findViewById(R.id.ivPropertyAndOtherIncome);
        propertyTotal = view.findViewById(R.id.tvPropertyAndOtherIncome);
        propertyTitle.setOnClickListener(this);

        // Section 10 & 17 (Exemptions)
        us10And17Content = view.findViewById(R.id.llUS10And17);
        us10And17Title = view.findViewById(R.id.llUS10And17Title);
        us10And17Arrow = view.findViewById(R.id.ivUS10And17);
        us10And17Total = view.findViewById(R.id.tvUS10And17Total);
        us10And17Title.setOnClickListener(this);

        // Section 80C
        content80C = view.findViewById(R.id.ll80C);
        title80C = view.findViewById(R.id.ll80CTitle);
        arrow80C = view.findViewById(R.id.iv80C);
        total80C = view.findViewById(R.id.tv80CTotal);
        title80C.setOnClickListener(this);

        // Section 80CCD
        content80CCD = view.findViewById(R.id.ll80CCD);
        title80CCD = view.findViewById(R.id.ll80CCDTitle);
        arrow80CCD = view.findViewById(R.id.iv80CCD);
        total80CCD = view.findViewById(R.id.tv80CCDTotal);
        title80CCD.setOnClickListener(this);

        // Section 80D
        content80D = view.findViewById(R.id.ll80D);
        title80D = view.findViewById(R.id.ll80DTitle);
        arrow80D = view.findViewById(R.id.iv80D);
        total80D = view.findViewById(R.id.tv80DTotal);
        title80D.setOnClickListener(this);

        // Section 80DD
        content80DD = view.findViewById(R.id.ll80DD);
        title80DD = view.findViewById(R.id.ll80DDTitle);
        arrow80DD = view.findViewById(R.id.iv80DD);
        total80DD = view.findViewById(R.id.tv80DDTotal);
        title80DD.setOnClickListener(this);

        // Other Deduction
        otherDeductionContent = view.findViewById(R.id.llOtherDeduction);
        otherDeductionTitle = view.findViewById(R.id.llOtherDeductionTitle);
        otherDeductionArrow = view.findViewById(R.id.ivOtherDeduction);
        otherDeductionTotal = view.findViewById(R.id.tvOtherDeductionTotal);
        otherDeductionTitle.setOnClickListener(this);

        // Section 80G
        content80G = view.findViewById(R.id.ll80G);
        title80G = view.findViewById(R.id.ll80GTitle);
        arrow80G = view.findViewById(R.id.iv80G);
        total80G = view.findViewById(R.id.tv80GTotal);
        title80G.setOnClickListener(this);

        // Taxes Paid
        taxesContent = view.findViewById(R.id.llTaxes);
        taxesTitle = view.findViewById(R.id.llTaxesTitle);
        taxesArrow = view.findViewById(R.id.ivTaxes);
        taxesTotal = view.findViewById(R.id.tvTaxesTotal);
        taxesTitle.setOnClickListener(this);

        // Personal Details
        personalDetailsContent = view.findViewById(R.id.llPersonalDetails);
        personalDetailsTitle = view.findViewById(R.id.llPersonalDetailsTitle);
        personalDetailsArrow = view.findViewById(R.id.ivPersonalDetails);
        personalDetailsTitle.setOnClickListener(this);

        // Calculate Button
        CustomTextView calculateButton = view.findViewById(R.id.ctvIncomeTaxCalculate);
        calculateButton.setOnClickListener(this);
    }

    // --- Factory ---

    public static IncomeTaxCalculateFragment newInstance(IncomeTaxModel incomeTaxModel) {
        IncomeTaxCalculateFragment fragment = new IncomeTaxCalculateFragment();
        if (incomeTaxModel != null) {
            fragment.incomeTaxModel = incomeTaxModel;
        } else {
            fragment.incomeTaxModel = new IncomeTaxModel(true);
        }
        return fragment;
    }

    // --- Calculation ---

    // Calculates with the given regime and navigates directly to IncomeTaxResultActivity
    private void calculateAndOpenResult(boolean isNewRegime) {
        incomeTaxModel.setNewRegimeSelected(isNewRegime);
        IncomeTaxCalculationResultModel result = IncomeTaxCalculator
                .buildTaxResult(activity, incomeTaxModel, activity.incomeTaxSlabList.get(selectedYearIndex), false);
        Intent intent = new Intent(activity, IncomeTaxResultActivity.class);
        intent.putExtra("incomeTaxData", incomeTaxModel);
        intent.putExtra("incomeTaxResponse", activity.incomeTaxSlabList.get(selectedYearIndex));
        intent.putExtra("incomeTaxResult", result);
        activity.startActivityForResult(intent, 9031);
        activity.hideProgress();
    }

    /**
     * The entry point for every calculation. After validation, it chooses among calculating now,
     * waiting for or showing an ad, or doing nothing. It does nothing when an ad is loaded but
     * rewardStatus is none of "Success", "Fail" or "Requested".
     */
    public void checkAdAndCalculate() {
        if (!validateInputs()) return;
        try {
            // With ads enabled, three cases are handled. If neither ad object is loaded,
            // checkAdAndCalculateInternal decides. A "Success" or "Fail" status calculates at
            // once. A "Requested" status also goes through checkAdAndCalculateInternal, which then
            // shows the loaded ad.
            if (!adDisplayType.equals("0")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    checkAdAndCalculateInternal();
                } else if (RewardAdManager.rewardStatus.equals("Success")) {
                    calculateTax();
                    setRegimeControlsVisible(true);
                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                    calculateTax();
                    setRegimeControlsVisible(true);
                } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                    checkAdAndCalculateInternal();
                }
            } else {
                calculateTax();
                setRegimeControlsVisible(true);
            }
        } catch (Exception e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The spinner is synced first so selectedYearIndex is current. Then every
     * child writes its inputs into the shared model. Only after that does the calculator run, and
     * appliedYearIndex records which year the results now reflect.
     */
    public void calculateTax() {
        updateFinancialYearFromSpinner();
        personalDetailsFragment.updateModel();
        salaryFragment.saveToModel();
        propertyFragment.saveToModel();
        allowancesFragment.saveExemptions();
        section80CFragment.writeToModel();
        section80CCDFragment.writeToModel();
        section80DFragment.pushToState();
        section80DDFragment.writeToModel();
        otherDeductionFragment.pushToState();
        section80GFragment.pushToState();
        taxesFragment.refresh();
        // From here on setRegimeControlsVisible(appliedYearIndex == selectedYearIndex) in the
        // spinner listener stays true until another year is picked. Example: applied 1, then the
        // user selects position 3, giving index 2, and the regime panels stop responding.
        appliedYearIndex = selectedYearIndex;

        // Build results for both regimes
        incomeTaxModel.setNewRegimeSelected(false);
        IncomeTaxCalculator.buildTaxResult(activity, incomeTaxModel, activity.incomeTaxSlabList.get(selectedYearIndex), true);
        incomeTaxModel.setNewRegimeSelected(true);
        IncomeTaxCalculator.buildTaxResult(activity, incomeTaxModel, activity.incomeTaxSlabList.get(selectedYearIndex), true);

        if (scrollY != 0) {
            scrollView.smoothScrollTo(0, 0);
        }
        activity.hideProgress();

        if (!suppressCalcAlert) {
            showAlert(getString(R.string.calculation),
                    getString(R.string.your_calculation_has_been_calculated));
        }
    }

    // --- Allowance / Deduction ---

    public void updateAllowanceViews() {
        // Runs its body through AppUtils.runOnUiThread because it writes to EditText-style views
        // of two child fragments. The whole body is skipped while isUpdating is set.
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isUpdating) {
                    try {
                        // An empty children field is first set to "0" so parseInt gets a number.
                        // Any other non-numeric text throws, and the catch below ends the whole
                        // update.
                        if (TextUtils.isEmpty(personalDetailsFragment.childrenInput.getText().toString())) {
                            personalDetailsFragment.childrenInput.setText("0");
                        }
                        incomeTaxModel.setChildren(Integer.parseInt(personalDetailsFragment.childrenInput.getText().toString()));

                        if (allowancesFragment != null) {
                            // First copies the model's raw allowance amounts into the exemption
                            // inputs, then calls saveExemptions and refreshes the per-allowance
                            // limits. After that, each input is overwritten with the exemption
                            // IncomeTaxCalculator computes from the model.
                            allowancesFragment.transportBillsInput.setText(AppUtils.formatAmount(incomeTaxModel.getTransportAllowance()));
                            if (allowancesFragment.conveyanceBillsInput != null)
                                allowancesFragment.conveyanceBillsInput.setText(AppUtils.formatAmount(incomeTaxModel.getConveyenceAllowance()));
                            allowancesFragment.medicalBillsInput.setText(AppUtils.formatAmount(incomeTaxModel.getMedicalAllowance()));
                            allowancesFragment.childrenEducationInput.setText(AppUtils.formatAmount(incomeTaxModel.getChildrenEducationAllowance()));
                            allowancesFragment.uniformBillsInput.setText(AppUtils.formatAmount(incomeTaxModel.getUniformAllowance()));
                            allowancesFragment.otherExemptionInput.setText(AppUtils.formatAmount(incomeTaxModel.getAnyOtherAllowance()));
                            allowancesFragment.saveExemptions();
                            updateDeductionValues();

                            allowancesFragment.transportBillsInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.getTransportExemption(incomeTaxModel).doubleValue()));

                            // The standard deduction field is recomputed only when a slab is
                            // selected, the old regime is active and the current entry parses
                            // below 50000. Example: 40000 is replaced with the calculator's value,
                            // while 50000 or 60000 is kept.
                            if (selectedSlab != null && selectedSlab.getData() != null) {
                                if (!incomeTaxModel.isNewRegimeSelected()) {
                                    if (!(AppUtils.parseAmount(allowancesFragment.standardAllowanceInput.getText().toString()) >= 50000)) {
                                        allowancesFragment.standardAllowanceInput.setText(AppUtils.formatAmount(
                                                IncomeTaxCalculator.standardDeduction(selectedSlab, incomeTaxModel).doubleValue()));
                                    }
                                }
                            }

                            // Unlike the first pass above, this write does not check
                            // conveyanceBillsInput for null. A null field throws here, and the
                            // catch below stops the remaining updates.
                            allowancesFragment.conveyanceBillsInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.getConveyanceExemption(incomeTaxModel).doubleValue()));
                            allowancesFragment.medicalBillsInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.medicalExemption(incomeTaxModel).doubleValue()));
                            allowancesFragment.childrenEducationInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.getChildrenEducationExemption(incomeTaxModel).doubleValue()));
                            allowancesFragment.uniformBillsInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.getUniformExemption(incomeTaxModel).doubleValue()));
                            allowancesFragment.otherExemptionInput.setText(AppUtils.formatAmount(
                                    IncomeTaxCalculator.otherExemptions(incomeTaxModel).doubleValue()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies each allowance ceiling computed from the current model into the exemptions fragment's
     * max fields. updateAllowanceViews calls it right after saveExemptions, so the limits follow
     * the values just saved.
     */
    public void updateDeductionValues() {
        allowancesFragment.maxTransportBills = IncomeTaxCalculator.getTransportAllowanceLimit(incomeTaxModel);
        allowancesFragment.maxConveyanceBills = IncomeTaxCalculator.getConveyanceAllowanceLimit(incomeTaxModel);
        allowancesFragment.maxMedicalBills = IncomeTaxCalculator.getMedicalAllowanceLimit(incomeTaxModel);
        allowancesFragment.maxChildrenEducation = IncomeTaxCalculator.getChildrenEducationAllowanceLimit(incomeTaxModel);
        allowancesFragment.maxUniformBills = IncomeTaxCalculator.getUniformAllowanceLimit(incomeTaxModel);
        allowancesFragment.maxOtherExemption = IncomeTaxCalculator.getOtherAllowanceLimit(incomeTaxModel);
    }

    // --- Data Loading ---

    public void loadIncomeTaxData(IncomeTaxModel data) {
        this.incomeTaxModel = data;
        isUpdating = true;

        // Selecting the year comes before the children load, so the spinner and selectedYearIndex
        // already match the stored model.
        selectFinancialYear();

        personalDetailsFragment.populateFields();
        salaryFragment.loadFromModel();
        propertyFragment.loadFromModel();
        allowancesFragment.loadExemptions();
        section80CFragment.readFromModel();
        section80CCDFragment.readFromModel();
        section80DFragment.loadFromState();
        section80DDFragment.readFromModel();
        otherDeductionFragment.loadFromState();
        section80GFragment.loadFromState();
        taxesFragment.populateFields();

        isUpdating = false;
        // The alert is suppressed so a restored calculation does not pop up a dialog. The
        // calculate button clears the flag again.
        suppressCalcAlert = true;
        checkAdAndCalculate();
    }

    // --- Validation ---

    private boolean validateInputs() {
        if (TextUtils.isEmpty(incomeTaxModel.getName())) {
            showAlert(getString(R.string.alert),
                    getString(R.string.income_tax_calc_name_required_message));
            return false;
        }
        // An exact comparison with 0 is used, so any non-zero basic pay passes this check,
        // including a negative one.
        if (incomeTaxModel.getBasicPay() == 0) {
            showAlert(getString(R.string.alert),
                    getString(R.string.please_enter_the_basic_salary_in_the_salary_section));
            return false;
        }
        if (financialYearSpinner.getSelectedItemPosition() == 0) {
            if (financialYearError.getVisibility() == View.GONE) {
                financialYearError.setVisibility(View.VISIBLE);
            }
            if (!(scrollY == 0)) {
                scrollView.smoothScrollTo(0, 0);
            }
            return false;
        } else if (financialYearError.getVisibility() == View.VISIBLE) {
            financialYearError.setVisibility(View.GONE);
        }
        return true;
    }

    // --- Financial Years & Regime Controls ---

    public void populateFinancialYears() {
        if (activity.incomeTaxSlabList != null && activity.incomeTaxSlabList.size() > 0) {
            for (int i = 0; i < activity.incomeTaxSlabList.size(); i++) {
                financialYears.add("F.Y. " + activity.incomeTaxSlabList.get(i).getFY()
                        + " / A.Y. " + activity.incomeTaxSlabList.get(i).getAY());
            }
            financialYearSpinner.setSelection(activity.incomeTaxSlabList.size());
            selectedSlab = activity.incomeTaxSlabList.get(activity.incomeTaxSlabList.size() - 1);
            financialYearAdapter.notifyDataSetChanged();
            activity.hideProgress();
        } else if (!activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(activity,
                    getString(R.string.error),
                    getString(R.string.no_financial_year_data_found_please_try_again_with_working_internet_connection)
                            .toString(),
                    true,
                    getString(android.R.string.ok),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            activity.finish();
                        }
                    }, false, null, null);
        }
    }

    /**
     * Enables or disables the two regime result panels together, with their arrows as the visual
     * cue. Null checks allow calls before bindViews has run. Visibility is changed only when it
     * differs from the target.
     */
    void setRegimeControlsVisible(boolean visible) {
        if (visible) {
            if (oldRegimeArrow != null && oldRegimeArrow.getVisibility() == View.GONE)
                oldRegimeArrow.setVisibility(View.VISIBLE);
            if (oldRegimeLayout != null) oldRegimeLayout.setClickable(true);

            if (newRegimeArrow != null && newRegimeArrow.getVisibility() == View.GONE)
                newRegimeArrow.setVisibility(View.VISIBLE);
            if (newRegimeLayout != null) newRegimeLayout.setClickable(true);
        } else {
            if (oldRegimeArrow != null && oldRegimeArrow.getVisibility() == View.VISIBLE)
                oldRegimeArrow.setVisibility(View.GONE);
            if (oldRegimeLayout != null) oldRegimeLayout.setClickable(false);

            if (newRegimeArrow != null && newRegimeArrow.getVisibility() == View.VISIBLE)
                newRegimeArrow.setVisibility(View.GONE);
            if (newRegimeLayout != null) newRegimeLayout.setClickable(false);
        }
    }

    // --- Financial Year ---

    public void updateFinancialYearFromSpinner() {
        try {
            if (incomeTaxModel != null) {
                incomeTaxModel.setFinancialYear(financialYearSpinner.getSelectedItem().toString());
                selectedYearIndex = financialYearSpinner.getSelectedItemPosition() - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- Click Handling ---

    @Override
    public void onClick(View view) {
        // Both regime panels act only when a real year is selected. The new-regime panel also
        // reveals the inline year error when the placeholder is selected, while the old-regime
        // panel then does nothing.
        if (view.getId() == R.id.llOldRegime) {
            if (financialYearSpinner.getSelectedItemPosition() != 0) {
                calculateAndOpenResult(false);
            }
        } else if (view.getId() == R.id.llNewRegime) {
            if (financialYearSpinner.getSelectedItemPosition() != 0) {
                calculateAndOpenResult(true);
            } else {
                if (financialYearError.getVisibility() == View.GONE) {
                    financialYearError.setVisibility(View.VISIBLE);
                }
            }
        } else if (view.getId() == R.id.llSalaryIncomeTitle) {
            // Each section toggles on its own expanded flag rather than on the content's current
            // visibility. The flag, content visibility and arrow icon must therefore change
            // together, or the next tap gets out of step.
            if (salaryExpanded) {
                salaryExpanded = false;
                if (salaryContent.getVisibility() == View.VISIBLE) salaryContent.setVisibility(View.GONE);
                salaryArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                salaryExpanded = true;
                if (salaryContent.getVisibility() != View.VISIBLE) salaryContent.setVisibility(View.VISIBLE);
                salaryArrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.rlSalaryAndIncome) {
            if (deductionsIndicator.getVisibility() == View.VISIBLE) deductionsIndicator.setVisibility(View.GONE);
            if (salaryIndicator.getVisibility() == View.GONE) salaryIndicator.setVisibility(View.VISIBLE);
            salaryTabText.setTextColor(getResources().getColor(R.color.colorAccent));
            deductionsTabText.setTextColor(getResources().getColor(R.color.md_grey_600));
            salaryTab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            deductionsTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            if (salarySection.getVisibility() != View.VISIBLE) salarySection.setVisibility(View.VISIBLE);
            if (deductionSection.getVisibility() == View.VISIBLE) deductionSection.setVisibility(View.GONE);
        } else if (view.getId() == R.id.rlExemptionsAndDeductions) {
            if (salaryIndicator.getVisibility() == View.VISIBLE) salaryIndicator.setVisibility(View.GONE);
            if (deductionsIndicator.getVisibility() == View.GONE) deductionsIndicator.setVisibility(View.VISIBLE);
            salaryTabText.setTextColor(getResources().getColor(R.color.md_grey_600));
            deductionsTabText.setTextColor(getResources().getColor(R.color.colorAccent));
            salaryTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            deductionsTab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            if (salarySection.getVisibility() != View.GONE) salarySection.setVisibility(View.GONE);
            if (deductionSection.getVisibility() == View.GONE) deductionSection.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.llPropertyAndOtherIncomeTitle) {
            if (propertyExpanded) {
                propertyExpanded = false;
                if (propertyContent.getVisibility() == View.VISIBLE) propertyContent.setVisibility(View.GONE);
                propertyArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                propertyExpanded = true;
                if (propertyContent.getVisibility() != View.VISIBLE) propertyContent.setVisibility(View.VISIBLE);
                propertyArrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.llUS10And17Title) {
            if (us10And17Expanded) {
                us10And17Expanded = false;
                if (us10And17Content.getVisibility() == View.VISIBLE) us10And17Content.setVisibility(View.GONE);
                us10And17Arrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                us10And17Expanded = true;
                if (us10And17Content.getVisibility() != View.VISIBLE) us10And17Content.setVisibility(View.VISIBLE);
                us10And17Arrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ll80CTitle) {
            if (expanded80C) {
                expanded80C = false;
                if (content80C.getVisibility() == View.VISIBLE) content80C.setVisibility(View.GONE);
                arrow80C.setImageResource(R.drawable.ic_arrow_down);
            } else {
                expanded80C = true;
                if (content80C.getVisibility() != View.VISIBLE) content80C.setVisibility(View.VISIBLE);
                arrow80C.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ll80CCDTitle) {
            if (expanded80CCD) {
                expanded80CCD = false;
                if (content80CCD.getVisibility() == View.VISIBLE) content80CCD.setVisibility(View.GONE);
                arrow80CCD.setImageResource(R.drawable.ic_arrow_down);
            } else {
                expanded80CCD = true;
                if (content80CCD.getVisibility() != View.VISIBLE) content80CCD.setVisibility(View.VISIBLE);
                arrow80CCD.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ll80DTitle) {
            if (expanded80D) {
                expanded80D = false;
                if (content80D.getVisibility() == View.VISIBLE) content80D.setVisibility(View.GONE);
                arrow80D.setImageResource(R.drawable.ic_arrow_down);
            } else {
                expanded80D = true;
                if (content80D.getVisibility() != View.VISIBLE) content80D.setVisibility(View.VISIBLE);
                arrow80D.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ll80DDTitle) {
            if (expanded80DD) {
                expanded80DD = false;
                if (content80DD.getVisibility() == View.VISIBLE) content80DD.setVisibility(View.GONE);
                arrow80DD.setImageResource(R.drawable.ic_arrow_down);
            } else {
                expanded80DD = true;
                if (content80DD.getVisibility() != View.VISIBLE) content80DD.setVisibility(View.VISIBLE);
                arrow80DD.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.llOtherDeductionTitle) {
            if (otherDeductionExpanded) {
                otherDeductionExpanded = false;
                if (otherDeductionContent.getVisibility() == View.VISIBLE) otherDeductionContent.setVisibility(View.GONE);
                otherDeductionArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                otherDeductionExpanded = true;
                if (otherDeductionContent.getVisibility() != View.VISIBLE) otherDeductionContent.setVisibility(View.VISIBLE);
                otherDeductionArrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ll80GTitle) {
            if (expanded80G) {
                expanded80G = false;
                if (content80G.getVisibility() == View.VISIBLE) content80G.setVisibility(View.GONE);
                arrow80G.setImageResource(R.drawable.ic_arrow_down);
            } else {
                expanded80G = true;
                if (content80G.getVisibility() != View.VISIBLE) content80G.setVisibility(View.VISIBLE);
                arrow80G.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.llTaxesTitle) {
            if (taxesExpanded) {
                taxesExpanded = false;
                if (taxesContent.getVisibility() == View.VISIBLE) taxesContent.setVisibility(View.GONE);
                taxesArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                taxesExpanded = true;
                if (taxesContent.getVisibility() != View.VISIBLE) taxesContent.setVisibility(View.VISIBLE);
                taxesArrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.llPersonalDetailsTitle) {
            if (personalDetailsExpanded) {
                personalDetailsExpanded = false;
                if (personalDetailsContent.getVisibility() == View.VISIBLE) personalDetailsContent.setVisibility(View.GONE);
                personalDetailsArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                personalDetailsExpanded = true;
                if (personalDetailsContent.getVisibility() != View.VISIBLE) personalDetailsContent.setVisibility(View.VISIBLE);
                personalDetailsArrow.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.ctvIncomeTaxCalculate) {
            // A user tap always shows the completion alert, even after an earlier silent
            // recalculation from loadIncomeTaxData.
            suppressCalcAlert = false;
            checkAdAndCalculate();
        }
    }

    /**
     * Second stage of the ad gate, used when no ad is loaded yet or an ad was requested. Offline,
     * it shows a network error dialog and does not calculate. Online, with no ad loaded, it waits
     * 5000 ms before deciding. A "Success" or "Fail" status calculates, and a "Requested" status
     * shows the loaded ad of the configured type.
     */
    public void checkAdAndCalculateInternal() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (activity != null && !activity.isFinishing()) {
                        dismissProgressDialog();
                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                            activity.showProgress();
                            try {
                                // The no-argument Handler binds to the calling thread's Looper, so
                                // this must run on a thread that has one, such as the main thread.
                                // After a 5000 ms wait, unless the fragment has left its
                                // activity meanwhile, it calculates if still no ad has loaded,
                                // otherwise it shows the ad. The calculation then happens in
                                // onAdClosed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideProgress();
                                        // The progress indicator is hidden before this check, so
                                        // it is cleared even when the fragment has already been
                                        // removed.
                                        if (!isAdded()) return;
                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                            calculateTax();
                                            setRegimeControlsVisible(true);
                                        } else if (adDisplayType.equals("1")) {
                                            RewardAdManager.showRewardAd(activity);
                                        } else if (adDisplayType.equals("2")) {
                                            RewardAdManager.showRewardInterstitialAd(activity);
                                        }
                                    }
                                }, 5000);
                            } catch (Exception e) {
                                dismissProgressDialog();
                                activity.hideProgress();
                            }
                        } else if (RewardAdManager.rewardStatus.equals("Success")) {
                            calculateTax();
                            setRegimeControlsVisible(true);
                        } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                            calculateTax();
                            setRegimeControlsVisible(true);
                        } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                            if (adDisplayType.equals("1")) {
                                RewardAdManager.showRewardAd(activity);
                            } else if (adDisplayType.equals("2")) {
                                RewardAdManager.showRewardInterstitialAd(activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    dismissProgressDialog();
                    DialogUtils.showNetworkErrorDialog(activity, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
        }
    }

    /**
     * Null-safe and idempotent: it only dismisses the dialog when it exists and is showing, so
     * error paths can call it freely.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Matches the model's stored financial year against the labels by exact text. Objects.equals
     * keeps a null year from throwing. The loop does not stop at a match, so with duplicate labels
     * the last match wins. A stored prompt label selects position 0 and yields index -1.
     */
    public void selectFinancialYear() {
        if (incomeTaxModel != null) {
            for (int i = 0; i < financialYears.size(); i++) {
                if (Objects.equals(incomeTaxModel.getFinancialYear(), financialYears.get(i))) {
                    financialYearSpinner.setSelection(i);
                    if (incomeTaxModel != null) {
                        incomeTaxModel.setFinancialYear(financialYearSpinner.getSelectedItem().toString());
                        selectedYearIndex = financialYearSpinner.getSelectedItemPosition() - 1;
                    }
                }
            }
        }
    }

    @Override
    public void onAdClosed(boolean isRewardEarned, PlaceholderViewHolder placeholderViewHolder) {
        Log.d("TAG", " iOnCloseAdResponse");
        if (activity != null && !activity.isFinishing()) {
            if (adDisplayType.equals("1")) {
                RewardAdManager.initLoadRewardAd(activity, activity.getString(R.string.at_epfo_reset_password_time));
            } else if (adDisplayType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(activity, activity.getString(R.string.at_epfo_reset_password_time));
            }
            if (isRewardEarned) {
                calculateTax();
                setRegimeControlsVisible(true);
            } else {
                showRewardAdWarning();
            }
        }
    }

    /**
     * Offers a second try after an ad closed without a reward. Granting retries through
     * showAdAndRetry. Cancelling only hides the progress indicator, so no calculation happens.
     */
    private void showRewardAdWarning() {
        AdPermissionDialog.showPermissionDialog(activity, null, getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onGrant() {
                showAdAndRetry();
            }

            @Override
            public void onCancel() {
                activity.hideProgress();
            }
        });
    }

    /**
     * Starts a fresh ad load, then branches on rewardStatus. "Success" shows a loaded ad or
     * calculates when none is loaded, and "Fail" calculates at once. "Requested" waits 5000 ms and
     * checks the status again before acting.
     */
    private void showAdAndRetry() {
        try {
            if (adDisplayType.equals("1")) {
                RewardAdManager.initLoadRewardAd(activity, activity.getString(R.string.at_epfo_reset_password_time));
            } else if (adDisplayType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(activity, activity.getString(R.string.at_epfo_reset_password_time));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    calculateTax();
                    setRegimeControlsVisible(true);
                } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    calculateTax();
                    setRegimeControlsVisible(true);
                } else if (adDisplayType.equals("1")) {
                    RewardAdManager.showRewardAd(activity);
                } else if (adDisplayType.equals("2")) {
                    RewardAdManager.showRewardInterstitialAd(activity);
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                calculateTax();
                setRegimeControlsVisible(true);
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                activity.showProgress();
                try {
                    // After the wait, status and ad objects are re-read on the UI thread, because
                    // the load started above may have finished meanwhile. The activity is checked
                    // both before and after switching threads, since it may finish during the
                    // delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && !activity.isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity != null && !activity.isFinishing()) {
                                            activity.hideProgress();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                    Log.d("onRewardedVideoAd", "run: not loaded");
                                                    calculateTax();
                                                    setRegimeControlsVisible(true);
                                                } else if (autoCalculate) {
                                                    adPending = false;
                                                    if (adDisplayType.equals("1")) {
                                                        RewardAdManager.showRewardAd(activity);
                                                    } else if (adDisplayType.equals("2")) {
                                                        RewardAdManager.showRewardInterstitialAd(activity);
                                                    }
                                                } else {
                                                    adPending = true;
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                calculateTax();
                                                setRegimeControlsVisible(true);
                                            } else {
                                                if (adDisplayType.equals("1")) {
                                                    RewardAdManager.showRewardAd(activity);
                                                } else if (adDisplayType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(activity);
                                                }
                                                Log.d("onRewardedVideoAd", "run: requested");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    dismissProgressDialog();
                    activity.hideProgress();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
            activity.hideProgress();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Shows a one-button message dialog. The positive listener is empty, so pressing the button
     * triggers no further work.
     */
    private void showAlert(String title, String message) {
        AlertDialogHelper.showAlertDialog(activity,
                title, message, true, getString(android.R.string.yes),
                new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                    }
                },
                false, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills in the user's name from the shared preference "Prefs_referUserName" only when
        // request 9012 returns OK and no name is set yet. An entered name is never overwritten,
        // and a missing preference gives an empty name, which validateInputs then rejects.
        if (requestCode == 9012 && resultCode == Activity.RESULT_OK && TextUtils.isEmpty(incomeTaxModel.getName())) {
            incomeTaxModel.setName(prefs.getString("Prefs_referUserName", ""));
        }
    }
}
