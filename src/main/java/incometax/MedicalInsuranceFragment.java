/*
 * Lets the user pick who a medical insurance premium covers from a fixed list and enter the
 * premium. It shows the premium as the 80D total on the shared calculator fragment, and stores
 * both the chosen option text and the amount in that fragment's income tax model. onAttach must
 * run before onCreateView, because the spinner adapter is built with the activity it saves and
 * taxState is taken from that activity. Text and spinner changes push to the model unless
 * taxState.isUpdating is set. loadFromState fills the views from the model and then pushes back.
 */
package incometax;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

import java.util.Arrays;
import java.util.List;

public class MedicalInsuranceFragment extends Fragment implements View.OnClickListener {

    private IncomeTaxCalculateActivity activity;
    private View rootView;
    private IncomeTaxCalculateFragment taxState;
    public LinearLayout sectionLayout;

    private TextInputEditText premiumInput;
    private AppCompatSpinner typeSpinner;

    /**
     * The model stores the option text itself, so loadFromState matches by this exact text.
     * Changing the wording of an entry means previously stored values no longer match it.
     */
    public static String[] medicalOptions = new String[]{"Self and Family", "Parents", "Parents (Senior citizen)", "Self and Family including Parents", "Self and Family including Senior Citizen Parents"};

    private IncomeTaxCalculator.TextChangeCallback totalsListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // A null taxState or total80D throws inside this try and the exception is only
            // printed, so the posted push below is skipped as well.
            try {
                Double total = 0d;
                // The total is just the single premium, or 0 when the field is blank.
                if (!TextUtils.isEmpty(premiumInput.getText().toString())) {
                    total += AppUtils.parseAmount(premiumInput.getText().toString());
                }
                taxState.total80D.setText("₹ " + AppUtils.formatAmount(total));
                // The push is posted through AppUtils.runOnUiThread rather than made inline, so
                // taxState and isUpdating are checked when the runnable runs, not when the text
                // changed.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taxState != null && !taxState.isUpdating) {
                            pushToState();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Any selection event, including nothing selected, pushes both the option and the premium.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (taxState != null && !taxState.isUpdating) {
                pushToState();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (taxState != null && !taxState.isUpdating) {
                pushToState();
            }
        }
    };

    private void bindViews(View rootView) {

        premiumInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsMedicalInsurance80D);
        sectionLayout = rootView.findViewById(R.id.llIncomeTaxStepDeductionsSectionMedicalInsurance);
        typeSpinner = rootView.findViewById(R.id.spnIncomeTaxStepDeductionsSectionMedicalInsuranceType);

    }

    public static MedicalInsuranceFragment newInstance() {
        return new MedicalInsuranceFragment();
    }

    private void showInfoDialog() {
        new AlertDialog.Builder(activity).setTitle(getString(R.string.section_80ttb)).setMessage(getString(R.string.income_tax_step_deduction_fragment_show_dialog_info_msg)).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while inflating or wiring is logged, and null is returned in place of a
        // view.
        try {
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_deductions_medical_insurance, container, false);
            bindViews(rootView);

            // Uses the activity saved in onAttach, which runs before this method.
            ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, medicalOptions);
            typeSpinner.setAdapter(monthAdapter);
            typeSpinner.setOnItemSelectedListener(spinnerListener);

            premiumInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(premiumInput, totalsListener));

            return rootView;
        } catch (Exception e) {
            Log.d("DeductionFragment", "onCreateView: " + e.getMessage());
        }
        return null;
    }

    /**
     * Empty premium text becomes "0" before parsing, which fires the watcher once more.
     */
    public void pushToState() {
        if (TextUtils.isEmpty(premiumInput.getText().toString())) {
            premiumInput.setText("0");
        }
        if (TextUtils.isEmpty(premiumInput.getText().toString())) {
            premiumInput.setText("0");
        }

        if (taxState != null) {
            // Stores the option's display text rather than its position in the spinner.
            taxState.incomeTaxModel.setMedicalInsuranceFor80D(typeSpinner.getSelectedItem().toString());
            taxState.incomeTaxModel.setMedicalInsurancePaid80D(AppUtils.parseAmount(premiumInput.getText().toString()));
        }

    }

    public void loadFromState() {
        if (taxState != null && taxState.incomeTaxModel != null) {
            List<String> assetList = Arrays.asList(medicalOptions);
            // indexOf gives -1 for a stored text that is not in medicalOptions, or for null, and
            // that is mapped to 0. For example, an unknown value shows "Self and Family".
            int selectedIndex = assetList.indexOf(taxState.incomeTaxModel.getMedicalInsuranceFor80D());
            typeSpinner.setSelection(selectedIndex < 0 ? 0 : selectedIndex);
            // This setText fires totalsListener. The pushToState after it writes both values even
            // if isUpdating suppressed the listener's push.
            premiumInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getMedicalInsurancePaid80D()));
            pushToState();
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(activity, v);
        // Only a view with this id opens the 80TTB info dialog; any other view just hides the
        // keyboard.
        if (v.getId() == R.id.imgIncomeTaxStepDeductionsInterestFromFDsSec80TTB) {
            showInfoDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an IncomeTaxCalculateActivity.
        activity = (IncomeTaxCalculateActivity) context;
        taxState = activity.calculatorFragment;
    }
}
