/*
 * Fetches the loan calculations saved on the server for the current profile and lists them in a
 * RecyclerView, falling back to an empty-state image. onCreateView binds the list and image and
 * opens the "EPFOBalSharedPrefs" preferences. loadSavedLoans reads the profile id and user token
 * from them, copies the token into the static Constants.userToken, and calls LoanCalculationApi
 * with a Retrofit callback that fills the list or shows a dialog. Loading starts from
 * setUserVisibleHint, from onActivityResult for request 9012 with RESULT_OK, and from the retry
 * dialog. The progress indicator lives on the host EMICalculatorActivity; the response, failure,
 * missing-token and exception branches dismiss it.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SavedLoansAdapter;
import constants.Constants;
import app.util.AppUtils;
import app.util.DialogUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.EMICalculatorActivity;
import com.norrerio.pf.api.LoanCalculationApi;
import com.norrerio.pf.models.LoanCalculationModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EMISavedLoansFragment extends Fragment {
    
    private View rootView;
    /**
     * Host activity, cast in onAttach; it provides the preferences, the progress indicator and the
     * dialog context.
     */
    private EMICalculatorActivity activity;
    private SharedPreferences prefs;
    /**
     * Re-read from preferences on each load and again on a 200 response; it defaults to an empty
     * string when no id is stored.
     */
    private String profileId;
    private RecyclerView savedLoansList;
    private ImageView emptyImage;
    private Fragment parentFragment;
    
    
    public static EMISavedLoansFragment newInstance() {
    
        return new EMISavedLoansFragment();
    }
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    }
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_emisaved_loans, container, false);
        bindViews(rootView);
        
        
        // Kept in a field because loadSavedLoans and its callback read the profile id and token
        // from it later.
        prefs = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
    
        profileId = prefs.getString("Prefs_profileId", "");
    
    
        return rootView;
    }
    
    
    private void bindViews(View rootView) {
    
        savedLoansList = rootView.findViewById(R.id.recEMICalculateSavedList);
        emptyImage = rootView.findViewById(R.id.ivEMICalculateSavedNoData);
        
    }
    
    
    @Override
    public void onResume() {
        
        super.onResume();
        
    }
    
    
    /**
     * Needs prefs and the view fields, which exist only after onCreateView. The steps run in
     * order: network check, progress, profile id, token, then the request.
     */
    private void loadSavedLoans() {
    
        try {
            // Check network connectivity first
            if (AppUtils.isNetworkAvailable()) {
                // Progress is shown only when a request may follow; the no-token branch below
                // dismisses it again.
                activity.showProgress();
            
                /*
                 * Set ProfileId
                 */
            
                profileId = prefs.getString("Prefs_profileId", "");
            
            
                /*
                 * Get userToken
                 */
            
                // Get userToken
                Constants.userToken = prefs.getString("Prefs_userToken", "");
                // Check userToken
                if (!TextUtils.isEmpty(Constants.userToken)) {
                
                    // Retrofit delivers the result to this callback later, so most branches check
                    // activity and isFinishing before showing a dialog.
                    LoanCalculationApi.fetchLoanCalculation(activity, profileId,
                            new Callback<List<LoanCalculationModel>>() {
                                @Override
                                public void onResponse(Call<List<LoanCalculationModel>> call,
                                                       Response<List<LoanCalculationModel>> response) {
                                
                                    try {
                                        // Dismiss progress
                                        activity.dismissProgress();

                                        // Progress has already been dismissed above, whatever the
                                        // status code.
                                        if (response.code() == 200) {
                                        
                                            profileId = prefs.getString("Prefs_profileId", "");

                                            // Getting loan calculation response

                                            final List<LoanCalculationModel> loanCalculationResponse =
                                                    response.body();

                                            // A 200 with a non-empty list installs a new adapter
                                            // and layout manager and hides the empty image; an
                                            // empty list only shows the image.
                                            if (loanCalculationResponse != null) {

                                                if (loanCalculationResponse.size() > 0) {

                                                    emptyImage.setVisibility(View.GONE);

                                                    // Creating a new adapter object
                                                    SavedLoansAdapter savedLoansAdapter = new SavedLoansAdapter(activity, loanCalculationResponse);
                                                    savedLoansList.setLayoutManager(new LinearLayoutManager(activity));
                                                    savedLoansList.setAdapter(savedLoansAdapter);
                                                } else {
                                                    emptyImage.setVisibility(View.VISIBLE);
                                                }
                                            
                                            } else {
                                            
                                                // Server error
                                                if (activity != null && !activity.isFinishing())
                                                    AppUtils.showErrorDialog(activity,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        final DialogInterface dialog,
                                                                        final int which) {
                                                                
                                                                    dialog.dismiss();
                                                                    // A null body on a 200 closes the whole host
                                                                    // activity once the dialog is acknowledged.
                                                                    activity.finish();

                                                                }
                                                            });
                                            }
                                        } else if (response.code() == 401) {
                                            emptyImage.setVisibility(View.VISIBLE);
                                            // Unauthorized. The string comes from the activity,
                                            // since the fragment may be detached by now.
                                            if (activity != null && !activity.isFinishing())
                                                AppUtils.showMessageDialog(activity, null,
                                                        activity.getString(R.string.saved_calculation_message_for_calculation));
                                        } else {
                                        
                                            // Check if activity is not null
                                            if (activity != null && !activity.isFinishing()) {
                                            
                                                // Dismiss progress
                                                activity.dismissProgress();


                                                // Other status codes show an error built from the
                                                // error body. Dismissing it leaves the activity open
                                                // with the empty image showing.
                                                DialogUtils.showErrorFromResponse(activity,
                                                        response.errorBody(),
                                                        new DialogUtils.DialogCallback() {
                                                            @Override
                                                            public void onDialogAction(
                                                                    final DialogInterface dialog) {
                                                            
                                                                dialog.dismiss();

                                                            }
                                                        });

                                                emptyImage.setVisibility(View.VISIBLE);

                                            }
                                        }
                                    } catch (Exception e) {
                                        // Check if activity is not null
                                        if (activity != null) {
                                            // Dismiss progress
                                            if (!activity.isFinishing())
                                                activity.dismissProgress();
                                            // An exception while handling the response only
                                            // dismisses progress and prints the trace.
                                            e.printStackTrace();
                                        }
                                    }
                                
                                }
                            
                            
                                // A transport failure shows the empty image without any dialog.
                                @Override
                                public void onFailure(Call<List<LoanCalculationModel>> call,
                                                      Throwable t) {
                                
                                    // Check if activity is not null
                                    if (activity != null && !activity.isFinishing()) {
                                    
                                        // Dismiss progress
                                        activity.dismissProgress();


                                        // Server error
                                        emptyImage.setVisibility(View.VISIBLE);

                                    }
                                
                                }
                            });
                
                } else {
                    // Dismiss progress
                    activity.dismissProgress();
                    // Retry if userToken is not available
                    AppUtils.showRetryDialog(activity, new AppUtils.RetryCallback() {
                        // Retry repeats the whole load, including the network and token checks.
                        @Override
                        public void onRetry() {
                        
                            // Try again
                            loadSavedLoans();
                        
                        }
                    });
                }
            } else {
                // Without a network, the empty image and an error dialog appear. Dismissing that
                // dialog keeps the activity open, unlike the exception path below.
                if (activity != null && !activity.isFinishing()) {

                    emptyImage.setVisibility(View.VISIBLE);

                    // Dismiss progress
                    activity.dismissProgress();
                    // Network error
                    AppUtils.showErrorDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
            
                            dialog.dismiss();
            
                        }
                    });

                }
            }
        
        
        } catch (Exception e) {
            // An exception before the callback shows an error dialog that finishes the host
            // activity when acknowledged.
            e.printStackTrace();
            
            if (activity != null && !activity.isFinishing()) {
                // Dismiss progress
                activity.dismissProgress();
                
                
                // Server error
                AppUtils.showErrorDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        
                        dialog.dismiss();
                        activity.finish();
                        
                    }
                });
            }
        }
    
        
    }
    
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        
        // Reloads every time this page becomes visible to the user, provided isResumed() holds, and hides
        // the keyboard. The superclass is told about the visibility change after the load has
        // started.
        if (isVisibleToUser && isResumed()) {
        
            loadSavedLoans();
            AppUtils.hideKeyboard(activity, rootView);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
    
        super.onActivityResult(requestCode, resultCode, data);
    
        // Only request code 9012 answered with RESULT_OK reloads the list; any other code or
        // result leaves it as it is.
        if (requestCode == 9012) {
            if (resultCode == Activity.RESULT_OK)
                loadSavedLoans();
        }
    
    }
    
    
    @Override
    public void onAttach(Context context) {
        
        super.onAttach(context);
        // The host must be an EMICalculatorActivity, because showProgress and dismissProgress are
        // called on it; the cast throws otherwise.
        activity = (EMICalculatorActivity) context;
        parentFragment = getParentFragment();
        
        
    }
    
    
}
