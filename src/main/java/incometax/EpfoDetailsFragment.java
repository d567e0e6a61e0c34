/*
 * Shows the EPFO feature rows and routes each tap to the matching screen, usually first clearing
 * that row's "new" flag in the shared preferences file. onAttach must supply an EPFOMainActivity
 * before onCreateView runs, because both the preferences and every launch go through that host.
 * The member-modify and income-tax screens are started through the host with request codes 9015
 * and 9014, so their results return to the host and not to this fragment. The passbook and
 * claim-status screens open only when PermissionUtils.requestPermission returns true for
 * write-storage access.
 */
package incometax;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.ClaimStatusActivity;
import com.norrerio.pf.activities.EPFMemberModifyBasicActivity;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.FaqsAndFormsActivity;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.activities.OnlineActUANActivity;
import com.norrerio.pf.activities.PassbookActivity;

import app.util.PermissionUtils;

public class EpfoDetailsFragment extends Fragment implements View.OnClickListener {

    //Views
    RecyclerView featureList;

    private SharedPreferences prefs;
    /**
     * Host activity, set in onAttach; it is the context for the preferences and the launcher for
     * every screen opened from onClick.
     */
    private EPFOMainActivity mainActivity;



    private void bindViews(View view) {
        // The list is only looked up here; no adapter or layout manager is attached to it in this
        // fragment.
        featureList=view.findViewById(R.id.rvEPFOFeatureList);
        // onClick tells the rows apart by their ids, so every row hands its taps to it.
        for (int row : new int[]{R.id.llGetDetailsMemberModify, R.id.llGetDetailsFaqsAndForms, R.id.llGetDetailsSMS,
                R.id.llGetDetailsPassbook, R.id.llGetDetailsClaimStatus, R.id.llActUANSMS,
                R.id.llGetDetailsInvestment, R.id.llGetDetailsIncomeTaxCalc}) {
            view.findViewById(row).setOnClickListener(this);
        }
    }



    /**
     * The flag goes into the arguments bundle under "hasCallToEPFOContinue", but onCreateView
     * takes its value from the host activity's field, not from these arguments.
     */
    public static EpfoDetailsFragment newInstance(boolean hasCallToEPFOContinue) {

        Bundle args = new Bundle();
        args.putBoolean("hasCallToEPFOContinue", hasCallToEPFOContinue);
        EpfoDetailsFragment fragment = new EpfoDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epfoget_details, container, false);
        bindViews(view);
        // prefs must be set before any row can be tapped, since every flag-clearing branch of
        // onClick writes through it.
        prefs = mainActivity.getSharedPreferences("EPFOBalSharedPrefs", mainActivity.MODE_PRIVATE);
        boolean hasCallToEPFOContinue = mainActivity.hasCallToEPFOContinue;

        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.llGetDetailsMemberModify){
            // apply() writes the cleared flag asynchronously, so the flag is already updated in
            // memory when the new screen starts.
            prefs.edit().putBoolean("Prefs_isNewMemberModify",false).apply();
            Intent i=new Intent(mainActivity, EPFMemberModifyBasicActivity.class);
            // Started on the host activity, so the result with code 9015 is delivered to the
            // host's onActivityResult.
            mainActivity.startActivityForResult(i,9015);
        }else if (v.getId() == R.id.llGetDetailsFaqsAndForms) {

            //hide the new category
            prefs.edit().putBoolean("Prefs_isNewForms",false).apply();
            //open the activity
            startActivity(new Intent(mainActivity, FaqsAndFormsActivity.class));
            
        } else if (v.getId() == R.id.llGetDetailsSMS) {

        } else if (v.getId() == R.id.llGetDetailsPassbook) {

            //hide the new category
            prefs.edit().putBoolean("Prefs_isNewPassbook",false).apply();

            //check WRITE permission first
            if (PermissionUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
                //open the activity
                startActivity(new Intent(getContext(), PassbookActivity.class));
            }

        } else if (v.getId() == R.id.llGetDetailsClaimStatus) {

            //hide the new category
            prefs.edit().putBoolean("Prefs_isNewClaimStatus",false).apply();

            //check WRITE permission first
            if (PermissionUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
                //open the activity
                startActivity(new Intent(getContext(), ClaimStatusActivity.class));
            }

        } else if (v.getId() == R.id.llActUANSMS) {
            // Unlike the other rows, this one opens its screen without clearing a preference flag.
            startActivity(new Intent(mainActivity, OnlineActUANActivity.class));
        } else if (v.getId() == R.id.llGetDetailsInvestment) {

            //hide the new category
            prefs.edit().putBoolean("Prefs_isNewInvestment",false).apply();

        } else if (v.getId() == R.id.llGetDetailsIncomeTaxCalc) {

            prefs.edit().putBoolean("Prefs_isNewIncomeTaxCalc",false).apply();
            Intent i=new Intent(mainActivity, IncomeTaxCalculateActivity.class);
            // Code 9014 lets the host tell this result apart from the member-modify result (9015).
            mainActivity.startActivityForResult(i,9014);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any host other than
        // EPFOMainActivity.
        mainActivity = (EPFOMainActivity) context;
    }

}
