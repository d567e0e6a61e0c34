/*
 * Shows an EMI payment schedule in a RecyclerView, either by month or by year. newInstance puts
 * the model in the arguments, onCreate reads it back, and onCreateView binds the views and builds
 * the first list. The monthly flag starts false, so the yearly schedule shows first. The two
 * toggles restyle themselves, flip the flag and rebuild the list through setupSchedule.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EmiScheduleAdapter;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EMIModel;

public class PaymentScheduleFragment extends Fragment
        implements View.OnClickListener {

    private RecyclerView scheduleList;
    private TextView monthlyToggle;
    private TextView yearlyToggle;
    private TextView monthYearLabel;

    private Activity activity;

    private View rootView;

    public boolean monthly = false;

    public EMIModel emiModel;

    /**
     * The model is stored in the arguments Bundle, which the system keeps, so a fragment it
     * rebuilds through the no-arg constructor reads the model back in onCreate.
     */
    public static PaymentScheduleFragment newInstance(EMIModel emiModel) {

        PaymentScheduleFragment fragment = new PaymentScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("emiModel", emiModel);
        fragment.setArguments(args);
        return fragment;

    }

    private void bindViews(View view) {

        this.scheduleList = view.findViewById(R.id.recEMISchedule);

        this.monthlyToggle = view.findViewById(R.id.tvEMICalcPaymentScheduleToggleMonthly);
        this.monthlyToggle.setOnClickListener(this);

        this.yearlyToggle = view.findViewById(R.id.tvEMICalcPaymentScheduleToggleYearly);
        this.yearlyToggle.setOnClickListener(this);

        this.monthYearLabel = view.findViewById(R.id.tvEMICalcPaymentScheduleMonthYear);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For an instance made without newInstance, getArguments is null and this line throws.
        this.emiModel = (EMIModel) getArguments().getSerializable("emiModel");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_emicalc_payment_schedule, container, false);
        bindViews(rootView);

        setupSchedule();

        return this.rootView;
    }

    /**
     * Each call builds a fresh EmiScheduleAdapter and layout manager for the current monthly flag
     * and replaces the old ones. A null model leaves the list as it was, and any exception is only
     * printed.
     */
    private void setupSchedule() {

        try {
            if(emiModel != null) {
                EmiScheduleAdapter emiScheduleAdapter = new EmiScheduleAdapter(this.activity, emiModel, this.monthly);
                LinearLayoutManager emiScheduleLayoutManager = new LinearLayoutManager(this.activity);
                scheduleList.setLayoutManager(emiScheduleLayoutManager);
                scheduleList.setAdapter(emiScheduleAdapter);
                if(monthly) {
                    // The view cache is sized to the row count, so rows scrolled off screen stay
                    // built instead of being rebound.
                    scheduleList.setItemViewCacheSize(emiModel.getMonthList().size());
                }
                else {
                    scheduleList.setItemViewCacheSize(emiModel.getYearlyEMIList().size());                    
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace(); 
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tvEMICalcPaymentScheduleToggleMonthly) {
            monthYearLabel.setText(getString(R.string.month));
            // The flag is set before setupSchedule so the new adapter is created with monthly
            // rows.
            monthly = true;
            monthlyToggle.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
            monthlyToggle.setTextColor(this.getResources().getColor(R.color.color_white));
            monthlyToggle.setTypeface(null, Typeface.BOLD);
            yearlyToggle.setBackgroundColor(this.getResources().getColor(R.color.color_white));
            yearlyToggle.setTextColor(this.getResources().getColor(R.color.colorAccent));
            yearlyToggle.setTypeface(null, Typeface.NORMAL);
            setupSchedule();
        } else if (v.getId() == R.id.tvEMICalcPaymentScheduleToggleYearly) {
            monthYearLabel.setText(getString(R.string.year));
            monthly = false;
            monthlyToggle.setBackgroundColor(this.getResources().getColor(R.color.color_white));
            monthlyToggle.setTextColor(this.getResources().getColor(R.color.colorAccent));
            monthlyToggle.setTypeface(null, Typeface.NORMAL);
            yearlyToggle.setBackgroundColor(this.getResources().getColor(R.color.colorAccent));
            yearlyToggle.setTextColor(this.getResources().getColor(R.color.color_white));
            yearlyToggle.setTypeface(null, Typeface.BOLD);
            setupSchedule();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host is not a FragmentActivity; the stored activity is the context for the
        // adapter and the layout manager.
        this.activity = (FragmentActivity) context;
    }
}
