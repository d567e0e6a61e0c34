/*
 * Renders a PDF card built from HTML passed in the launching intent, and lets the user save a copy
 * to shared storage and open it in another app. onCreate reads the "html" extra and, if present,
 * calls showUanCard. That method sends the HTML plus the stored cookie as a key-value request,
 * passes the returned model to EpfoRequestHelper, and shows the resulting bytes in the PDFView.
 * The download button repeats the same two-step exchange in downloadUanCard, but hands the final
 * body to PdfDownloadTask, which writes it to a file off the main thread and stores a FileProvider
 * URI in pdfUri for openPdf. One lazily built loading dialog is shared by all these steps.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import okhttp3.ResponseBody;
import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.EpfoProfileRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class DownloadUANCardActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Back always goes to ViewProfileActivity and finishes this screen instead of returning to
     * whatever launched it; the toolbar back icon is routed here too.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(DownloadUANCardActivity.this, ViewProfileActivity.class));
        finish();
    }

    /**
     * Filled by bindViews, so bindViews must run before showUanCard renders into it.
     */
    PDFView pdfView;
    /**
     * Null until the first showLoadingDialog call builds it; after that the same instance is
     * reused and only shown or hidden.
     */
    Dialog loadingDialog = null;
    private SharedPreferences prefs;
    /**
     * Hidden until onCreate finds a non-empty "html" extra, so a tap on it can only reach
     * downloadUanCard with html already set.
     */
    CustomTextView downloadButton;
    /**
     * Content URI of the last saved file. It is written in PdfDownloadTask.onPostExecute and read
     * by openPdf, and stays null until a save succeeds.
     */
    private Uri pdfUri;
    /**
     * The intent's HTML, sent under the "HTML" key by both the view request and the download
     * request.
     */
    String html;

    /**
     * Does nothing when the dialog was never built or is already hidden. Any exception from
     * dismiss is printed and swallowed, so the error paths that call this keep going and still
     * show their alert.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped once the activity is finishing. The first call builds a non-cancelable dialog from
     * layout_loading_dialog; later calls show it only if it is hidden. Overlapping callers, such
     * as downloadUanCard followed by PdfDownloadTask.onPreExecute, therefore never stack dialogs.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_uancard);
        // This preference file supplies "Prefs_epfoCookie" to both request builders and
        // "Prefs_UANNo" to PdfDownloadTask.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // Must come before the setVisibility call below; without it downloadButton is still null.
        bindViews();
        AnalyticsTracker.trackActivityEvent("DownloadUANCardActivity");

        downloadButton.setVisibility(View.GONE);

        // A null extra and an empty extra both take the error branch. With a value, the button
        // appears and the card is fetched at once.
        if (getIntent().getStringExtra("html") != null && !getIntent().getStringExtra("html").isEmpty()){
            html = getIntent().getStringExtra("html");
            downloadButton.setVisibility(View.VISIBLE);
            showUanCard();
        } else {
            if (!isFinishing()) {
                downloadButton.setVisibility(View.GONE);
                // Confirming this error returns to ViewProfileActivity, because with no HTML there
                // is nothing to request.
                AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        startActivity(new Intent(DownloadUANCardActivity.this, ViewProfileActivity.class));
                        finish();
                    }
                }, false, null, null);
            }
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadUanCard();
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the same two-step exchange as showUanCard: requestUanCardDownloadUrl with the HTML and
     * cookie, then EpfoRequestHelper.sendRequest with the model that call returns. Instead of
     * rendering the final body, it saves it to a file. If html is empty, only the loading dialog
     * is shown and no request is made.
     */
    public void downloadUanCard() {
        showLoadingDialog();
        if (html != null && !html.isEmpty()) {
            List<KeyValuePairRequestModel.KeyValuePairModel> data = new ArrayList<>();
            data.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));

            // A missing cookie is sent as an empty string rather than left out, so the request
            // always carries both keys.
            String cookies = prefs.getString("Prefs_epfoCookie", "");
            data.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookies));
            KeyValuePairRequestModel requestModel = new KeyValuePairRequestModel(data);

            EpfoProfileRequests.requestUanCardDownloadUrl(DownloadUANCardActivity.this, requestModel, new EpfoProfileRequests.ResponseCallback() {

                @Override
                public void onResult(int httpsResponseCode, Response<EPFORequestDataModel> result) {
                    // Only HTTP 200 from the first call continues; its body becomes the request
                    // for the second call.
                    if (httpsResponseCode == HttpURLConnection.HTTP_OK) {
                        EPFORequestDataModel body = result.body();
                        EpfoRequestHelper.sendRequest(DownloadUANCardActivity.this, body, new EpfoRequestHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, ResponseBody body, String message) {
                                if (resultCode == HttpURLConnection.HTTP_OK) {
                                    try {
                                        // The body is handed over unread, and the task streams it
                                        // to disk in the background. This catch only covers
                                        // creating or starting the task; failures inside the task
                                        // are handled there.
                                        new PdfDownloadTask(DownloadUANCardActivity.this, body).execute();
                                    } catch (Exception e) {
                                        if (!isFinishing()) {
                                            dismissLoadingDialog();
                                            AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                                @Override
                                                public void onPositiveClick(AlertDialog dialog) {

                                                }
                                            }, false, null, null);
                                        }
                                    }
                                } else if (resultCode == 409) {
                                    // A 409 shows the server's message with HTML stripped to plain
                                    // text, and closes the activity when OK is tapped. Other
                                    // failures leave the screen open.
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {
                                                finish();
                                            }
                                        }, false, null, null);
                                    }
                                } else {
                                    // Any other result code shows the message and keeps the screen
                                    // open, so the user can tap download again.
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {

                                            }
                                        }, false, null, null);
                                    }
                                }
                            }
                        });
                    } else {
                        // When the first call fails, DialogUtils shows its error body. Acting on
                        // that dialog returns the user to ViewProfileActivity.
                        DialogUtils.showErrorFromResponse(DownloadUANCardActivity.this, result.errorBody(), new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                startActivity(new Intent(DownloadUANCardActivity.this, ViewProfileActivity.class));
                                DownloadUANCardActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * onCreate calls this straight after setContentView; every later use of pdfView or
     * downloadButton depends on it.
     */
    public void bindViews() {
        pdfView = findViewById(R.id.pdfView);
        downloadButton = findViewById(R.id.ctvDwnldUANCard);
    }

    /**
     * Sends the same request as downloadUanCard, but reads the whole final body into memory and
     * gives it to PDFView. The loading dialog stays up until the viewer's loadComplete callback
     * fires, not merely until the bytes arrive.
     */
    public void showUanCard() {
        showLoadingDialog();
        if (html != null && !html.isEmpty()) {
            List<KeyValuePairRequestModel.KeyValuePairModel> data = new ArrayList<>();
            data.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));

            String cookies = prefs.getString("Prefs_epfoCookie", "");
            data.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookies));
            KeyValuePairRequestModel requestModel = new KeyValuePairRequestModel(data);

            EpfoProfileRequests.requestUanCardDownloadUrl(DownloadUANCardActivity.this, requestModel, new EpfoProfileRequests.ResponseCallback() {

                @Override
                public void onResult(int httpsResponseCode, Response<EPFORequestDataModel> result) {
                    if (httpsResponseCode == HttpURLConnection.HTTP_OK) {
                        EPFORequestDataModel body = result.body();
                        EpfoRequestHelper.sendRequest(DownloadUANCardActivity.this, body, new EpfoRequestHelper.ResultCallback() {
                            @Override
                            public void onResult(int resultCode, ResponseBody body, String message) {
                                if (resultCode == HttpURLConnection.HTTP_OK) {
                                    try {
                                        // Reads the full response into memory. An IO failure here,
                                        // or while the viewer is being configured, lands in the
                                        // catch and shows a generic error dialog.
                                        byte[] pdffileBytes = body.bytes();
                                        // Pages swipe horizontally, open at the first page and fit
                                        // to width with no gaps; snapping, fling and night mode
                                        // are off.
                                        pdfView.fromBytes(pdffileBytes)
                                                .enableSwipe(true)
                                                .swipeHorizontal(true)
                                                .enableDoubletap(true)
                                                .onLoad(new OnLoadCompleteListener() {
                                                    @Override
                                                    public void loadComplete(int nbPages) {
                                                        dismissLoadingDialog();
                                                    }
                                                })
                                                .defaultPage(0)
                                                .spacing(0)
                                                .autoSpacing(false)
                                                .pageFitPolicy(FitPolicy.WIDTH)
                                                .fitEachPage(false)
                                                .pageSnap(false)
                                                .pageFling(false)
                                                .nightMode(false)
                                                .load();
                                    } catch (Exception e) {
                                        if (!isFinishing()) {
                                            dismissLoadingDialog();
                                            AppUtils.showErrorDialog(DownloadUANCardActivity.this, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                } else if (resultCode == 409) {
                                    // Handled the same way as the 409 in downloadUanCard: the
                                    // message is shown and the activity closes on OK.
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {
                                                finish();
                                            }
                                        }, false, null, null);
                                    }
                                } else {
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        AlertDialogHelper.showAlertDialog(DownloadUANCardActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {

                                            }
                                        }, false, null, null);
                                    }
                                }
                            }
                        });
                    } else {
                        // Leaving on a first-call failure means the user is not left looking at an
                        // empty viewer.
                        DialogUtils.showErrorFromResponse(DownloadUANCardActivity.this, result.errorBody(), new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                startActivity(new Intent(DownloadUANCardActivity.this, ViewProfileActivity.class));
                                DownloadUANCardActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Saves the response body as a timestamped PDF in a UANCards folder named under the app, then
     * offers to open it. Being an inner class, it reads prefs and calls the activity's dialog
     * methods directly. The weak context is used for strings, the FileProvider URI and toasts.
     */
    public class PdfDownloadTask extends AsyncTask<Void, Void, File> {
        WeakReference<Context> contextRef;
        ResponseBody body;

        /**
         * Callers pass the activity itself; showToast casts the referenced context to Activity.
         */
        public PdfDownloadTask(Context context, ResponseBody body) {
            contextRef = new WeakReference<>(context);
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("jordan", "onPreExecute ");
            // Normally the dialog is already showing from downloadUanCard, so this call changes
            // nothing.
            showLoadingDialog();
        }

        /**
         * Shows a short toast only while the referenced activity still exists and is not
         * finishing.
         */
        private void showToast(int string_res) {
            if (contextRef != null && contextRef.get() != null && !((Activity) contextRef.get()).isFinishing()) {
                if (contextRef.get().getResources() != null) {
                    String string = contextRef.get().getResources().getString(string_res);
                    Toast.makeText(contextRef.get(), string, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            try {
                File dir, file;
                Log.e("jordan", "doInBackground ");
                String uanNo = prefs.getString("Prefs_UANNo", "");
                // The millisecond timestamp gives each repeated download of the same card its own
                // file.
                if (uanNo != null && !uanNo.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/");
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/" + uanNo + "_" + System.currentTimeMillis() + ".pdf");
                        Log.i("TAG", "doInBackground: IF" + Build.VERSION.SDK_INT);
                    } else {
                        Log.i("TAG", "doInBackground: ELSE" + Build.VERSION.SDK_INT);
                        dir = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/");
                        file = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/" + uanNo + "_" + System.currentTimeMillis() + ".pdf");
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/");
                        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/uanCard_" + System.currentTimeMillis() + ".pdf");
                        Log.i("TAG", "doInBackground: IF" + Build.VERSION.SDK_INT);
                    } else {
                        Log.i("TAG", "doInBackground: ELSE" + Build.VERSION.SDK_INT);
                        dir = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/");
                        file = new File(Environment.getExternalStorageDirectory() + "/" + contextRef.get().getString(R.string.app_name) + "/UANCards/uanCard_" + System.currentTimeMillis() + ".pdf");
                    }
                }
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // failure surfaces as an exception on createNewFile or on the stream below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                    file.createNewFile();
                }
                // The body is copied in 1024-byte chunks until read returns -1. The stream is
                // closed by try-with-resources on every exit.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] fileReader = new byte[1024];
                    int read;
                    while ((read = body.byteStream().read(fileReader)) != -1) {
                        fos.write(fileReader, 0, read);
                    }
                } catch (Exception r) {
                    Log.d("PassbookList", "doInBackground: " + r.getMessage());
                    file.delete();
                    return null;
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null comes back when building the path, creating the file or the copy fails (a
            // partly written file is deleted); onPostExecute then shows no dialog.
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            try {
                super.onPostExecute(file);
                Log.e("TAG", "onPostExecute ");
                dismissLoadingDialog();
                if (contextRef != null && contextRef.get() != null && !isFinishing() && file != null) {
                    // The authority string must match a FileProvider registered for the app and
                    // cover this path; otherwise getUriForFile throws and the generic toast below
                    // is shown.
                    pdfUri = FileProvider.getUriForFile(contextRef.get(), "com.norrerio.pf.provider", file);
                    AlertDialogHelper.showAlertDialog(
                            DownloadUANCardActivity.this,
                            "Open PDF",
                            Html.fromHtml("Your PDF download successfully at storage location " + file.getAbsolutePath()).toString(),
                            true,
                            getString(R.string.view),
                            new AlertDialogHelper.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(AlertDialog dialog) {
                                    // The View button calls openPdf, which reads the pdfUri stored
                                    // just above. Cancel leaves the saved file in place.
                                    openPdf();
                                }

                            },
                            true,
                            getString(R.string.cancel),
                            new AlertDialogHelper.NegativeClickListener() {
                                @Override
                                public void onNegativeClick(AlertDialog dialog) {

                                }

                            });
                }
            } catch (ActivityNotFoundException e) {
                showToast(R.string.there_is_no_pdf_viewer_found_to_open_the_document);
                e.printStackTrace();
            } catch (Exception e) {
                showToast(R.string.there_is_some_issue_while_opening_your_file);
                Log.e("download", " onPostExecute: " + e.getMessage());
                e.printStackTrace();

            }
        }
    }

    /**
     * Launches an app that handles ACTION_VIEW for the saved file's content URI and grants it read
     * and write access to that URI. It does nothing when pdfUri is null. If no app matches, it
     * shows a toast and returns to ViewProfileActivity; other failures only show a toast.
     */
    private void openPdf() {
        if (!isFinishing()) {
            try {
                Intent intentUrl = null;
                if (pdfUri != null) {
                    intentUrl = new Intent(Intent.ACTION_VIEW);
                    intentUrl.setData(pdfUri);
                    intentUrl.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intentUrl, 9007);
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.there_is_no_pdf_viewer_found_to_open_the_document, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                startActivity(new Intent(this, ViewProfileActivity.class));
                finish();
            } catch (Exception e) {
                Toast.makeText(this, R.string.there_is_some_issue_while_opening_your_file, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
