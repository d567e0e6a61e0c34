/*
 * Collects the taxpayer's name, person type, place of residence and number of children for the
 * income tax calculator, and copies them into the shared model held by the calculator fragment.
 * onAttach takes the host activity and its calculator fragment. onCreateView builds the form and
 * attaches listeners, and edits to the name or either spinner call updateModel, which writes all
 * four values to taxStep.incomeTaxModel. populateFields works the other way, loading the model
 * back into the form. A person type change also tells the other-deductions step to refresh its
 * senior citizen fields, and a non-empty children count makes the calculator refresh its allowance
 * views.
 */
package incometax;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;

import app.util.AppUtils;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PersonalDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PersonalDetailsFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    /**
     * Order matters: position 0 is selected on creation and is the fallback in populateFields, and
     * the selected string itself, not its index, is what goes into the model.
     */
    public static String[] PERSON_TYPES = {"Male", "Female", "Senior Citizen", "Super Senior Citizen"};
    private AppCompatSpinner personTypeSpinner;
    private AppCompatSpinner residenceSpinner;
    public TextInputEditText childrenInput;
    private TextInputEditText nameInput;

    /**
     * Log tag is the fully qualified class name, used when building the view fails.
     */
    private String tag = this.getClass().getName();

    private SharedPreferences prefs;

    private IncomeTaxCalculateActivity activity;

    /**
     * Filled in onAttach because getString needs an attached fragment; index 0 is metro and index
     * 1 is non-metro, which the fallback in populateFields relies on.
     */
    private String[] residenceOptions;

    /**
     * Calculator fragment that owns incomeTaxModel. It is read once in onAttach, so if the
     * activity had no calculatorFragment at that moment, every model write and refresh in this
     * fragment is skipped.
     */
    private IncomeTaxCalculateFragment taxStep;


    private void bindViews(View v) {
        personTypeSpinner = v.findViewById(R.id.spnIncomeTaxStepPersonalDetailsPersonType);
        residenceSpinner = v.findViewById(R.id.spnIncomeTaxStepPersonalDetailsPlaceOfResidance);
        childrenInput = v.findViewById(R.id.etIncomeTaxStepPersonalDetailsChildren);
        nameInput = v.findViewById(R.id.etIncomeTaxStepPersonalDetailsName);

    }

    public PersonalDetailsFragment() {
        // Required empty public constructor
    }

    public static PersonalDetailsFragment newInstance() {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();


        return fragment;
    }

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try{
            rootView = inflater.inflate(R.layout.fragment_income_tax_step_personal_details, container, false);

            bindViews(rootView);

            // These preferences are also read by populateFields, so that method needs onCreateView
            // to have run first, just as it needs the bound views.
            prefs = getActivity().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

            // The name is pre-filled only when a stored name exists; a missing or empty preference
            // leaves the field as the layout has it.
            if(!prefs.getString("Prefs_referUserName", "").equalsIgnoreCase("")){
                nameInput.setText(prefs.getString("Prefs_referUserName", ""));
            }
            // activity is already set here because onAttach runs before onCreateView.
            ArrayAdapter<String> personTypeAdapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    PERSON_TYPES);

            personTypeSpinner.setAdapter(personTypeAdapter);
            personTypeSpinner.setSelection(0);

            personTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try{
                        if(taxStep!=null){
                            // Passes the 80TTB deduction of the year chosen in the calculator,
                            // plus the chosen type string. Any exception here, such as a year
                            // index outside the slab list, is caught and also skips updateModel
                            // for that selection.
                            taxStep.otherDeductionFragment.updateSeniorCitizenFields(activity.incomeTaxSlabList.get(taxStep.selectedYearIndex).getData().getDeduction80TTB(), personTypeSpinner.getSelectedItem().toString());
                            updateModel();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            ArrayAdapter<String> residenceAdapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_spinner_dropdown_item,
                    residenceOptions);
            residenceSpinner.setAdapter(residenceAdapter);
            residenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    updateModel();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            childrenInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field does not refresh allowances. updateModel later turns an
                    // empty field into "0", which comes back through this watcher with length 1
                    // and does trigger the refresh. This watcher never writes the count to the
                    // model itself.
                    if(s.length()>0){
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if(taxStep!=null) taxStep.updateAllowanceViews();
                            }
                        });

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateModel();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Writes the initial form values into the model once all listeners are in place.
            updateModel();
            return rootView;

        }catch (Exception e){
            Log.d(tag, "onCreateView: "+e.getMessage());
        }
        return null;
    }

    public void updateModel(){
        try{
            // An empty children field is replaced with "0" before parsing, so parseInt never sees
            // an empty string; this setText also passes through the children watcher.
            if(TextUtils.isEmpty(childrenInput.getText().toString())){
                childrenInput.setText(""+0);
            }
            if(taxStep!=null){
                if(taxStep.incomeTaxModel!=null){
                    taxStep.incomeTaxModel.setName(nameInput.getText().toString().trim());
                    taxStep.incomeTaxModel.setPersonType(personTypeSpinner.getSelectedItem().toString());
                    taxStep.incomeTaxModel.setPlaceOfResidence(residenceSpinner.getSelectedItem().toString());
                    // The setters run in order, so non-numeric text makes parseInt throw after
                    // name, type and residence are already stored. The model keeps its previous
                    // children count and the exception is only printed.
                    taxStep.incomeTaxModel.setChildren(Integer.parseInt(childrenInput.getText().toString()));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void populateFields(){
        try{
            if(taxStep!=null){
                if(taxStep.incomeTaxModel!=null){
                    if(TextUtils.isEmpty(taxStep.incomeTaxModel.getName())){
                        nameInput.setText(prefs.getString("Prefs_referUserName", ""));
                    }else{
                        nameInput.setText(taxStep.incomeTaxModel.getName());
                    }
                    // Setting the name above has already run updateModel through its watcher while
                    // the spinners were still at their old positions; the call at the end stores
                    // the loaded values together.
                    childrenInput.setText(taxStep.incomeTaxModel.getChildren()+"");
                    // indexOf gives -1 for a stored value that is not in the list. Person type then
                    // falls back to the first entry, the model's default "Male". Residence falls
                    // back to non-metro (position 1), as the calculator reads any residence other
                    // than metro, including none stored.
                    int personIndex = Arrays.asList(PERSON_TYPES).indexOf(taxStep.incomeTaxModel.getPersonType());
                    personTypeSpinner.setSelection(Math.max(personIndex, 0));
                    int residenceIndex = Arrays.asList(residenceOptions).indexOf(taxStep.incomeTaxModel.getPlaceOfResidence());
                    residenceSpinner.setSelection(residenceIndex < 0 ? 1 : residenceIndex);
                    updateModel();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard for the clicked view through AppUtils, using the host activity.
        AppUtils.hideKeyboard(activity,view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an IncomeTaxCalculateActivity; any other context makes this cast throw
        // a ClassCastException.
        activity = (IncomeTaxCalculateActivity)context;
        taxStep = activity.calculatorFragment;
        residenceOptions = new String[]{getString(R.string.metro), getString(R.string.non_metro)};
    }
}
