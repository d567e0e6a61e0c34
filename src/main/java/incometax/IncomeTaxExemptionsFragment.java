/*
 * Collects the salary exemption and deduction amounts for one step of the income tax calculator,
 * checks each against its cap, and copies them into the income tax model held by the step holder
 * fragment. onAttach must run first: it fetches the host activity and its calculatorFragment,
 * which every later method reads through stepHolder. onCreateView binds the inputs and attaches
 * one shared change callback to a set of fields chosen by the model's financial-year label. That
 * callback checks the limits, sums all fields into the holder's total and saves them to the model.
 * setStandardDeduction switches between a standard-deduction field and separate transport and
 * medical fields.
 */
package incometax;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

public class IncomeTaxExemptionsFragment extends Fragment implements View.OnClickListener{

    /**This Class is for taking input of 10&17 exemptions of calculator */
    //region global variables
    public TextInputLayout standardAllowanceLayout;
    /**
     * Amount inputs, bound in bindViews; the change callback and saveExemptions read all nine,
     * whether or not their layouts are visible.
     */
    public TextInputEditText otherExemptionInput, transportBillsInput, conveyanceBillsInput, uniformBillsInput, childrenEducationInput, medicalBillsInput, professionalTaxInput, houseRentInput, standardAllowanceInput;
    public LinearLayout sectionExemptionsLayout;
    /**
     * Caps that validateExemptionLimits compares entries against. They are public and start at
     * 0.0, so until they are assigned, any non-empty positive entry in a capped field is flagged.
     * standardDeduction is also the amount quoted in the info dialog.
     */
    public double maxTransportBills = 0.0, maxHouseRent = 0.0, maxConveyanceBills = 0.0  , maxMedicalBills = 0.0, maxChildrenEducation = 0.0, maxUniformBills = 0.0, maxOtherExemption = 0.0,standardDeduction=0.0;
    private View rootView;
    private IncomeTaxCalculateActivity activity;
    private IncomeTaxCalculateFragment stepHolder;
    private final String logTag = this.getClass().getSimpleName();
    private FrameLayout standardAllowanceFrame;
    private ImageView standardAllowanceImage;
    private TextInputLayout otherExemptionLayout, transportBillsLayout, conveyanceBillsLayout, medicalBillsLayout, childrenEducationLayout,uniformBillsLayout;
    /**
     * Shared by every CursorEndWatcher attached in onCreateView; each edit rechecks all limits,
     * recomputes the total from scratch and may save to the model.
     */
    private IncomeTaxCalculator.TextChangeCallback amountChangeListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // The sum starts at zero on each call, so the total always reflects the current text
            // of all fields rather than a running delta.
            Double total = 0.0;
            // A failure while setting error messages is only printed, so the total is still
            // computed and saved even if validation throws.
            try {
                validateExemptionLimits();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty fields are skipped instead of parsed, and thousands separators are stripped
            // first. For example, "1,200" in house rent and an empty medical field add 1200 and
            // nothing.
            if (!TextUtils.isEmpty(standardAllowanceInput.getText().toString())) {
                total += AppUtils.parseAmount(standardAllowanceInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(professionalTaxInput.getText().toString())) {
                total += AppUtils.parseAmount(professionalTaxInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(houseRentInput.getText().toString())) {
                total += AppUtils.parseAmount(houseRentInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(transportBillsInput.getText().toString())) {
                total += AppUtils.parseAmount(transportBillsInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(conveyanceBillsInput.getText().toString())) {
                total += AppUtils.parseAmount(conveyanceBillsInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(medicalBillsInput.getText().toString())) {
                total += AppUtils.parseAmount(medicalBillsInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(childrenEducationInput.getText().toString())) {
                total += AppUtils.parseAmount(childrenEducationInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(uniformBillsInput.getText().toString())) {
                total += AppUtils.parseAmount(uniformBillsInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(otherExemptionInput.getText().toString())) {
                total += AppUtils.parseAmount(otherExemptionInput.getText().toString().replaceAll(",", ""));
            }
            // With no step holder the total is neither displayed nor saved; the limit errors above
            // are still applied.
            if (stepHolder != null) {
                if (stepHolder.us10And17Total != null) {
                    // Shows the sum with a rupee sign, e.g. a total of 1200 is formatted by
                    // AppUtils.formatAmount and prefixed with "₹ ".
                    stepHolder.us10And17Total.setText("\u20B9 " + AppUtils.formatAmount(total));
                }

                // While the holder's isUpdating flag is set, edits only refresh the total display
                // and are not copied into the model.
                if(!stepHolder.isUpdating) {
                    saveExemptions();
                }
            }
        }
    };
    //endregion

    //region overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_exemptions, container, false);
            bindViews(rootView);
            SpannableString standardDeductionHint = new SpannableString("Standard Deduction");
            // Colours the whole hint red; the span covers index 0 to the full length.
            standardDeductionHint.setSpan(new ForegroundColorSpan(Color.RED), 0, standardDeductionHint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            this.standardAllowanceLayout.setHint(standardDeductionHint);
            // Watchers are attached only when a model exists; without one, edits neither validate
            // nor update the total. If stepHolder itself is null, the dereference throws and the
            // catch below returns no view.
            if(stepHolder.incomeTaxModel!=null) {

                // For this one financial-year label, every field except standard allowance gets a
                // watcher, including transport and medical. For any other label, or a null one,
                // standard allowance is watched instead of transport and medical.
                if (stepHolder.incomeTaxModel.getFinancialYear() != null && stepHolder.incomeTaxModel.getFinancialYear().equalsIgnoreCase("F.Y. 2017-18 / A.Y. 2018-19")) {
                    professionalTaxInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(professionalTaxInput, amountChangeListener));
                    houseRentInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(houseRentInput, amountChangeListener));
                    transportBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(transportBillsInput, amountChangeListener));
                    conveyanceBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(conveyanceBillsInput, amountChangeListener));
                    medicalBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(medicalBillsInput, amountChangeListener));
                    childrenEducationInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(childrenEducationInput, amountChangeListener));
                    uniformBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(uniformBillsInput, amountChangeListener));
                    otherExemptionInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherExemptionInput, amountChangeListener));
                } else {
                    standardAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(standardAllowanceInput, amountChangeListener));
                    professionalTaxInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(professionalTaxInput, amountChangeListener));
                    houseRentInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(houseRentInput, amountChangeListener));
                    conveyanceBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(conveyanceBillsInput, amountChangeListener));
                    childrenEducationInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(childrenEducationInput, amountChangeListener));
                    uniformBillsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(uniformBillsInput, amountChangeListener));
                    otherExemptionInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherExemptionInput, amountChangeListener));
                }
            }
        } catch(Exception ex) {
            // Any failure during inflation or binding is only logged, and the fragment ends up
            // with no view.
            Log.d(logTag, "onCreateView: " + ex.getMessage());
            return null;
        }
        return rootView;
    }
    //endregion

    //region private methods
    /**
     * Bind views with XML Component
     * @param rootView Root View
     */
    private void bindViews(View rootView) {
        // Every field used by the listener, validation, save and load is assigned here, so
        // bindViews must finish before any of them runs.
        houseRentInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsHouseRentPaid);
        medicalBillsInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsMedicalBillsPaid);
        medicalBillsLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsMedicalBillsPaid);
        childrenEducationInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsChildrenEducationBills);
        childrenEducationLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsChildrenEducationBills);
        uniformBillsInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsUniformBills);
        uniformBillsLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsUniformBills);
        sectionExemptionsLayout = rootView.findViewById(R.id.llIncomeTaxStepExemptionsSectionExemptions);
        professionalTaxInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsProfessionalTaxPaid);
        otherExemptionInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsOther);
        otherExemptionLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsOther);
        transportBillsInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsTransportBillsPaid);
        transportBillsLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsTransportBillsPaid);
        conveyanceBillsInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsConveyenceBillsPaid);
        conveyanceBillsLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsConveyenceBillsPaid);
        standardAllowanceInput = rootView.findViewById(R.id.etIncomeTaxStepExemptionsStandardAllowancePaid);
        standardAllowanceLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepExemptionsStandardAllowancePaid);
        standardAllowanceFrame = rootView.findViewById(R.id.flIncomeTaxStepExemptionsStandardAllowancePaid);
        standardAllowanceImage = rootView.findViewById(R.id.imgIncomeTaxStepExemptionsStandardAllowancePaid);
        // The info icon routes clicks to this fragment's onClick, which opens the standard
        // deduction dialog.
        standardAllowanceImage.setOnClickListener(this);

    }

    public static IncomeTaxExemptionsFragment newInstance() {
        return new IncomeTaxExemptionsFragment();
    }

    /**
     * Empty text becomes "0" so the parse in saveExemptions always receives a digit string; fields
     * that already have text are left alone.
     */
    private void setZeroIfEmpty(TextInputEditText textInputEditText) {
        if (textInputEditText != null && textInputEditText.getText() != null)
            if (android.text.TextUtils.isEmpty(textInputEditText.getText().toString())) {
                textInputEditText.setText("0");
            }
    }

    private void showStandardDeductionDialog() {
        // Uses the attached activity as the dialog context, so it relies on onAttach having run.
        // The message quotes the current standardDeduction.
        new AlertDialog.Builder(activity).setTitle(getString(R.string.standard_deduction))
                .setMessage("A standard deduction of Rs " + AppUtils.formatAmount(standardDeduction) + " for the salaried employee instead of transport allowance and medical reimbursement.").setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Each field's error is set when its entry exceeds its cap and cleared otherwise, so calling
     * this again after an edit removes stale errors. For conveyance, children education, uniform
     * and other, a cap of 0.0 shows a hint to declare that allowance rather than a maximum. For
     * example, with maxUniformBills at 0.0 and "500" entered, the uniform field shows the
     * declare-uniform-allowance message.
     */
    private void validateExemptionLimits() {
        if (transportBillsInput != null && transportBillsInput.getText() != null) {
            if (AppUtils.parseAmount(transportBillsInput.getText().toString()) > maxTransportBills) {
                transportBillsLayout.setErrorEnabled(true);
                transportBillsLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxTransportBills));

            } else {
                transportBillsLayout.setErrorEnabled(false);
            }
        }
        if (conveyanceBillsInput != null && conveyanceBillsInput.getText() != null) {
            if (AppUtils.parseAmount(conveyanceBillsInput.getText().toString()) > maxConveyanceBills) {
                conveyanceBillsLayout.setErrorEnabled(true);
                if(maxConveyanceBills>0.0)
                conveyanceBillsLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxConveyanceBills));
                else
                    conveyanceBillsLayout.setError(getString(R.string.declare_conveyance_allowance_in_your_salary));

            } else {
                conveyanceBillsLayout.setErrorEnabled(false);
            }
        }
        if (medicalBillsInput != null && medicalBillsInput.getText() != null) {
            // From here on, an empty field is never flagged because the emptiness check
            // short-circuits before parsing.
            if (!medicalBillsInput.getText().toString().isEmpty() && AppUtils.parseAmount(medicalBillsInput.getText().toString()) > maxMedicalBills) {
                medicalBillsLayout.setErrorEnabled(true);
                medicalBillsLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxMedicalBills));

            } else {
                medicalBillsLayout.setErrorEnabled(false);
            }
        }
        if (standardAllowanceInput != null && standardAllowanceInput.getText() != null) {
            // Standard allowance is capped by standardDeduction, which setStandardDeduction
            // assigns.
            if (!standardAllowanceInput.getText().toString().isEmpty() && AppUtils.parseAmount(standardAllowanceInput.getText().toString()) > standardDeduction) {
                standardAllowanceLayout.setErrorEnabled(true);
                standardAllowanceLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(standardDeduction));

            } else {
                standardAllowanceLayout.setErrorEnabled(false);
            }
        }
        if (childrenEducationInput != null && childrenEducationInput.getText() != null) {
            if (!childrenEducationInput.getText().toString().isEmpty() && AppUtils.parseAmount(childrenEducationInput.getText().toString()) > maxChildrenEducation) {
                childrenEducationLayout.setErrorEnabled(true);
                if(maxChildrenEducation>0.0)
                childrenEducationLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxChildrenEducation));
                else
                    childrenEducationLayout.setError(getString(R.string.add_the_child_count_in_personal_details_and_declare_conveyance_allowance_in_your_salary));
            } else {
                childrenEducationLayout.setErrorEnabled(false);
            }
        }
        if (uniformBillsInput != null && uniformBillsInput.getText() != null) {
            if (!uniformBillsInput.getText().toString().isEmpty() && AppUtils.parseAmount(uniformBillsInput.getText().toString()) > maxUniformBills) {
                uniformBillsLayout.setErrorEnabled(true);
                if(maxUniformBills>0.0)
                uniformBillsLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxUniformBills));
                else
                    uniformBillsLayout.setError(getString(R.string.declare_uniform_allowance_in_your_salary));
            } else {
                uniformBillsLayout.setErrorEnabled(false);
            }
        }
        if (otherExemptionInput != null && otherExemptionInput.getText() != null) {
            if (!otherExemptionInput.getText().toString().isEmpty() && AppUtils.parseAmount(otherExemptionInput.getText().toString()) > maxOtherExemption) {
                otherExemptionLayout.setErrorEnabled(true);
                if(maxOtherExemption>0.0)
                otherExemptionLayout.setError(getString(R.string.max_exemption) + " \u20B9 " + AppUtils.formatAmount(maxOtherExemption));
                else
                    otherExemptionLayout.setError(getString(R.string.declare_other_allowance_in_your_salary));
            } else {
                otherExemptionLayout.setErrorEnabled(false);
            }
        }
    }
    //endregion

    public void setStandardDeduction(Double standardAllowance){
        // Requires a non-null value, because comparing the Double with 0 unboxes it, and requires
        // bound views. Transport and medical are cleared first so stale values from the other mode
        // do not remain.
        standardDeduction=standardAllowance;
        medicalBillsInput.setText("");
        transportBillsInput.setText("");
        // A non-zero deduction replaces the transport and medical fields. For example, 50000 hides
        // both layouts and shows the standard-deduction frame; 0 hides the frame, sets its input
        // to "0" and shows them again.
        if(standardAllowance!=0){
            medicalBillsLayout.setVisibility(View.GONE);
            transportBillsLayout.setVisibility(View.GONE);
            standardAllowanceFrame.setVisibility(View.VISIBLE);
        } else {
            standardAllowanceFrame.setVisibility(View.GONE);
            standardAllowanceInput.setText("0");
            medicalBillsLayout.setVisibility(View.VISIBLE);
            transportBillsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills empty fields with "0" and then copies every field into the model through
     * AppUtils.parseAmount. Any exception is printed and the remaining fields are not saved.
     */
    public void saveExemptions(){
        try {
            setZeroIfEmpty(standardAllowanceInput);

            setZeroIfEmpty(professionalTaxInput);
            setZeroIfEmpty(houseRentInput);
            setZeroIfEmpty(transportBillsInput);
            setZeroIfEmpty(conveyanceBillsInput);
            setZeroIfEmpty(medicalBillsInput);
            setZeroIfEmpty(childrenEducationInput);
            setZeroIfEmpty(uniformBillsInput);
            setZeroIfEmpty(otherExemptionInput);
            // When there is no step holder, the fields are still zero-filled but nothing reaches
            // the model.
            if(stepHolder!=null) {
                stepHolder.incomeTaxModel.setStandardAllowancePaid(AppUtils.parseAmount(standardAllowanceInput.getText().toString()));

                stepHolder.incomeTaxModel.setProfessionalTaxPaid(AppUtils.parseAmount(professionalTaxInput.getText().toString()));
                stepHolder.incomeTaxModel.setHouseRentPaid(AppUtils.parseAmount(houseRentInput.getText().toString()));
                stepHolder.incomeTaxModel.setTransportBillsPaid(AppUtils.parseAmount(transportBillsInput.getText().toString()));
                stepHolder.incomeTaxModel.setConveyenceBillsPaid(AppUtils.parseAmount(conveyanceBillsInput.getText().toString()));
                stepHolder.incomeTaxModel.setMedicalBillsPaid(AppUtils.parseAmount(medicalBillsInput.getText().toString()));
                stepHolder.incomeTaxModel.setChildrenEducationBills(AppUtils.parseAmount(childrenEducationInput.getText().toString()));
                stepHolder.incomeTaxModel.setUniformBills(AppUtils.parseAmount(uniformBillsInput.getText().toString()));
                stepHolder.incomeTaxModel.setOtherExemptions(AppUtils.parseAmount(otherExemptionInput.getText().toString()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes each model value into its field as formatted text. Because setText notifies text
     * watchers, the watchers attached in onCreateView see every one of these changes. The closing
     * saveExemptions then parses the formatted text back into the model.
     */
    public void loadExemptions(){
        if(stepHolder!=null&&stepHolder.incomeTaxModel!=null) {
            standardAllowanceInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getStandardAllowancePaid()));
            professionalTaxInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getProfessionalTaxPaid()));
            houseRentInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getHouseRentPaid()));
            transportBillsInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getTransportBillsPaid()));
            conveyanceBillsInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getConveyenceBillsPaid()));
            medicalBillsInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getMedicalBillsPaid()));
            childrenEducationInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getChildrenEducationBills()));
            uniformBillsInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getUniformBills()));
            otherExemptionInput.setText(AppUtils.formatAmount(stepHolder.incomeTaxModel.getOtherExemptions()));
            saveExemptions();
        }
    }

    //region implemented listener
    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before acting on any click.
        AppUtils.hideKeyboard(activity,view);
        // The standard-allowance info icon is the only view that sets this listener, so its id is
        // the only case handled.
        switch (view.getId()) {
            case R.id.imgIncomeTaxStepExemptionsStandardAllowancePaid:
                showStandardDeductionDialog();
                break;
        }
    }
    //endregion

    //region to be called in activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is hosted by any other activity type.
        activity = (IncomeTaxCalculateActivity) context;
        // The step holder is read once, at attach time; if the activity's calculatorFragment is
        // still null then, stepHolder stays null for this attachment.
        stepHolder = activity.calculatorFragment;
    }
    //endregion

}
