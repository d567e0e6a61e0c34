/*
 * Collects four 80G donation amounts from text fields, shows their running sum in a total label
 * owned by the shared calculator fragment, and copies each amount into that fragment's income tax
 * model. onAttach must run first: it saves the host activity and takes its calculatorFragment as
 * taxState, which every later push and load reads. Each field's watcher is given totalsListener as
 * its callback. The listener recomputes the sum and pushes to the model unless taxState.isUpdating
 * is set. loadFromState goes the other way, filling the fields from the model and then pushing
 * back.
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
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

public class DonationFragment extends Fragment implements View.OnClickListener {

    private IncomeTaxCalculateActivity activity;
    private View rootView;
    /**
     * Read once in onAttach. When it is null, the total label, the model writes in pushToState and
     * all of loadFromState do nothing.
     */
    private IncomeTaxCalculateFragment taxState;

    private TextInputEditText donation100NoLimitInput, donation50NoLimitInput, donation100LimitInput, donation50LimitInput;
    public LinearLayout donationsSection;

    /**
     * Sums only non-empty fields, so blank fields count as zero. For example, 1000, blank, 500 and
     * 0 give a label of ₹ followed by the formatted 1500.
     */
    private IncomeTaxCalculator.TextChangeCallback totalsListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {

            Double total = 0d;
            if (!TextUtils.isEmpty(donation100NoLimitInput.getText().toString())) {
                total += AppUtils.parseAmount(donation100NoLimitInput.getText().toString());
            }
            if (!TextUtils.isEmpty(donation50NoLimitInput.getText().toString())) {
                total += AppUtils.parseAmount(donation50NoLimitInput.getText().toString());
            }
            if (!TextUtils.isEmpty(donation100LimitInput.getText().toString())) {
                total += AppUtils.parseAmount(donation100LimitInput.getText().toString());
            }
            if (!TextUtils.isEmpty(donation50LimitInput.getText().toString())) {
                total += AppUtils.parseAmount(donation50LimitInput.getText().toString());
            }
            if (taxState != null) {
                if (taxState.total80G != null) {
                    taxState.total80G.setText("₹ " + AppUtils.formatAmount(total));
                }

                // While isUpdating is set the label is still refreshed but the model is left
                // alone. A pushToState here may set empty fields to "0", which fires this listener
                // again; by then each field is non-empty, so the nesting stops.
                if (!taxState.isUpdating) pushToState();
            }
        }
    };


    /**
     * Must run before any watcher is attached or pushToState is called, since both read these
     * fields.
     */
    private void bindViews(View rootView) {

        donation100NoLimitInput = rootView.findViewById(R.id.etIncomeTaxStepDonationUnder80G100PerWithoutQualifyingLimit);
        donation50NoLimitInput = rootView.findViewById(R.id.etIncomeTaxStepDonationUnder80G50PerWithoutQualifyingLimit);
        donation100LimitInput = rootView.findViewById(R.id.etIncomeTaxStepDonationUnder80G100PerWithQualifyingLimit);
        donation50LimitInput = rootView.findViewById(R.id.etIncomeTaxStepDonationUnder80G50PerWithQualifyingLimit);
        donationsSection = rootView.findViewById(R.id.llIncomeTaxStepDonationsSectionDonations);

    }

    public static DonationFragment newInstance() {
        return new DonationFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_income_tax_step_donation_under80g, container, false);
        bindViews(rootView);

        donation100NoLimitInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(donation100NoLimitInput, totalsListener));
        donation50NoLimitInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(donation50NoLimitInput, totalsListener));
        donation100LimitInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(donation100LimitInput, totalsListener));
        donation50LimitInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(donation50LimitInput, totalsListener));

        // Set after the watchers are attached so the change reaches totalsListener. The listener
        // fills the label and, through pushToState, turns the three other empty fields into "0".
        donation100NoLimitInput.setText("0");

        return rootView;
    }

    /**
     * Empty fields are rewritten to "0" first so every parseAmount call below gets text. The model
     * is written only when taxState is present.
     */
    public void pushToState() {
        if (TextUtils.isEmpty(donation100NoLimitInput.getText().toString())) {
            donation100NoLimitInput.setText("0");
        }
        if (TextUtils.isEmpty(donation50NoLimitInput.getText().toString())) {
            donation50NoLimitInput.setText("0");
        }
        if (TextUtils.isEmpty(donation100LimitInput.getText().toString())) {
            donation100LimitInput.setText("0");
        }
        if (TextUtils.isEmpty(donation50LimitInput.getText().toString())) {
            donation50LimitInput.setText("0");
        }

        if (taxState != null) {
            taxState.incomeTaxModel.setM100PerWithoutQualifyingLimit(AppUtils.parseAmount(donation100NoLimitInput.getText().toString()));
            taxState.incomeTaxModel.setM50PerWithoutQualifyingLimit(AppUtils.parseAmount(donation50NoLimitInput.getText().toString()));
            taxState.incomeTaxModel.setM100PerWithQualifyingLimit(AppUtils.parseAmount(donation100LimitInput.getText().toString()));
            taxState.incomeTaxModel.setM50PerWithQualifyingLimit(AppUtils.parseAmount(donation50LimitInput.getText().toString()));
        }

    }

    /**
     * Each setText fires that field's watcher. The closing pushToState writes the shown values
     * back even when those watcher pushes were skipped because isUpdating was set.
     */
    public void loadFromState() {
        if (taxState != null && taxState.incomeTaxModel != null) {
            donation100NoLimitInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getM100PerWithoutQualifyingLimit()));
            donation50NoLimitInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getM50PerWithoutQualifyingLimit()));
            donation100LimitInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getM100PerWithQualifyingLimit()));
            donation50LimitInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getM50PerWithQualifyingLimit()));
            pushToState();
        }
    }

    @Override
    public void onClick(View v) {
        // Only hides the keyboard; no view in this fragment gets a dialog.
        AppUtils.hideKeyboard(activity, v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an IncomeTaxCalculateActivity.
        activity = (IncomeTaxCalculateActivity) context;
        taxState = activity.calculatorFragment;
    }


}
