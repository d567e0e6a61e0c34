/*
 * Shows one member's passbook entries for a chosen year and saves the passbook as a PDF. onCreate
 * takes entries and years from the intent extras or from LocalDataHelper. Picking a year runs
 * loadPassbookForYear, which filters stored data or chains EpfoRequestHelper calls and, on
 * success, ends in showDetailList. The download button opens a bottom sheet whose tap runs
 * startPassbookDownload, then downloadPassbook's three chained requests, then SavePassbookTask,
 * which writes the file and switches the sheet to an open option. Static fields carry member ids,
 * the selected position, saved file URIs and notification ids between these callbacks.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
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
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.api.PassbookApi;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;
import com.norrerio.pf.models.PassbookMemberModel;

import app.adapters.PassbookDataAdapter;
import app.adapters.PlaceholderViewHolder;
import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.FileUtils;
import app.util.LocalDataHelper;
import app.util.PermissionUtils;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import java.util.Locale;

/**
 * Listens for clicks on its own download button and on the bottom sheet's views through onClick,
 * and receives reward-ad results through onAdClosed, which RewardAdManager calls when an ad it
 * showed for this activity closes.
 */
public class PassbookDetailDataListActivity extends LocaleBaseActivity implements View.OnClickListener, RewardAdManager.RewardCallback {
    /**
     * Created lazily by the first showDownloadNotification call and reused afterwards. The cancel
     * loops in checkDownloadStatus and in the reward dialog skip cancelling while it is still
     * null, so cancelling only works once a notification has been posted in this process.
     */
    public static NotificationManager notificationManager = null;
    /**
     * Filled from the "memberIdList" extra in onCreate and indexed by selectedPosition. It
     * supplies the member id sent with the download and the notification title, which is that id
     * followed by ".pdf". startPassbookDownload and the download button both check it for null
     * before use.
     */
    private static List<String> memberIds = null;
    /**
     * Backing list of the year spinner. onCreate replaces it from the comma-separated nextType of
     * the request model, and onYearListLoaded replaces it from stored years. Because it is static,
     * it keeps its value between instances of this activity in the same process.
     */
    private static List<String> yearIds = new ArrayList<>();
    /**
     * Set when a passbook file has been saved and cleared when a new download starts. onAdClosed
     * uses it to decide whether to switch the sheet to "open".
     */
    private static boolean passbookDownloaded = false;
    /**
     * Decides who finishes the UI after a save. It is set true when the download runs with no ad
     * on screen (no ad loaded, the ad load failed, or the ad was rewarded), and false just before
     * an ad is shown. SavePassbookTask reads it to pick between its two completion branches.
     */
    private static boolean notifyOnDownload = false;
    /**
     * Member ids whose upload through PassbookApi.savePassbook returned status 200. onPostExecute
     * skips the upload for ids already listed, so a member's file is not uploaded again after a
     * confirmed success in this process.
     */
    public static ArrayList<String> savedPassbookIds = new ArrayList<>();
    /**
     * FileProvider URI of the most recently saved file for each list position, keyed by
     * selectedPosition at the time the save finished. A later save for the same position replaces
     * the entry. The open button and the finished notification's tap intent both read it.
     */
    private static HashMap<Integer, Uri> passbookUris = new HashMap<>();
    private static AlertDialog rewardDialog = null;
    /**
     * Position from the "selectedPosition" extra, or -1 when absent. It is the key into memberIds
     * and passbookUris and is also used as the notification id, so one position has at most one
     * download notification at a time. The download button does nothing while it is -1.
     */
    private static int selectedPosition = -1;
    /**
     * String forms of the notification ids currently showing the ongoing "downloading"
     * notification. An id is added when that notification is posted and removed when the finished
     * one replaces it. Waiting for an ad or cancelling the reward dialog cancels every id listed,
     * parsing each back with Integer.parseInt.
     */
    public static ArrayList<String> notificationIds = new ArrayList<>();
    RecyclerView detailList;
    private AppCompatTextView titleText;
    private AppCompatTextView lastUpdatedText;
    private AppCompatSpinner yearSpinner;
    private CustomTextView downloadButton;
    /**
     * Built in onCreate before anything else so that showLoadingDialog, which skips a null dialog,
     * can show it while the screen is still being set up.
     */
    private ProgressDialog loadingDialog;
    private ProgressBar downloadProgress;
    private LinearLayout downloadLayout;
    private LinearLayout openPassbookLayout;
    /**
     * EPFO request passed in the "epfoRequestDataModel" extra. Its body holds an entry whose key
     * contains "year"; getSelectedYear reads that value and withYear writes it. After a successful
     * year load its API URL is replaced with the entry's download URL, and startPassbookDownload
     * later sends this same model to start the file download.
     */
    EPFORequestDataModel requestModel;
    String uan;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Reward warning dialog built by showRewardAdDialog. It is rebuilt on each call, and
     * checkDownloadStatus dismisses it before acting on the ad state.
     */
    private AlertDialog alertDialog;
    /**
     * Spinner dialog with an enlarged black message. It is shown while checkDownloadStatus waits
     * for an ad that is still loading, and closed by the delayed re-check or by onAdClosed.
     */
    private ProgressDialog processingDialog;
    private NestedScrollView scrollView;
    private LinearLayout closeLayout;
    /**
     * Read from remote config key "whichAdWillDisplayInPassbookDownload". "1" selects the rewarded
     * ad and "2" the rewarded interstitial ad; with any other value no ad is loaded or shown, and
     * the ad branches do nothing.
     */
    public String adType;
    LocalDataHelper localStore;
    /**
     * Details of the last stored passbook entry, set by onLocalDataLoaded and shown only on its
     * path without a year filter.
     */
    private ArrayList<PassbookDataModel.PassbookDataDetail> allDetails;
    /**
     * Per-year entries from local storage. Once it is non-empty, loadPassbookForYear switches
     * years by filtering this list instead of reading the store again.
     */
    private List<PassbookDataModel.PassbookData> passbookDataList;
    /**
     * Starts at 1 and is raised on each "Fail" path while below 4, so an activity instance reloads
     * a failed ad at most three times (1 to 2, 2 to 3, 3 to 4) across both the immediate and the
     * delayed check.
     */
    private int retryCount = 1;
    private boolean rewardWatched = false;
    /**
     * Kept by onResume and onPause. The delayed ad check shows an ad only while this is true;
     * otherwise it sets pendingDownload so onResume shows the ad later.
     */
    private boolean isResumed = false;
    /**
     * Set by the delayed ad check when an ad is ready but the activity is not in the foreground.
     * onResume acts on it once and then clears it whatever happened.
     */
    private boolean pendingDownload = false;
    private boolean isLoading = false;
    /**
     * Text passed to AppUtils.getLastUpdatedText. It comes from the "lastUpdatedDateString" extra
     * or from the stored model's date reformatted as "dd-MMM-yyyy"; if reformatting fails, the
     * previous value stays.
     */
    private String lastUpdatedDate = "";
    /**
     * Member passbook id from the "passbookId" extra. It becomes the screen title, the key for
     * local store reads and writes, and the member id stamped on models saved by
     * loadPassbookForYear.
     */
    String passbookId = "";

    /**
     * Returns without a toast when the activity is finishing or has no resources, so a late
     * callback does not toast over a closing screen.
     */
    private void showToastMessage(int messageId) {
        if (isFinishing() || getResources() == null) {
            return;
        }
        Toast.makeText(this, getResources().getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes the sheet's open option visible and replaces the click listener initViews gave it
     * (which reached onClick's default case) with one that opens the saved file. onAdClosed calls
     * it when the file was already saved before the rewarded ad closed.
     */
    private void setupOpenButton() {
        View view = this.openPassbookLayout;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            this.openPassbookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until at least one file has been saved and its URI stored.
                    if (PassbookDetailDataListActivity.passbookUris == null || PassbookDetailDataListActivity.passbookUris.size() <= 0 || PassbookDetailDataListActivity.this.isFinishing()) {
                        return;
                    }
                    try {
                        Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
                        // With no URI stored for the current position, the intent is sent without
                        // data and only a log line marks it.
                        if (PassbookDetailDataListActivity.passbookUris.get(PassbookDetailDataListActivity.selectedPosition) != null) {
                            pdfOpenintent.setData(PassbookDetailDataListActivity.passbookUris.get(PassbookDetailDataListActivity.selectedPosition));
                        } else {
                            Log.d("ADAPTER", "onClick: null");
                        }
                        // Flags 3 combine the read and write URI permission grants, so the viewer
                        // app can open the FileProvider URI without storage access of its own.
                        pdfOpenintent.setFlags(3);
                        PassbookDetailDataListActivity.this.startActivityForResult(pdfOpenintent, 9007);
                    } catch (ActivityNotFoundException e) {
                        PassbookDetailDataListActivity.this.showToastMessage(com.norrerio.pf.R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                        e.printStackTrace();
                    } catch (Exception e) {
                        PassbookDetailDataListActivity.this.showToastMessage(com.norrerio.pf.R.string.there_is_some_issue_while_opening_your_passbook);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hides the download button while stored data is shown and shows it otherwise. Each path that
     * changes Global.showLocalDataInPassbook calls this afterwards, so the button follows the
     * flag.
     */
    final void updateDownloadButtonVisibility() {
        if (Global.showLocalDataInPassbook) {
            this.downloadButton.setVisibility(View.GONE);
        } else {
            this.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads one year's entries. In local mode it filters the cached list, or starts
     * checkLocalDataForYear when nothing is cached. Otherwise it needs requestModel: it fetches
     * with the year set, passes the raw body to requestPassbook, stores and shows the parsed
     * entries. Each failure first looks for stored data for that year and shows an error only when
     * none exists. With no request model and local mode off, nothing happens and no loading dialog
     * appears.
     */
    final void loadPassbookForYear(final String year) {
        if (Global.showLocalDataInPassbook) {
            List<PassbookDataModel.PassbookData> list = this.passbookDataList;
            if (list != null && !list.isEmpty()) {
                // A year missing from the cache is not reported: showLocalDataForYear shows an
                // empty list in that case.
                showLocalDataForYear(year);
                return;
            } else {
                // The returned LiveData is not observed here because the local check updates the
                // list, the note and the button by itself.
                checkLocalDataForYear(year);
                return;
            }
        }
        if (this.requestModel != null) {
            showLoadingDialog();
            EPFORequestDataModel requestModel = withYear(this.requestModel.copy(), year);
            // The year-list fetch uses getGetPassbookUrl rather than the model's own API URL,
            // because a previous successful load replaces that URL with a download URL.
            requestModel.setAPIURL(this.requestModel.getGetPassbookUrl());
            EpfoRequestHelper.fetchEpfoResponse(this, requestModel, new EpfoRequestHelper.ObjectCallback() {
                @Override
                public void onResult(int statusCode, final String responseBody, final String message) {
                    // Only status 200 with a non-empty body goes on to the parsing request; an
                    // empty body or any other status falls through to the local-data fallback at
                    // the end of this callback.
                    if (statusCode == 200 && !responseBody.isEmpty()) {
                        // A live response switches off local mode right away, so the download
                        // button reappears before the second request finishes.
                        Global.showLocalDataInPassbook = false;
                        PassbookDetailDataListActivity.this.updateDownloadButtonVisibility();
                        List<String> response = new ArrayList<>();
                        response.add(responseBody);
                        // The raw body is wrapped in a one-element list for requestPassbook, which
                        // answers with the parsed PassbookDataModel.
                        EpfoRequestHelper.requestPassbook(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.uan, response, new EpfoRequestHelper.PassbookCallback() {
                            @Override
                            public void onResult(int passbookStatus, Response<PassbookDataModel> passbookResponse, String passbookMessage) {
                                if (passbookStatus == 200) {
                                    Global.showLocalDataInPassbook = false;
                                    PassbookDetailDataListActivity.this.updateDownloadButtonVisibility();
                                    PassbookDataModel passbookDataModel = passbookResponse.body();
                                    ArrayList<PassbookDataModel.PassbookDataDetail> passbookDataDetails = new ArrayList<>();
                                    List<PassbookDataModel.PassbookData> passbookDataList = new ArrayList<>();
                                    // Each returned entry is stamped with the requested year,
                                    // collected, and its details appended. requestModel is given
                                    // the year and the entry's download URL on each pass, so the
                                    // last entry's URL wins. Example: entries A then B give a list
                                    // of A's details followed by B's, and a download of B. With no
                                    // entries, requestModel is unchanged and an empty list is
                                    // shown.
                                    for (int i = 0; i < passbookDataModel.getPassbookData().size(); i++) {
                                        PassbookDataModel.PassbookData passbookData = passbookDataModel.getPassbookData().get(i);
                                        PassbookDetailDataListActivity passbookDetailDataListActivity = PassbookDetailDataListActivity.this;
                                        passbookDetailDataListActivity.requestModel = passbookDetailDataListActivity.withYear(passbookDetailDataListActivity.requestModel, year);
                                        PassbookDetailDataListActivity.this.requestModel.setAPIURL(passbookData.getDownloadURL());
                                        passbookData.setYear(year);
                                        passbookDataList.add(passbookData);
                                        passbookDataDetails.addAll(passbookData.getPassbookDataDetail());
                                    }
                                    // The model is saved under uan and passbookId before it is
                                    // shown, so a later local check can find this year without a
                                    // network call.
                                    passbookDataModel.setMemberId(PassbookDetailDataListActivity.this.passbookId);
                                    passbookDataModel.setPassbookData(passbookDataList);
                                    PassbookDetailDataListActivity.this.localStore.updatePassbookData(PassbookDetailDataListActivity.this.uan, passbookDataModel, true, PassbookDetailDataListActivity.this.passbookId);
                                    PassbookDetailDataListActivity.this.showDetailList(passbookDataDetails);
                                    return;
                                }
                                // A 400 response first looks for stored data for the year. Only
                                // when none exists does it show the server's error, and a message
                                // mentioning "session" sends the user back to PassbookActivity.
                                if (passbookStatus == 400) {
                                    if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                        LiveData<Boolean> localLiveData = PassbookDetailDataListActivity.this.checkLocalDataForYear(year);
                                        localLiveData.observe(PassbookDetailDataListActivity.this, isLocal -> {
                                            PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                            // When stored data was found, onLocalDataLoaded has
                                            // already shown it, so the error is suppressed.
                                            if (isLocal) {
                                                return;
                                            }
                                            // The error body can be read once: the dialog and the
                                            // session check below each get the text read here.
                                            String errorBody = "";
                                            try {
                                                errorBody = passbookResponse.errorBody().string();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            final String errorText = errorBody;
                                            DialogUtils.showErrorFromResponse(PassbookDetailDataListActivity.this, ResponseBody.create(passbookResponse.errorBody().contentType(), errorText), new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onDialogAction(DialogInterface dialog) {
                                                    dialog.dismiss();
                                                    String errorMessage = "";
                                                    try {
                                                        // If the error body cannot be parsed,
                                                        // errorMessage stays "" and the session check below
                                                        // does not match.
                                                        JSONObject errorJson = new JSONObject(errorText);
                                                        errorMessage = errorJson.getString("Message");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Lowercasing with Locale.ROOT makes "Session" or
                                                    // "SESSION" match the same way on every device
                                                    // locale.
                                                    if (errorMessage.toLowerCase(Locale.ROOT).contains("session")) {
                                                        PassbookDetailDataListActivity.this.startActivity(new Intent(PassbookDetailDataListActivity.this, PassbookActivity.class));
                                                        PassbookDetailDataListActivity.this.finish();
                                                    }
                                                }
                                            });
                                        });
                                        return;
                                    }
                                    return;
                                }
                                // Any other status from the parsing request: stored data for the
                                // year is preferred; without it, an error dialog's try-again
                                // button runs loadPassbookForYear again with the same year.
                                if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                    LiveData<Boolean> localLiveData = PassbookDetailDataListActivity.this.checkLocalDataForYear(year);
                                    localLiveData.observe(PassbookDetailDataListActivity.this, isLocal -> {
                                        PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                        if (isLocal) {
                                            return;
                                        }
                                        // Html.fromHtml(...).toString() strips markup the server
                                        // may put in the message, leaving plain text for the
                                        // dialog.
                                        AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(message).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                PassbookDetailDataListActivity.this.loadPassbookForYear(year);
                                            }
                                        }, true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.cancel), null);
                                    });
                                }
                            }
                        });
                        return;
                    }
                    // The first request failed or returned an empty body; this gets the same
                    // fallback as a parsing failure, with the first request's message.
                    if (!PassbookDetailDataListActivity.this.isFinishing()) {
                        LiveData<Boolean> localLiveData = PassbookDetailDataListActivity.this.checkLocalDataForYear(year);
                        localLiveData.observe(PassbookDetailDataListActivity.this, isLocal -> {
                            PassbookDetailDataListActivity.this.dismissLoadingDialog();
                            if (isLocal) {
                                return;
                            }
                            AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(message).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(AlertDialog alertDialog) {
                                    PassbookDetailDataListActivity.this.loadPassbookForYear(year);
                                }
                            }, true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.cancel), null);
                        });
                    }
                }
            });
        }
    }

    /**
     * Scans every entry and keeps the last one whose year matches. Example: years
     * ["2022","2023","2023"] and year "2023" give position 2. With no match an empty list is
     * shown, which still dismisses the loading dialog through showDetailList.
     */
    private void showLocalDataForYear(String year) {
        int position = -1;
        ArrayList<PassbookDataModel.PassbookDataDetail> details = new ArrayList<>();
        for (int i = 0; i < this.passbookDataList.size(); i++) {
            if (this.passbookDataList.get(i).getYear().equals(year)) {
                position = i;
            }
        }
        if (position != -1) {
            details.addAll(this.passbookDataList.get(position).getPassbookDataDetail());
        }
        showDetailList(details);
    }

    /**
     * Dismisses the reward warning dialog only while it is showing and the activity is not
     * finishing.
     */
    private void dismissAlertDialog() {
        Dialog dialog;
        if (!isFinishing() && (dialog = this.alertDialog) != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
    }

    /**
     * Hides the download option, the open option and the progress bar before dismissing the sheet,
     * and only while the sheet is showing and the activity is not finishing. Any exception is
     * logged rather than thrown, because it is called from failure paths and onDestroy.
     */
    private void hideBottomSheet() {
        try {
            if (!isFinishing()) {
                Dialog dialog = bottomSheetDialog;
                if (dialog != null && dialog.isShowing()) {
                    LinearLayout linearLayout = this.downloadLayout;
                    if (linearLayout != null && linearLayout.isShown()) {
                        this.downloadLayout.setVisibility(View.GONE);
                    }
                    LinearLayout openLayout = this.openPassbookLayout;
                    if (openLayout != null) {
                        openLayout.setVisibility(View.GONE);
                    }
                    ProgressBar progressBar = this.downloadProgress;
                    if (progressBar != null && progressBar.isShown()) {
                        this.downloadProgress.setVisibility(View.GONE);
                    }
                    BottomSheetDialog sheet = bottomSheetDialog;
                    if (sheet != null && sheet.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("PassbookDetailData", "onClick: " + e.getMessage());
        }
    }

    /**
     * Also checks isDestroyed, because network callbacks can arrive after the activity is gone and
     * its dialog window is no longer attached.
     */
    final void dismissLoadingDialog() {
        Dialog dialog;
        if (!isFinishing() && !isDestroyed() && (dialog = this.loadingDialog) != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Closes the ad-wait dialog only while it is showing and the activity is not finishing.
     */
    private void dismissProcessingDialog() {
        Dialog dialog;
        if (!isFinishing() && (dialog = this.processingDialog) != null && dialog.isShowing()) {
            this.processingDialog.dismiss();
        }
    }

    /**
     * Posts or updates the notification for one position, using the position as the notification
     * id. With shouldRemove false it posts an ongoing, non-dismissable "downloading" notice and
     * records the id. With true it forgets the id and posts a dismissable notice whose tap opens
     * the stored URI; the same id makes it replace the ongoing one. The title is the member id
     * plus ".pdf", e.g. "M1.pdf". Exceptions are only printed.
     */
    private static void showDownloadNotification(Context context, int icon, String message, boolean shouldRemove, int position) {
        NotificationCompat.Builder mBuilder;
        NotificationChannel channel;
        try {
            if (notificationManager == null) {
                // "notification" is the Context.NOTIFICATION_SERVICE name, so this fetches the
                // system NotificationManager.
                notificationManager = (NotificationManager) context.getSystemService("notification");
            }
            // API 26 (Android 8.0) and later need a channel; the branch below builds without one
            // for older versions.
            if (Build.VERSION.SDK_INT >= 26) {
                // The channel is created only when missing, so later calls reuse it without
                // recreating it.
                if (notificationManager.getNotificationChannel("my_package_channel_1") == null) {
                    // Importance 4 is NotificationManager.IMPORTANCE_HIGH, so the notice can
                    // appear as a heads-up.
                    channel = new NotificationChannel("my_package_channel_1", "my_package_channel", 4);
                    channel.setDescription("my_package_first_channel");
                    notificationManager.createNotificationChannel(channel);
                }
                mBuilder = new NotificationCompat.Builder(context, "my_package_channel_1");
                if (shouldRemove) {
                    notificationIds.remove(String.valueOf(position));
                    Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
                    if (passbookUris.get(position) != null) {
                        pdfOpenintent.setData(passbookUris.get(position));
                    } else {
                        Log.d("ADAPTER", "Notification: null");
                    }
                    pdfOpenintent.setFlags(3);
                    // Flags 201326592 are FLAG_IMMUTABLE plus FLAG_UPDATE_CURRENT; the immutable
                    // flag is required when targeting Android 12 and later.
                    PendingIntent intent = PendingIntent.getActivity(context, 0, pdfOpenintent, 201326592);
                    // setAutoCancel(true) removes the finished notice when tapped, and
                    // setDefaults(-1) uses all default sound, vibration and light settings.
                    mBuilder.setContentTitle(memberIds.get(position) + ".pdf").setSmallIcon(icon).setContentText(message).setDefaults(-1).setAutoCancel(true).setContentIntent(intent);
                } else {
                    if (!notificationIds.contains(String.valueOf(position))) {
                        notificationIds.add(String.valueOf(position));
                    }
                    mBuilder.setContentTitle(memberIds.get(position) + ".pdf").setSmallIcon(icon).setContentText(message).setDefaults(32).setOngoing(true).setAutoCancel(false);
                }
            } else {
                mBuilder = new NotificationCompat.Builder(context);
                if (shouldRemove) {
                    notificationIds.remove(String.valueOf(position));
                    Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
                    if (passbookUris.get(position) != null) {
                        pdfOpenintent.setData(passbookUris.get(position));
                    } else {
                        Log.d("ADAPTER", "Notification: null");
                    }
                    pdfOpenintent.setFlags(3);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pdfOpenintent, 201326592);
                    mBuilder.setContentTitle(memberIds.get(position) + ".pdf").setSmallIcon(icon).setContentText(message).setDefaults(-1).setAutoCancel(true).setContentIntent(contentIntent);
                } else {
                    if (!notificationIds.contains(String.valueOf(position))) {
                        notificationIds.add(String.valueOf(position));
                    }
                    mBuilder.setContentTitle(memberIds.get(position) + ".pdf").setSmallIcon(icon).setContentText(message).setDefaults(32).setOngoing(true).setAutoCancel(false);
                }
            }
            Notification notification = mBuilder.build();
            // Reusing the position as id means the finished notice replaces the downloading notice
            // for the same position instead of adding a second one.
            notificationManager.notify(position, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a download for the selected member: posts the ongoing notification, shows the
     * progress bar and hands requestModel to downloadPassbook. It silently does nothing when
     * requestModel, its output or memberIds is null. When offline it closes the sheet and loading
     * dialog and shows the network dialog instead.
     */
    private void startPassbookDownload() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                if (this.requestModel != null && this.requestModel.getOutput() != null && memberIds != null) {
                    // Cleared before the new request so onAdClosed cannot treat a file from an
                    // earlier download as the result of this one.
                    passbookDownloaded = false;
                    showDownloadNotification(this, android.R.drawable.stat_sys_download_done, "Your passbook is downloading...", false, selectedPosition);
                    ProgressBar progressBar = this.downloadProgress;
                    if (progressBar != null && !progressBar.isShown()) {
                        this.downloadProgress.setVisibility(View.VISIBLE);
                    }
                    final String memberId = memberIds.get(selectedPosition);
                    downloadPassbook(this.requestModel, memberId);
                }
            } else if (!isFinishing()) {
                hideBottomSheet();
                dismissLoadingDialog();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(PassbookDetailDataListActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first request-body entry whose key contains "year". It returns ""
     * in local mode or when there is no model or body. The spinner compares against it so picking
     * the year already loaded does not fetch again: with body {"year":"2023"}, picking "2023" does
     * nothing. In local mode every pick reloads, because "" never matches a year.
     */
    private String getSelectedYear() {
        if (!Global.showLocalDataInPassbook && this.requestModel != null && this.requestModel.getBody() != null) {
            for (int i = 0; i < this.requestModel.getBody().size(); i++) {
                if (this.requestModel.getBody().get(i).getKey().contains("year")) {
                    return this.requestModel.getBody().get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Finds the screen views and builds the bottom sheet and the ad-wait dialog once. Every
     * tappable view on the sheet and the screen's download button route to onClick. The sheet is
     * not cancelable, so only the close layout or code dismisses it.
     */
    private void initViews() {
        this.detailList = findViewById(com.norrerio.pf.R.id.rvPassbookDataDetailList);
        this.scrollView = findViewById(com.norrerio.pf.R.id.nsPassbookDetailData);
        this.detailList.setNestedScrollingEnabled(false);
        this.titleText = findViewById(com.norrerio.pf.R.id.tvTitlePassbookDetailsDataList);
        this.yearSpinner = findViewById(com.norrerio.pf.R.id.spPassbookYearList);
        CustomTextView customTextView = findViewById(com.norrerio.pf.R.id.ctvDownloadPassbook);
        this.downloadButton = customTextView;
        customTextView.setOnClickListener(this);
        this.lastUpdatedText = findViewById(com.norrerio.pf.R.id.atLastUpdatedNote);
        this.bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with a null parent because the view is handed to the sheet with setContentView,
        // which attaches it.
        View v = LayoutInflater.from(this).inflate(com.norrerio.pf.R.layout.passbook_list_download_bottom_sheet, (ViewGroup) null);
        this.downloadLayout = v.findViewById(com.norrerio.pf.R.id.llClickToDownloadPassbookDetail);
        this.downloadLayout.setOnClickListener(this);
        CustomImageView imgLogo = v.findViewById(com.norrerio.pf.R.id.civPassbookItemViewPDF);
        CustomTextView sheetDownloadText = v.findViewById(com.norrerio.pf.R.id.ctvDwnldPBottomSheet);
        imgLogo.setOnClickListener(this);
        sheetDownloadText.setOnClickListener(this);
        this.openPassbookLayout = v.findViewById(com.norrerio.pf.R.id.llTapToOpenPassbookDetail);
        this.openPassbookLayout.setOnClickListener(this);
        this.downloadProgress = v.findViewById(com.norrerio.pf.R.id.pbDownloadPFDetail);
        this.closeLayout = v.findViewById(com.norrerio.pf.R.id.llCloseBottomSheet);
        this.closeLayout.setOnClickListener(this);
        // Back presses and outside taps do not dismiss the sheet, which keeps it open while a
        // download is in progress.
        this.bottomSheetDialog.setCancelable(false);
        this.bottomSheetDialog.setContentView(v);
        SpannableString s = new SpannableString(getResources().getString(com.norrerio.pf.R.string.we_are_processing_your_data));
        // RelativeSizeSpan(1.2f) draws the whole message 20% larger than the dialog's default
        // text.
        s.setSpan(new RelativeSizeSpan(1.2f), 0, s.length(), 0);
        // -16777216 is 0xFF000000, opaque black, applied to the whole message.
        s.setSpan(new ForegroundColorSpan(-16777216), 0, s.length(), 0);
        this.processingDialog = new ProgressDialog(this);
        this.processingDialog.setMessage(s);
        this.processingDialog.setCancelable(false);
    }

    /**
     * Final stage of the local check. Null data switches off local mode and posts false. Otherwise
     * it caches the entries and date. With a year it shows that year and posts true if stored, or
     * posts false so the caller falls back to an error. Without a year filter it shows the last
     * entry's details and posts true. Each path updates the last-updated note and the download
     * button.
     */
    private void onLocalDataLoaded(String year, MutableLiveData<Boolean> liveData, PassbookLocalDataModel data) {
        if (data == null) {
            Global.showLocalDataInPassbook = false;
            liveData.postValue(false);
            this.lastUpdatedText.setVisibility(View.GONE);
            this.lastUpdatedText.setText("");
            updateDownloadButtonVisibility();
            return;
        }
        this.passbookDataList = data.getPassbookDataModel().getPassbookData();
        try {
            // A date that cannot be reformatted is only printed, leaving lastUpdatedDate as it
            // was.
            this.lastUpdatedDate = AppUtils.formatDate(data.getPassbookDataModel().getDateStoredDate().toString(), "dd-MMM-yyyy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each pass overwrites allDetails, so it ends as the last entry's details; stored entries
        // for 2021 then 2022 leave 2022's details.
        Iterator<PassbookDataModel.PassbookData> it = data.getPassbookDataModel().getPassbookData().iterator();
        while (it.hasNext()) {
            PassbookDataModel.PassbookData passbookData = it.next();
            this.allDetails = (ArrayList) passbookData.getPassbookDataDetail();
        }
        if (year != "") {
            // The first stored entry whose year equals the requested year is shown.
            Iterator<PassbookDataModel.PassbookData> storedIt = this.passbookDataList.iterator();
            while (storedIt.hasNext()) {
                PassbookDataModel.PassbookData passbookData = storedIt.next();
                if (passbookData.getYear().equals(year)) {
                    Global.showLocalDataInPassbook = true;
                    liveData.postValue(true);
                    showLocalDataForYear(year);
                    this.lastUpdatedText.setVisibility(View.VISIBLE);
                    this.lastUpdatedText.setText(AppUtils.getLastUpdatedText(this, this.lastUpdatedDate, true));
                    updateDownloadButtonVisibility();
                    return;
                }
            }
            // No stored entry for the year: posting false makes the waiting caller show its error
            // dialog.
            Global.showLocalDataInPassbook = false;
            liveData.postValue(false);
            this.lastUpdatedText.setVisibility(View.GONE);
            this.lastUpdatedText.setText("");
            updateDownloadButtonVisibility();
            return;
        }
        Global.showLocalDataInPassbook = true;
        liveData.postValue(true);
        showDetailList(this.allDetails);
        this.lastUpdatedText.setVisibility(View.VISIBLE);
        this.lastUpdatedText.setText(AppUtils.getLastUpdatedText(this, this.lastUpdatedDate, true));
        updateDownloadButtonVisibility();
    }

    /**
     * Second stage of the local check: when the store reports data for this UAN, it reads this
     * member's stored passbook and continues in onLocalDataLoaded; otherwise local mode is
     * switched off and false is posted.
     */
    private void onLocalCheckResult(String year, MutableLiveData<Boolean> liveData, Boolean isLocal) {
        if (isLocal) {
            LiveData<PassbookLocalDataModel> localLiveData = this.localStore.getMemberPassbook(this.uan, this.passbookId);
            localLiveData.observe(this, data -> onLocalDataLoaded(year, liveData, data));
            return;
        }
        Global.showLocalDataInPassbook = false;
        liveData.postValue(false);
        this.lastUpdatedText.setVisibility(View.GONE);
        this.lastUpdatedText.setText("");
        updateDownloadButtonVisibility();
    }

    /**
     * Runs when the stored years arrive in local mode. It replaces yearIds only when data was
     * returned, builds the spinner, shows the last-updated note and then shows the entries passed
     * in the intent. Without those entries it shows an error whose OK button closes the screen.
     */
    private void onYearListLoaded(ArrayList<PassbookDataModel.PassbookDataDetail> detailsDataList, PassbookMemberModel data) {
        if (data != null) {
            List<String> list = data.getYearIds();
            yearIds = list;
            Log.d("Year Listing", new com.google.gson.Gson().toJson(yearIds));
        }
        // Setting a spinner adapter makes Android call onItemSelected for position 0 after layout;
        // in local mode getSelectedYear returns "", so the first year is loaded from storage.
        if (yearIds.size() > 0) {
            setupYearSpinner();
        }
        this.lastUpdatedText.setText(AppUtils.getLastUpdatedText(this, this.lastUpdatedDate, true));
        this.lastUpdatedText.setVisibility(View.VISIBLE);
        if (detailsDataList != null) {
            showDetailList(detailsDataList);
            return;
        }
        if (!isFinishing()) {
            dismissLoadingDialog();
            AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.error), getString(com.norrerio.pf.R.string.something_gone_wrong_please_try_again), true, getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                @Override
                public void onPositiveClick(AlertDialog alertDialog) {
                    PassbookDetailDataListActivity.this.finish();
                }
            }, false, null, null);
        }
    }

    /**
     * Downloads the file in three chained requests. getObjectUrl sends the request; a 200 body
     * goes with the saved cookie and type "Passbook" to fetchPassbookDetails; the returned request
     * model goes to sendRequest, whose 200 body is written by SavePassbookTask. A 409 at the first
     * or last step shows the message and closes the screen on OK. A 400 from the details step
     * shows the error body and also closes it. Other failures show the message.
     */
    private void downloadPassbook(EPFORequestDataModel request, final String memberId) {
        try {
            showLoadingDialog();
            if (AppUtils.isNetworkAvailable()) {
                EpfoRequestHelper.getObjectUrl(this, request, new EpfoRequestHelper.ObjectCallback() {
                    @Override
                    public void onResult(int statusCode, String responseBody, final String message) {
                        if (statusCode == 200) {
                            // Mode 0 is Context.MODE_PRIVATE. The cookie defaults to "" when none
                            // was saved.
                            SharedPreferences preferences = PassbookDetailDataListActivity.this.getSharedPreferences("EPFOBalSharedPrefs", 0);
                            List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModelList = new ArrayList<>();
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", responseBody));
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", preferences.getString("Prefs_epfoCookie", "")));
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Passbook"));
                            KeyValuePairRequestModel detailsPath = new KeyValuePairRequestModel(keyValuePairModelList);
                            EpfoRequestHelper.fetchPassbookDetails(PassbookDetailDataListActivity.this, detailsPath, new EpfoRequestHelper.ResponseCallback() {
                                @Override
                                public void onResult(int detailsStatus, Response<EPFORequestDataModel> epfoResponse, String detailsMessage) {
                                    if (detailsStatus == 200) {
                                        EPFORequestDataModel downloadRequest = epfoResponse.body();
                                        EpfoRequestHelper.sendRequest(PassbookDetailDataListActivity.this, downloadRequest, new EpfoRequestHelper.ResultCallback() {
                                            @Override
                                            public void onResult(int downloadStatus, ResponseBody resultResponse, String downloadMessage) {
                                                if (downloadStatus == 200) {
                                                    try {
                                                        PassbookDetailDataListActivity passbookDetailDataListActivity = PassbookDetailDataListActivity.this;
                                                        // SavePassbookTask is an inner class, so it is
                                                        // created through this activity instance; the
                                                        // activity is also passed as the weakly held
                                                        // context.
                                                        PassbookDetailDataListActivity.this.new SavePassbookTask(passbookDetailDataListActivity, passbookDetailDataListActivity.uan, resultResponse, memberId).execute(new Void[0]);
                                                        return;
                                                    } catch (Exception e) {
                                                        if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                                            PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                                            AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.something_gone_wrong_please_try_again), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                                                @Override
                                                                public void onPositiveClick(AlertDialog alertDialog) {
                                                                }
                                                            }, false, null, null);
                                                            return;
                                                        }
                                                        return;
                                                    }
                                                }
                                                // A 409 on the file request resets the progress bar,
                                                // makes the sheet tappable again and closes the
                                                // screen when the dialog's OK is tapped.
                                                if (downloadStatus == 409) {
                                                    if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                                                        PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                                                        if (PassbookDetailDataListActivity.this.downloadLayout != null) {
                                                            PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                                        }
                                                    }
                                                    if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                                        PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                                        AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(downloadMessage).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                                            @Override
                                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                                PassbookDetailDataListActivity.this.finish();
                                                            }
                                                        }, false, null, null);
                                                        return;
                                                    }
                                                    return;
                                                }
                                                // Any other file-request status resets the sheet the
                                                // same way, but the dialog's OK only dismisses it
                                                // and the screen stays open.
                                                if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                                                    PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                                                    if (PassbookDetailDataListActivity.this.downloadLayout != null) {
                                                        PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                                    }
                                                }
                                                if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                                    PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                                    AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(downloadMessage).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                                        @Override
                                                        public void onPositiveClick(AlertDialog alertDialog) {
                                                        }
                                                    }, false, null, null);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                    // A 400 from the details step shows the server's error body,
                                    // and OK closes the screen. The progress bar is left as it is.
                                    if (detailsStatus == 400) {
                                        try {
                                            if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                                PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                                DialogUtils.showErrorFromResponse(PassbookDetailDataListActivity.this, epfoResponse.errorBody(), new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        PassbookDetailDataListActivity.this.finish();
                                                    }
                                                });
                                                return;
                                            }
                                            return;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                    // Other details-step statuses reset the sheet and show the
                                    // message; the dialog's button calls onBackPressed, which sets
                                    // RESULT_OK and leaves the screen.
                                    if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                        if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                                            PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                                            if (PassbookDetailDataListActivity.this.downloadLayout != null) {
                                                PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                            }
                                        }
                                        PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                        AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(detailsMessage).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                PassbookDetailDataListActivity.this.onBackPressed();
                                            }
                                        }, false, null, null);
                                    }
                                }
                            });
                            return;
                        }
                        // A 409 from the first request is handled like a 409 from the file
                        // request: reset, message, then close on OK.
                        if (statusCode == 409) {
                            if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                                PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                                if (PassbookDetailDataListActivity.this.downloadLayout != null) {
                                    PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                }
                            }
                            if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                PassbookDetailDataListActivity.this.dismissLoadingDialog();
                                AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(message).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog alertDialog) {
                                        PassbookDetailDataListActivity.this.finish();
                                    }
                                }, false, null, null);
                                return;
                            }
                            return;
                        }
                        // Other first-request statuses show the message; if it mentions "session",
                        // OK opens PassbookActivity and closes this screen.
                        PassbookDetailDataListActivity.this.dismissLoadingDialog();
                        if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                            PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                            if (PassbookDetailDataListActivity.this.downloadLayout != null) {
                                PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                            }
                        }
                        AlertDialogHelper.showAlertDialog(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.error), Html.fromHtml(message).toString(), true, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alertDialog) {
                                String m = message.toLowerCase();
                                if (m.contains("session")) {
                                    PassbookDetailDataListActivity.this.startActivity(new Intent(PassbookDetailDataListActivity.this, PassbookActivity.class));
                                    PassbookDetailDataListActivity.this.finish();
                                }
                            }
                        }, false, null, null);
                    }
                });
            } else if (!isFinishing()) {
                // Offline at the start: the loading dialog is closed before the network dialog is
                // shown.
                dismissLoadingDialog();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(PassbookDetailDataListActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // A synchronous failure while starting the chain resets the sheet and shows "failed to
            // get passbook", closing the screen on OK.
            if (this.downloadProgress != null) {
                this.downloadProgress.setVisibility(View.GONE);
                LinearLayout linearLayout = this.downloadLayout;
                if (linearLayout != null) {
                    linearLayout.setClickable(true);
                }
            }
            if (!isFinishing()) {
                AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.error), getResources().getString(com.norrerio.pf.R.string.failed_to_get_passbook), true, getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog alertDialog) {
                        PassbookDetailDataListActivity.this.finish();
                    }
                }, false, null, null);
            }
        }
    }

    /**
     * Runs for a tap on any of the sheet's three download views. It starts the download straight
     * away when online; a throw closes every dialog and the sheet. Offline, it shows the network
     * dialog and leaves the sheet open.
     */
    private void onDownloadClick() {
        if (AppUtils.isNetworkAvailable()) {
            Log.i("TAG", "processDownload: " + RewardAdManager.rewardStatus);
            try {
                startPassbookDownload();
                return;
            } catch (Exception e) {
                dismissLoadingDialog();
                dismissAlertDialog();
                dismissProcessingDialog();
                hideBottomSheet();
                return;
            }
        }
        DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
            @Override
            public void onDialogAction(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the spinner from the shared yearIds list and reloads only when the picked year
     * differs from the year in the request body.
     */
    private void setupYearSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, yearIds) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(-16777216);
                return view;
            }
        };
        this.yearSpinner.setAdapter(adapter);
        this.yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedYear = PassbookDetailDataListActivity.this.getSelectedYear();
                // The adapter was built over the same list instance, so the spinner position
                // indexes yearIds directly.
                String year = PassbookDetailDataListActivity.yearIds.get(position);
                if (!selectedYear.equalsIgnoreCase(year)) {
                    PassbookDetailDataListActivity.this.loadPassbookForYear(year);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Replaces the list's adapter on each call. The view cache is sized to the item count so
     * off-screen rows are kept rather than rebound. Since every successful load path ends here,
     * this is also where the loading dialog is closed.
     */
    final void showDetailList(ArrayList<PassbookDataModel.PassbookDataDetail> detailsDataList) {
        this.detailList.setLayoutManager(new LinearLayoutManager(this));
        PassbookDataAdapter dataAdapter = new PassbookDataAdapter(this, detailsDataList);
        this.detailList.setItemViewCacheSize(dataAdapter.getItemCount());
        this.detailList.setAdapter(dataAdapter);
        dismissLoadingDialog();
    }

    /**
     * Mutates and returns the same model. Only the first body entry whose key contains "year" is
     * set; with no such key the model is returned unchanged. Example: a body with keys "uan" and
     * "year" = "2022", called with "2023", ends with "year" = "2023". A key such as
     * "financialyear" would also match, because contains is used.
     */
    final EPFORequestDataModel withYear(EPFORequestDataModel original, String year) {
        for (int i = 0; i < original.getBody().size(); i++) {
            if (original.getBody().get(i).getKey().contains("year")) {
                original.getBody().get(i).setValue(year);
                return original;
            }
        }
        return original;
    }

    /**
     * Runs when the reward dialog's OK is tapped and acts on RewardAdManager.rewardStatus.
     * "Success" with no ad loaded downloads at once; with an ad loaded it locks the sheet and
     * shows the ad, leaving the rest to onAdClosed. "Fail" downloads and reloads the ad.
     * "Requested" cancels pending notifications, shows the wait dialog and checks again after 5
     * seconds. Any other status does nothing.
     */
    private void checkDownloadStatus() {
        Log.i("TAG", "showAds2: " + RewardAdManager.rewardStatus);
        try {
            // Cleared before deciding, so a deferred ad from an earlier round is not shown again
            // by onResume.
            this.pendingDownload = false;
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    this.downloadLayout.setClickable(true);
                    notifyOnDownload = true;
                    startPassbookDownload();
                } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    notifyOnDownload = true;
                    this.downloadLayout.setClickable(true);
                    startPassbookDownload();
                } else {
                    // The sheet stops taking taps while the ad is on screen, so a second tap
                    // cannot start another round.
                    this.downloadLayout.setClickable(false);
                    notifyOnDownload = false;
                    if (this.adType.equals("1")) {
                        RewardAdManager.showRewardAd(this);
                    } else if (this.adType.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(this);
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                notifyOnDownload = true;
                this.downloadLayout.setClickable(true);
                startPassbookDownload();
                // The download already started above, so the reload only prepares an ad for a
                // later download; it stops after three tries.
                if (this.retryCount < 4) {
                    this.retryCount++;
                    if (this.adType.equals("1")) {
                        RewardAdManager.initLoadRewardAd(this, getString(com.norrerio.pf.R.string.at_download_time));
                    } else if (this.adType.equals("2")) {
                        RewardAdManager.initLoadRewardInterstitialAd(this, getString(com.norrerio.pf.R.string.at_download_time));
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // Downloading notices are cancelled before waiting, since the download does not
                // start until the delayed check below.
                if (notificationManager != null && notificationIds != null) {
                    for (int i = 0; i < notificationIds.size(); i++) {
                        notificationManager.cancel(Integer.parseInt(notificationIds.get(i)));
                    }
                }
                if (this.processingDialog != null && !this.processingDialog.isShowing()) {
                    this.processingDialog.show();
                }
                try {
                    // The ad is still loading; check its state again after a short wait
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing runs if the screen closed during the wait; otherwise
                                    // the wait dialog closes and the sheet takes taps again.
                                    if (!PassbookDetailDataListActivity.this.isFinishing()) {
                                        PassbookDetailDataListActivity.this.dismissProcessingDialog();
                                        PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                        if (RewardAdManager.rewardStatus.equals("Success")) {
                                            if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                                PassbookDetailDataListActivity.notifyOnDownload = true;
                                                PassbookDetailDataListActivity.this.startPassbookDownload();
                                            } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                                PassbookDetailDataListActivity.notifyOnDownload = true;
                                                PassbookDetailDataListActivity.this.startPassbookDownload();
                                            } else if (PassbookDetailDataListActivity.this.isResumed) {
                                                PassbookDetailDataListActivity.this.downloadLayout.setClickable(false);
                                                PassbookDetailDataListActivity.notifyOnDownload = false;
                                                PassbookDetailDataListActivity.this.pendingDownload = false;
                                                if (PassbookDetailDataListActivity.this.adType.equals("1")) {
                                                    RewardAdManager.showRewardAd(PassbookDetailDataListActivity.this);
                                                } else if (PassbookDetailDataListActivity.this.adType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(PassbookDetailDataListActivity.this);
                                                }
                                                if (PassbookDetailDataListActivity.selectedPosition != -1) {
                                                    PassbookDetailDataListActivity.this.startPassbookDownload();
                                                }
                                            } else {
                                                // The activity is in the background, so the ad is
                                                // deferred to onResume instead of being shown now.
                                                PassbookDetailDataListActivity.this.pendingDownload = true;
                                            }
                                        } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                            PassbookDetailDataListActivity.notifyOnDownload = true;
                                            PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                                            PassbookDetailDataListActivity.this.startPassbookDownload();
                                            if (PassbookDetailDataListActivity.this.retryCount < 4) {
                                                PassbookDetailDataListActivity.this.retryCount++;
                                                if (PassbookDetailDataListActivity.this.adType.equals("1")) {
                                                    RewardAdManager.initLoadRewardAd(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.at_download_time));
                                                } else if (PassbookDetailDataListActivity.this.adType.equals("2")) {
                                                    RewardAdManager.initLoadRewardInterstitialAd(PassbookDetailDataListActivity.this, PassbookDetailDataListActivity.this.getString(com.norrerio.pf.R.string.at_download_time));
                                                }
                                            }
                                        } else {
                                            // Any other status after the wait, such as one still
                                            // loading: an ad is shown if possible and the download
                                            // is started anyway.
                                            Log.i("TAG", "run: " + RewardAdManager.rewardStatus);
                                            if (PassbookDetailDataListActivity.this.adType.equals("1")) {
                                                RewardAdManager.showRewardAd(PassbookDetailDataListActivity.this);
                                            } else if (PassbookDetailDataListActivity.this.adType.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(PassbookDetailDataListActivity.this);
                                            }
                                            PassbookDetailDataListActivity.this.startPassbookDownload();
                                        }
                                    }
                                }
                            });
                        }
                    }, 5000L);
                } catch (Exception e) {
                    dismissProcessingDialog();
                    dismissAlertDialog();
                    hideBottomSheet();
                }
            }
        } catch (Exception e) {
            dismissProcessingDialog();
            dismissAlertDialog();
            hideBottomSheet();
        }
    }

    /**
     * Shows the reward warning dialog built by showRewardAdDialog, if it exists, is not already
     * showing and the activity is not finishing.
     */
    private void showProcessingDialog() {
        if (!isFinishing()) {
            AlertDialog alertDialog = this.alertDialog;
            if (alertDialog != null && !alertDialog.isShowing()) {
                this.alertDialog.show();
            }
        }
    }

    /**
     * Opens the sheet in its download state: download option visible and tappable, open option
     * hidden. Nothing changes while it is already showing, so a download in progress is not reset.
     */
    private void showBottomSheet() {
        BottomSheetDialog sheet = bottomSheetDialog;
        if (sheet != null && !sheet.isShowing()) {
            LinearLayout linearLayout = this.downloadLayout;
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                this.downloadLayout.setClickable(true);
            }
            ProgressBar progressBar = this.downloadProgress;
            if (progressBar != null && !progressBar.isShown()) {
                this.downloadProgress.setVisibility(View.GONE);
            }
            LinearLayout openLayout = this.openPassbookLayout;
            if (openLayout != null) {
                openLayout.setVisibility(View.GONE);
            }
            bottomSheetDialog.show();
        }
    }

    /**
     * Rebuilds the reward warning dialog each time an ad closes without a reward. OK runs
     * checkDownloadStatus to try the ad again. Cancel unlocks the sheet, closes the dialog and
     * cancels every recorded downloading notification.
     */
    private void showRewardAdDialog() {
        ProgressBar progressBar = this.downloadProgress;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        final View layout = getLayoutInflater().inflate(com.norrerio.pf.R.layout.popup_rewared_video, (ViewGroup) null);
        AppCompatTextView tvMessage = layout.findViewById(com.norrerio.pf.R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton okBtn = layout.findViewById(com.norrerio.pf.R.id.btnPassbookDetailsBannerAdsView);
        // The cancel control is a LinearLayout; it is held as View because only setOnClickListener
        // is needed.
        View cancelBtn = (LinearLayout) layout.findViewById(com.norrerio.pf.R.id.llPassbookDetailsBannerAdsCancel);
        tvMessage.setText(getResources().getString(com.norrerio.pf.R.string.reward_video_warning));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(layout);
        // Stored in the field so checkDownloadStatus and dismissAlertDialog can close this dialog
        // later.
        this.alertDialog = builder.create();
        if (this.alertDialog != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassbookDetailDataListActivity.this.rewardWatched = false;
                    PassbookDetailDataListActivity.this.checkDownloadStatus();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassbookDetailDataListActivity.this.downloadLayout.setClickable(true);
                    if (PassbookDetailDataListActivity.rewardDialog != null) {
                        PassbookDetailDataListActivity.rewardDialog.dismiss();
                    }
                    PassbookDetailDataListActivity.this.alertDialog.dismiss();
                    PassbookDetailDataListActivity.this.rewardWatched = false;
                    if (PassbookDetailDataListActivity.notificationManager != null) {
                        for (int i = 0; i < PassbookDetailDataListActivity.notificationIds.size(); i++) {
                            PassbookDetailDataListActivity.notificationManager.cancel(Integer.parseInt(PassbookDetailDataListActivity.notificationIds.get(i)));
                        }
                    }
                }
            });
            showProcessingDialog();
        }
    }

    /**
     * Switches the open sheet from the download option to the open option. It does nothing once
     * the activity is finishing.
     */
    private void showOpenLayout() {
        if (!isFinishing()) {
            ProgressBar progressBar = this.downloadProgress;
            if (progressBar != null && progressBar.isShown()) {
                this.downloadProgress.setVisibility(View.GONE);
            }
            LinearLayout linearLayout = this.downloadLayout;
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            LinearLayout openLayout = this.openPassbookLayout;
            if (openLayout != null) {
                openLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the "please wait" dialog if it exists, is not already showing and the activity is not
     * finishing.
     */
    private void showLoadingDialog() {
        if (!isFinishing()) {
            Dialog dialog = this.loadingDialog;
            if (dialog != null && !dialog.isShowing()) {
                this.loadingDialog.show();
            }
        }
    }

    /**
     * Setup order matters: the loading dialog is built and shown before initViews, and localStore
     * is created before the extras are read because the local path uses it. The ad for adType is
     * preloaded here. Any exception while reading extras shows an error that closes the screen.
     * Without extras nothing is loaded and the download button keeps its layout state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norrerio.pf.R.layout.activity_passbook_detail_data_list);
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage(getResources().getString(com.norrerio.pf.R.string.please_wait));
        showLoadingDialog();
        initViews();
        AnalyticsTracker.trackActivityEvent("PassbookDetailDataListActivity");
        this.localStore = new LocalDataHelper(this);
        this.adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInPassbookDownload");
        if (this.adType.equals("1")) {
            RewardAdManager.initLoadRewardAd(this, getString(com.norrerio.pf.R.string.at_download_time));
        } else if (this.adType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(this, getString(com.norrerio.pf.R.string.at_download_time));
        }
        if (getIntent().getExtras() != null) {
            try {
                // The extra is read as a raw ArrayList, so its element type is not checked here.
                ArrayList<PassbookDataModel.PassbookDataDetail> detailsDataList = (ArrayList) getIntent().getExtras().getSerializable("detailsDataList");
                this.passbookId = getIntent().getExtras().getString("passbookId");
                if (!TextUtils.isEmpty(this.passbookId)) {
                    this.titleText.setText(this.passbookId);
                }
                this.uan = getIntent().getStringExtra("UAN");
                selectedPosition = getIntent().getIntExtra("selectedPosition", -1);
                memberIds = (ArrayList) getIntent().getExtras().getSerializable("memberIdList");
                this.requestModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoRequestDataModel");
                this.lastUpdatedDate = getIntent().getStringExtra("lastUpdatedDateString");
                // Network mode: years come from the comma-separated nextType, e.g.
                // "2023,2022,2021" gives three spinner items in that order; parts are not trimmed,
                // so "2023, 2022" yields " 2022". A null request model throws here and the catch
                // shows the error dialog.
                if (!Global.showLocalDataInPassbook) {
                    this.lastUpdatedText.setVisibility(View.GONE);
                    if (this.requestModel.getNextType() != null) {
                        String response = this.requestModel.getNextType();
                        String[] years = response.split(",");
                        yearIds = new ArrayList<>(Arrays.asList(years));
                    }
                    if (yearIds.size() > 0) {
                        setupYearSpinner();
                    }
                    if (detailsDataList != null) {
                        // Entries passed in the intent are shown at once; without them the screen
                        // offers only an error that closes it.
                        showDetailList(detailsDataList);
                    } else if (!isFinishing()) {
                        dismissLoadingDialog();
                        AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.error), getString(com.norrerio.pf.R.string.something_gone_wrong_please_try_again), true, getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alertDialog) {
                                PassbookDetailDataListActivity.this.finish();
                            }
                        }, false, null, null);
                    }
                } else {
                    // Local mode: stored years are read asynchronously and onYearListLoaded builds
                    // the spinner and shows the intent's entries once they arrive.
                    LiveData<PassbookMemberModel> yearsLiveData = this.localStore.getMemberYears(this.uan, this.passbookId);
                    yearsLiveData.observe(this, result -> onYearListLoaded(detailsDataList, result));
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
                Log.d("PassbookDetail", "onCreate: " + e.getMessage());
                AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.error), getString(com.norrerio.pf.R.string.something_gone_wrong_please_try_again), true, getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog alertDialog) {
                        PassbookDetailDataListActivity.this.finish();
                    }
                }, false, null, null);
            }
            // Runs after either branch so the download button matches the local-mode flag.
            updateDownloadButtonVisibility();
        }
    }

    /**
     * Returns LiveData that later carries true only when stored data for the year was found and
     * shown. The check runs in stages: isLocalDataAvailable, then getMemberPassbook, then
     * onLocalDataLoaded. Values are sent with postValue, so observers get them on the main thread.
     * If starting the check throws, local mode is switched off and false is posted at once.
     */
    public LiveData<Boolean> checkLocalDataForYear(final String year) {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        try {
            LiveData<Boolean> localLiveData = this.localStore.isLocalDataAvailable(this.uan);
            localLiveData.observe(this, isLocal -> onLocalCheckResult(year, liveData, isLocal));
        } catch (Exception e) {
            e.printStackTrace();
            Global.showLocalDataInPassbook = false;
            liveData.postValue(false);
            this.lastUpdatedText.setVisibility(View.GONE);
            this.lastUpdatedText.setText("");
            updateDownloadButtonVisibility();
        }
        return liveData;
    }

    /**
     * Always reports RESULT_OK when leaving by back, including the try-again path of the details
     * request.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * The sheet's three download views share one action. The screen's download button opens the
     * sheet only when the permission helper returns true, a UAN is present and a position is
     * selected; otherwise onRequestPermissionsResult opens it after a grant. Exceptions are
     * logged, so a bad tap never crashes the screen.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case com.norrerio.pf.R.id.civPassbookItemViewPDF:
                case com.norrerio.pf.R.id.ctvDwnldPBottomSheet:
                case com.norrerio.pf.R.id.llClickToDownloadPassbookDetail:
                    onDownloadClick();
                    return;
                case com.norrerio.pf.R.id.ctvDownloadPassbook:
                    if (PermissionUtils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 200) && !TextUtils.isEmpty(this.uan) && selectedPosition != -1) {
                        // Without a request model or member ids nothing can be downloaded, so the
                        // user can close the screen or cancel.
                        if (this.requestModel == null || memberIds == null) {
                            if (!isFinishing()) {
                                AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.error), getString(com.norrerio.pf.R.string.something_gone_wrong_please_try_again), true, getString(com.norrerio.pf.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(AlertDialog alertDialog) {
                                        PassbookDetailDataListActivity.this.finish();
                                    }
                                }, true, getString(com.norrerio.pf.R.string.cancel), null);
                                return;
                            }
                            return;
                        }
                        showBottomSheet();
                        return;
                    }
                    return;
                case com.norrerio.pf.R.id.llCloseBottomSheet:
                    hideBottomSheet();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            Log.d("PassbookDetailData", "onClick: " + e.getMessage());
        }
    }

    /**
     * When the activity is finishing, hideBottomSheet does nothing because of its isFinishing
     * guard, so the direct dismiss after it is what closes the sheet.
     */
    @Override
    protected void onDestroy() {
        hideBottomSheet();
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super so the delayed ad check sees the activity as backgrounded from here on.
        this.isResumed = false;
    }

    /**
     * Request code 200 matches the storage permission request from onClick. A result of 0
     * (PERMISSION_GRANTED) opens the sheet, and -1 (PERMISSION_DENIED) offers the app settings
     * page. An empty result, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        Log.i("TAG", "onRequestPermissionsResult: " + (grantResults.length > 0 ? grantResults[0] : ""));
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == 0) {
            showBottomSheet();
        } else if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == -1) {
            try {
                AlertDialogHelper.showAlertDialog(this, getString(com.norrerio.pf.R.string.title_permission_required), getString(com.norrerio.pf.R.string.storage_permission_required), true, "Go to Setting", new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog alertDialog) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, so settings open as a
                        // separate task.
                        intent.addFlags(268435456);
                        // A "package" URI with this app's package name makes the settings screen
                        // show this app's details.
                        intent.setData(Uri.fromParts("package", PassbookDetailDataListActivity.this.getPackageName(), null));
                        PassbookDetailDataListActivity.this.startActivity(intent);
                    }
                }, false, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isResumed = true;
        // A deferred ad is shown only if an ad is still loaded; the download then starts alongside
        // it when a position is selected.
        if (this.pendingDownload && (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null)) {
            if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                this.pendingDownload = false;
                this.downloadLayout.setClickable(false);
                notifyOnDownload = false;
                if (this.adType.equals("1")) {
                    RewardAdManager.showRewardAd(this);
                } else if (this.adType.equals("2")) {
                    RewardAdManager.showRewardInterstitialAd(this);
                }
                if (selectedPosition != -1) {
                    startPassbookDownload();
                }
            }
        }
        // Cleared whatever happened, so a deferral is acted on once at most.
        this.pendingDownload = false;
    }

    /**
     * Reloads the next ad first, whatever the outcome. A rewarded close turns on notifyOnDownload
     * and, if the file is already saved, finishes the UI here. An unrewarded close shows the
     * download option again and repeats the reward warning.
     */
    @Override
    public void onAdClosed(boolean isRewarded, PlaceholderViewHolder holder) {
        dismissProcessingDialog();
        if (this.adType.equals("1")) {
            RewardAdManager.initLoadRewardAd(this, getString(com.norrerio.pf.R.string.at_download_time));
        } else if (this.adType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(this, getString(com.norrerio.pf.R.string.at_download_time));
        }
        if (isRewarded) {
            ProgressBar progressBar = this.downloadProgress;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            notifyOnDownload = true;
            // If the file is already saved, the finished notification is posted and the sheet
            // switches straight to the open option. Otherwise SavePassbookTask does both when it
            // finishes.
            if (passbookDownloaded) {
                showDownloadNotification(this, android.R.drawable.stat_sys_download_done, "Passbook Downloaded", true, selectedPosition);
                this.downloadLayout.setVisibility(View.GONE);
                setupOpenButton();
                return;
            }
            return;
        }
        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PassbookDetailDataListActivity.this.downloadProgress != null) {
                    PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                }
                PassbookDetailDataListActivity.this.downloadLayout.setVisibility(View.VISIBLE);
                PassbookDetailDataListActivity.this.showRewardAdDialog();
            }
        });
    }

    /**
     * Writes the downloaded bytes off the main thread, then on the main thread stores the file's
     * URI, uploads the file once per member, posts the finished notification and switches the
     * sheet to the open option. As an inner class it reads and writes the activity's fields
     * directly as well as through contextRef.
     */
    public class SavePassbookTask extends AsyncTask<Void, Void, File> {
        String memberId = "";
        WeakReference<Context> contextRef;
        String uan;
        ResponseBody response;

        public SavePassbookTask(Context context, String uan, ResponseBody responseBody, String memberId) {
            this.contextRef = new WeakReference<>(context);
            this.uan = uan;
            this.response = responseBody;
            this.memberId = memberId;
        }

        /**
         * Uploads the saved file with a MIME type taken from its name, only while the activity is
         * alive. A 200 response records the member id; other responses and failures are only
         * logged.
         */
        private void uploadPassbook(final String memberId, File passbook) {
            try {
                if (this.contextRef != null && this.contextRef.get() != null && !((Activity) this.contextRef.get()).isFinishing()) {
                    String mimeType = FileUtils.getMimeTypeFromUrl(passbook.toString());
                    PassbookApi.savePassbook(this.contextRef.get(), this.uan, memberId, mimeType, passbook, new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.code() == 200) {
                                PassbookDetailDataListActivity.savedPassbookIds.add(memberId);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Log.d("callSavePassbookAPI", "onFailure: " + t.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("callSavePassbookAPI", e.getMessage());
            }
        }

        /**
         * Toasts only while the activity is alive and has resources, since onPostExecute may run
         * after the screen closed.
         */
        private void showErrorToast(int message) {
            if (this.contextRef != null && this.contextRef.get() != null && !((Activity) this.contextRef.get()).isFinishing() && this.contextRef.get().getResources() != null) {
                Toast.makeText(this.contextRef.get(), this.contextRef.get().getResources().getString(message), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns the written file, or null if the folder or file could not be set up or the copy
         * failed. A partly written file is deleted.
         */
        @Override
        protected File doInBackground(Void... voids) {
            try {
                int currentapiVersion = Build.VERSION.SDK_INT;
                File folder = null;
                File destinationFile = null;
                // Android 11 (API 30) and later save under the public Downloads folder; older
                // versions save at the root of external storage. The path is <folder>/<app
                // name>/Passbook/<uan>_<milliseconds>.pdf, e.g. UAN "U1" at millisecond 1000 gives
                // "U1_1000.pdf". The time part keeps each save's file name distinct.
                if (currentapiVersion >= Build.VERSION_CODES.R) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + this.contextRef.get().getString(com.norrerio.pf.R.string.app_name) + "/Passbook/");
                    destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + this.contextRef.get().getString(com.norrerio.pf.R.string.app_name) + "/Passbook/" + this.uan + "_" + System.currentTimeMillis() + ".pdf");
                    Log.i("TAG", "doInBackground: IF" + currentapiVersion);
                } else {
                    Log.i("TAG", "doInBackground: ELSE" + currentapiVersion);
                    folder = new File(Environment.getExternalStorageDirectory() + "/" + this.contextRef.get().getString(com.norrerio.pf.R.string.app_name) + "/Passbook/");
                    destinationFile = new File(Environment.getExternalStorageDirectory() + "/" + this.contextRef.get().getString(com.norrerio.pf.R.string.app_name) + "/Passbook/" + this.uan + "_" + System.currentTimeMillis() + ".pdf");
                }
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // stream fails and the method returns null.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (!destinationFile.exists()) {
                    destinationFile.createNewFile();
                    destinationFile.createNewFile();
                }
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(destinationFile);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                    byte[] buff = new byte[1024];
                    while (true) {
                        int read = this.response.byteStream().read(buff);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buff, 0, read);
                    }
                    outputStream.close();
                    return destinationFile;
                } catch (Exception e) {
                    Log.d("PassbookList", "doInBackground: " + e.getMessage());
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    // The partly written file is removed, so the folder never keeps a truncated
                    // PDF.
                    destinationFile.delete();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every exit, including success, so the response is closed only after the
                // copy has finished.
                if (this.response != null) {
                    this.response.close();
                }
            }
        }

        @Override
        protected void onPostExecute(final File result) {
            try {
                super.onPostExecute(result);
                // A null file or a closed activity ends here without a message; the downloading
                // notification and progress bar stay as they are.
                if (this.contextRef != null && this.contextRef.get() != null && !((Activity) this.contextRef.get()).isFinishing() && result != null) {
                    // The authority "com.norrerio.pf.provider" must match the FileProvider
                    // declared for the app, or getUriForFile throws and the catch below shows the
                    // opening-error toast.
                    final Uri uri = FileProvider.getUriForFile(this.contextRef.get(), "com.norrerio.pf.provider", result);
                    // Keyed by selectedPosition as it is when the save finishes, which is what the
                    // open button and notification read.
                    PassbookDetailDataListActivity.passbookUris.put(PassbookDetailDataListActivity.selectedPosition, uri);
                    // The upload is skipped for members already uploaded successfully in this
                    // process.
                    if (PassbookDetailDataListActivity.savedPassbookIds != null && !PassbookDetailDataListActivity.savedPassbookIds.contains(this.memberId)) {
                        uploadPassbook(this.memberId, result);
                    }
                    if (PassbookDetailDataListActivity.this.downloadProgress != null && PassbookDetailDataListActivity.this.downloadProgress.isShown()) {
                        PassbookDetailDataListActivity.this.downloadProgress.setVisibility(View.GONE);
                    }
                    // Set before branching so a rewarded ad closing later knows the file is ready
                    // and finishes the UI itself.
                    PassbookDetailDataListActivity.passbookDownloaded = true;
                    if (PassbookDetailDataListActivity.notifyOnDownload) {
                        PassbookDetailDataListActivity.showDownloadNotification(this.contextRef.get(), android.R.drawable.stat_sys_download_done, "Passbook Downloaded", true, PassbookDetailDataListActivity.selectedPosition);
                    }
                    // Download ran without an ad on screen: the sheet switches to the open option
                    // with a listener bound to this file's URI.
                    if (PassbookDetailDataListActivity.notifyOnDownload) {
                        PassbookDetailDataListActivity.this.showOpenLayout();
                        if (PassbookDetailDataListActivity.this.openPassbookLayout != null) {
                            PassbookDetailDataListActivity.this.openPassbookLayout.setVisibility(View.VISIBLE);
                            PassbookDetailDataListActivity.this.openPassbookLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (uri != null && SavePassbookTask.this.contextRef != null && SavePassbookTask.this.contextRef.get() != null && !((Activity) SavePassbookTask.this.contextRef.get()).isFinishing()) {
                                        try {
                                            if (PassbookDetailDataListActivity.this.bottomSheetDialog != null && PassbookDetailDataListActivity.this.bottomSheetDialog.isShowing()) {
                                                PassbookDetailDataListActivity.this.bottomSheetDialog.dismiss();
                                            }
                                            Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
                                            pdfOpenintent.setData(uri);
                                            pdfOpenintent.setFlags(3);
                                            ((Activity) SavePassbookTask.this.contextRef.get()).startActivityForResult(pdfOpenintent, 9007);
                                            // After starting the viewer, a file over 15000 bytes
                                            // sets RESULT_OK and anything smaller sets
                                            // RESULT_CANCELED (0), the result returned to the
                                            // caller when this screen closes.
                                            if (result.length() > 15000) {
                                                ((Activity) SavePassbookTask.this.contextRef.get()).setResult(Activity.RESULT_OK);
                                            } else {
                                                ((Activity) SavePassbookTask.this.contextRef.get()).setResult(0);
                                            }
                                        } catch (ActivityNotFoundException ex) {
                                            SavePassbookTask.this.showErrorToast(com.norrerio.pf.R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                                            ex.printStackTrace();
                                        } catch (Exception e) {
                                            SavePassbookTask.this.showErrorToast(com.norrerio.pf.R.string.there_is_some_issue_while_opening_your_passbook);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else if (PassbookDetailDataListActivity.passbookDownloaded) {
                        PassbookDetailDataListActivity.this.showOpenLayout();
                        PassbookDetailDataListActivity.this.dismissLoadingDialog();
                        if (PassbookDetailDataListActivity.this.openPassbookLayout != null) {
                            PassbookDetailDataListActivity.showDownloadNotification(this.contextRef.get(), android.R.drawable.stat_sys_download_done, "Passbook Downloaded", true, PassbookDetailDataListActivity.selectedPosition);
                            PassbookDetailDataListActivity.this.openPassbookLayout.setVisibility(View.VISIBLE);
                            PassbookDetailDataListActivity.this.openPassbookLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (uri != null && SavePassbookTask.this.contextRef != null && SavePassbookTask.this.contextRef.get() != null && !((Activity) SavePassbookTask.this.contextRef.get()).isFinishing()) {
                                        try {
                                            if (PassbookDetailDataListActivity.this.bottomSheetDialog != null && PassbookDetailDataListActivity.this.bottomSheetDialog.isShowing()) {
                                                PassbookDetailDataListActivity.this.bottomSheetDialog.dismiss();
                                            }
                                            Intent pdfOpenintent = new Intent("android.intent.action.VIEW");
                                            pdfOpenintent.setData(uri);
                                            pdfOpenintent.setFlags(3);
                                            ((Activity) SavePassbookTask.this.contextRef.get()).startActivityForResult(pdfOpenintent, 9007);
                                            if (result.length() > 15000) {
                                                ((Activity) SavePassbookTask.this.contextRef.get()).setResult(Activity.RESULT_OK);
                                            } else {
                                                ((Activity) SavePassbookTask.this.contextRef.get()).setResult(0);
                                            }
                                        } catch (ActivityNotFoundException ex) {
                                            SavePassbookTask.this.showErrorToast(com.norrerio.pf.R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                                            ex.printStackTrace();
                                        } catch (Exception e) {
                                            SavePassbookTask.this.showErrorToast(com.norrerio.pf.R.string.there_is_some_issue_while_opening_your_passbook);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (ActivityNotFoundException ex) {
                showErrorToast(com.norrerio.pf.R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                ex.printStackTrace();
            } catch (Exception e) {
                showErrorToast(com.norrerio.pf.R.string.there_is_some_issue_while_opening_your_passbook);
                Log.d("download", "onPostExecute: " + e.getMessage());
            }
        }
    }
}
