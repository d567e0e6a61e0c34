/*
 * Collects the disability and dependent-care deduction inputs: three Yes/No spinners and three
 * treatment amounts, each pair tied to one section of the shared income tax model held by the
 * parent calculator fragment. onAttach fetches that parent and the localized Yes/No labels, and
 * onCreateView binds the views and hooks up the listeners. From then on, every amount edit
 * re-totals the three amounts, shows the total both here and in the parent, and writes the fields
 * into the model; spinner changes write as well. The parent's isUpdating flag blocks all those
 * writes while the parent is loading data. readFromModel pushes model values into the views and
 * then writes them back.
 */
package incometax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

import java.util.Arrays;

/**
 * The view fields stay null until onCreateView runs bindViews, so writeToModel and readFromModel
 * must not be called before the view exists.
 */
public class DeceasedOrDisabilityFragment extends Fragment implements
        View.OnClickListener{

    private View rootView;
    /**
     * Parent calculator fragment taken from the host activity in onAttach; it owns incomeTaxModel,
     * the total80DD label and the isUpdating flag, and it may be null, which every use checks.
     */
    private IncomeTaxCalculateFragment formData;
    /**
     * Host activity, also set in onAttach; it serves as the adapter context in onCreateView, which
     * the fragment lifecycle runs after onAttach.
     */
    private IncomeTaxCalculateActivity activity;
    /**
     * Label inside this fragment that shows the running total of the three amounts.
     */
    private TextView disabilitySubtitle;

    private AppCompatSpinner severeDisabilitySpinner;
    private AppCompatSpinner seniorCitizenSpinner;
    private AppCompatSpinner physicalDisabilitySpinner;

    private TextInputEditText treatmentAmount80DD;
    private TextInputEditText treatmentAmount80DDB;
    private TextInputEditText treatmentAmount80U;

    /**
     * Spinner entries with No at index 0 and Yes at index 1; onAttach replaces these literals with
     * the string resources so that the Yes/No lookups in writeToModel and readFromModel match the
     * entries shown.
     */
    private String[] yesNoOptions = {"No", "Yes"};

    // change listener for each of the edittexts in this fragment:
    // sums the values of this fragment and updates the totals shown
    private IncomeTaxCalculator.TextChangeCallback totalChangeListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // Blank fields are skipped rather than parsed, so for 80DD 50000, 80DDB blank and 80U
            // 25000 the total is 75000, shown through AppUtils.formatAmount after a rupee sign.
            Double total = 0d;
            if (!TextUtils.isEmpty(treatmentAmount80DD.getText().toString()))
                total += AppUtils.parseAmount(treatmentAmount80DD.getText().toString());
            if (!TextUtils.isEmpty(treatmentAmount80DDB.getText().toString()))
                total += AppUtils.parseAmount(treatmentAmount80DDB.getText().toString());
            if (!TextUtils.isEmpty(treatmentAmount80U.getText().toString()))
                total += AppUtils.parseAmount(treatmentAmount80U.getText().toString());
            // set the total to the "Placeholder" textview
            disabilitySubtitle.setText("₹ " + AppUtils.formatAmount(total));
            // total changed so also update the total in the parent fragment as well
            if(formData!=null && formData.total80DD!=null)
                formData.total80DD.setText("₹ " + AppUtils.formatAmount(total));
            // if the view change has been triggered due to data being loaded from the model
            // not because of user change the, dont call writeToModel
            // if the view change has been triggered due to user change of the value,
            // then update the change of the value to calculator model
            if (formData!=null)
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked here, inside the Runnable, rather than before
                        // posting it, so the parent's state when the Runnable runs decides whether
                        // the fields reach the model.
                        if (formData!=null && !formData.isUpdating)
                            writeToModel();
                    }
                });
        }
    };

    /**
     * Any spinner change stores the Yes/No answers and amounts in the model unless the parent is
     * loading data; a Spinner also reports its starting selection once laid out, and that report
     * passes through the same check.
     */
    private AdapterView.OnItemSelectedListener spinnerItemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(formData!=null && !formData.isUpdating)
                writeToModel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if(formData!=null && !formData.isUpdating)
                writeToModel();
        }
    };

    /**
     * Looks up the six input views and the total label in the inflated layout; every later method
     * relies on these being non-null.
     */
    private void bindViews(View v) {
        disabilitySubtitle=v.findViewById(R.id.tvIncomeTaxStepDeductionsSectionDisabilitySubTitle);
        severeDisabilitySpinner=v.findViewById(R.id.spnIncomeTaxStepDeductionsDoYourDependentsDisabilitySevere);
        treatmentAmount80DD=v.findViewById(R.id.etIncomeTaxStepDeductionsTreatmentAmountFor80DD);
        seniorCitizenSpinner=v.findViewById(R.id.spnIncomeTaxStepDeductionsDoYourDependentsAreSeniorCitizens);
        treatmentAmount80DDB=v.findViewById(R.id.etIncomeTaxStepDeductionsTreatmentAmountFor80DDB);
        physicalDisabilitySpinner=v.findViewById(R.id.spnIncomeTaxStepDeductionsDoesYourPhysicalDisabilitySevere);
        treatmentAmount80U=v.findViewById(R.id.etIncomeTaxStepDeductionsTreatmentAmountFor80U);
    }

    public static DeceasedOrDisabilityFragment newInstance() {
        return new DeceasedOrDisabilityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_income_tax_step_deductions_decease_or_disability, container, false);

        // get references to fragment views
        bindViews(rootView);

        // Each spinner gets its own adapter over the same yesNoOptions array, so position 0 means
        // No and position 1 means Yes.
        ArrayAdapter<String> severeDisabilityAdapter= new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,yesNoOptions);
        severeDisabilitySpinner.setAdapter(severeDisabilityAdapter);
        severeDisabilitySpinner.setOnItemSelectedListener(spinnerItemListener);

        ArrayAdapter<String> seniorCitizenAdapter= new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,yesNoOptions);
        seniorCitizenSpinner.setAdapter(seniorCitizenAdapter);
        seniorCitizenSpinner.setOnItemSelectedListener(spinnerItemListener);

        ArrayAdapter<String> physicalDisabilityAdapter= new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item,yesNoOptions);
        physicalDisabilitySpinner.setAdapter(physicalDisabilityAdapter);
        physicalDisabilitySpinner.setOnItemSelectedListener(spinnerItemListener);

        // set listener on each of the textviews so that when the value changes,
        // it is automatically triggered
        treatmentAmount80DD.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(treatmentAmount80DD, totalChangeListener));
        // All three watchers report to the same callback, which re-reads every field, so editing
        // any one amount recomputes the whole total.
        treatmentAmount80DDB.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(treatmentAmount80DDB, totalChangeListener));
        treatmentAmount80U.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(treatmentAmount80U, totalChangeListener));

        return rootView;

    }

    // update the model with data of this fragment, does not calculate the total values
    public void writeToModel() {
        // Blank fields are first set to 0 so parseAmount never sees an empty string; each setText
        // fires that field's watcher, whose callback may post another writeToModel, and that call
        // then finds no blank field.
        if(TextUtils.isEmpty(treatmentAmount80DD.getText().toString()))
            treatmentAmount80DD.setText("0");
        if(TextUtils.isEmpty(treatmentAmount80DDB.getText().toString()))
            treatmentAmount80DDB.setText("0");
        if(TextUtils.isEmpty(treatmentAmount80U.getText().toString()))
            treatmentAmount80U.setText("0");

        if (formData != null) {
            // A spinner answer is stored as true only when its selected label equals the Yes
            // resource, ignoring case; any other label counts as No.
            formData.incomeTaxModel.setDependentDisabilitySevere80DD(severeDisabilitySpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.yes)));
            formData.incomeTaxModel.setTreatmentAmount80DD(AppUtils.parseAmount(treatmentAmount80DD.getText().toString()));
            formData.incomeTaxModel.setDependentSeniorCitizen80DDB(seniorCitizenSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.yes)));
            formData.incomeTaxModel.setTreatmentAmount80DDB(AppUtils.parseAmount(treatmentAmount80DDB.getText().toString()));
            formData.incomeTaxModel.setPhysicalDisabilitySevere80U(physicalDisabilitySpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.yes)));
            formData.incomeTaxModel.setTreatmentAmount80U(AppUtils.parseAmount(treatmentAmount80U.getText().toString()));
        }
    }


    // read data from model and update the UI, then write the values back to the model
    public void readFromModel() {
        // Does nothing when there is no parent or no model, leaving the views as they are.
        if (formData != null && formData.incomeTaxModel!=null) {
            // indexOf on the {No, Yes} array turns the model's flag into a position: true selects
            // 1 and false selects 0.
            if(formData.incomeTaxModel.isDependentDisabilitySevere80DD())
                severeDisabilitySpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.yes)));
            else
                severeDisabilitySpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.no)));
            // Each setText here fires the amount watcher, so the totals refresh as the fields
            // load; whether that also writes depends on the parent's isUpdating flag.
            treatmentAmount80DD.setText(AppUtils.formatAmount(formData.incomeTaxModel.getTreatmentAmount80DD()));
            if(formData.incomeTaxModel.isDependentSeniorCitizen80DDB())
                seniorCitizenSpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.yes)));
            else
                seniorCitizenSpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.no)));
            treatmentAmount80DDB.setText(AppUtils.formatAmount(formData.incomeTaxModel.getTreatmentAmount80DDB()));
            if(formData.incomeTaxModel.isPhysicalDisabilitySevere80U())
                physicalDisabilitySpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.yes)));
            else
                physicalDisabilitySpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.no)));
            treatmentAmount80U.setText(AppUtils.formatAmount(formData.incomeTaxModel.getTreatmentAmount80U()));

            // Writing back stores in the model the values as parsed again from the formatted text
            // now in the fields.
            writeToModel();
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard for the clicked view.
        AppUtils.hideKeyboard(activity,view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is of any other type.
        activity = (IncomeTaxCalculateActivity) context;
        // get reference to the parent calculator fragment from the container activity
        formData = activity.calculatorFragment;
        // getString works here because the fragment is attached; the array is rebuilt before
        // onCreateView builds the adapters from it.
        yesNoOptions = new String[]{getString(R.string.no), getString(R.string.yes)};
    }
}
