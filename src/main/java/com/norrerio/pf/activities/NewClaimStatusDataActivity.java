/*
 * Shows a summary of one account's claims split into pending, settled and rejected, then opens the
 * matching list in ClaimStatusDataDetailsActivity after an ad. In onCreate the data either comes
 * from the intent, or is fetched live in two steps through EpfoRequestHelper: fetchEpfoResponse
 * feeds EpfoResponseHandler, and its response is resubmitted with the saved cookie to
 * getPassbookData, which feeds EpfoSubmitHandler. Any failure falls back to stored data via
 * loadClaimStatusData, and an error dialog appears only when nothing is stored. The static flag
 * Global.showLocalDataInClaim records whether the data on screen came from storage.
 * displayClaimStatus must fill the three lists before a card click sets statusFilter and leads to
 * openClaimDetails.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.util.AnalyticsHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.InterstitialAdManager;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also acts as the RewardAdManager.RewardCallback, so onAdClosed runs when a reward ad it
 * requested is dismissed.
 */
public class NewClaimStatusDataActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {
    CustomTextView pendingText, settledText, rejectedText;
    LinearLayoutCompat claimCardLayout;
    /**
     * claimStatusDetails holds the full list from the last response; the other three are filtered
     * views built by splitClaimsByStatus and sent to the details screen.
     */
    List<ClaimStatusResponse.ClaimStatusDetails> claimStatusDetails, settledList, pendingList, rejectedList;
    /**
     * statusFilter is set only by the card click listeners to "pending", "settled" or "rejected"
     * and picks which list openClaimDetails sends.
     */
    String companyName, message, statusFilter;
    Dialog loadingDialog = null;
    private RelativeLayout noDataLayout;
    /**
     * Key used to store and look up claim data in the repository; set only from the "UAN" extra on
     * the live-fetch path, otherwise it stays "".
     */
    String uan = "";
    private String lastUpdatedDate = "";
    LocalDataHelper repository;
    private AppCompatTextView lastUpdatedNote;
    private ClaimStatusResponse claimStatusResponse;
    /**
     * adPending marks a reward ad that became ready while the activity was not resumed, so
     * onResume can show it; isResumed is cleared in onPause and set again in onResume.
     */
    private boolean adPending=false, isResumed=true, wasPaused = false;
    /**
     * Remote config value choosing the ad kind: "1" means a rewarded ad, "2" a rewarded
     * interstitial; any other value loads and shows neither.
     */
    private String loginType;
    private androidx.appcompat.app.AlertDialog alertDialog;


    /**
     * Reuses the existing dialog when it exists but is hidden; in every other case builds a new
     * non-cancelable dialog from the loading layout and keeps it in loadingDialog, so hideLoading
     * dismisses the newest one.
     */
    final void showLoading(){
        try{
            // Showing a dialog on a finishing activity can fail with a window error, so nothing is
            // shown then; other exceptions are only logged.
            if(!isFinishing()){
                if(loadingDialog!=null && !loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setView(R.layout.layout_loading_dialog);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Safe to call repeatedly or before any dialog exists, since it only dismisses a dialog that
     * is currently showing.
     */
    final void hideLoading() {
        try{
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()){
                    this.loadingDialog.dismiss();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_claimstatus_data);
        AnalyticsTracker.trackActivityEvent("NewClaimStatusDataActivity");
        repository = new LocalDataHelper(this);
        // Read once here; runEpfoLogin, onResume and onAdClosed all compare it with equals, so a
        // null value there throws and is caught only where a try surrounds the call.
        loginType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");

        findViewById(R.id.ivBack).setOnClickListener(v -> {
            onBackPressed();
        });
        pendingList = new ArrayList<>();
        settledList = new ArrayList<>();
        rejectedList = new ArrayList<>();
        noDataLayout = findViewById(R.id.rlNoDataFound);
        lastUpdatedNote = findViewById(R.id.atLastUpdatedNote);
        pendingText = findViewById(R.id.ctvPendingClaims);
        settledText = findViewById(R.id.ctvSettledClaims);
        rejectedText = findViewById(R.id.ctvRejectedClaims);
        claimCardLayout = findViewById(R.id.llClaimCard);
        // Without extras the screen keeps the layout's default visibility and no data is loaded.
        if (getIntent().getExtras()!=null){
            if(getIntent().getBooleanExtra("noDataFound",false)){
                claimCardLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }else {
                // The static flag chooses the source: false means fetch live with the passed
                // request model, true means display the stored response and last-updated date sent
                // in the intent.
                if(!Global.showLocalDataInClaim){
                    lastUpdatedNote.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    claimCardLayout.setVisibility(View.VISIBLE);
                    uan = getIntent().getStringExtra("UAN");
                    // If the model is missing no request is made and the card layout stays visible
                    // but empty.
                    EPFORequestDataModel epfoModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");

                    if (epfoModel!=null){
                        fetchClaimStatus(epfoModel);
                    }
                }else {
                    claimStatusResponse = (ClaimStatusResponse) getIntent().getSerializableExtra("claimStatusDetails");
                    lastUpdatedDate = getIntent().getStringExtra("lastUpdatedDateString");
                    Global.showLocalDataInClaim = true;
                    lastUpdatedNote.setVisibility(View.VISIBLE);
                    lastUpdatedNote.setText(AppUtils.getLastUpdatedText(this,lastUpdatedDate,false));
                    displayClaimStatus(claimStatusResponse);
                }
            }
        }
    }
    /**
     * Handles the first call. On success it starts the second call; on failure it falls back to
     * stored data and shows an error only when nothing is stored.
     */
    static class EpfoResponseHandler implements EpfoRequestHelper.ObjectCallback {
        final NewClaimStatusDataActivity activity;

        EpfoResponseHandler(NewClaimStatusDataActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(int code, String finalResponse, String errMessage) {
            // The raw response and the cookie saved under Prefs_epfoCookie (default "") are sent
            // together as two key-value pairs, Response and Cookie, to the second call.
            if (code == 200 && finalResponse != null) {
                Global.showLocalDataInClaim = false;
                SharedPreferences preferences = activity.getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
                String prefCookie = preferences.getString("Prefs_epfoCookie", "");
                List<KeyValuePairRequestModel.KeyValuePairModel> requestList = new ArrayList<>();
                requestList.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", finalResponse));
                requestList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefCookie));
                KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(requestList);
                EpfoRequestHelper.getPassbookData(activity, keyValuePairRequestModel, new EpfoSubmitHandler(this));

            } else {
                // A 408 and any other failure both try stored data first; they differ only in the
                // listener class given to the dialog, and both listeners return to
                // ClaimStatusActivity.
                if (code == 408){
                    if (!activity.isFinishing()){
                        // The LiveData from loadClaimStatusData yields true once stored data has
                        // been shown and false otherwise; the loading dialog is hidden in both
                        // cases.
                        activity.loadClaimStatusData().observe(activity, hasLocal -> {
                            activity.hideLoading();
                            if(!hasLocal){
                                AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(errMessage).toString(), true, activity.getString(R.string.ok), new ServerErrorOkListener(this),
                                        false, null,null);
                            }
                        });
                    }
                }else {
                    if (!activity.isFinishing()){
                        activity.loadClaimStatusData().observe(activity, hasLocal -> {
                            activity.hideLoading();
                            if(!hasLocal){
                                AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(errMessage).toString(), true, activity.getString(R.string.ok), new NetworkErrorOkListener(this),
                                        false, null,null);
                            }
                        });

                    }
                }
            }
        }

        /**
         * Pressing OK on the timeout error leaves this screen for ClaimStatusActivity and finishes
         * this activity.
         */
        static class ServerErrorOkListener implements AlertDialogHelper.PositiveClickListener {
            final EpfoResponseHandler handler;

            ServerErrorOkListener(EpfoResponseHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                handler.activity.startActivity(new Intent(handler.activity, ClaimStatusActivity.class));
                handler.activity.finish();
            }
        }

        /**
         * Pressing OK on any other first-call error also goes back to ClaimStatusActivity and
         * finishes.
         */
        static class NetworkErrorOkListener implements AlertDialogHelper.PositiveClickListener {
            final EpfoResponseHandler handler;

            NetworkErrorOkListener(EpfoResponseHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onPositiveClick(AlertDialog dialog) {
                handler.activity.startActivity(new Intent(handler.activity, ClaimStatusActivity.class));
                handler.activity.finish();
            }
        }

        /**
         * Handles the second call, whose body carries the claim data in its output field.
         */
        static class EpfoSubmitHandler implements EpfoRequestHelper.ResponseCallback {
            final EpfoResponseHandler handler;

            EpfoSubmitHandler(EpfoResponseHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onResult(int code, Response<EPFORequestDataModel> responseString, String apiErrorMessage) {
                // A 200 response with a null body falls through every branch here, so no dialog
                // change or fallback happens for it.
                if (code == 200 && responseString != null) {
                    Global.showLocalDataInClaim = false;
                    if (responseString.body() != null) {
                        try {
                            handler.activity.hideLoading();
                            EPFORequestDataModel epforequestdataModel = responseString.body();
                            if (epforequestdataModel != null) {
                                try {
                                    // The output is serialized back to JSON and parsed as an array
                                    // of ClaimStatusResponse, turning the generic output into
                                    // typed objects; only the first element is stored and
                                    // displayed.
                                    String strOut = new Gson().toJson(epforequestdataModel.getOutput());
                                    ClaimStatusResponse[] stateList = new Gson().fromJson(strOut, ClaimStatusResponse[].class);
                                    List<ClaimStatusResponse> tempList = new ArrayList<>(Arrays.asList(stateList));
                                    // An empty output array makes get(0) throw. The inner catch
                                    // passes it on to the stored-data fallback below.
                                    handler.activity.repository.updateClaimData(handler.activity.uan, tempList.get(0));
                                    handler.activity.displayClaimStatus(tempList.get(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Rethrowing sends parse errors to the outer catch, which
                                    // treats them like a failed session.
                                    throw e;
                                }
                            }
                        } catch (Exception e) {
                            // On any exception, stored data is tried; if none exists the
                            // session-expired dialog offers a way back to ClaimStatusActivity.
                            if(!handler.activity.isFinishing()){
                                handler.activity.loadClaimStatusData().observe(handler.activity, hasLocal -> {
                                    handler.activity.hideLoading();
                                    if(!hasLocal){
                                        AppUtils.showSessionExpiredDialog(handler.activity, new UnauthorizedDialogListener(this));
                                    }
                                });
                            }
                        }
                    }
                } else if(code == 400){
                    handler.activity.loadClaimStatusData().observe(handler.activity, hasLocal -> {
                        handler.activity.hideLoading();
                        if(!hasLocal){
                            try {
                                if(!handler.activity.isFinishing()){
                                    // Any exception while building that dialog is logged and no
                                    // dialog appears.
                                    DialogUtils.showErrorFromResponse(handler.activity, responseString.errorBody(), new BadRequestDismissListener(this));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    // Every other code shows the API error message with a try-again button that
                    // returns to ClaimStatusActivity instead of retrying here.
                    if(!handler.activity.isFinishing()){
                        handler.activity.loadClaimStatusData().observe(handler.activity, hasLocal -> {
                            handler.activity.hideLoading();
                            if(!hasLocal){
                                AlertDialogHelper.showAlertDialog(handler.activity, handler.activity.getString(R.string.error),
                                        Html.fromHtml(apiErrorMessage).toString(), true, handler.activity.getString(R.string.title_try_again),
                                        new TryAgainNavigateListener(this), false, null, null);
                            }
                        });
                    }
                }
            }

            /**
             * Dismisses the session-expired dialog, returns to ClaimStatusActivity and finishes
             * this screen.
             */
            static class UnauthorizedDialogListener implements DialogInterface.OnClickListener {
                final EpfoSubmitHandler submitHandler;

                UnauthorizedDialogListener(EpfoSubmitHandler submitHandler) {
                    this.submitHandler = submitHandler;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submitHandler.handler.activity.startActivity(new Intent(submitHandler.handler.activity, ClaimStatusActivity.class));
                    submitHandler.handler.activity.finish();
                }
            }

            /**
             * Closes the 400 error dialog and navigates back the same way.
             */
            static class BadRequestDismissListener implements DialogUtils.DialogCallback {
                final EpfoSubmitHandler submitHandler;

                BadRequestDismissListener(EpfoSubmitHandler submitHandler) {
                    this.submitHandler = submitHandler;
                }

                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    submitHandler.handler.activity.startActivity(new Intent(submitHandler.handler.activity, ClaimStatusActivity.class));
                    submitHandler.handler.activity.finish();
                }
            }

            /**
             * The try-again button restarts from ClaimStatusActivity rather than repeating the
             * request in this activity.
             */
            static class TryAgainNavigateListener implements AlertDialogHelper.PositiveClickListener {
                final EpfoSubmitHandler submitHandler;

                TryAgainNavigateListener(EpfoSubmitHandler submitHandler) {
                    this.submitHandler = submitHandler;
                }

                @Override
                public void onPositiveClick(AlertDialog dialog) {
                    submitHandler.handler.activity.startActivity(new Intent(submitHandler.handler.activity, ClaimStatusActivity.class));
                    submitHandler.handler.activity.finish();
                }
            }
        }
    }

    /**
     * Sorts claims by exact, case-sensitive status text; any other status goes into no list. The
     * lists are only appended to here, never cleared. It returns true whether or not an exception
     * occurs.
     */
    private boolean splitClaimsByStatus() {

        try {
            if (claimStatusDetails != null) {
                for (ClaimStatusResponse.ClaimStatusDetails claim : claimStatusDetails) {
                    // A null status makes the String switch throw; the catch logs it and keeps the
                    // claims already sorted before it.
                    switch (claim.getStatus()) {
                        case "Pending":
                            pendingList.add(claim);
                            break;
                        case "Settled":
                            settledList.add(claim);
                            break;
                        case "Rejected":
                            rejectedList.add(claim);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Second step of loadClaimStatusData: when the repository says data exists, loads it for uan;
     * otherwise reports false and hides the last-updated note.
     */
    private void onLocalDataChecked(MutableLiveData<Boolean> hasData, Boolean localAvailable){
        if (localAvailable) {
            repository.getClaimStatus(uan).observe(this, response -> {
                onClaimStatusLoaded(hasData,response);
            });
        }else {
            Global.showLocalDataInClaim = false;
            hasData.postValue(false);
            lastUpdatedNote.setVisibility(View.GONE);
            lastUpdatedNote.setText("");
        }
    }
    /**
     * Shows stored data and reports true, or reports false when the repository returned null even
     * though it said data existed.
     */
    private void onClaimStatusLoaded(MutableLiveData<Boolean> hasData, ClaimStatusResponse epfClaimStatus){
        if (epfClaimStatus!= null){

            Global.showLocalDataInClaim = true;
            hasData.postValue(true);
            try {
                // The stored date is reformatted, for example as 05-Mar-2024 style text; if
                // formatting throws, lastUpdatedDate keeps its earlier value, "" or the intent
                // value.
                lastUpdatedDate = AppUtils.formatDate(epfClaimStatus.getDateStoredDate().toString(), "dd-MMM-yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastUpdatedNote.setVisibility(View.VISIBLE);
            lastUpdatedNote.setText(AppUtils.getLastUpdatedText(this,lastUpdatedDate,false));
            claimStatusResponse = epfClaimStatus;
            displayClaimStatus(epfClaimStatus);
        }else{
            Global.showLocalDataInClaim = false;
            hasData.postValue(false);
            lastUpdatedNote.setVisibility(View.GONE);
            lastUpdatedNote.setText("");
        }
    }
    /**
     * Returns at once with a LiveData that has no value yet; onLocalDataChecked or
     * onClaimStatusLoaded later posts true or false, so callers must observe it. For example, with
     * stored data for uan the chain shows it and posts true, and the caller skips its error
     * dialog.
     */
    public LiveData<Boolean> loadClaimStatusData() {
        MutableLiveData<Boolean> hasData = new MutableLiveData<>();
        try {
            repository.isClaimLocalDataAvailable(uan).observe(this, localAvailable -> {
                onLocalDataChecked(hasData,localAvailable);
            });
        } catch (Exception e) {
            e.printStackTrace();
            Global.showLocalDataInClaim = false;
            hasData.postValue(false);
            lastUpdatedNote.setVisibility(View.GONE);
            lastUpdatedNote.setText("");

        }
        return hasData;
    }

    /**
     * Hides the cards while loading so stale or empty content is not seen; displayClaimStatus
     * makes them visible again when data arrives.
     */
    private void fetchClaimStatus(EPFORequestDataModel epforequestdataModel) {
        try {
            showLoading();
            claimCardLayout.setVisibility(View.GONE);
            EpfoRequestHelper.fetchEpfoResponse(this, epforequestdataModel, new EpfoResponseHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * Fills the three lists and writes each card as its label, the count in parentheses, a newline
     * and the watch-an-ad text; for instance two pending claims give the pending label followed by
     * " (2)".
     */
    final void displayClaimStatus(ClaimStatusResponse claimStatus) {
        try {
            // A null claimStatus throws here, and the catch offers an error dialog that returns to
            // ClaimStatusActivity.
            claimStatusDetails = claimStatus.getClaimStatusDetails();
            companyName = claimStatus.getCompanyName();
            message = claimStatus.getMessage();
            claimCardLayout.setVisibility(View.VISIBLE);
            if (splitClaimsByStatus()) {
                pendingText.setText(getResources().getString(R.string.pending_claims) + " (" + pendingList.size() + ")" + "\n" + getResources().getString(R.string.watch_an_ad));
                settledText.setText(getResources().getString(R.string.settled_claims) + " (" + settledList.size() + ")" + "\n" + getResources().getString(R.string.watch_an_ad));
                rejectedText.setText(getResources().getString(R.string.rejected_claims) + " (" + rejectedList.size() + ")" + "\n" + getResources().getString(R.string.watch_an_ad));
            }
            // Each card records its filter before the ad starts, since openClaimDetails reads
            // statusFilter after the ad ends.
            pendingText.setOnClickListener(view -> {
                statusFilter = "pending";
                showInterstitialAd();
            });
            settledText.setOnClickListener(view -> {
                statusFilter = "settled";
               showInterstitialAd();
            });
            rejectedText.setOnClickListener(view -> {
                statusFilter = "rejected";
                showInterstitialAd();
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (!isFinishing()){
                AlertDialogHelper.showAlertDialog(this, getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again),
                        true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                NewClaimStatusDataActivity.this.startActivity(new Intent(NewClaimStatusDataActivity.this,
                                        ClaimStatusActivity.class));
                                NewClaimStatusDataActivity.this.finish();
                            }
                        },false, null, null);
            }
        }
    }
    /**
     * Loads a reward ad of the kind set by loginType, then acts on RewardAdManager.rewardStatus:
     * "Success" shows the ad when one is ready, "Fail" or no ready ad opens the details directly,
     * and "Requested" waits and checks again.
     */
    private void runEpfoLogin() {
        try{
            if (loginType.equals("1")){
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_passbook));
            }else if(loginType.equals("2")){
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_passbook));
            }
            adPending=false;
            hideProgress();
            // Any other status value leads to no action here; a null status or loginType throws
            // and the outer catch only hides the dialogs.
            if(RewardAdManager.rewardStatus.equals("Success")){
                if(RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null){

                    if(RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                        openClaimDetails();
                    }else if(RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null){
                        if(loginType.equals("1")){
                            RewardAdManager.showRewardAd(this);
                        }else if(loginType.equals("2")){
                            RewardAdManager.showRewardInterstitialAd(this);
                        }
                    }else{
                        openClaimDetails();
                    }
                }
                else{
                    openClaimDetails();
                }
            }else if(RewardAdManager.rewardStatus.equals("Fail")){
                openClaimDetails();
            }else if(RewardAdManager.rewardStatus.equals("Requested")) {
                // The loading dialog covers the 5000 ms wait; after it, the same checks run again
                // on the UI thread, guarded against a finishing activity.
                showLoading();

                try {
                    // The ad is still loading; check its state again after a short wait.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            hideLoading();
                                            if(RewardAdManager.rewardStatus.equals("Success")){
                                                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                    openClaimDetails();
                                                } else if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                                    // If the activity is not in the foreground the ad is
                                                    // not shown now; adPending makes onResume show it
                                                    // later.
                                                    if (isResumed) {
                                                        adPending=false;
                                                        if (loginType.equals("1")) {
                                                            RewardAdManager.showRewardAd(NewClaimStatusDataActivity.this);
                                                        } else if (loginType.equals("2")) {
                                                            RewardAdManager.showRewardInterstitialAd(NewClaimStatusDataActivity.this);
                                                        }
                                                    } else {
                                                        adPending = true;
                                                    }
                                                } else {
                                                    openClaimDetails();
                                                }
                                            }else if (RewardAdManager.rewardStatus.equals("Fail")){
                                                openClaimDetails();
                                            }else{
                                                // When the status is still neither "Success" nor
                                                // "Fail" after the wait, a show is attempted anyway
                                                // with whichever ad kind loginType selects.
                                                if (loginType.equals("1")) {
                                                    RewardAdManager.showRewardAd(NewClaimStatusDataActivity.this);
                                                } else if (loginType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(NewClaimStatusDataActivity.this);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                }catch (Exception e){
                    hideProgress();
                    hideLoading();
                }
            }
        }catch (Exception e){
            hideProgress();
            hideLoading();
        }
    }
    /**
     * Dismisses alertDialog if it is showing; it does nothing when the field is null or the
     * activity is finishing.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
    }
    /**
     * Gates a card click behind an interstitial: a loaded ad is shown, and closing it or a load
     * failure opens the details. Without a network only an error dialog appears and nothing opens.
     */
    public void showInterstitialAd(){

        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (!isFinishing()){
                        hideProgress();
                        showLoading();
                        InterstitialAdManager.loadAd(NewClaimStatusDataActivity.this, getString(R.string.interstitial_id_claim_status_login_time), new InterstitialAdManager.InterstitialCallback() {
                            @Override
                            public void onAdClosed() {
                                hideLoading();
                                openClaimDetails();
                            }

                            @Override
                            public void onAdFailed() {
                                hideLoading();
                                openClaimDetails();
                            }

                            @Override
                            public void onAdLoaded() {
                                hideLoading();
                                // The details open from onAdClosed after this ad is dismissed, not
                                // here.
                                InterstitialAdManager.show(NewClaimStatusDataActivity.this);
                            }
                        });
                    }
                }catch (Exception e){
                    hideProgress();
                }
            } else {
                if (!isFinishing()){
                    hideProgress();
                    DialogUtils.showNetworkErrorDialog(NewClaimStatusDataActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }catch (Exception e){
            hideProgress();
        }
    }
    /**
     * Asks the user to watch a reward video; agreeing starts runEpfoLogin again and cancelling
     * does nothing, leaving the user on this screen.
     */
    public void showRewardVideoWarning() {
        AdPermissionDialog.showPermissionDialog(this, null, getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onGrant() {
                runEpfoLogin();
            }
            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * statusFilter must be set first; a null value makes the String switch throw. An unknown value
     * sends no list but still passes the company name and message.
     */
    void openClaimDetails(){
        Intent intent = new Intent(this, ClaimStatusDataDetailsActivity.class);
        switch (statusFilter) {
            case "pending":
                intent.putExtra("claimStatusDetailsList", (Serializable) pendingList);
                break;
            case "settled":
                intent.putExtra("claimStatusDetailsList", (Serializable) settledList);
                break;
            case "rejected":
                intent.putExtra("claimStatusDetailsList", (Serializable) rejectedList);
                break;
            default:
                break;
        }
        intent.putExtra("companyName", companyName);
        intent.putExtra("message", message);
        // The last-updated date is passed only when the shown data came from storage, matching the
        // note on this screen.
        if(Global.showLocalDataInClaim){
            intent.putExtra("lastUpdatedDateString",lastUpdatedDate);
        }
        // Request code 9008 is matched in onActivityResult, which logs an analytics event only
        // when the details screen returns RESULT_OK.
        startActivityForResult(intent, 9008);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9008) {
            if (resultCode == RESULT_OK) {
                AnalyticsHelper.logEvent(this,"ClaimStatus",false);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back always restarts ClaimStatusActivity with backFromDetails set and finishes this
        // screen, instead of just popping it.
        startActivity(new Intent(NewClaimStatusDataActivity.this, ClaimStatusActivity.class).putExtra("backFromDetails", true));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (wasPaused && !isResumed) {
            isResumed = true;
        }
        // isResumed ends true on every resume, whatever the earlier check found.
        isResumed = true;
        wasPaused = false;

        // Show a reward ad that became ready while the activity was not resumed.
        if (adPending) {
            // The pending ad is shown only if one is still ready now; adPending is cleared
            // afterwards in every case, so a pending flag never survives past one resume.
            if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                adPending = false;
                if (loginType.equals("1")) {
                    RewardAdManager.showRewardAd(this);
                } else if (loginType.equals("2")) {
                    RewardAdManager.showRewardInterstitialAd(this);
                }

            }
        }
        adPending = false;
    }

    /**
     * Reloads the next reward ad of the configured kind every time, then opens the details when
     * the reward was earned, or asks again through showRewardVideoWarning when it was not.
     */
    @Override
    public void onAdClosed(boolean earned, PlaceholderViewHolder viewHolder) {
        if(!isFinishing()) {
            if (loginType.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_passbook));
            } else if (loginType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_passbook));
            }
            if (earned) {
                NewClaimStatusDataActivity context = NewClaimStatusDataActivity.this;
                // Opening the details is posted to the UI thread, since this callback may arrive
                // from the ad library's thread.
                AppUtils.runOnUiThread(() -> context.openDetailsAfterAd());
            } else {
                adPending = false;
                showRewardVideoWarning();
            }
        }
    }
    /**
     * Runs on the UI thread from onAdClosed and opens the list chosen by the last card click.
     */
    private void openDetailsAfterAd(){
        openClaimDetails();
    }
}
