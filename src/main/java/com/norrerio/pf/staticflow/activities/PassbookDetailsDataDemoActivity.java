/*
 * Shows a list of passbook detail rows handed over in the launching Intent, and offers a download
 * that copies a bundled PDF asset into external storage and then lets the user open it. onCreate
 * shows a progress dialog, binds the views and reads the extras; setupPassbookList hides the
 * dialog once the list is bound, and every failure path instead shows an error dialog whose OK
 * button finishes the screen. The download runs from onClick through downloadPassbook, then
 * showDownloadSnackbar, openDownloadedFile and openPdfFile. The year list, selected position and
 * member id list are static, so every instance of this screen shares them.
 */
package com.norrerio.pf.staticflow.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.PassbookDataModel;

import app.adapters.PassbookDataAdapter;
import app.ui.AlertDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PassbookDetailsDataDemoActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private AppCompatSpinner yearSpinner;
    /**
     * Static, so the list outlives a single instance; onCreate replaces it with a fresh list each
     * time extras are present.
     */
    private static List<String> yearList = new ArrayList<>();
    RecyclerView recyclerView;
    private AppCompatTextView titleView;
    private String passbookId = "";
    /**
     * Static and shared across instances; onCreate sets it from the "selectedPosition" extra, or
     * to -1 when that extra is absent.
     */
    private static int selectedPosition = 0;
    private CustomTextView downloadButton;
    private ProgressDialog progressDialog;
    private String uan;
    /**
     * Static and shared across instances; it holds whatever list the "memberIdList" extra carried,
     * which may be null.
     */
    private static List<String> memberIdList;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_details_data_demo);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // The dialog stays up until setupPassbookList binds the list or an error path hides it
        // before showing an alert.
        showProgressDialog();
        initViews();
        if (getIntent().getExtras() != null) {
            try {
                // The unchecked cast only fails once elements are used, but a wrong top-level type
                // throws here and lands in the catch below.
                ArrayList<PassbookDataModel.PassbookDataDetail> detailsDataList =
                        (ArrayList<PassbookDataModel.PassbookDataDetail>) getIntent().getExtras().getSerializable("detailsDataList");
                passbookId = getIntent().getExtras().getString("passbookId");
                if (!TextUtils.isEmpty(passbookId)) {
                    titleView.setText(passbookId);
                }
                uan = getIntent().getStringExtra("UAN");
                selectedPosition = getIntent().getIntExtra("selectedPosition", -1);
                memberIdList = (ArrayList<String>) getIntent().getExtras().getSerializable("memberIdList");
                String predefinedYears[] = new String[]{"2023"};
                // Copying into a new ArrayList gives a resizable list, because Arrays.asList
                // returns a fixed-size view over the array.
                yearList = new ArrayList<>(Arrays.asList(predefinedYears));
                // With the single predefined entry the size check always passes, so the spinner is
                // always populated here.
                if (yearList.size() > 0) {
                    setupYearSpinner();
                }
                if (detailsDataList != null) {
                    setupPassbookList(detailsDataList);
                } else {
                    // The alert is skipped while the screen is finishing, so no dialog is attached
                    // to a window that is going away.
                    if (!isFinishing()) {
                        hideProgressDialog();
                        AlertDialogHelper.showAlertDialog(this, getString(R.string.error)
                                , getString(R.string.something_gone_wrong_please_try_again)
                                , true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog dialog) {
                                        finish();
                                    }
                                }, false, null, null);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading extras or binding the list ends here and shows the
                // same error dialog as a missing list.
                e.printStackTrace();
                hideProgressDialog();
                AlertDialogHelper.showAlertDialog(this, getString(R.string.error)
                        , getString(R.string.something_gone_wrong_please_try_again)
                        , true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                finish();
                            }
                        }, false, null, null);
            }
        }
    }

    private void hideProgressDialog() {
        // Dismissing is skipped once the activity is finishing.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rvPassbookDataDetailList);
        scrollView = findViewById(R.id.nsPassbookDetailData);
        // With nested scrolling off, the list scrolls together with the surrounding
        // NestedScrollView instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        titleView = findViewById(R.id.tvTitlePassbookDetailsDataList);
        yearSpinner = findViewById(R.id.spPassbookYearList);
        rootLayout = findViewById(R.id.rl_root_view);
        downloadButton = findViewById(R.id.ctvDownloadPassbook);
        downloadButton.setOnClickListener(this);
        SpannableString spanString = new SpannableString(getResources().getString(R.string.we_are_processing_your_data));
        spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), 0);
        spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
    }

    /**
     * The target is Downloads/<app name>/Passbook/ on Android 11 (API 30) and later, or <external
     * storage root>/<app name>/Passbook/ before that. The file name is the UAN, an underscore and
     * the current epoch milliseconds, for example UAN 100 at 1234567 ms gives 100_1234567.pdf, so
     * repeated downloads do not overwrite each other.
     */
    public void downloadPassbook(Context context, String assetFileName) {
        try {

            File pdfFile;
            File pdfFileFolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pdfFileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/" + context.getString(R.string.app_name) + "/Passbook/");
                pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + "/" + context.getString(R.string.app_name) + "/Passbook/"
                        + uan + "_" + System.currentTimeMillis() + ".pdf");
                Log.i("TAG", "doInBackground: IF" +Build.VERSION.SDK_INT);
            } else {
                Log.i("TAG", "doInBackground: ELSE" +Build.VERSION.SDK_INT);

                pdfFileFolder = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/Passbook/");
                pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/Passbook/" + uan + "_" + System.currentTimeMillis() + ".pdf");
            }

            // mkdirs creates every missing parent folder in the chain, not just the last one.
            if (!pdfFileFolder.exists()) {
                pdfFileFolder.mkdirs();
            }
            if (!pdfFile.exists()) {
                pdfFile.createNewFile();
                pdfFile.createNewFile();
            }

            // The streams are declared outside the try so the finally block can still reach them
            // when the copy fails partway.
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = context.getAssets().open(assetFileName);
                outputStream = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of stream, which ends the loop. A 2500-byte asset is
                // written in three chunks of 1024, 1024 and 452 bytes.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                // The snackbar appears only after the whole asset has been copied and both streams
                // closed.
                showDownloadSnackbar(context, pdfFile);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy deletes the partly written file, so no truncated PDF stays in the
                // folder.
                pdfFile.delete();
                showToast(context, R.string.something_gone_wrong_please_try_again);
            } finally {
                // The finally block closes whichever streams are still open when an exception
                // stopped the copy before the close calls in the try.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // This outer handler covers failures while building the path or creating the folder or
            // file, before any stream is opened.
            e.printStackTrace();
            showToast(context, R.string.something_gone_wrong_please_try_again);
        }
    }

    private void showDownloadSnackbar(Context context, File pdfFile) {
        // The snackbar is anchored to the root layout, and its Open action hands the saved file on
        // to openPdfFile.
        Snackbar.make(rootLayout, "Download complete.", Snackbar.LENGTH_LONG)
                .setAction("Open", v -> openDownloadedFile(context, pdfFile, v))
                .setActionTextColor(Color.parseColor("#FFFF00"))
                .show();
    }

    private void openDownloadedFile(Context context, File pdfFile, View v) {
        openPdfFile(context, pdfFile);
    }

    private void openPdfFile(Context context, File pdfFile) {
        try {
            // The authority must equal the package name plus ".provider" and match a FileProvider
            // registered for the app, or getUriForFile throws and the generic open-failure toast
            // is shown.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The grant flags let the chosen viewer app read the content URI without any storage
            // permission of its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ((Activity) context).startActivityForResult(intent, 9007);
            // The result for this activity's caller depends on the saved file's size: more than
            // 15000 bytes sets RESULT_OK, otherwise RESULT_CANCELED.
            if (pdfFile.length() > 15000L) {
                ((Activity) context).setResult(RESULT_OK);
            } else {
                ((Activity) context).setResult(RESULT_CANCELED);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles application/pdf; the copied file stays on
            // disk.
            showToast(context, R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
            e.printStackTrace();
        } catch (Exception e) {
            showToast(context, R.string.there_is_some_issue_while_opening_your_passbook);
            e.printStackTrace();
        }
    }

    private void showToast(Context context, int msgId) {
        // The cast assumes the context is an Activity, which holds for every call here because the
        // activity passes itself.
        if (context != null && !((Activity) context).isFinishing() && context.getResources() != null)
            Toast.makeText(context, context.getResources().getString(msgId), Toast.LENGTH_SHORT).show();
    }

    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void setupYearSpinner() {
        // The anonymous subclass forces black text on each dropdown row, whatever colour the
        // platform layout would use.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, yearList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        yearSpinner.setAdapter(adapter);
    }

    private void setupPassbookList(ArrayList<PassbookDataModel.PassbookDataDetail> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PassbookDataAdapter adapter = new PassbookDataAdapter(this, list);
        // Caching as many item views as there are items keeps every row built, so scrolling the
        // outer view does not rebind rows.
        recyclerView.setItemViewCacheSize(adapter.getItemCount());
        recyclerView.setAdapter(adapter);
        // Binding the list is the normal point where the loading dialog from onCreate goes away.
        hideProgressDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ctvDownloadPassbook) {
            // Every download copies this same bundled asset, whatever passbook is shown.
            downloadPassbook(PassbookDetailsDataDemoActivity.this, "passbook/testPDFPAssbook.pdf");
        }
    }
}
