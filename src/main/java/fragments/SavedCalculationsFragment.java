/*
 * Shows the signed-in member's saved loan-eligibility calculations in a RecyclerView. onAttach
 * stores the host, which must be a LoanEligibilityActivity, and onCreateView builds the list and
 * finds the empty-state text. setUserVisibleHint starts loadSavedCalculations. That method reads
 * the token and profile id from shared preferences, calls the API, and either fills the list or
 * shows the empty text, with a dialog for the error cases. Every step uses the stored activity,
 * and the network callbacks first check that it is not finishing.
 */
package fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.LoanEligibilityActivity;
import com.norrerio.pf.api.LoanEligibilityApi;
import com.norrerio.pf.models.LoanEligibilityModel;

import java.util.List;

import app.adapters.LoanEligibilityAdapter;
import app.util.AppUtils;
import app.util.DialogUtils;
import constants.Constants;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The saved-calculations tab of the loan-eligibility screen: the signed-in member's saved
 * calculations, fetched again each time the tab is shown. Tapping one opens its result.
 */
public class SavedCalculationsFragment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager below gets a non-null
     * context.
     */
    private LoanEligibilityActivity activity;
    private View rootView;
    private RecyclerView savedList;
    private TextView emptyText;

    public static SavedCalculationsFragment newInstance() {
        return new SavedCalculationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_saved_calculations, container, false);
        savedList = rootView.findViewById(R.id.recLoanEligibilitySavedList);
        savedList.setLayoutManager(new LinearLayoutManager(activity));
        emptyText = rootView.findViewById(R.id.tvLoanEligibilitySavedNoData);
        return rootView;
    }

    /**
     * Without a stored token the retry dialog asks again; a 401 shows the login message.
     */
    private void loadSavedCalculations() {
        SharedPreferences prefs = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // The token is copied into the static Constants.userToken on each load, so a token saved
        // or cleared in the preferences is picked up the next time.
        Constants.userToken = prefs.getString("Prefs_userToken", "");
        if (TextUtils.isEmpty(Constants.userToken)) {
            // With no token, no request is made. The retry runs this method again and rereads the
            // preferences, so it only goes further once a token has been stored.
            AppUtils.showRetryDialog(activity, new AppUtils.RetryCallback() {
                @Override
                public void onRetry() {
                    loadSavedCalculations();
                }
            });
            return;
        }
        activity.showProgress();
        // The profile id defaults to an empty string when none is stored, and is sent as it is.
        LoanEligibilityApi.fetchLoanEligibility(activity, prefs.getString("Prefs_profileId", ""), new Callback<List<LoanEligibilityModel>>() {
            @Override
            public void onResponse(Call<List<LoanEligibilityModel>> call, Response<List<LoanEligibilityModel>> response) {
                // The response may arrive after the activity began finishing. Returning early then
                // leaves the progress indicator and views untouched.
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissProgress();
                // Only a 200 with a body fills the list. An empty body sets an adapter over no
                // items and shows the empty text.
                if (response.code() == 200 && response.body() != null) {
                    emptyText.setVisibility(response.body().isEmpty() ? View.VISIBLE : View.GONE);
                    savedList.setAdapter(new LoanEligibilityAdapter(activity, response.body()));
                } else if (response.code() == 401) {
                    emptyText.setVisibility(View.VISIBLE);
                    AppUtils.showMessageDialog(activity, null, activity.getString(R.string.saved_calculation_message_for_calculation));
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    // Any other code hands the error body to DialogUtils. The dialog's button only
                    // dismisses it.
                    DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<LoanEligibilityModel>> call, Throwable t) {
                // On a network failure, the empty text shows but no dialog does, and the list
                // keeps whatever adapter it last had.
                if (!activity.isFinishing()) {
                    activity.dismissProgress();
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads each time this page becomes the one shown.
        if (isVisibleToUser && isResumed()) {
            // Runs only when resumed, because the callbacks write to savedList and emptyText,
            // which onCreateView sets.
            loadSavedCalculations();
            AppUtils.hideKeyboard(activity, rootView);
        }
        // The superclass call comes after the load, so getUserVisibleHint still returns the old
        // value while the load starts.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (LoanEligibilityActivity) context;
    }
}
