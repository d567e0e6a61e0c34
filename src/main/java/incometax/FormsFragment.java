/*
 * Browses a remote folder tree of forms and downloads the chosen files. onCreateView requests the
 * first folder through DownloadFolderApi with this fragment as the Retrofit callback. onResponse
 * replaces the node list, puts a synthetic "back" node first when the folder is not the root, and
 * builds a new FormsAdapter that receives this fragment as its node callback. Each tapped node
 * comes back through onNodesReceived: a back node loads the previous folder, a shared folder loads
 * the next one, and a file is queued with the system DownloadManager. A progress dialog is shown
 * before each folder request and dismissed in the response or failure callback.
 */
package incometax;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.FaqsAndFormsActivity;
import com.norrerio.pf.api.DownloadFolderApi;
import com.norrerio.pf.api.DownloadNodesCallback;
import com.norrerio.pf.models.DownloadModel;

import app.adapters.FormsAdapter;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts both as the Retrofit callback for folder listings and as the node-tap callback handed to
 * the adapter.
 */
public class FormsFragment extends Fragment implements Callback<DownloadModel>, DownloadNodesCallback {
    //Parent Activity
    private FaqsAndFormsActivity activity;

    //View
    private View rootView;

    //Network Controls
    private ProgressDialog progressDialog;

    //DownloadManager
    private DownloadManager downloadManager;

    //Controls
    private RelativeLayout emptyView;
    private RecyclerView formsList;
    /**
     * Nodes currently shown, back node included. bindViews starts it empty so the size check in
     * onResponse can run on the first response; afterwards it is the response's own list.
     */
    private List<DownloadModel.Nodes> nodes;
    private CoordinatorLayout coordinatorLayout;

    //Adapter
    private FormsAdapter adapter = null;

    //Statics
    private static final String DOWNLOAD_APP_ID = "PFApp";


    /*******
    *Method: newInstance
     *Description: Creates a new instance of the fragment
     *Inputs: None
     *Returns: New Instance of the Fragment
    *******/
    public static FormsFragment newInstance() {
        FormsFragment fragment = new FormsFragment();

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
        rootView = inflater.inflate(R.layout.fragment_forms, container, false);

        //Binding Controls
        bindViews(rootView);

        //Initiating the Download Manager
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // Showing first folder content
        showProgress();
        // Shows the dialog before the call so it covers the wait; the response arrives in
        // onResponse or onFailure of this fragment.
        DownloadFolderApi.goToNextFolder(activity, DOWNLOAD_APP_ID, "", FormsFragment.this);

        //Returning the root view
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onNodesReceived(DownloadModel.Nodes node) {
        // Taps may arrive while the activity is finishing; these, and null nodes, are ignored.
        if (activity == null || activity.isFinishing() || node == null)
            return;
        // Checked first because the synthetic back node is neither a real file nor a real folder;
        // its id is the backward node id set in onResponse.
        if (node.isPrevDirNode()) {
            showProgress();
            DownloadFolderApi.goToPrevFolder(activity, DOWNLOAD_APP_ID, node.getId(), FormsFragment.this);
            return;
        }
        if (!(node.getIsFile())) {
            // A folder that is not shared is never opened; an indefinite snackbar reports it
            // instead.
            if (node.getIsShared()) {
                showProgress();
                DownloadFolderApi.goToNextFolder(activity, DOWNLOAD_APP_ID, node.getId(), FormsFragment.this);
            } else {
                if (activity != null && !activity.isFinishing()) {
                    AppUtils.showSnackbar(coordinatorLayout, getResources().getString(R.string.not_authorised), Snackbar.LENGTH_INDEFINITE);
                }
            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                // The "downloading" snackbar is shown after downloadFile returns, whether or not
                // that call queued a request.
                downloadFile(node);
                AppUtils.showSnackbar(coordinatorLayout, getString(R.string.downloading_file), Snackbar.LENGTH_INDEFINITE);
            }
        }
    }

    /**
     * Case-insensitive substring match on node names, e.g. key "pf" keeps "Form PF-10". The back
     * node is always kept so the user can still go up. Nothing changes when no nodes are loaded.
     */
    public void filterNodes(String filterKey) {
        List<DownloadModel.Nodes> filteredNodesList = new ArrayList<>();
        if (nodes != null && nodes.size() > 0) {
            for (DownloadModel.Nodes node : nodes) {
                if (node.getName().toLowerCase().contains(filterKey.toLowerCase()) || node.isPrevDirNode())
                    filteredNodesList.add(node);
            }
            adapter.updateList(filteredNodesList);
        }
    }

    @Override
    public void onFailure(Call<DownloadModel> call, Throwable t) {
        try {
            dismissProgress();
            AppUtils.showErrorDialog(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<DownloadModel> call, Response<DownloadModel> response) {
        try {
            // Only code 200 is treated as success; any other code shows the error parsed from the
            // error body.
            if (response.code() == 200) {
                dismissProgress();
                DownloadModel downloadModel = response.body();
                if (downloadModel != null) {
                    if (downloadModel.getData() != null) {
                        // For a non-root folder, a back node is built and inserted at index 0.
                        // Backslashes are removed from the current path, so "\Forms\Claims" is
                        // shown as "Back to FormsClaims" inside bold and italic tags.
                        if (!downloadModel.getData().getIsroot()) {
                            //There is a breadcrumb node so add it as a first item to the assets
                            DownloadModel.Nodes nodes = new DownloadModel.Nodes();
                            nodes.setPrevDirNode(true); //To notify that the node contains previous directory back node
                            nodes.setName("Back to <b><i>" + downloadModel.getData().getCurpath().replace("\\", "") + "</i></b>");
                            nodes.setExtension(""); //NA for files
                            // goToPrevFolder later receives this id when the back node is tapped.
                            nodes.setId(downloadModel.getData().getBackwardnodeid()); //This back node id is important to perform the back operation
                            downloadModel.getData().getNodes().add(0, nodes);
                        }

                        // Empties the old list and notifies the old adapter before the reference
                        // is replaced.
                        if (this.nodes.size() > 0) {
                            this.nodes.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // filterNodes searches this list, so it always reflects the last folder
                        // received.
                        this.nodes = downloadModel.getData().getNodes();

                        // A new adapter is built for every folder response.
                        showNodes(this.nodes);

                        // The back node counts toward this size, so an empty non-root folder still
                        // hides the empty view and shows only the back row.
                        if (downloadModel.getData().getNodes().size() > 0) {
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
                        //show empty view here
                        if (emptyView.getVisibility() == View.GONE) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                dismissProgress();
                DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialogInterface) {
                        //show empty view here
                        if (emptyView.getVisibility() == View.GONE) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        dialogInterface.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while the response is processed also dismisses the dialog and shows
            // the generic error dialog.
            dismissProgress();
            AppUtils.showErrorDialog(activity, null);
            e.printStackTrace();
        }
    }

    /**
     * Replaces both the adapter and the layout manager on every call; this fragment is passed as
     * the tap callback.
     */
    public void showNodes(List<DownloadModel.Nodes> nodes) {
        adapter = new FormsAdapter(activity, nodes, FormsFragment.this);
        formsList.setLayoutManager(new LinearLayoutManager(activity));
        formsList.setAdapter(adapter);
    }


    /*******
    *Method: bindViews()
    *Description: Use this method to initialise all controls like Adapter, Views, etc
    *Input Params: view - Root view of the fragment
    *Returns: None
    *******/
    private void bindViews(View view) {
        //Setting IDs for all required controls
        formsList = view.findViewById(R.id.recDownloads);
        emptyView = view.findViewById(R.id.rlFormsEmptyRecords);

        // Created here because bindViews runs in onCreateView, after onAttach has set activity.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        coordinatorLayout = view.findViewById(R.id.clDownloads);

        nodes = new ArrayList<>();
    }

    /**
     * Checking isShowing means back-to-back requests reuse the one dialog instead of stacking new
     * ones.
     */
    private void showProgress() {
        if (activity == null || activity.isFinishing()) return;

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Skipped once the activity is finishing, so dismissal is not attempted on a closing window.
     */
    private void dismissProgress() {
        if (activity == null || activity.isFinishing()) return;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void downloadFile(DownloadModel.Nodes node) {
        // Nothing is queued unless the permission check returns true now and a network is
        // available.
        if (PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 200) && AppUtils.isNetworkAvailable(coordinatorLayout)) {
            try {
                // The request URL carries the app id and the node id of the file.
                Uri downloadURL = FileUtils.buildUrlWithParams("https://files.example/factob/DownloadPlugmeFile", "abc", DOWNLOAD_APP_ID, node.getId());
                File directory;
                // On Android 11 (API 30) and above, the folder is created under the public
                // Downloads directory. On earlier versions, it is created at the external storage
                // root. The request below saves the file directly in public Downloads in both
                // cases.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                    directory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_name));
                else
                    directory = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!directory.exists())
                    directory.mkdirs();
                // A null URL shows a toast and stops, after the directory step has already run.
                if (downloadURL == null) {
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, getResources().getString(R.string.something_gone_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // The MIME type is looked up from the extension without its first character, e.g.
                // ".PDF" becomes "pdf", which maps to application/pdf. The saved name is the node
                // name, an underscore, the current epoch milliseconds and the extension, e.g.
                // "Form11_123456.pdf". An empty extension makes substring(1) throw, which is
                // caught below.
                DownloadManager.Request request = new DownloadManager.Request(downloadURL)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(true)
                        .setTitle(node.getName())
                        .setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(node.getExtension().toLowerCase().substring(1)))
                        .setDescription("Downloading File")
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, node.getName() + "_" + System.currentTimeMillis() + node.getExtension());
                // The system notification stays visible while the file downloads and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadManager.enqueue(request);
            } catch (Exception e) {
                // Errors from building or queuing the request end in a toast, unless the activity
                // is finishing.
                if (activity != null && !activity.isFinishing()) {
                    e.printStackTrace();
                    Toast.makeText(activity, getResources().getString(R.string.something_gone_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the fragment is attached to any host other than
        // FaqsAndFormsActivity.
        activity = (FaqsAndFormsActivity) context;
    }
}
