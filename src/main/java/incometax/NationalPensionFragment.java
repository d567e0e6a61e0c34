/*
 * Collects the two National Pension System contribution amounts, employee and employer, and keeps
 * the shared income tax model and the parent's 80CCD total in step with them. onAttach takes the
 * parent calculator fragment from the host activity. onCreateView binds the fields, attaches
 * watchers and seeds the employee field with 0. From then on, each edit re-sums both amounts,
 * updates the parent's total label and, unless the parent is loading data, writes both amounts to
 * the model. readFromModel fills the fields from the model and writes them back.
 */
package incometax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

public class NationalPensionFragment extends Fragment implements View.OnClickListener {

    private TextInputLayout employeeLayout;
    private TextInputEditText npsEmployeeContrib;
    private TextInputEditText employerContrib;

    private View rootView;
    private IncomeTaxCalculateActivity activity;
    private IncomeTaxCalculateFragment formData;

    /**
     * Tag for the debug log written when view creation fails.
     */
    private final String logTag="DeductionNPS";

    // change listener for each of the edittexts in this fragment:
    // sums the values of this fragment and updates the total in the parent fragment
    private IncomeTaxCalculator.TextChangeCallback totalChangeListener=new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // Blank fields add nothing, so employee 50000 with employer blank gives 50000; here
            // the write runs directly inside the callback, not through a posted Runnable.
            Double total=0d;
            if(!TextUtils.isEmpty(npsEmployeeContrib.getText().toString()))
                total+= AppUtils.parseAmount(npsEmployeeContrib.getText().toString());
            if(!TextUtils.isEmpty(employerContrib.getText().toString()))
                total+= AppUtils.parseAmount(employerContrib.getText().toString());

            if(formData!=null) {
                if(formData.total80CCD!=null)
                    formData.total80CCD.setText("₹ " + AppUtils.formatAmount(total));
                // isUpdating is set by the parent while it loads data, so field changes made then
                // update only the label.
                if (!formData.isUpdating) {
                    writeToModel();
                }
            }
        }
    };


    private void bindViews(View v) {
        npsEmployeeContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cNpsEmployeeContrib80ccd1b);
        employeeLayout=v.findViewById(R.id.txtInputIncomeTaxStepDeductionsUnder80cNpsEmployeeContrib80ccd1b);
        employerContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cNpsEmployerContrib80ccd2);
    }

    public static NationalPensionFragment newInstance() {
        return new NationalPensionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception during inflation or setup is logged and null is returned, so the fragment
        // then has no view.
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_national_pension_scheme, container, false);

            // get references to fragment views
            bindViews(rootView);

           npsEmployeeContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(npsEmployeeContrib, totalChangeListener));
           employerContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(employerContrib, totalChangeListener));

            // Set after the watchers are attached so the callback runs once at creation, filling
            // the parent's total and, outside an update, making a first write.
            npsEmployeeContrib.setText("0");

            return rootView;
        } catch (Exception e) {
            Log.d(logTag, "onCreateView: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(activity, view);
    }

    // update the model with data of this fragment, does not calculate the total values
    public void writeToModel() {
        // Blank fields become 0 before parsing; the setText re-fires the callback, whose nested
        // writeToModel finds both fields filled and goes no further.
        if(TextUtils.isEmpty(npsEmployeeContrib.getText().toString()))
            npsEmployeeContrib.setText("0");
        if(TextUtils.isEmpty(employerContrib.getText().toString()))
            employerContrib.setText("0");

        if (formData != null) {
            formData.incomeTaxModel.setNpsEmployeeContrib(AppUtils.parseAmount(npsEmployeeContrib.getText().toString()));
            formData.incomeTaxModel.setNpsEmployerContrib80ccd2(AppUtils.parseAmount(employerContrib.getText().toString()));
        }
    }

    // read data from model and update the UI, then write the values back to the model
    public void readFromModel()
    {

        if (formData != null) {
            // Each setText fires the watcher, so the parent's total follows the loaded values.
            npsEmployeeContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getNpsEmployeeContrib()));
            employerContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getNpsEmployerContrib80ccd2()));

            writeToModel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if hosted by any other activity type; formData may still be
        // null and is checked before each use.
        activity = (IncomeTaxCalculateActivity) context;
        // get reference to the parent calculator fragment from the container activity
        formData = activity.calculatorFragment;
    }
}
