/*
 * Lets the user pick one of four EMI calculators by tapping its row, then opens
 * EMISelectedCalculatorActivity for that choice. Each row tap in onClick checks that row's radio,
 * unchecks the other three, and records a code from 1 to 4 in selectedType. The calculate button
 * reads that code and either sends it as the "selectedEMICalculator" extra or shows the error text
 * when nothing has been picked. Click listeners are set on the rows, not on the radio buttons.
 */
package incometax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.EMISelectedCalculatorActivity;
import com.norrerio.pf.customClasses.CustomTextView;

public class EMICalculationFragment extends Fragment implements View.OnClickListener {
    
    private View rootView;
    private RadioButton emiRadio;
    private RadioButton amountRadio;
    private RadioButton interestRadio;
    private RadioButton tenureRadio;
    private LinearLayout emiLayout;
    private LinearLayout amountLayout;
    private LinearLayout interestLayout;
    private LinearLayout tenureLayout;
    private CustomTextView calculateEmiButton;
    /**
     * 0 means no row has been picked yet. The rows set 1 for EMI, 2 for amount, 3 for interest and
     * 4 for tenure, and that number is what the next screen receives.
     */
    private int selectedType = 0;
    private FragmentActivity activity;
    private AppCompatTextView radioErrorText;
    private Fragment parentFragment;
    
    
    public static EMICalculationFragment newInstance() {
        
        return new EMICalculationFragment();
    }
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    }
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_emicalculation, container, false);
        bindViews(rootView);
        
        
        return rootView;
    }
    
    
    /**
     * Registers this fragment on the calculate button and the four row layouts; these five ids are
     * the only ones onClick acts on.
     */
    private void bindViews(View rootView) {
        
        calculateEmiButton = rootView.findViewById(R.id.ctvCalculateEMI);
        emiRadio = rootView.findViewById(R.id.rbCalculateEMI);
        amountRadio = rootView.findViewById(R.id.rbCalculateAmount);
        interestRadio = rootView.findViewById(R.id.rbCalculateInterest);
        tenureRadio = rootView.findViewById(R.id.rbCalculateTenure);
        emiLayout = rootView.findViewById(R.id.llCalculateEMI);
        amountLayout = rootView.findViewById(R.id.llCalculateAmount);
        interestLayout = rootView.findViewById(R.id.llCalculateInterest);
        tenureLayout = rootView.findViewById(R.id.llCalculateTenure);
        radioErrorText = rootView.findViewById(R.id.tvInputEMIRadioButtonError);
        
        calculateEmiButton.setOnClickListener(this);
        emiLayout.setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        tenureLayout.setOnClickListener(this);
        
        
    }
    
    
    @Override
    public void onResume() {
        
        super.onResume();
        
    }
    
    
    /**
     * Row taps only change the selection; only the calculate button leaves this screen.
     */
    @Override
    public void onClick(View v) {
        
        // Every click hides the error first, so a row tap also clears a message left from an
        // earlier empty submit.
        radioErrorText.setVisibility(View.GONE);
        
        if (v.getId() == R.id.llCalculateEMI) {
            
            // Selected EMI radio
            selectedType = 1;
            // All four radios are set on each tap so that exactly one stays checked.
            emiRadio.setChecked(true);
            amountRadio.setChecked(false);
            interestRadio.setChecked(false);
            tenureRadio.setChecked(false);
            
        } else if (v.getId() == R.id.llCalculateAmount) {
            
            // Selected Amount radio
            selectedType = 2;
            amountRadio.setChecked(true);
            emiRadio.setChecked(false);
            interestRadio.setChecked(false);
            tenureRadio.setChecked(false);
            
        } else if (v.getId() == R.id.llCalculateInterest) {
            
            // Selected Interest radio
            selectedType = 3;
            interestRadio.setChecked(true);
            amountRadio.setChecked(false);
            emiRadio.setChecked(false);
            tenureRadio.setChecked(false);
            
        } else if (v.getId() == R.id.llCalculateTenure) {
            
            // Selected Tenure radio
            selectedType = 4;
            tenureRadio.setChecked(true);
            amountRadio.setChecked(false);
            emiRadio.setChecked(false);
            interestRadio.setChecked(false);
            
        } else if (v.getId() == R.id.ctvCalculateEMI) {
            
            // While selectedType is still 0, no activity starts and the error text is shown again.
            if (selectedType != 0) {
                
                // Intent to new activity to fill details
                Intent intent = new Intent(activity, EMISelectedCalculatorActivity.class)
                        .putExtra("selectedEMICalculator", selectedType);
                startActivity(intent);
                
            } else
                radioErrorText.setVisibility(View.VISIBLE);
            
        }
        
    }
    
    
    @Override
    public void onAttach(Context context) {
        
        super.onAttach(context);
        // The host must be a FragmentActivity, because the cast throws otherwise; it serves as the
        // Context for the Intent.
        activity = (FragmentActivity) context;
        parentFragment = getParentFragment();
        
        
    }
    
    
}
