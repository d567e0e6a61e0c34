/*
 * Shows a member's service history, which arrives as an HTML page in the launching intent, and
 * lets the user save it as a PDF. onCreate reads the page, and loadServiceHistory sends it with
 * the stored cookie to a remote parsing call whose reply fills the RecyclerView and sets
 * downloadUrl. The download button becomes visible only when that call returns 200.
 * requestDownload needs storage permission and a non-empty downloadUrl, then fetches the file and
 * passes the response body to PdfDownloadTask, which writes it under a ServiceHistory folder and
 * stores its content URI in pdfUris for openPdf. One loading dialog field is shown and hidden
 * around each of these steps, and most failure paths end in a dialog that returns to
 * ViewProfileActivity.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.ServiceHistoryDetailsModel;

import app.util.PermissionUtils;
import app.util.EpfoRequestHelper;
import app.util.AppUtils;
import app.util.EpfoProfileRequests;
import app.util.AnalyticsTracker;
import app.util.DialogUtils;

import adapters.ServiceHistoryAdapter;

import app.ui.AlertDialogHelper;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class ServiceHistoryDetailsActivity extends AppCompatActivity {
    CustomImageView downloadButton;
    RecyclerView serviceHistoryList;
    AppCompatImageView backButton;
    /**
     * Raw page taken from the intent extra "html"; when it is null or empty, loadServiceHistory
     * sends nothing and shows the retry dialog instead.
     */
    String html;
    /**
     * Static, so it belongs to the class rather than to one screen and outlives this instance
     * within the process; only key 0 is written and read, and each successful download overwrites
     * it.
     */
    private static HashMap<Integer, Uri> pdfUris = new HashMap<>();
    private SharedPreferences prefs;
    /**
     * Shared by the network calls and PdfDownloadTask; showLoadingDialog creates or reuses it, and
     * hideLoadingDialog dismisses it.
     */
    Dialog loadingDialog = null;
    /**
     * Filled from the parsed service history in loadServiceHistory; until then requestDownload
     * does nothing after the permission check.
     */
    String downloadUrl;

    /**
     * Dismisses only a dialog that exists and is showing, and swallows any exception from the
     * dismissal, so it can be called from every branch without checking state first.
     */
    private void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new non-cancelable dialog from layout_loading_dialog when the field is null or the
     * current dialog is still showing, and otherwise shows the existing hidden one again. Nothing
     * happens while the activity is finishing.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog == null || loadingDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceHistoryDetailsActivity.this);
                    builder.setCancelable(false);
                    builder.setView(R.layout.layout_loading_dialog);

                    loadingDialog = builder.create();
                    loadingDialog.show();
                } else {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the most recent download stored at key 0. When that entry is null the intent is still
     * started, just without data.
     */
    private void openPdf() {
        if (pdfUris != null && pdfUris.size() > 0) {
            if (!isFinishing()) {
                Intent pdfOpenIntent;
                try {
                    pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                    if (pdfUris.get(0) != null) {
                        pdfOpenIntent.setData(pdfUris.get(0));
                    } else {
                        Log.d("ADAPTER", "onClick: null");
                    }
                    // The grant flags let the chosen viewer read the FileProvider content URI,
                    // which it cannot open without them.
                    pdfOpenIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(pdfOpenIntent, 9007);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ServiceHistoryDetailsActivity.this, R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(ServiceHistoryDetailsActivity.this, R.string.there_is_some_issue_while_opening_your_passbook, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inner, non-static class, so it reads the activity's prefs and calls its dialog and openPdf
     * methods directly. The context is held weakly and is used for the app name, the toasts and
     * the FileProvider lookup. onPreExecute and onPostExecute run on the main thread;
     * doInBackground writes the file on a worker thread.
     */
    public class PdfDownloadTask extends AsyncTask<Void, Void, File> {
        ResponseBody responseBody;
        WeakReference<Context> contextRef;

        public PdfDownloadTask(Context context, ResponseBody passbookData) {
            contextRef = new WeakReference<>(context);
            responseBody = passbookData;
        }

        @Override
        protected File doInBackground(Void... strings) {
            try {
                File sdCard = null;
                File file = null;
                // The file name uses the stored "Prefs_UANNo" value plus the current time in
                // milliseconds. For example, a value of 1234 at time 1700000000000 gives
                // 1234_1700000000000.pdf; with no stored value the prefix is "service_" instead.
                String uan = prefs.getString("Prefs_UANNo", "");
                if (uan != null && !uan.isEmpty()) {
                    // From API 30 (R) up, the file goes under the public Downloads directory in
                    // <app name>/ServiceHistory; below that it goes under the external storage
                    // root. contextRef.get() is dereferenced here, so if the activity is gone the
                    // NullPointerException reaches the outer catch and the task returns null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name)+"/ServiceHistory/");
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name)+"/ServiceHistory/" + uan + "_" + System.currentTimeMillis() + ".pdf");
                        Log.i("TAG", "doInBackground: IF" + Build.VERSION.SDK_INT);
                    } else {
                        Log.i("TAG", "doInBackground: ELSE" + Build.VERSION.SDK_INT);
                        sdCard = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/ServiceHistory/");
                        file = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/ServiceHistory/" + uan + "_" + System.currentTimeMillis() + ".pdf");
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        sdCard = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name)+"/ServiceHistory/");
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name)+"/ServiceHistory/service_" + System.currentTimeMillis() + ".pdf");
                        Log.i("TAG", "doInBackground: IF" + Build.VERSION.SDK_INT);
                    } else {
                        Log.i("TAG", "doInBackground: ELSE" + Build.VERSION.SDK_INT);
                        sdCard = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/ServiceHistory/");
                        file = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/ServiceHistory/service_" + System.currentTimeMillis() + ".pdf");
                    }
                }

                // mkdirs creates the whole missing folder chain, including the app-name folder, on
                // the first download.
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                    file.createNewFile();
                }

                FileOutputStream outputStream = null;
                try {
                    // Copies the body in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    byte[] fileReader = new byte[1024];

                    outputStream = new FileOutputStream(file);
                    int read = 0;
                    while ((read = responseBody.byteStream().read(fileReader)) != -1) {
                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.close();
                } catch (Exception e) {
                    Log.d("PassbookList", "doInBackground: " + e.getMessage());
                    file.delete();
                    return null;
                } finally {
                    // The response body is closed whether the copy succeeded or failed, which
                    // releases the underlying connection.
                    responseBody.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }

                return file;
            } catch (Exception e) {
                // Any other failure, such as a missing context or an unwritable folder, is only
                // logged, and the method falls through to return null.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows a toast only while the context is still reachable and the activity is not
         * finishing, because a toast needs a live context.
         */
        private void showToast(int toast_message) {
            if (contextRef != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing() && contextRef.get().getResources() != null) {
                Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(toast_message), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Hides the loading dialog first, so it closes even when the file is null. A null file
         * produces no message at all. On success the file becomes a content URI through
         * FileProvider; the authority string must match the provider declared in the manifest, or
         * getUriForFile throws and the generic toast is shown.
         */
        @Override
        protected void onPostExecute(File file) {
            try {
                super.onPostExecute(file);
                hideLoadingDialog();
                if (contextRef != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing() && file != null) {
                    Uri pdfUri = FileProvider.getUriForFile(contextRef.get(), "com.norrerio.pf.provider", file);
                    pdfUris.put(0, pdfUri);
                    // Html.fromHtml(...).toString() drops any markup and leaves plain text with
                    // the absolute path. "View" calls openPdf, and Cancel only closes the dialog.
                    AlertDialogHelper.showAlertDialog(ServiceHistoryDetailsActivity.this, "Open PDF", Html.fromHtml("Your PDF download successfully at storage location " + file.getAbsolutePath()).toString(), true, getString(R.string.view), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            hideLoadingDialog();
                            openPdf();
                        }
                    }, true, getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {

                        }
                    });
                }
            } catch (ActivityNotFoundException e) {
                showToast(R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                e.printStackTrace();
            } catch (Exception e) {
                showToast(R.string.there_is_some_issue_while_opening_your_passbook);
                Log.d("download", "onPostExecute: " + e.getMessage());
            }
        }

        /**
         * Runs before doInBackground, so the loading dialog that the download callback has just
         * hidden shows again while the file is written.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
    }
    /**
     * initViews must run before the listeners are set and before loadServiceHistory, because those
     * touch the view fields. prefs must be set before loadServiceHistory reads the cookie.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history_details);
        initViews();
        AnalyticsTracker.trackActivityEvent("ServiceHistoryDetailsActivity");
        serviceHistoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        if (getIntent().getStringExtra("html") != null && !getIntent().getStringExtra("html").isEmpty()) {
            html = getIntent().getStringExtra("html");
        } else {
            // With no page in the intent this error dialog appears, and loadServiceHistory still
            // runs at the end and adds its own retry dialog, because html stays null.
            if (!isFinishing()) {
                AlertDialogHelper.showAlertDialog(ServiceHistoryDetailsActivity.this, getResources().getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true,
                        getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                startActivity(new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class));
                                finish();
                            }
                        },
                        false, null, null);
            }
        }

        // Back starts ViewProfileActivity again and finishes this one, instead of just popping the
        // back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class));
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDownload();
            }
        });
        loadServiceHistory();
    }

    /**
     * Handles request code 7, the code requestDownload passes with WRITE_EXTERNAL_STORAGE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            // When the permission is granted, the service-history label is stored under
            // "Press_UAN_Profile_service" and ViewProfileActivity is opened. The download itself
            // is not started from here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", " Granted storage");
                prefs.edit().putString("Press_UAN_Profile_service", getString(R.string.lbl_service_history)).apply();
                Intent i = new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class);
                startActivityForResult(i, 9007);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.e("TAG", "permanently not Granted storage");
                PermissionUtils.showPermissionDialog(this, getString(R.string.storage_permission_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.openAppSettings(ServiceHistoryDetailsActivity.this);
                    }
                });
            } else {
                Log.e("TAG", " not Granted storage");
            }
        }
    }

    /**
     * Continues only when PermissionUtils.requestPermission returns true for
     * WRITE_EXTERNAL_STORAGE with code 7, and only once downloadUrl has been set by
     * loadServiceHistory.
     */
    public void requestDownload() {
        if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7)) {
            if (downloadUrl != null && !downloadUrl.isEmpty()) {
                showLoadingDialog();
                EPFORequestDataModel epforequestDataModel = new EPFORequestDataModel();

                // Browser-like headers for the portal download request
                List<EPFORequestDataModel.Header> headers = new ArrayList<>();
                // Sends the session cookie saved in prefs; an empty string is sent when none has
                // been stored.
                headers.add(new EPFORequestDataModel.Header("Cookie", prefs.getString("Prefs_epfoCookie", "")));
                headers.add(new EPFORequestDataModel.Header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8"));
                headers.add(new EPFORequestDataModel.Header("Accept-Encoding", "gzip, deflate, br"));
                headers.add(new EPFORequestDataModel.Header("Accept-Language", "en-GB,en;q=0.9"));
                headers.add(new EPFORequestDataModel.Header("Cache-Control", "max-age=0"));
                headers.add(new EPFORequestDataModel.Header("Connection", "keep-alive"));
                headers.add(new EPFORequestDataModel.Header("Content-Type", "application/x-www-form-urlencoded"));
                headers.add(new EPFORequestDataModel.Header("Host", "unifiedportal-mem.epfindia.gov.in"));
                headers.add(new EPFORequestDataModel.Header("Sec-Fetch-Dest", "document"));
                headers.add(new EPFORequestDataModel.Header("Sec-Fetch-Mode", "navigate"));
                headers.add(new EPFORequestDataModel.Header("Sec-Fetch-Site", "same-origin"));
                headers.add(new EPFORequestDataModel.Header("Sec-Fetch-User", "?1"));
                headers.add(new EPFORequestDataModel.Header("Upgrade-Insecure-Requests", "1"));
                headers.add(new EPFORequestDataModel.Header("User-Agent", "Chrome/75.0.3770.142"));


                epforequestDataModel.setMediaType("application/x-www-form-urlencoded");
                epforequestDataModel.setHeader(headers);
                epforequestDataModel.setAPIURL(downloadUrl);
                epforequestDataModel.setMethod("Get");

                EpfoRequestHelper.sendRequest(this, epforequestDataModel, new EpfoRequestHelper.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, ResponseBody responseBody, String errorMessage) {

                        // On 200 the loading dialog is hidden and PdfDownloadTask takes ownership
                        // of the response body, then closes it when the copy finishes. An
                        // exception while starting the task shows the generic error dialog
                        // instead.
                        if (requestCode == 200) {
                            try {
                                hideLoadingDialog();
                                new PdfDownloadTask(ServiceHistoryDetailsActivity.this, responseBody).execute();
                            } catch (Exception e) {
                                if (!isFinishing()) {
                                    hideLoadingDialog();
                                    AppUtils.showErrorDialog(ServiceHistoryDetailsActivity.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        } else if (requestCode == 409) {
                            if (!isFinishing()) {
                                hideLoadingDialog();
                                AlertDialogHelper.showAlertDialog(ServiceHistoryDetailsActivity.this, getString(R.string.error), Html.fromHtml(errorMessage).toString(), true,
                                        getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {
                                                finish();
                                            }
                                        },
                                        false, null, null);
                            }
                        } else {
                            if (!isFinishing()) {
                                hideLoadingDialog();

                                AlertDialogHelper.showAlertDialog(ServiceHistoryDetailsActivity.this, getString(R.string.error), Html.fromHtml(errorMessage).toString(), true,
                                        getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {

                                            }
                                        }, false, null, null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the loading dialog first, and each branch below hides it again. The request carries
     * two pairs, "HTML" with the page and "Cookie" with the stored cookie.
     */
    public void loadServiceHistory() {
        showLoadingDialog();
        if (html != null && !html.isEmpty()) {
            List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModels = new ArrayList<>();
            keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
            String strCookie = prefs.getString("Prefs_epfoCookie", "");
            keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", strCookie));

            KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModels);
            EpfoProfileRequests.requestServiceHistory(this, keyValuePairRequestModel, new EpfoProfileRequests.ServiceHistoryCallback() {
                @Override
                public void onResult(int responseCode, Response<ServiceHistoryDetailsModel> response) {
                    try {

                        Log.e("alex", " response code " + responseCode);
                        // A 200 makes the download button visible and sets downloadUrl before the
                        // list is checked. An empty list hides the button again and shows the
                        // error from the response, whose dismissal returns to ViewProfileActivity.
                        if (responseCode == 200) {
                            downloadButton.setVisibility(View.VISIBLE);
                            // A null body makes the next line throw, and the outer catch turns
                            // that into the retry dialog.
                            ServiceHistoryDetailsModel serviceHistoryDetailsModel = response.body();
                            downloadUrl = serviceHistoryDetailsModel.getDownloadUrl();
                            List serviceHistoryDataModelList = serviceHistoryDetailsModel.getServiceHistoryDataModelList();
                            Log.e("alex", " serviceHistoryDataModelList.size() " + serviceHistoryDataModelList.size());
                            if (serviceHistoryDataModelList.size() > 0) {
                                serviceHistoryList.setAdapter(new ServiceHistoryAdapter(ServiceHistoryDetailsActivity.this, serviceHistoryDataModelList));
                                hideLoadingDialog();
                            } else {
                                hideLoadingDialog();
                                downloadButton.setVisibility(View.GONE);
                                DialogUtils.showErrorFromResponse(ServiceHistoryDetailsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        dialog.dismiss();
                                        startActivity(new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class));
                                        finish();
                                    }
                                });
                            }
                        } else if (responseCode == 400) {
                            try {
                                downloadButton.setVisibility(View.GONE);
                                DialogUtils.showErrorFromResponse(ServiceHistoryDetailsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        dialog.dismiss();
                                        startActivity(new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class));
                                        finish();
                                    }
                                });
                                hideLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showRetryDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                            }
                        } else {
                            downloadButton.setVisibility(View.GONE);
                            hideLoadingDialog();
                            showRetryDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                        }
                    } catch (Exception e) {
                        downloadButton.setVisibility(View.GONE);
                        e.printStackTrace();
                        hideLoadingDialog();
                        showRetryDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
                    }
                }
            });
        } else {
            downloadButton.setVisibility(View.GONE);
            hideLoadingDialog();
            showRetryDialog(getResources().getString(R.string.something_gone_wrong_please_try_again));
        }
    }

    /**
     * The download button starts hidden and appears only after loadServiceHistory gets a 200.
     */
    public void initViews() {
        downloadButton = findViewById(R.id.civDwnldService);
        backButton = findViewById(R.id.aivBack);
        downloadButton.setVisibility(View.GONE);
        serviceHistoryList = findViewById(R.id.rvServiceHistoryList);
    }

    /**
     * "Try again" calls loadServiceHistory again, which shows the loading dialog once more. Cancel
     * leaves for ViewProfileActivity and finishes this screen. The message goes through
     * Html.fromHtml, so any markup in it is dropped.
     */
    public void showRetryDialog(String message) {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(ServiceHistoryDetailsActivity.this, getResources().getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            hideLoadingDialog();
                            loadServiceHistory();

                        }
                    },
                    true, getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog dialog) {
                            startActivity(new Intent(ServiceHistoryDetailsActivity.this, ViewProfileActivity.class));
                            finish();
                        }
                    });
        }
    }
}
