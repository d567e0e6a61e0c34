/*
 * Shows a list of passbook keys and, when a row is tapped, fetches that passbook as a PDF, saves
 * it to shared storage and offers to open it. A tap checks the rewarded-ad state in
 * RewardAdManager, then requestPassbookAt builds a request from the shared request model and shows
 * a progress bottom sheet. requestPassbook runs two EpfoRequestHelper calls in sequence, and
 * PassbookPdfTask writes the returned bytes to a file, uploads it once per key and switches the
 * sheet to its finished state. The adapter and the static nested task share state through static
 * weak references to the activity, the sheet and its views, so the adapter's constructor must run
 * before any task is started.
 */
package app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.R;
import com.norrerio.pf.api.PassbookApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.FileUtils;
import app.util.RewardAdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Implements the reward callback so RewardAdManager can report a closed ad back here; the
 * constructor registers this instance as that callback.
 */
public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.PassbookViewHolder> implements RewardAdManager.RewardCallback {
    /**
     * Row labels. Each string is also the key matched against the request body entries and sent
     * along with the uploaded file.
     */
    private List<String> items;
    Context context;
    private LayoutInflater inflater;
    /**
     * Non-cancelable "please wait" dialog. The code here dismisses it on error paths and passes it
     * into PassbookPdfTask.
     */
    private ProgressDialog loadingDialog;
    /**
     * These weak references are static so the static PassbookPdfTask and the static show/hide
     * helpers can reach the sheet's views. Each new adapter overwrites them.
     */
    private static WeakReference<ProgressBar> progressBarRef;
    private static WeakReference<LinearLayout> contentLayoutRef;
    private static WeakReference<AppCompatTextView> messageTextRef;
    private EPFORequestDataModel requestModel;
    /**
     * Keys whose PDF was uploaded with a 200 response. It is static and recreated by every
     * constructor, so the upload-once rule covers only the most recently built adapter.
     */
    private static ArrayList<String> savedPassbookIds;
    private String memberId;
    /**
     * Cast to Activity wherever it is read, so the context given to the constructor must be an
     * Activity for any of the finishing checks to work.
     */
    private static WeakReference<Context> activityRef;
    /**
     * Adapter position of the last tapped row. It is read later when an ad closes or the warning
     * dialog's view button is pressed.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private static WeakReference<BottomSheetDialog> bottomSheetRef;
    private ProgressDialog processingDialog;
    /**
     * Starts at 1 and grows by one on each "Fail" path, capping at 4: 1, 2, 3, 4, then it stays 4.
     */
    private int retryCount = 1;
    private ImageView closeButton;
    /**
     * Rebuilt by every showRewardWarning call, so it always refers to the most recently created
     * warning.
     */
    private AlertDialog warningDialog;

    /**
     * Builds the inflater, both progress dialogs and the bottom sheet up front. Any exception is
     * only logged, which leaves later fields such as closeButton or processingDialog null.
     */
    public PassbookAdapter(Context context, List<String> items, EPFORequestDataModel requestModel, String memberId) {
        try {
            // Stored first so the static helpers see this activity even if a later step throws.
            activityRef = new WeakReference<>(context);

            this.context = context;
            this.items = items;
            this.requestModel = requestModel;
            this.memberId = memberId;

            this.inflater = LayoutInflater.from(context);
            this.loadingDialog = new ProgressDialog(context);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setMessage(context.getResources().getString(R.string.please_wait));
            // A fresh list per adapter, so keys saved by an earlier adapter are uploaded again
            // after a new one is built.
            savedPassbookIds = new ArrayList<>();

            // Replaces any previous callback, so only the newest adapter receives onAdClosed.
            RewardAdManager.setRewardCallback(this);
            bottomSheetRef = new WeakReference<>(new BottomSheetDialog(context));
            // Inflated without a parent. The layout holds a content area shown when the download
            // is done, a progress bar and message shown while working, and a close button.
            View v = LayoutInflater.from(context).inflate(R.layout.passbook_download_bottom_sheet, null);
            contentLayoutRef = new WeakReference<>(v.findViewById(R.id.llPassbookDownload));
            progressBarRef = new WeakReference<>(v.findViewById(R.id.pbDownloadPF));
            closeButton = v.findViewById(R.id.ivDownloadClose);
            messageTextRef = new WeakReference<>(v.findViewById(R.id.tvDownloadPassbook));

            // Not cancelable, so only the close button or code paths that call hideBottomSheet
            // dismiss it.
            bottomSheetRef.get().setCancelable(false);
            bottomSheetRef.get().setContentView(v);

            // Both spans cover the whole text, from 0 to its length: 1.2 times the normal size, in
            // black.
            SpannableString msg = new SpannableString(context.getResources().getString(R.string.we_are_processing_your_data));
            msg.setSpan(new RelativeSizeSpan(1.2f), 0, msg.length(), 0);
            msg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, msg.length(), 0);

            processingDialog = new ProgressDialog(context);
            processingDialog.setMessage(msg);
            processingDialog.setCancelable(false);

        } catch (Exception e) {
            Log.d("PassbookList", "PassbookDetailListAdapter: " + e.getMessage());
        }
    }

    /**
     * With a live activity, a completed ad requests the last tapped row if one was stored. An
     * incomplete ad shows the reward warning instead. Nothing happens once the activity is gone or
     * finishing.
     */
    @Override
    public void onAdClosed(boolean isComplete, PlaceholderViewHolder placeholderViewHolder) {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (isComplete) {
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    requestPassbookAt(selectedPosition);
                }
            } else {
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                    // The warning inflates a layout and creates a dialog, so it is built through
                    // AppUtils.runOnUiThread.
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRewardWarning();
                        }
                    });
                }
            }
        }
    }

    private void dismissWarningDialog() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (warningDialog != null && warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
        }
    }

    /**
     * Acts only while the sheet is showing. It resets the content, message and progress views to
     * GONE before dismissing, so the next showBottomSheet starts from a known state.
     */
    private static void hideBottomSheet() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (bottomSheetRef != null && bottomSheetRef.get() != null && bottomSheetRef.get().isShowing()) {
                if (contentLayoutRef != null && contentLayoutRef.get().isShown()) {
                    contentLayoutRef.get().setVisibility(View.GONE);
                }
                if (messageTextRef != null) {
                    messageTextRef.get().setVisibility(View.GONE);
                }
                if (progressBarRef != null && progressBarRef.get().isShown()) {
                    progressBarRef.get().setVisibility(View.GONE);
                }
                if (bottomSheetRef != null && bottomSheetRef.get() != null && bottomSheetRef.get().isShowing()) {
                    bottomSheetRef.get().dismiss();
                }
            }
        }
    }

    /**
     * No-op if the activity is finishing or the dialog is not showing, so it can be called on any
     * error path.
     */
    private void dismissLoadingDialog() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void dismissProcessingDialog() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (processingDialog != null && processingDialog.isShowing()) {
                processingDialog.dismiss();
            }
        }
    }

    /**
     * With the network up, sends the request for the row at position and shows the sheet first. A
     * position outside items, such as NO_POSITION (-1), makes items.get throw, and the catch below
     * hides the sheet.
     */
    private void requestPassbookAt(int position) {
        try {
            if (AppUtils.isNetworkAvailable()) {
                // If the model or its output is null, nothing is sent and no sheet appears, but
                // the close button listener below is still set.
                if (requestModel != null && requestModel.getOutput() != null) {
                    final String itemKey = items.get(position);

                    // With several rows, the request must carry only the chosen row's body entry.
                    // With exactly one, the original model is sent unchanged.
                    if (items.size() > 1) {
                        EPFORequestDataModel epfoRequestDataModel = null;
                        EPFORequestDataModel.Body selectedItem = null;
                        List<EPFORequestDataModel.Body> bodyList = null;

                        // Build a request that only carries the body entry of the selected item
                        epfoRequestDataModel = new EPFORequestDataModel();
                        // The first body entry whose value contains the key as a substring wins.
                        // For example, with items "A1" and "B2" and body values "x-A1" and "x-B2",
                        // tapping position 1 sends only "x-B2". If nothing matches, no request and
                        // no sheet follow.
                        for (EPFORequestDataModel.Body item : requestModel.getBody()) {
                            if (item.getValue().contains(items.get(position))) {
                                selectedItem = item;
                                break;
                            }
                        }

                        if (selectedItem != null) {
                            bodyList = new ArrayList<>();
                            bodyList.add(selectedItem);
                            epfoRequestDataModel.setBody(bodyList);
                            // Every other field is copied from the shared model, so the two
                            // requests differ only in their body list.
                            epfoRequestDataModel.setAPIURL(requestModel.getAPIURL());
                            epfoRequestDataModel.setMediaType(requestModel.getMediaType());
                            epfoRequestDataModel.setHeader(requestModel.getHeader());
                            epfoRequestDataModel.setMethod(requestModel.getMethod());
                            epfoRequestDataModel.setNextType(requestModel.getNextType());
                            // The sheet is shown before the call starts, so its progress state is
                            // visible while the request runs.
                            showBottomSheet();
                            requestPassbook(epfoRequestDataModel, itemKey);
                        }

                    } else {
                        showBottomSheet();
                        requestPassbook(requestModel, itemKey);
                    }
                }

                // Set on each call, replacing the previous listener. It closes the sheet without
                // stopping a request already in flight.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBottomSheet();
                    }
                });


            } else {
                // Offline: clears any sheet and loading dialog, then shows the network error
                // dialog on the UI thread.
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                    hideBottomSheet();
                    dismissLoadingDialog();
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showNetworkErrorDialog(activityRef.get(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending the request only hides the sheet; no dialog is
            // shown.
            e.printStackTrace();
            hideBottomSheet();
        }
    }

    /**
     * Two-step flow: submitValidatedRequest resolves the passbook, sendRequest fetches its bytes, and
     * PassbookPdfTask writes them to disk. Status 409 at either step closes the activity once the
     * dialog is confirmed. Other failures only hide the sheet and show an error.
     */
    private void requestPassbook(EPFORequestDataModel epfoRequestDataModel, String itemKey) {
        try {
            if (AppUtils.isNetworkAvailable()) {
                // Step one. The model's next type and an empty string are passed with the request,
                // and the callback gets a status, a follow-up model and a message.
                EpfoRequestHelper.submitValidatedRequest(activityRef.get(), epfoRequestDataModel, epfoRequestDataModel.getNextType(), "", new EpfoRequestHelper.ModelCallback() {
                    @Override
                    public void onResult(int status, EPFORequestDataModel responseModel, String message) {
                        // An empty message, a single space or "Error" is replaced by the generic
                        // "something went wrong" text before any dialog uses it.
                        if (message.isEmpty() || message.equals(" ") || message.equals("Error")) {
                            message = context.getResources().getString(R.string.msg_something_went_wrong);
                        }
                        if (status == 200) {
                            // Step two. It runs only when step one returned 200, and it uses the
                            // model step one returned rather than the request that was sent.
                            EpfoRequestHelper.sendRequest(activityRef.get(), responseModel, new EpfoRequestHelper.ResultCallback() {
                                @Override
                                public void onResult(int status, ResponseBody passbookData, String message) {
                                    if (message.isEmpty() || message.equals(" ") || message.equals("Error")) {
                                        message = context.getResources().getString(R.string.msg_something_went_wrong);
                                    }
                                    if (status == 200) {
                                        try {
                                            // The task gets the static sheet reference so it can
                                            // dismiss the sheet when the user opens the file. It
                                            // is passed null where a warning dialog is accepted.
                                            new PassbookPdfTask(activityRef.get(), memberId, passbookData, loadingDialog, itemKey, null, bottomSheetRef).execute();
                                        } catch (Exception e) {
                                            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                                Log.d("PassbookDetailAdapter", "onResponse: " + e.getMessage());
                                                hideBottomSheet();
                                                dismissLoadingDialog();
                                                AppUtils.showErrorDialog(activityRef.get(), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    } else if (status == 409) {
                                        // Status 409 from step two: the sheet is hidden, and
                                        // confirming the non-cancelable dialog also finishes the
                                        // activity.
                                        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                            hideBottomSheet();
                                            new AlertDialog.Builder(activityRef.get()).setTitle("Error")
                                                    .setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            ((Activity) activityRef.get()).finish();
                                                        }
                                                    }).create().show();
                                        }
                                    } else if (status == 408) {
                                        // Status 408 from step two only dismisses the loading
                                        // dialog. The sheet stays up, and this dialog, unlike the
                                        // others, can be cancelled.
                                        dismissLoadingDialog();
                                        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                        new AlertDialog.Builder(activityRef.get()).setTitle(R.string.error).setMessage(message)
                                                .setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                        }
                                    } else {
                                        // Any other step-two status hides the sheet and shows a
                                        // non-cancelable dialog whose button only dismisses it.
                                        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                            hideBottomSheet();
                                            new AlertDialog.Builder(activityRef.get()).setTitle("Error")
                                                    .setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create().show();
                                        }
                                    }
                                }
                            });
                        } else if (status == 409) {
                            // Status 409 from step one is handled like 409 from step two:
                            // confirming the dialog finishes the activity.
                            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                hideBottomSheet();
                                new AlertDialog.Builder(activityRef.get()).setTitle("Error")
                                        .setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                ((Activity) activityRef.get()).finish();
                                            }
                                        }).create().show();
                            }
                        } else {
                            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                hideBottomSheet();
                                // Other step-one statuses show a dialog with no click listener.
                                // The button still closes it, because alert dialog buttons dismiss
                                // by default.
                                new AlertDialog.Builder(activityRef.get()).setTitle("Error")
                                        .setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
                            }
                        }
                    }
                });
            } else {
                // Offline here only dismisses the loading dialog; the sheet shown by
                // requestPassbookAt is not hidden on this path.
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                    dismissLoadingDialog();
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showNetworkErrorDialog(activityRef.get(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception thrown while starting the calls shows a "failed to get passbook"
            // dialog, and confirming it finishes the activity.
            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                Log.d("PassbookDetailList", "onResponse: " + e.getMessage());
                hideBottomSheet();
                new AlertDialog.Builder(activityRef.get()).setTitle("Error")
                        .setMessage(activityRef.get().getResources().getString(R.string.failed_to_get_passbook)).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                ((Activity) activityRef.get()).finish();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Runs from the warning dialog's view button and dismisses the warning first. "Success" and
     * "Fail" request the selected row at once. "Requested" waits and checks again. Any other state
     * does nothing.
     */
    private void onAdStateChecked() {
        try {
            if (warningDialog != null && warningDialog.isShowing()) {
                warningDialog.dismiss();
            }
            if (RewardAdManager.rewardStatus.equals("Success")) {
                // Both branches make the same call, so "Success" requests whether or not an ad is
                // loaded.
                if (RewardAdManager.rewardedAd != null) {
                    requestPassbookAt(selectedPosition);
                } else {
                    requestPassbookAt(selectedPosition);
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                requestPassbookAt(selectedPosition);
                if (retryCount < 4) {
                    retryCount++;
                }
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // Checked before showing, so a second button press during the wait does not call
                // show again.
                if (processingDialog != null && !processingDialog.isShowing()) {
                    processingDialog.show();
                }

                // Give the pending ad request time to finish before checking its state again
                try {
                    // The no-argument Handler uses the looper of the calling thread; here that is
                    // the click handler's thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the activity reference is checked before posting. The finishing
                            // check runs inside the posted task, just before any UI work.
                            if (activityRef != null && activityRef.get() != null) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!((Activity) activityRef.get()).isFinishing()) {
                                            dismissProcessingDialog();

                                            // After the wait, "Success" requests whether or not an
                                            // ad is loaded. "Fail" and any other state, including one
                                            // still "Requested", request unconditionally.
                                            if (RewardAdManager.rewardStatus.equals("Success")) {

                                                if (RewardAdManager.rewardedAd != null) {
                                                    requestPassbookAt(selectedPosition);
                                                } else {
                                                    requestPassbookAt(selectedPosition);
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {

                                                requestPassbookAt(selectedPosition);
                                                if (retryCount < 4) {
                                                    retryCount++;
                                                }
                                            } else {
                                                requestPassbookAt(selectedPosition);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    // Any failure while scheduling clears both dialogs so neither stays on screen.
                    dismissProcessingDialog();
                    dismissWarningDialog();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            dismissProcessingDialog();
            dismissWarningDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }

    /**
     * Shows only an existing dialog that is not already showing. It never creates one.
     */
    private void showWarningDialog() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (warningDialog != null && !warningDialog.isShowing()) {
                warningDialog.show();
            }
        }
    }

    /**
     * Puts the sheet in its progress state: content hidden, progress bar and message visible.
     * showDownloadComplete later reverses these three views.
     */
    private static void showBottomSheet() {
        if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
            if (contentLayoutRef != null) {
                contentLayoutRef.get().setVisibility(View.GONE);
            }
            if (progressBarRef != null && !progressBarRef.get().isShown()) {
                progressBarRef.get().setVisibility(View.VISIBLE);
            }
            if (messageTextRef != null) {
                messageTextRef.get().setVisibility(View.VISIBLE);
            }
            if (bottomSheetRef != null && bottomSheetRef.get() != null && !bottomSheetRef.get().isShowing()) {
                bottomSheetRef.get().show();
            }
        }
    }

    /**
     * Builds a new non-cancelable warning each time from the reward video layout. The view button
     * runs the ad-state check; cancel only closes the dialog and requests nothing.
     */
    private void showRewardWarning() {
        View msgView = ((Activity) activityRef.get()).getLayoutInflater().
                inflate(R.layout.popup_rewared_video, null);

        AppCompatTextView tvMsg = msgView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton btnView = msgView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout llCancel = msgView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);

        tvMsg.setText(activityRef.get().getResources().getString(R.string.reward_video_warning));

        AlertDialog.Builder warningAlert = new AlertDialog.Builder(activityRef.get());
        warningAlert.setCancelable(false);
        warningAlert.setView(msgView);
        warningDialog = warningAlert.create();

        if (warningDialog != null) {
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAdStateChecked();
                }
            });

            llCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    warningDialog.dismiss();
                }
            });

            showWarningDialog();
        }
    }

    /**
     * Binds the key text. The click handler reads the holder's current adapter position rather
     * than the bound position, so it stays correct if rows have moved since binding.
     */
    @Override
    public void onBindViewHolder(final PassbookViewHolder holder, final int position) {
        holder.memberIdText.setText(items.get(position));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stored before the request, so onAdClosed and onAdStateChecked later act on
                    // the same row.
                    selectedPosition = holder.getAdapterPosition();
                    if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                        // With no rewarded ad loaded the tap requests at once. With one, it does
                        // nothing when the state is none of "Success", "Fail" or "Requested".
                        if (RewardAdManager.rewardedAd == null) {
                            requestPassbookAt(selectedPosition);
                        } else {
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                requestPassbookAt(selectedPosition);
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                requestPassbookAt(selectedPosition);
                                // "Fail" still requests the row; retryCount only records the
                                // attempt, up to 4.
                                if (retryCount < 4) {
                                    retryCount++;
                                }
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                requestPassbookAt(selectedPosition);
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any exception, every sheet and dialog this adapter may have opened is
                    // closed, so none stays stuck on screen.
                    Log.d("PassbookList", "onClick: " + e.getMessage());
                    hideBottomSheet();
                    dismissLoadingDialog();
                    dismissWarningDialog();
                    dismissProcessingDialog();
                }
            }
        });
    }

    @Override
    public PassbookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, which RecyclerView
        // requires because it attaches rows itself.
        View v = inflater.inflate(R.layout.inflater_passbook_detail, parent, false);
        PassbookViewHolder viewHolder = new PassbookViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // Throws if items is null; the constructor does not replace a null list.
        return items.size();
    }

    /**
     * Caches the row's views once, at creation, so binding does not repeat the view lookups.
     */
    class PassbookViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView pdfIcon;
        private TextView memberIdText;

        public PassbookViewHolder(View view) {
            super(view);
            rootView = view;
            memberIdText = rootView.findViewById(R.id.tvPassbookItemMemberId);
            pdfIcon = rootView.findViewById(R.id.ivPassbookItemViewPDF);
        }
    }

    /**
     * Copies the response body into a PDF off the main thread, then updates the sheet on the main
     * thread. Its own activityRef field hides the outer static one inside the task, while the
     * static helpers it calls, such as hideBottomSheet, still use the outer reference.
     */
    public static class PassbookPdfTask extends AsyncTask<Void, Void, File> {
        String itemKey = "";
        WeakReference<Context> activityRef;
        String memberId;
        ResponseBody responseData;
        WeakReference<BottomSheetDialog> bottomSheetRef;

        /**
         * Keeps only a weak reference to the context, plus the member id, response body, key and
         * sheet reference used after the copy.
         */
        public PassbookPdfTask(Context context, String memberId, ResponseBody responseData, ProgressDialog dialog, String itemKey, AlertDialog warningDialog, WeakReference<BottomSheetDialog> bottomSheetRef) {
            activityRef = new WeakReference<>(context);
            this.memberId = memberId;
            this.responseData = responseData;
            this.itemKey = itemKey;
            this.bottomSheetRef = bottomSheetRef;
        }

        @Override
        protected File doInBackground(Void... voids) {
            File file = null;
            File dir = null;
            try {
                // On Android 11 (API level 30, R) and above the file goes under the public
                // Downloads folder; below that, under the external storage root. Both use <app
                // name>/Passbook/<memberId>_<millis>.pdf. For example, member id "M1" at 123456 ms
                // gives "M1_123456.pdf".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + activityRef.get().getString(R.string.app_name) + "/Passbook/");
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + activityRef.get().getString(R.string.app_name) + "/Passbook/" + memberId + "_" + System.currentTimeMillis() + ".pdf");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + "/" + activityRef.get().getString(R.string.app_name) + "/Passbook/");
                    file = new File(Environment.getExternalStorageDirectory() + "/" + activityRef.get().getString(R.string.app_name) + "/Passbook/" + memberId + "_" + System.currentTimeMillis() + ".pdf");
                }

                // The mkdirs result is not checked. If the folder cannot be made, opening the
                // output stream throws, and the task returns null.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                // A failure while copying is logged, the partly written file is deleted and null
                // is returned, so it is neither uploaded nor opened.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    // Only the count actually read is written, so a short last chunk adds no stray
                    // bytes.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = responseData.byteStream().read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                } catch (Exception e) {
                    Log.d("PassbookList", "doInBackground: " + e.getMessage());
                    file.delete();
                    return null;
                } finally {
                    // Closes the body whether or not the copy succeeded, releasing the network
                    // response.
                    responseData.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Null is returned when path setup, file creation or the copy fails. onPostExecute
                // then does nothing, and the sheet stays in its progress state.
                return null;
            }
            // Reached only after a full copy, so a non-null result always names a completely
            // written file.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread. For a file it builds a content URI with the provider
            // authority, uploads the file if this key is not yet saved, and switches the sheet to
            // its finished state.
            try {
                super.onPostExecute(file);
                if (file != null) {
                    Uri uri = FileProvider.getUriForFile(activityRef.get(), "com.norrerio.pf.provider", file);

                    // Each passbook key is uploaded to the server only once
                    if (savedPassbookIds != null && !savedPassbookIds.contains(itemKey)) {
                        savePassbookToServer(itemKey, file);
                    }
                    showDownloadComplete();
                    // The finished sheet's content area becomes the open button: it dismisses the
                    // sheet, then launches a viewer with read and write grants on the URI.
                    contentLayoutRef.get().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uri != null) {
                                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                    if (bottomSheetRef != null && bottomSheetRef.get() != null && bottomSheetRef.get().isShowing()) {
                                        bottomSheetRef.get().dismiss();
                                    }
                                }
                                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        ((Activity) activityRef.get()).startActivityForResult(intent, 9007);
                                        // The activity result depends on the saved size. A
                                        // 20,000-byte file sets RESULT_OK; a 12,000-byte file is
                                        // at or under 15000 and sets RESULT_CANCELED. The caller
                                        // receives this value when this activity finishes.
                                        if (file.length() > 15000) {
                                            ((Activity) activityRef.get()).setResult(Activity.RESULT_OK);
                                        } else {
                                            ((Activity) activityRef.get()).setResult(Activity.RESULT_CANCELED);
                                        }
                                    } catch (ActivityNotFoundException e) {
                                        // No app can view the PDF, so the sheet is closed and a
                                        // toast says the passbook was saved to its folder.
                                        hideBottomSheet();
                                        showToast(R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        hideBottomSheet();
                                        showToast(R.string.there_is_some_issue_while_opening_your_passbook);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (ActivityNotFoundException e) {
                // Catches failures outside the click, such as getUriForFile throwing
                // IllegalArgumentException for a path the provider does not cover.
                hideBottomSheet();
                showToast(R.string.no_pdf_viewer_found_passbook_has_been_saved_in_factob_or_passbook_folder);
                e.printStackTrace();
            } catch (Exception e) {
                hideBottomSheet();
                showToast(R.string.there_is_some_issue_while_opening_your_passbook);
                e.printStackTrace();
            }
        }

        /**
         * The reverse of showBottomSheet: hides progress and message and shows the content area
         * that opens the file.
         */
        private void showDownloadComplete() {
            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                if (progressBarRef != null && progressBarRef.get().isShown()) {
                    progressBarRef.get().setVisibility(View.GONE);
                }
                if (messageTextRef != null) {
                    messageTextRef.get().setVisibility(View.GONE);
                }

                if (contentLayoutRef != null) {
                    contentLayoutRef.get().setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * No toast once the activity is gone or finishing, so late task results cannot touch a
         * dead screen.
         */
        private void showToast(int stringId) {
            if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                if (activityRef.get().getResources() != null) {
                    Toast.makeText(activityRef.get(), activityRef.get().getResources().getString(stringId), Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Sends the saved file with the member id, key and a MIME type taken from the file path.
         * Only a 200 response records the key, so a failed upload is tried again the next time
         * that key is downloaded.
         */
        private void savePassbookToServer(String itemKey, File file) {
            try {
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing()) {
                    String fileType = FileUtils.getMimeTypeFromUrl(file.toString());
                    PassbookApi.savePassbook(activityRef.get(), memberId, itemKey, fileType, file, new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                            // Any other response code, and any failure below, is only logged;
                            // nothing is shown to the user.
                            if (response.code() == 200) {
                                Log.d("callSavePassbookAPI", "onSuccess: ");
                                savedPassbookIds.add(itemKey);
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<String> call, Throwable t) {
                            Log.d("callSavePassbookAPI", "onFailure: " + t.getMessage());
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("callSavePassbookAPI", e.getMessage());
            }
        }
    }
}
