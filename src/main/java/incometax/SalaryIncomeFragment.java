/*
 * Collects salary components, keeps their sum in the calculator fragment's salary total, and
 * writes each component into the shared income tax model. onAttach takes the host
 * IncomeTaxCalculateActivity and its calculatorFragment. onCreateView inflates and binds the nine
 * inputs, gives them one shared callback, and seeds basic pay with "0". Each edit posts
 * recalculateTotal to the UI thread, which sums the fields and posts a second runnable to show the
 * sum; unless calculator.isUpdating is set, that runnable also saves to the model and refreshes
 * the calculator's allowance views. loadFromModel fills the fields from the model, saves, then
 * asks the calculator to update deduction values.
 */
package incometax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

public class SalaryIncomeFragment extends Fragment implements View.OnClickListener {

    //Activity & Fragment.
    private IncomeTaxCalculateFragment calculator;
    /**
     * Both are set in onAttach. calculator is activity.calculatorFragment as it was at attach time
     * and is not refreshed later.
     */
    private IncomeTaxCalculateActivity activity;
    private View rootView;

    //Data Fields.
    public LinearLayout basicSection;
    /**
     * This is a field, so the UI runnable posted from recalculateTotal can read the sum that
     * recalculateTotal built. The runnable reads whatever value the field holds when it runs.
     */
    private Double total = 0D;
    private String logTag = getClass().getSimpleName();

    //Widgets.
    private TextInputEditText basicPayInput;
    private TextInputEditText daInput;
    private TextInputEditText hraInput;
    private TextInputEditText medicalAllowanceInput;
    private TextInputEditText transportAllowanceInput;
    private TextInputEditText conveyanceAllowanceInput;
    private TextInputEditText childrenEducationInput;
    private TextInputEditText uniformAllowanceInput;
    private TextInputEditText otherAllowanceInput;
    /**
     * Only these two layouts are kept, so that updateSectionVisibility can show or hide the
     * medical and transport fields together with their labels.
     */
    private TextInputLayout medicalAllowanceLayout;
    private TextInputLayout transportAllowanceLayout;


    /**
     * Must run before the watchers are attached, because recalculateTotal, saveToModel and
     * loadFromModel all read these fields directly.
     */
    private void bindViews(View v) {
        basicPayInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryBasicPay);
        daInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryDA);
        hraInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryHRA);
        medicalAllowanceInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryMedicalAllowance);
        medicalAllowanceLayout = v.findViewById(R.id.txtInputIncomeTaxStepIncomeSalaryMedicalAllowance);
        transportAllowanceInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryTransportAllowance);
        transportAllowanceLayout = v.findViewById(R.id.txtInputIncomeTaxStepIncomeSalaryTransportAllowance);
        conveyanceAllowanceInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryConveyenceAllowance);
        childrenEducationInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryChildrenEducationAllowance);
        uniformAllowanceInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryUniformAllowance);
        otherAllowanceInput = v.findViewById(R.id.etIncomeTaxStepIncomeSalaryAnyOtherAllowance);
        basicSection = v.findViewById(R.id.llIncomeTaxStepIncomeSalarySectionBasic);
    }

    public static SalaryIncomeFragment newInstance() {
        return new SalaryIncomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is any other activity, this cast throws ClassCastException.
        activity = (IncomeTaxCalculateActivity) context;
        calculator = activity.calculatorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Nothing here catches errors, so a failure while inflating or binding propagates out of
        // onCreateView.
        rootView = inflater.inflate(R.layout.fragment_income_tax_step_income_salary, container, false);
        bindViews(rootView);

        //Watchers.
        basicPayInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(basicPayInput,valueListener));
        // Every field gets the same callback. Because recalculateTotal reads all nine fields, it
        // makes no difference which one fired.
        daInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(daInput,valueListener));
        hraInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(hraInput,valueListener));
        medicalAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(medicalAllowanceInput,valueListener));
        transportAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(transportAllowanceInput,valueListener));
        conveyanceAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(conveyanceAllowanceInput,valueListener));
        childrenEducationInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(childrenEducationInput,valueListener));
        uniformAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(uniformAllowanceInput,valueListener));
        otherAllowanceInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherAllowanceInput,valueListener));
        // Setting basic pay after the watchers are attached fires its watcher, so a change is
        // reported as soon as the view is created.
        basicPayInput.setText("0");
        return rootView;
    }

    /**
     * Clears medical and transport first, so their old amounts are not carried into a year that
     * hides them; the clears fire watchers, and the saves that follow write "0". The fields are
     * shown only when the string equals "F.Y. 2017-18 / A.Y. 2018-19" ignoring case, and any other
     * year hides them. A null year, or a call before the views are bound, throws, and the
     * exception is logged.
     */
    public void updateSectionVisibility(String assesmentYear) {
        try {
            medicalAllowanceInput.setText("");
            transportAllowanceInput.setText("");
            if (assesmentYear.equalsIgnoreCase("F.Y. 2017-18 / A.Y. 2018-19")) {
                medicalAllowanceLayout.setVisibility(View.VISIBLE);
                transportAllowanceLayout.setVisibility(View.VISIBLE);
            } else {
                medicalAllowanceLayout.setVisibility(View.GONE);
                transportAllowanceLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(logTag, "autoHideSection: "+e.getMessage());
        }
    }

    /**
     * A field initializer, so the callback already exists when onCreateView hands it to the
     * watchers.
     */
    private IncomeTaxCalculator.TextChangeCallback valueListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // The total is summed on the UI thread, one run at a time; view updates are posted there too.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recalculateTotal();
                }
            });
        }

        // Each edit starts a new run, and every run starts again from zero. For example, basic
        // 30,000 + DA 5,000 + HRA 10,000, with the rest empty, gives 45,000.
        private void recalculateTotal() {
            total = 0D;
            if (!TextUtils.isEmpty(basicPayInput.getText().toString())) {
                // Empty fields are skipped instead of parsed, so they add nothing. Only the
                // non-empty text reaches parseAmount.
                total += AppUtils.parseAmount(basicPayInput.getText().toString());
            }

            if (!TextUtils.isEmpty(daInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(daInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(hraInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(hraInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(medicalAllowanceInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(medicalAllowanceInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(transportAllowanceInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(transportAllowanceInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(conveyanceAllowanceInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(conveyanceAllowanceInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(childrenEducationInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(childrenEducationInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(uniformAllowanceInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(uniformAllowanceInput.getText().toString()));
            }

            if (!TextUtils.isEmpty(otherAllowanceInput.getText().toString())) {
                total = (total + AppUtils.parseAmount(otherAllowanceInput.getText().toString()));
            }

            // For the example above, this shows ₹ 45,000. saveToModel then zero-fills the empty
            // fields, whose watchers post further recalculations. updateAllowanceViews runs only
            // after the model holds the new values.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null calculator skips both the display and the save, while a null
                    // salaryTotal skips only the display.
                    if (calculator !=null) {
                        if (calculator.salaryTotal !=null) {
                            calculator.salaryTotal.setText("₹ "+AppUtils.formatAmount(total));
                        }
                        // isUpdating is read when this runnable runs, not when the edit happened.
                        if (!calculator.isUpdating) {
                            saveToModel();
                            calculator.updateAllowanceViews();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Unlike the model writes below, the zero-filling runs even when calculator or its model is
     * null. Each "0" written fires a watcher, which posts another recalculation.
     */
    public void saveToModel() {
        try {

            if (TextUtils.isEmpty(basicPayInput.getText().toString())) {
                basicPayInput.setText("0");
            }
            if (TextUtils.isEmpty(daInput.getText().toString())) {
                daInput.setText("0");
            }
            if (TextUtils.isEmpty(hraInput.getText().toString())) {
                hraInput.setText("0");
            }
            if (TextUtils.isEmpty(medicalAllowanceInput.getText().toString())) {
                medicalAllowanceInput.setText("0");
            }
            if (TextUtils.isEmpty(transportAllowanceInput.getText().toString())) {
                transportAllowanceInput.setText("0");
            }
            if (TextUtils.isEmpty(conveyanceAllowanceInput.getText().toString())) {
                conveyanceAllowanceInput.setText("0");
            }
            if (TextUtils.isEmpty(childrenEducationInput.getText().toString())) {
                childrenEducationInput.setText("0");
            }
            if (TextUtils.isEmpty(uniformAllowanceInput.getText().toString())) {
                uniformAllowanceInput.setText("0");
            }
            if (TextUtils.isEmpty(otherAllowanceInput.getText().toString())) {
                otherAllowanceInput.setText("0");
            }

            // The values are read after the zero-filling above, so an empty field is stored as 0.
            if (calculator != null && calculator.incomeTaxModel != null) {
                calculator.incomeTaxModel.setBasicPay(AppUtils.parseAmount(basicPayInput.getText().toString()));
                calculator.incomeTaxModel.setDA(AppUtils.parseAmount(daInput.getText().toString()));
                calculator.incomeTaxModel.setHRA(AppUtils.parseAmount(hraInput.getText().toString()));
                calculator.incomeTaxModel.setMedicalAllowance(AppUtils.parseAmount(medicalAllowanceInput.getText().toString()));
                calculator.incomeTaxModel.setTransportAllowance(AppUtils.parseAmount(transportAllowanceInput.getText().toString()));
                calculator.incomeTaxModel.setConveyenceAllowance(AppUtils.parseAmount(conveyanceAllowanceInput.getText().toString()));
                calculator.incomeTaxModel.setChildrenEducationAllowance(AppUtils.parseAmount(childrenEducationInput.getText().toString()));
                calculator.incomeTaxModel.setUniformAllowance(AppUtils.parseAmount(uniformAllowanceInput.getText().toString()));
                calculator.incomeTaxModel.setAnyOtherAllowance(AppUtils.parseAmount(otherAllowanceInput.getText().toString()));
            }

        } catch (Exception e) {
            // Failures are only printed, and any setter that ran before the failing one keeps its
            // new value.
            e.printStackTrace();
        }
    }

    /**
     * Needs the views bound by onCreateView, and each setText fires a watcher that posts a
     * recalculation. The following saveToModel parses the formatted text again, so formatAmount
     * output must read back through parseAmount. updateDeductionValues runs after that save, and
     * unlike the posted save it does not depend on isUpdating.
     */
    public void loadFromModel() {
        if (calculator!= null && calculator.incomeTaxModel!= null) {
            basicPayInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getBasicPay()));
            daInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getDA()));
            hraInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getHRA()));
            medicalAllowanceInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getMedicalAllowance()));
            transportAllowanceInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getTransportAllowance()));
            conveyanceAllowanceInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getConveyenceAllowance()));
            childrenEducationInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getChildrenEducationAllowance()));
            uniformAllowanceInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getUniformAllowance()));
            otherAllowanceInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getAnyOtherAllowance()));

            saveToModel();

            calculator.updateDeductionValues();
        }
    }
}
