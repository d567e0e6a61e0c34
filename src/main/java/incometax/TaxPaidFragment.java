/*
 * Collects tax already paid, as advance tax, self-assessment tax, TDS and TCS, for the income tax
 * calculator. Each field has a CursorEndWatcher that reports to totalListener, which sums the
 * non-empty fields, shows the sum in the calculator fragment's taxesTotal view and, unless the
 * calculator is mid-update, calls updateModel. updateModel fills empty fields with "0" and writes
 * all four amounts into the calculator's incomeTaxModel, while populateFields loads them back from
 * the model. onAttach must run first, as it supplies the activity and the calculator fragment that
 * the other methods reach through taxStep.
 */
package incometax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaxPaidFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaxPaidFragment extends Fragment implements View.OnClickListener {


    /**
     * Public so that code outside can reach this section's view; it stays null until onCreateView
     * binds it.
     */
    public LinearLayout taxPaidSection;

    /**
     * Declared before the inputs are bound, but it only reads them when called, through watchers
     * added after bindViews. Example: advance "1000", TDS "500", the rest empty gives a total of
     * 1500.0, shown as "₹ " followed by formatAmount(1500.0).
     */
    private IncomeTaxCalculator.TextChangeCallback totalListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText eT) {
            Double total = 0.0;

            if(!TextUtils.isEmpty(advanceTaxInput.getText().toString())){
                total+=AppUtils.parseAmount(advanceTaxInput.getText().toString());
            }
            if(!TextUtils.isEmpty(selfAssessmentInput.getText().toString())){
                total+=AppUtils.parseAmount(selfAssessmentInput.getText().toString());
            }
            if(!TextUtils.isEmpty(tdsInput.getText().toString())){
                total+=AppUtils.parseAmount(tdsInput.getText().toString());
            }
            if(!TextUtils.isEmpty(tcsInput.getText().toString())){
                total+=AppUtils.parseAmount(tcsInput.getText().toString());
            }
            if(taxStep!=null){
                if(taxStep.taxesTotal!=null){
                    taxStep.taxesTotal.setText("\u20B9 "+ AppUtils.formatAmount(total));
                }
                // While taxStep.isUpdating is true, only the total label changes; the model is
                // left to a later updateModel call, such as the one at the end of populateFields.
                if(!taxStep.isUpdating) updateModel();
            }
        }
    };

    private View rootView;

    private TextInputEditText advanceTaxInput;
    private TextInputEditText selfAssessmentInput;
    private TextInputEditText tdsInput, tcsInput;
    private TextInputLayout tdsLayout;


    private IncomeTaxCalculateActivity activity;
    private String tag = this.getClass().getName();
    private IncomeTaxCalculateFragment taxStep;

    private void bindViews(View v) {
        advanceTaxInput = v.findViewById(R.id.etIncomeTaxStepAdvanceTaxTotalAdvanceTaxPaid);
        selfAssessmentInput = v.findViewById(R.id.etIncomeTaxStepAdvanceTaxTotalSelfAssessmentTaxPaid);
        tdsInput = v.findViewById(R.id.etIncomeTaxStepAdvanceTaxTotalTDS);
        tdsLayout = v.findViewById(R.id.txtInputIncomeTaxStepAdvanceTaxTotalTDS);
        tcsInput = v.findViewById(R.id.etIncomeTaxStepAdvanceTaxTotalTCS);
        taxPaidSection = v.findViewById(R.id.llIncomeTaxStepTaxesPaidSectionTaxPaid);
    }

    public TaxPaidFragment() {
        // Required empty public constructor
    }

    public static TaxPaidFragment newInstance() {
        TaxPaidFragment fragment = new TaxPaidFragment();

        return fragment;
    }

    private void updateModel(){
        // Empty fields become "0" so that parseAmount always gets a number; each setText here
        // passes through the field's watcher added in onCreateView.
        if(TextUtils.isEmpty(advanceTaxInput.getText().toString())){
            advanceTaxInput.setText("0");
        }

        if(TextUtils.isEmpty(selfAssessmentInput.getText().toString())){
            selfAssessmentInput.setText("0");
        }

        if(TextUtils.isEmpty(tdsInput.getText().toString())){
            tdsInput.setText("0");
        }

        if(TextUtils.isEmpty(tcsInput.getText().toString())){
            tcsInput.setText("0");
        }
        // Nothing here checks incomeTaxModel, so it must be non-null whenever taxStep is set.
        if(taxStep!=null){
            taxStep.incomeTaxModel.setAdvanceTaxPaid(AppUtils.parseAmount(advanceTaxInput.getText().toString()));
            taxStep.incomeTaxModel.setSelfAssessmentTaxPaid(AppUtils.parseAmount(selfAssessmentInput.getText().toString()));
            taxStep.incomeTaxModel.setTDS(AppUtils.parseAmount(tdsInput.getText().toString()));
            taxStep.incomeTaxModel.setTCS(AppUtils.parseAmount(tcsInput.getText().toString()));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_income_tax_step_tax_paid, container, false);
        bindViews(rootView);

        // All four fields share one callback, so a change to any of them recomputes the total from
        // every field.
        advanceTaxInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(advanceTaxInput, totalListener));
        selfAssessmentInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(selfAssessmentInput, totalListener));
        tdsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(tdsInput, totalListener));
        tcsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(tcsInput, totalListener));

        // Set after the watchers are attached so that the change goes through the advance tax
        // watcher, which can show the first total and seed the model.
        advanceTaxInput.setText("0");

        return rootView;
    }

    public void refresh(){
        // Pushes the current text of all four fields into the model without changing what is
        // shown.
        updateModel();
    }

    public void populateFields(){
        if(taxStep!=null){
            if(taxStep.incomeTaxModel!=null){
                // Each setText passes through the watchers, so totalListener may run up to four
                // times; the closing updateModel stores all four values whatever isUpdating was.
                advanceTaxInput.setText(AppUtils.formatAmount(taxStep.incomeTaxModel.getAdvanceTaxPaid()));
                selfAssessmentInput.setText(AppUtils.formatAmount(taxStep.incomeTaxModel.getSelfAssessmentTaxPaid()));
                tdsInput.setText(AppUtils.formatAmount(taxStep.incomeTaxModel.getTDS()));
                tcsInput.setText(AppUtils.formatAmount(taxStep.incomeTaxModel.getTCS()));
                updateModel();
            }
        }
    }

    @Override
    public void onClick(View view) {
        AppUtils.hideKeyboard(activity,view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same cast rule applies: the host must be an IncomeTaxCalculateActivity, and taxStep
        // is read only once, here.
        activity = (IncomeTaxCalculateActivity)context;
        taxStep = activity.calculatorFragment;
    }
}
