/*
 * Gathers the other deduction inputs: home loan interest, the first home buyer choice, 80E and
 * 80EE interest, 80TTA and 80TTB interest and any other deductions. It shows their sum in the
 * shared calculator fragment's total label and stores each value in that fragment's income tax
 * model. onAttach must run first: it saves the activity, takes taxState from its
 * calculatorFragment and rebuilds yesNoOptions from string resources. Every amount field's watcher
 * is given totalsListener, which recomputes the sum and pushes unless taxState.isUpdating is set,
 * and the spinner pushes on selection. updateSeniorCitizenFields lets outside code show, hide or
 * zero the 80TTB field, and loadFromState fills the views from the model before pushing back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

import java.util.Arrays;

public class OtherDeductionsFragment extends Fragment implements View.OnClickListener {

    private IncomeTaxCalculateActivity activity;
    private View rootView;
    private IncomeTaxCalculateFragment taxState;

    private TextInputEditText homeLoanInput, sec80eInput, sec80eeInput, sec80ttaInput, sec80ttbInput, otherDeductionsInput;
    private AppCompatSpinner firstHomeBuyerSpinner;
    /**
     * Replaced in onAttach with the localized no and yes strings in that order, so No is index 0
     * and Yes is index 1. The spinner and the yes/no lookups use the replaced array.
     */
    private String[] yesNoOptions = {"No", "Yes"};
    private TextInputLayout sec80ttbLayout;
    /**
     * Frame holding the 80TTB info icon. It is hidden and shown together with the 80TTB field.
     */
    private FrameLayout infoFrame;
    private ImageView infoIcon;

    /**
     * Sums the six amount fields, with blank counting as zero; commas are removed from the last
     * three before parsing. For example, home loan 200000 and 80E 50000 with the others blank
     * gives ₹ followed by the formatted 250000. The first home buyer choice does not enter the
     * sum.
     */
    private IncomeTaxCalculator.TextChangeCallback totalsListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {

            Double total = 0d;
            if (!TextUtils.isEmpty(homeLoanInput.getText().toString())) {
                total += AppUtils.parseAmount(homeLoanInput.getText().toString());
            }
            if (!TextUtils.isEmpty(sec80eeInput.getText().toString())) {
                total += AppUtils.parseAmount(sec80eeInput.getText().toString());
            }
            if (!TextUtils.isEmpty(sec80eInput.getText().toString())) {
                total += AppUtils.parseAmount(sec80eInput.getText().toString());
            }
            if (!TextUtils.isEmpty(sec80ttaInput.getText().toString())) {
                total += AppUtils.parseAmount(sec80ttaInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(sec80ttbInput.getText().toString())) {
                total += AppUtils.parseAmount(sec80ttbInput.getText().toString().replaceAll(",", ""));
            }
            if (!TextUtils.isEmpty(otherDeductionsInput.getText().toString())) {
                total += AppUtils.parseAmount(otherDeductionsInput.getText().toString().replaceAll(",", ""));
            }

            if (taxState != null && taxState.otherDeductionTotal != null) {
                taxState.otherDeductionTotal.setText("₹ " + AppUtils.formatAmount(total));
            }
            // The label is refreshed even during isUpdating; only the model push is held back.
            if (taxState != null && !taxState.isUpdating) pushToState();
        }
    };
    /**
     * On any selection event this pushes all values, not just the yes/no choice.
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

        homeLoanInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsSelfOccupiedHomeLoanInterestSec24);
        firstHomeBuyerSpinner = rootView.findViewById(R.id.spnIncomeTaxStepDeductionsIsFirstHomeBuyer);
        sec80eInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsInterestPaidForHigherEducationLoanSec80E);
        sec80ttaInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsInterestFromSBAccountSec80TTA);
        otherDeductionsInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsAnyOtherDeductions);

        sec80eeInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsPaidHomeLoanInterestSec80EE);
        sec80ttbInput = rootView.findViewById(R.id.etIncomeTaxStepDeductionsInterestFromFDsSec80TTB);
        sec80ttbLayout = rootView.findViewById(R.id.txtInputIncomeTaxStepDeductionsInterestFromFDsSec80TTB);

        infoFrame = rootView.findViewById(R.id.flIncomeTaxStepDeductionsInterestFromFDsSec80TTB);
        infoIcon = rootView.findViewById(R.id.imgIncomeTaxStepDeductionsInterestFromFDsSec80TTB);
        // This fragment handles the icon click, which hides the keyboard and opens the 80TTB
        // dialog.
        infoIcon.setOnClickListener(this);

    }

    public static OtherDeductionsFragment newInstance() {
        return new OtherDeductionsFragment();
    }

    /**
     * Not cancelable by the back button or an outside tap; only OK dismisses it.
     */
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
        rootView = inflater.inflate(R.layout.fragment_income_tax_step_deductions_other, container, false);
        bindViews(rootView);

        SpannableString fdInterestHint = new SpannableString(getString(R.string.interest_from_fd_post_office_sec_80ttb));
        // Colours the characters at indexes 5 and 6 red. The hint string needs at least 7
        // characters, or setSpan throws.
        fdInterestHint.setSpan(new ForegroundColorSpan(Color.RED), 5, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        sec80ttbLayout.setHint(fdInterestHint);

        // Built after onAttach, so it shows the localized options.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, yesNoOptions);
        firstHomeBuyerSpinner.setAdapter(monthAdapter);
        firstHomeBuyerSpinner.setOnItemSelectedListener(spinnerListener);

        homeLoanInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(homeLoanInput, totalsListener));
        sec80eeInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(sec80eeInput, totalsListener));
        sec80eInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(sec80eInput, totalsListener));
        sec80ttaInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(sec80ttaInput, totalsListener));
        sec80ttbInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(sec80ttbInput, totalsListener));
        otherDeductionsInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherDeductionsInput, totalsListener));

        return rootView;
    }

    // The 80TTB field is shown only for (super) senior citizens with a positive total
    public void updateSeniorCitizenFields(Double total, String age) {
        // total is unboxed and age is called directly, so both must be non-null. Example: total
        // 600000 with age "senior citizen" matches ignoring case and shows the field.
        if (total > 0d) {
            if (age.equalsIgnoreCase("Senior Citizen") || age.equalsIgnoreCase("Super Senior Citizen")) {
                sec80ttbLayout.setVisibility(View.VISIBLE);
                infoFrame.setVisibility(View.VISIBLE);
            } else {
                // For any other age the amount is reset to "0" before hiding. Through the watcher
                // this also zeroes the model value unless isUpdating is set; for example, age
                // "Individual" with 10000 entered ends with 0.
                sec80ttbInput.setText("0");
                sec80ttbLayout.setVisibility(View.GONE);
                infoFrame.setVisibility(View.GONE);
            }
        } else {
            // With a total of 0 or less the field is hidden but its value is kept, so it still
            // counts in the sum and the model.
            sec80ttbLayout.setVisibility(View.GONE);
            infoFrame.setVisibility(View.GONE);
        }

    }


    /**
     * Each empty field set to "0" fires its watcher once. After that all six are non-empty, so the
     * nested pushes stop.
     */
    public void pushToState() {
        if (TextUtils.isEmpty(homeLoanInput.getText().toString())) {
            homeLoanInput.setText("0");
        }
        if (TextUtils.isEmpty(sec80eeInput.getText().toString())) {
            sec80eeInput.setText("0");
        }
        if (TextUtils.isEmpty(sec80eInput.getText().toString())) {
            sec80eInput.setText("0");
        }
        if (TextUtils.isEmpty(sec80ttaInput.getText().toString())) {
            sec80ttaInput.setText("0");
        }
        if (TextUtils.isEmpty(sec80ttbInput.getText().toString())) {
            sec80ttbInput.setText("0");
        }
        if (TextUtils.isEmpty(otherDeductionsInput.getText().toString())) {
            otherDeductionsInput.setText("0");
        }

        if (taxState != null && taxState.incomeTaxModel != null) {
            taxState.incomeTaxModel.setSelfOccupiedHomeLoanInterestSec24(AppUtils.parseAmount(homeLoanInput.getText().toString()));
            // True only when the selected text equals the localized yes string, ignoring case.
            taxState.incomeTaxModel.setFirstHomeBuyer(firstHomeBuyerSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.yes)));
            taxState.incomeTaxModel.setInterestPaidHomeLoanInterestSec80EE(AppUtils.parseAmount(sec80eeInput.getText().toString()));
            taxState.incomeTaxModel.setInterestPaidForHigherEducationLoanSec80E(AppUtils.parseAmount(sec80eInput.getText().toString()));
            taxState.incomeTaxModel.setInterestFromSBAccountSec80TTA(AppUtils.parseAmount(sec80ttaInput.getText().toString()));
            taxState.incomeTaxModel.setInterestFromFDsPostOfficeSec80TTB(AppUtils.parseAmount(sec80ttbInput.getText().toString()));
            taxState.incomeTaxModel.setAnyOtherDeductions(AppUtils.parseAmount(otherDeductionsInput.getText().toString()));

        }
    }

    public void loadFromState() {
        if (taxState != null && taxState.incomeTaxModel != null) {
            homeLoanInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getSelfOccupiedHomeLoanInterestSec24()));
            // Selects by looking up the localized yes or no string in yesNoOptions, which gives
            // index 1 or 0.
            if (taxState.incomeTaxModel.isFirstHomeBuyer()) {
                firstHomeBuyerSpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.yes)));
            } else {
                firstHomeBuyerSpinner.setSelection(Arrays.asList(yesNoOptions).indexOf(getString(R.string.no)));
            }
            sec80eeInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getInterestPaidHomeLoanInterestSec80EE()));
            sec80eInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getInterestPaidForHigherEducationLoanSec80E()));
            sec80ttaInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getInterestFromSBAccountSec80TTA()));
            sec80ttbInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getInterestFromFDsPostOfficeSec80TTB()));
            otherDeductionsInput.setText(AppUtils.formatAmount(taxState.incomeTaxModel.getAnyOtherDeductions()));
            // Writes the shown values back even when watcher pushes were skipped during
            // isUpdating.
            pushToState();
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(activity, v);
        // The info icon's click reaches here through the listener set in bindViews; other views
        // only hide the keyboard.
        if (v.getId() == R.id.imgIncomeTaxStepDeductionsInterestFromFDsSec80TTB) {
            showInfoDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (IncomeTaxCalculateActivity) context;
        taxState = activity.calculatorFragment;
        // getString works here because the fragment is attached to a context by this point.
        yesNoOptions = new String[]{getString(R.string.no), getString(R.string.yes)};
    }


}
