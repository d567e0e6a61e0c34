/*
 * Collects the eight amounts deductible under section 80C, sums them into the parent's 80C total,
 * and stores each one in the shared income tax model held by the parent calculator fragment.
 * onAttach takes that parent from the host activity. onCreateView binds the fields, attaches one
 * watcher per field, and then either loads an existing model into the fields or seeds one field
 * with 0. Every later edit re-sums all eight fields, updates the parent's total label and writes
 * them to the model, except while the parent's isUpdating flag or this fragment's loadingFromModel
 * flag is set. writeToModel creates the model if the parent has none yet.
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
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.models.IncomeTaxModel;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

/**
 * The view fields are null until onCreateView binds them, so writeToModel and readFromModel need
 * the view to exist first.
 */
public class Under80cFragment extends Fragment implements View.OnClickListener {

    /**
     * Public handle on the layout that wraps the deduction fields, bound together with them in
     * bindViews.
     */
    public LinearLayout deductionsSection;

    /**
     * Parent calculator fragment from onAttach; it holds incomeTaxModel, the total80C label and
     * isUpdating, and it may be null.
     */
    private IncomeTaxCalculateFragment formData;
    private IncomeTaxCalculateActivity activity;
    private View rootView;

    private TextInputEditText npsEmployeeContrib;
    private TextInputEditText ppfContrib;
    private TextInputEditText nscContrib;
    private TextInputEditText epfVpfContrib;
    private TextInputEditText childrenTuitionFees;
    private TextInputEditText homeLoanPrincipal;
    private TextInputEditText insurancePremium;
    private TextInputEditText otherDeductions80c;

    // true while onCreateView loads an existing model into the fields
    private boolean loadingFromModel;

    // change listener for each of the edittexts in this fragment:
    // sums the values of this fragment and updates the total in the parent fragment
    private IncomeTaxCalculator.TextChangeCallback totalChangeListener=new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            // Blank fields are skipped, not parsed: PPF 150000 and EPF/VPF 20000 with the other
            // six blank give 170000, shown after a rupee sign via AppUtils.formatAmount.
            Double total=0d;
            if(!TextUtils.isEmpty(npsEmployeeContrib.getText().toString()))
                total+= AppUtils.parseAmount(npsEmployeeContrib.getText().toString());
            if(!TextUtils.isEmpty(ppfContrib.getText().toString()))
                total+= AppUtils.parseAmount(ppfContrib.getText().toString());
            if(!TextUtils.isEmpty(nscContrib.getText().toString()))
                total+= AppUtils.parseAmount(nscContrib.getText().toString());
            if(!TextUtils.isEmpty(epfVpfContrib.getText().toString()))
                total+= AppUtils.parseAmount(epfVpfContrib.getText().toString());
            if(!TextUtils.isEmpty(childrenTuitionFees.getText().toString()))
                total+= AppUtils.parseAmount(childrenTuitionFees.getText().toString());
            if(!TextUtils.isEmpty(homeLoanPrincipal.getText().toString()))
                total+= AppUtils.parseAmount(homeLoanPrincipal.getText().toString());
            if(!TextUtils.isEmpty(insurancePremium.getText().toString()))
                total+= AppUtils.parseAmount(insurancePremium.getText().toString());
            if(!TextUtils.isEmpty(otherDeductions80c.getText().toString()))
                total+= AppUtils.parseAmount(otherDeductions80c.getText().toString());

            if(formData!=null) {
                if(formData.total80C!=null)
                    formData.total80C.setText("₹ " + AppUtils.formatAmount(total));
                // Both flags must be clear for a write: isUpdating covers loads driven by the
                // parent, and loadingFromModel covers the load in onCreateView, where eight
                // setText calls would otherwise make eight writes.
                if (!formData.isUpdating && !loadingFromModel) {
                    writeToModel();
                }
            }
        }
    };

    private void bindViews(View v) {
        npsEmployeeContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cNPSEmployeeContribSec80CCD1);
        ppfContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cPPFPensionSchemeSukanyaSamriddhiScheme);
        nscContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cNsc);
        epfVpfContrib=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cEPFVPF);
        childrenTuitionFees=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cChildrenEduTutionFees);
        homeLoanPrincipal=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cHousingLoanPrincipleRepayment);
        insurancePremium=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cInsurancePremium);
        otherDeductions80c=v.findViewById(R.id.etIncomeTaxStepDeductionsUnder80cAnyOtherDeductions80c);

        deductionsSection = v.findViewById(R.id.llIncomeTaxStepDeductionsUnder80cSectionDeductions);
    }

    public static Under80cFragment newInstance() {
        return new Under80cFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Any exception during setup is logged and null is returned, leaving the fragment without
        // a view.
        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_deduction_under_80c, container, false);
            // get references to fragment views
            bindViews(rootView);

            // listen for changes in each of the edittexts of this fragment
            // and update the total shown in the parent fragment
            npsEmployeeContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(npsEmployeeContrib, totalChangeListener));
            ppfContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(ppfContrib, totalChangeListener));
            nscContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(nscContrib, totalChangeListener));
            epfVpfContrib.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(epfVpfContrib, totalChangeListener));
            childrenTuitionFees.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(childrenTuitionFees, totalChangeListener));
            homeLoanPrincipal.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(homeLoanPrincipal, totalChangeListener));
            insurancePremium.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(insurancePremium, totalChangeListener));
            otherDeductions80c.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherDeductions80c, totalChangeListener));

            // Setting a value after the watchers are attached runs the listener once at creation.
            // That fills in the parent's total and, outside an update, makes the first write to
            // the model. A model that already holds values is loaded into the fields instead.
            if (formData != null && formData.incomeTaxModel != null) {
                // The flag stays set only across readFromModel's setText calls; readFromModel then
                // writes once at its end, which the flag does not block because that call goes to
                // writeToModel directly.
                loadingFromModel = true;
                readFromModel();
                loadingFromModel = false;
            } else {
                // When the parent exists but has no model and is not updating, this one change
                // runs the callback; writeToModel then zero-fills the other seven fields and
                // creates the model.
                npsEmployeeContrib.setText("0");
            }
            // return the rootView
            return rootView;
        } catch (Exception e) {
            Log.d("Under80CFragment", "onCreateView: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(activity, view);
    }

    // update the model with data of this fragment, does not recalculate the total values
    public void writeToModel() {
        // Every blank field is set to 0 before parsing; each setText re-fires the callback, whose
        // nested writeToModel finds the fields filled, or is skipped while loadingFromModel is
        // set.
        if(TextUtils.isEmpty(npsEmployeeContrib.getText().toString()))
            npsEmployeeContrib.setText("0");
        if(TextUtils.isEmpty(ppfContrib.getText().toString()))
            ppfContrib.setText("0");
        if(TextUtils.isEmpty(nscContrib.getText().toString()))
            nscContrib.setText("0");
        if(TextUtils.isEmpty(epfVpfContrib.getText().toString()))
            epfVpfContrib.setText("0");
        if(TextUtils.isEmpty(childrenTuitionFees.getText().toString()))
            childrenTuitionFees.setText("0");
        if(TextUtils.isEmpty(homeLoanPrincipal.getText().toString()))
            homeLoanPrincipal.setText("0");
        if(TextUtils.isEmpty(insurancePremium.getText().toString()))
            insurancePremium.setText("0");
        if(TextUtils.isEmpty(otherDeductions80c.getText().toString()))
            otherDeductions80c.setText("0");

        if (formData != null) {
            // A missing model is created here, so the first write from this fragment can start the
            // model.
            if(formData.incomeTaxModel==null)
                formData.incomeTaxModel=new IncomeTaxModel(true);
            formData.incomeTaxModel.setNpsContrib80c(AppUtils.parseAmount(npsEmployeeContrib.getText().toString()));
            formData.incomeTaxModel.setPpfContrib80c(AppUtils.parseAmount(ppfContrib.getText().toString()));
            formData.incomeTaxModel.setNsc80c(AppUtils.parseAmount(nscContrib.getText().toString()));
            formData.incomeTaxModel.setEpfVpfContrib80c(AppUtils.parseAmount(epfVpfContrib.getText().toString()));
            formData.incomeTaxModel.setChildrenEducationTutionFees80c(AppUtils.parseAmount(childrenTuitionFees.getText().toString()));
            formData.incomeTaxModel.setHomeLoanPrincipal80c(AppUtils.parseAmount(homeLoanPrincipal.getText().toString()));
            formData.incomeTaxModel.setInsurancePremium80c(AppUtils.parseAmount(insurancePremium.getText().toString()));
            formData.incomeTaxModel.setAnyOtherDeductions80c(AppUtils.parseAmount(otherDeductions80c.getText().toString()));
        }
    }

    // read data from model and update the UI, then write the values back to the model
    public void readFromModel()
    {
        // Does nothing without a parent or a model, so the fields keep their current text.
        if (formData != null) {
            if(formData.incomeTaxModel!=null) {
                // Each setText fires the watcher, so the parent's 80C total follows as the fields
                // load.
                npsEmployeeContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getNpsContrib80c()));
                ppfContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getPpfContrib80c()));
                nscContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getNsc80c()));
                epfVpfContrib.setText(AppUtils.formatAmount(formData.incomeTaxModel.getEpfVpfContrib80c()));
                childrenTuitionFees.setText(AppUtils.formatAmount(formData.incomeTaxModel.getChildrenEducationTutionFees80c()));
                homeLoanPrincipal.setText(AppUtils.formatAmount(formData.incomeTaxModel.getHomeLoanPrincipal80c()));
                insurancePremium.setText(AppUtils.formatAmount(formData.incomeTaxModel.getInsurancePremium80c()));
                otherDeductions80c.setText(AppUtils.formatAmount(formData.incomeTaxModel.getAnyOtherDeductions80c()));
               // Writes the loaded values back so the model holds what parses from the formatted
               // text; this runs even while loadingFromModel is set, giving the single write of
               // the initial load.
               writeToModel();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so formData is already known when onCreateView chooses between
        // loading the model and seeding a zero; the cast throws ClassCastException for any other
        // host.
        activity = (IncomeTaxCalculateActivity) context;
        // get reference to the parent calculator fragment from the container activity
        formData = activity.calculatorFragment;
    }
}
