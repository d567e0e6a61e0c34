/*
 * Collects house-property and other-source amounts for the income tax calculator, shows their net
 * in the calculator fragment's property total, and copies the entered values into the shared
 * income tax model. onAttach takes the host IncomeTaxCalculateActivity and reads its
 * calculatorFragment, so that fragment must already be set when this one attaches. onCreateView
 * inflates and binds the widgets, puts one shared callback on all four amount fields, and fills
 * the property-type spinner. Each edit checks the loss cap, recomputes the net and posts
 * saveToModel unless the calculator is updating. loadFromModel pushes model values back into the
 * fields and then saves them again.
 */
package incometax;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

import java.util.Arrays;

public class IncomeOtherSourcesFragment extends Fragment implements View.OnClickListener {

    public LinearLayout otherSourcesSection;
    /**
     * The spinner lists these strings, and loadFromModel looks up the stored type by exact match
     * in this array. The selection listener compares "Self - Occupied" ignoring case, so renaming
     * an entry means changing both places.
     */
    public static String[] propertyTypes = new String[]{"Self - Occupied", "Let Out" };
    private final String logTag = getClass().getSimpleName();

    //Data Fields.
    private double maxLossAmount = 200000;

    //Widgets.
    private TextInputEditText houseLossInput;
    private AppCompatSpinner propertyTypeSpinner;
    private TextInputEditText rentReceivedInput;
    private TextInputEditText municipalTaxInput;
    private TextInputEditText otherIncomeInput;
    private TextInputLayout houseLossLayout;
    private TextInputLayout rentReceivedLayout;
    private TextInputLayout municipalTaxLayout;

    /**
     * Must run after inflation and before any watcher or listener is attached, because every
     * callback and saveToModel reads these fields directly.
     */
    private void bindViews(View v) {
        otherIncomeInput = v.findViewById(R.id.etIncomeTaxStepIncomeOtherSourcesAnyOtherIncome);
        rentReceivedInput = v.findViewById(R.id.etIncomeTaxStepIncomeOtherPropertyRentReceived);
        rentReceivedLayout = v.findViewById(R.id.txtInputIncomeTaxStepIncomeOtherPropertyRentReceived);
        municipalTaxInput = v.findViewById(R.id.etIncomeTaxStepIncomeOtherPropertyMunicipalTaxPaid);
        municipalTaxLayout = v.findViewById(R.id.txtInputIncomeTaxStepIncomeOtherPropertyMunicipalTaxPaid);
        otherSourcesSection = v.findViewById(R.id.llIncomeTaxStepIncomeOtherSection);
        propertyTypeSpinner = v.findViewById(R.id.spnIncomeTaxStepIncomeOtherPropertyType);
        houseLossInput = v.findViewById(R.id.etIncomeTaxStepIncomeOtherPropertyHouseLossAmount);
        houseLossLayout = v.findViewById(R.id.txtInputIncomeTaxStepIncomeOtherPropertyHouseLossAmount);
    }


    //Activity & Fragment.
    private IncomeTaxCalculateFragment calculator;
    /**
     * Both are set in onAttach. calculator holds whatever activity.calculatorFragment was at that
     * moment and is not refreshed later.
     */
    private IncomeTaxCalculateActivity activity;
    private View rootView;

    public static IncomeOtherSourcesFragment newInstance() {
        return new IncomeOtherSourcesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is any other activity, this cast throws ClassCastException, and nothing here
        // catches it.
        activity = (IncomeTaxCalculateActivity) context;
        calculator = activity.calculatorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or wiring is logged, and onCreateView then returns null,
        // which leaves the fragment with no view.
        try {
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_income_other_sources, container, false);
            bindViews(rootView);

            //Watchers.
            houseLossInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(houseLossInput,valueListener));
            // All four fields share valueListener, which tells them apart by the TextInputEditText
            // it receives.
            rentReceivedInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(rentReceivedInput,valueListener));
            municipalTaxInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(municipalTaxInput,valueListener));
            otherIncomeInput.addTextChangedListener(new IncomeTaxCalculator.CursorEndWatcher(otherIncomeInput,valueListener));

            //Spinners.
            ArrayAdapter propertyTypeAdapter = new ArrayAdapter<String>(activity,
                    android.R.layout.simple_spinner_dropdown_item, propertyTypes);
            propertyTypeSpinner.setAdapter(propertyTypeAdapter);
            propertyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String propertyType = parent.getItemAtPosition(position).toString();
                    // A self-occupied property hides rent and municipal tax and clears them. The
                    // saveToModel call below then writes "0" into the empty fields, so the model
                    // stores 0 for both. Choosing "Let Out" only shows the fields again.
                    if ( propertyType.equalsIgnoreCase("Self - Occupied")) {
                        rentReceivedLayout.setVisibility(View.GONE);
                        municipalTaxLayout.setVisibility(View.GONE);
                        rentReceivedInput.setText("");
                        municipalTaxInput.setText("");
                    } else {
                        rentReceivedLayout.setVisibility(View.VISIBLE);
                        municipalTaxLayout.setVisibility(View.VISIBLE);
                    }
                    // Saves on every selection, so the model's type of house property follows the
                    // spinner.
                    saveToModel();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            return rootView;
        } catch (Exception e) {
            Log.d(logTag, "onCreateView: "+e.getMessage());
            return null;
        }
    }

    /**
     * A field initializer, so the callback already exists before onCreateView hands it to the
     * watchers.
     */
    private IncomeTaxCalculator.TextChangeCallback valueListener = new IncomeTaxCalculator.TextChangeCallback() {
        @Override
        public void onEditTextChanged(TextInputEditText editText) {
            try {
                if (editText != null) {
                    try {
                        // The cap check applies only to the house-loss field. For example, 250,000
                        // is above the 200000 cap, so the layout shows "Max Loss Amount ₹ " with
                        // the formatted cap, but the amount is still counted and saved.
                        if (editText.equals(houseLossInput)) {
                            if (AppUtils.parseAmount(houseLossInput.getText().toString())>maxLossAmount) {
                                houseLossLayout.setErrorEnabled(true);
                                houseLossLayout.setError("Max Loss Amount ₹ "+AppUtils.formatAmount(maxLossAmount));
                            } else {
                                houseLossLayout.setErrorEnabled(false);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A NumberFormatException here skips only the cap check, and the net below
                        // is still computed.
                        e.printStackTrace();
                    }
                }

                // House loss and municipal tax reduce the total, rent and other income add to it.
                Double total = 0d;
                if (!TextUtils.isEmpty(houseLossInput.getText().toString())) {
                    total -= AppUtils.parseAmount(houseLossInput.getText().toString());
                }
                if (!TextUtils.isEmpty(rentReceivedInput.getText().toString())) {
                    total += AppUtils.parseAmount(rentReceivedInput.getText().toString());
                }
                if (!TextUtils.isEmpty(municipalTaxInput.getText().toString())) {
                    total -= AppUtils.parseAmount(municipalTaxInput.getText().toString());
                }
                if (!TextUtils.isEmpty(otherIncomeInput.getText().toString())) {
                    total += AppUtils.parseAmount(otherIncomeInput.getText().toString());
                }
                // For example, a loss of 50,000, rent of 120,000, municipal tax of 10,000 and
                // other income of 20,000 give -50,000 + 120,000 - 10,000 + 20,000 = 80,000, shown
                // as ₹ plus the formatted amount. The result goes negative when the deductions
                // exceed the income.
                calculator.propertyTotal.setText("₹ "+AppUtils.formatAmount(total));

                // The save is posted rather than run inline. calculator.isUpdating is read when
                // the runnable runs, not at the time of the edit.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (calculator != null) {
                            if (!calculator.isUpdating) {
                                saveToModel();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure above is logged and ends the callback without posting a save.
                Log.d(logTag,"onValueEntered: Income Other Sources "+e.getMessage());
            }
        }
    };

    /**
     * Writes nothing unless calculator and its model both exist. Empty fields are first set to
     * "0", which fires their watchers. Parsing then reads the filled text, so every setter
     * receives a number.
     */
    public void saveToModel() {
        try {
            if (calculator!=null && calculator.incomeTaxModel != null) {
                if (TextUtils.isEmpty(houseLossInput.getText().toString())) {
                    houseLossInput.setText("0");
                }
                if (TextUtils.isEmpty(rentReceivedInput.getText().toString())) {
                    rentReceivedInput.setText("0");
                }
                if (TextUtils.isEmpty(municipalTaxInput.getText().toString())) {
                    municipalTaxInput.setText("0");
                }
                if (TextUtils.isEmpty(otherIncomeInput.getText().toString())) {
                    otherIncomeInput.setText("0");
                }

                calculator.incomeTaxModel.setLossFromHouseProperty(AppUtils.parseAmount(houseLossInput.getText().toString()));
                // Stores the display string itself, such as "Let Out", which loadFromModel later
                // matches against propertyTypes.
                calculator.incomeTaxModel.setTypeOfHouseProperty(propertyTypeSpinner.getSelectedItem().toString());
                calculator.incomeTaxModel.setRentReceived(AppUtils.parseAmount(rentReceivedInput.getText().toString()));
                calculator.incomeTaxModel.setMunicipalTaxPaid(AppUtils.parseAmount(municipalTaxInput.getText().toString()));
                calculator.incomeTaxModel.setAnyOtherIncome(AppUtils.parseAmount(otherIncomeInput.getText().toString()));
            }
        } catch (Exception e) {
            // Failures are only printed, and any setter that ran before the failing one keeps its
            // new value.
            e.printStackTrace();
        }
    }

    /**
     * Needs the views bound by onCreateView. Each setText fires that field's watcher. The closing
     * saveToModel parses the formatted text again, so formatAmount output must read back through
     * parseAmount.
     */
    public void loadFromModel() {
        if (calculator!= null && calculator.incomeTaxModel!= null) {
            houseLossInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getLossFromHouseProperty()));

            int index = Arrays.asList(propertyTypes).indexOf(calculator.incomeTaxModel.getTypeOfHouseProperty());
            // A type that is unknown or null gives index -1, which Math.max turns into 0, that is
            // "Self - Occupied".
            propertyTypeSpinner.setSelection(Math.max(index, 0));

            rentReceivedInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getRentReceived()));
            municipalTaxInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getMunicipalTaxPaid()));
            otherIncomeInput.setText(AppUtils.formatAmount(calculator.incomeTaxModel.getAnyOtherIncome()));
            saveToModel();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard through AppUtils for the clicked view.
        AppUtils.hideKeyboard(activity, v);
    }
}
