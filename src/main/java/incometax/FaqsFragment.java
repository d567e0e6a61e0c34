package incometax;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.FaqsAndFormsActivity;
import com.norrerio.pf.api.FaqApi;
import com.norrerio.pf.models.FAQResponseModel;

import app.adapters.FaqsAdapter;
import app.util.AppUtils;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the FAQ list. The list is fetched each time the view is created, and this fragment is the
 * Retrofit callback for that request.
 */
public class FaqsFragment extends Fragment implements View.OnClickListener, Callback<List<FAQResponseModel>> {

    //Parent Activity
    private FaqsAndFormsActivity activity;
    private Fragment parentFragment;

    //View
    private View rootView;

    //Network Controls
    private ProgressDialog progressDialog;

    //Controls
    private RelativeLayout emptyView;
    private RecyclerView faqList;
    /**
     * Holds the full, unfiltered list. On a 200 response it is replaced by the response body, so
     * filtering always starts from everything the server returned.
     */
    private List<FAQResponseModel> allFaqs;

    //Adapter
    private FaqsAdapter adapter = null;

    /*******
    *Method: bindViews()
    *Description: Use this method to initialise all controls like Adapter, Views, etc
    *Input Params: view - Root view of the fragment
    *Returns: None
    *******/
    private void bindViews(View view) {
        //Setting IDs for all required controls
        faqList = view.findViewById(R.id.recFaqList);
        emptyView = view.findViewById(R.id.rlFaqsEmptyRecords);

        // A fresh empty list on every inflation. Before a response arrives, filterFaqs has nothing
        // to match.
        allFaqs = new ArrayList<>();
    }

    /*******
    *Method: newInstance
     *Description: Creates a new instance of the fragment
     *Inputs: None
     *Returns: New Instance of the Fragment
    *******/
    public static FaqsFragment newInstance() {
        FaqsFragment fragment = new FaqsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*******
    *Method: onCreateView
    *Description: use this method to inflate the view.
    *Inputs: LayoutInflater inflater - The layout inflater used to inflate the view.
    *             ViewGroup container - The container in which the view has to be inflated
    *             bundle savedInstanceState - If this fragment is recreated out of a crash, then the bundle would have the last user saved data.
    *             You would get the same here in savedInstanceState.
    *Returns: The root view after inflation of the layout.
    *******/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflating the parent layout
        rootView = inflater.inflate(R.layout.fragment_faqs, container, false);

        //Binding Controls
        bindViews(rootView);

        // activity comes from onAttach. The dialog is not cancelable, so only onResponse or
        // onFailure removes it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.fetching_data_from_the_server));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The result arrives in onResponse or onFailure on this fragment.
        FaqApi.getFaq(activity, this);
        //Returning the root view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*******
     *Method: filterFaqs
     *Description: Use this to filter faqs
     *Input Params: filterKey - the string key to search faqs with
     *Returns: None
     *******/
    public void filterFaqs(String filterKey) {
        // adapter is created only after a 200 response with at least one FAQ. Until then, and
        // after an empty result, filtering does nothing.
        if(allFaqs!=null && adapter!=null){
            List<FAQResponseModel>filteredFaqsList=new ArrayList<>();
            for (FAQResponseModel faqObj:allFaqs) {
                // Case-insensitive substring match on the question only. For example, "pf" matches
                // "How to check PF balance?". An empty key matches every question.
                if(faqObj.getQuestion().toLowerCase().contains(filterKey.toLowerCase())){
                    filteredFaqsList.add(faqObj);
                }
            }
            // Only the adapter gets the filtered list and allFaqs keeps every entry, so a shorter
            // key can bring entries back.
            adapter.updateList(filteredFaqsList);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFailure(Call<List<FAQResponseModel>> call, Throwable t) {
        try {
            // The dialog is cancelled before the message is shown. Any exception from either call
            // is only logged.
            progressDialog.cancel();
            AppUtils.showErrorDialog(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<List<FAQResponseModel>> call, Response<List<FAQResponseModel>> response) {
        try {
            progressDialog.cancel();
            if (response.code() == 200) {
                allFaqs = response.body();
                // An empty list leaves adapter null and only shows the empty view.
                if (allFaqs.size() > 0) {
                    adapter = new FaqsAdapter(activity, allFaqs);
                    faqList.setLayoutManager(new LinearLayoutManager(activity));
                    faqList.setAdapter(adapter);
                    faqList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        }
                    });
                    //remove the empty view too
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    //show empty view here
                    if (emptyView.getVisibility() == View.GONE) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // For a non-200 code the error text comes from errorBody. The empty view appears
                // only once the user acts on the dialog.
                DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        //show empty view here
                        if (emptyView.getVisibility() == View.GONE) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a FaqsAndFormsActivity.
        activity = (FaqsAndFormsActivity) context;
        parentFragment = getParentFragment();
    }
}
