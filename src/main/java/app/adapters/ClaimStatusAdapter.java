/*
 * Fills a list with member ids and, when a row is tapped, loads that member's claim status in two
 * stages: a raw request, then a parse step that also gets the stored cookie and the UAN. Each
 * parsed list is cached by row position. Depending on the remotely configured ad type ("0" none,
 * "1" rewarded, "2" rewarded interstitial), the adapter either opens the detail screen at once or
 * first offers an ad. It registers itself as the RewardAdManager callback, so onAdClosed picks the
 * flow back up once an ad is dismissed. The shared field claimStatusList carries the last loaded
 * list from the tap to that later callback. Most paths cast the context to Activity, so the
 * adapter must be built with an Activity context.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.ClaimStatusDetailListActivity;
import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the reward callback so that closing an ad, rewarded or not, leads back into this
 * adapter's flow toward the detail screen.
 */
public class ClaimStatusAdapter extends RecyclerView.Adapter<ClaimStatusAdapter.ClaimStatusViewHolder> implements RewardAdManager.RewardCallback {

    /**
     * One non-cancelable spinner shared by every request and ad wait; showProgress and
     * dismissProgress guard it against double show or dismiss.
     */
    private final ProgressDialog progressDialog;
    /**
     * Replaced with a fresh builder each time a popup is built, so it only reflects the most
     * recent popup.
     */
    AlertDialog.Builder dialogBuilder;
    Activity activity;
    /**
     * Holds the list from the most recent successful fetch or cache hit. The delayed ad runnable
     * and onAdClosed read it later, so the row tapped last decides which list opens.
     */
    List<ClaimStatusResponse> claimStatusList;
    private Context context;
    private List<String> itemTitles;
    private LayoutInflater inflater;
    /**
     * Points at whichever popup was created last; dismissDialog only ever closes that one.
     */
    private AlertDialog dialog;
    private EPFORequestDataModel requestModel;
    private String uan;
    /**
     * Remote-config value compared against "0", "1" and "2" throughout; any other value makes the
     * ad branches do nothing.
     */
    private String adType;
    /**
     * Keyed by the holder's getAdapterPosition() value. Entries are only added here, never removed, so fetched data
     * lasts as long as the adapter.
     */
    private Map<Integer, List<ClaimStatusResponse>> responseCache = new HashMap<>();

    /**
     * The casts to Activity elsewhere require context to be an Activity. The activity argument is
     * used only to show ads.
     */
    public ClaimStatusAdapter(Context context, List<String> itemTitles, String UAN, EPFORequestDataModel ePFORequestDataModel, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.itemTitles = itemTitles;
        this.requestModel = ePFORequestDataModel;
        this.uan = UAN;
        this.inflater = LayoutInflater.from(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        dialogBuilder = new AlertDialog.Builder(context);
        // Creates an empty dialog so dismissDialog has a non-null target before any popup has been
        // built.
        dialog = dialogBuilder.create();
        RewardAdManager.setRewardCallback(this);
        // Both branches store the same remote value; the check only picks which log line is
        // written.
        if (RemoteConfigHelper.getStringValue("whichAdWillDisplayInClaimStatusToClaimStatusDetails").matches("1")) {
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInClaimStatusToClaimStatusDetails");
            Log.i("TAG", "ContentValues: whichAdWillDisplay string" + adType);
        } else {
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInClaimStatusToClaimStatusDetails");
            Log.i("TAG", "ContentValues: whichAdWillDisplay" + adType);
        }
        new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("AD6FAFF09A7906D0207DA73969B28AFF"));

    }

    /**
     * Safe to call when nothing is showing, which lets click handlers call it more than once in a
     * row.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Skips the dismiss while the activity is finishing, when its window may already be torn down.
     */
    private void dismissProgress() {

        if (this.context != null && !((Activity) this.context).isFinishing()
        ) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }

    }

    /**
     * Captures the position when the tap happens, because the callbacks return later and the
     * holder may be rebound by then; the parsed list is cached under this captured key.
     */
    private void fetchClaimDetails(ClaimStatusViewHolder holder, EPFORequestDataModel requestDataModel) {
        int cachePosition = holder.getAdapterPosition();

        try {
            // Starts loading the configured ad in the background so it may be ready by the time
            // the claim data arrives.
            if (RewardAdManager.rewardedAd == null || RewardAdManager.rewardedInterstitialAd == null) {
                if (adType.equals("1")) {
                    RewardAdManager.initLoadRewardAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                } else if (adType.equals("2")) {
                    RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                }
            }

            if (AppUtils.isNetworkAvailable()) {
                // Read here, but the cookie itself is only fetched inside the first callback,
                // after the first request has completed.
                SharedPreferences sharedPreferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);


                EpfoRequestHelper.fetchEpfoResponse(this.context, requestDataModel, new EpfoRequestHelper.ObjectCallback() {
                    @Override
                    public void onResult(int code, String response, String message) {
                        // Blank, single-space or "Error" messages are replaced with a generic text
                        // so the error dialogs below never show an empty body.
                        if (message.isEmpty() || message.equals(" ") || message.equals("Error")) {
                            message = context.getResources().getString(R.string.msg_something_went_wrong);
                        }
                        // On success, the raw response is sent back for parsing together with the
                        // cookie and the UAN, as three key/value pairs.
                        if (code == 200) {
                            List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModelList = new ArrayList<>();
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", response));
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie",
                                    sharedPreferences.getString("Prefs_epfoCookie", "")));
                            keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));

                            KeyValuePairRequestModel keyValuePairRequestModel = new KeyValuePairRequestModel(keyValuePairModelList);

                            EpfoRequestHelper.getPassbookDataWithErrors(context, keyValuePairRequestModel, new EpfoRequestHelper.DataCallback() {
                                @Override
                                public void onResult(int code, EPFORequestDataModel object, String message) {
                                    if (message.isEmpty() || message.equals(" ") || message.equals("Error")) {
                                        message = context.getResources().getString(R.string.msg_something_went_wrong);
                                    }
                                    // Runs before any branch so the spinner is gone whatever code
                                    // the parse step returns.
                                    dismissProgress();
                                    // Queues the next ad of the configured type so one is already
                                    // loading before the gate popup appears.
                                    if (code == 200) {
                                        if (adType.equals("1")) {
                                            RewardAdManager.initLoadRewardAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                                        } else if (adType.equals("2")) {
                                            RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                                        }
                                        if (object != null) {
                                            // Serializes whatever generic structure getOutput
                                            // holds and reads it back as a typed array. For
                                            // example, a list of maps becomes ClaimStatusResponse
                                            // objects.
                                            ClaimStatusResponse[] responses =
                                                    new Gson().fromJson(new Gson().toJson(object.getOutput()), ClaimStatusResponse[].class);
                                            // An empty or null result ends the flow quietly: the
                                            // spinner is already closed and no dialog appears.
                                            if (responses != null && responses.length > 0) {
                                                claimStatusList = new ArrayList<>(Arrays.asList(responses));
                                                responseCache.put(cachePosition, claimStatusList);
                                                // Type "0" or a reward status of "Fail" opens the
                                                // details directly. Types "1" and "2" show the ad
                                                // gate. Any other non-"0" type with a working reward
                                                // status leaves the tap with no visible result.
                                                if (!adType.equals("0") && !RewardAdManager.rewardStatus.equals("Fail")) {
                                                    if (adType.equals("1") || adType.equals("2")) {
                                                        showViewAdPopup();
                                                    }
                                                } else {
                                                    openDetailList(claimStatusList);
                                                }

                                            }
                                        }
                                    }else if (code == 409) {
                                        // A 409 from the parse step shows an error whose OK button
                                        // closes the whole screen.
                                        if (context != null && !((Activity) context).isFinishing()
                                        ) {
                                            dismissProgress();
                                            new AlertDialog.Builder(context).setTitle("Error")
                                                    .setMessage(Html.fromHtml(message))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                                        dialog.dismiss();
                                                        ((Activity) context).finish();
                                                    }).create().show();
                                        }
                                    }  else if (code == 400) {
                                        // A 400 shows the server message and leaves the user on
                                        // the list.
                                        if (context != null && !((Activity) context).isFinishing()
                                        ) {
                                            dismissProgress();
                                            new AlertDialog.Builder(context).setTitle("Error")
                                                    .setMessage(Html.fromHtml(message))
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, null).create().show();
                                        }
                                    } else if (code == 408) {

                                        // A 408 gives a cancelable dialog. Unlike the other
                                        // branches, it does not check whether the activity is
                                        // finishing.
                                        dismissProgress();
                                        new AlertDialog.Builder(context).setTitle(R.string.error)
                                                .setMessage(Html.fromHtml(message))
                                                .setCancelable(true)
                                                .setPositiveButton(R.string.ok, (dialog, which) -> {
                                                    dialog.dismiss();
                                                }).create().show();

                                    } else if (context != null && !((Activity) context).isFinishing()
                                    ) {
                                        // Any other code shows the fixed time-out text instead of
                                        // the server message.
                                        dismissProgress();
                                        new AlertDialog.Builder(context).setTitle(R.string.error)
                                                .setMessage(Html.fromHtml(context.getResources().getString(R.string.network_request_time_out)))
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.ok, null).create().show();
                                    }
                                }
                            });
                        } else if (code == 409) {
                            // The first-stage error codes are handled the same way as in the parse
                            // step: 409 closes the screen, 400 stays, 408 is cancelable, and
                            // anything else shows the time-out text.
                            if (context != null && !((Activity) context).isFinishing()
                            ) {
                                dismissProgress();
                                new AlertDialog.Builder(context).setTitle("Error")
                                        .setMessage(Html.fromHtml(message))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            dialog.dismiss();
                                            ((Activity) context).finish();
                                        }).create().show();
                            }
                        } else if (code == 400) {
                            if (context != null && !((Activity) context).isFinishing()
                            ) {
                                dismissProgress();
                                new AlertDialog.Builder(context).setTitle("Error")
                                        .setMessage(Html.fromHtml(message))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, null).create().show();
                            }
                        } else if (code == 408) {

                            dismissProgress();
                            new AlertDialog.Builder(context).setTitle(R.string.error)
                                    .setMessage(Html.fromHtml(message))
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                                        dialog.dismiss();
                                    }).create().show();

                        } else if (context != null && !((Activity) context).isFinishing()
                        ) {
                            dismissProgress();
                            new AlertDialog.Builder(context).setTitle(R.string.error)
                                    .setMessage(Html.fromHtml(context.getResources().getString(R.string.network_request_time_out)))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, null).create().show();
                        }

                    }
                });
            } else {
                // Offline at request time: closes the spinner and shows the shared network-error
                // dialog on the UI thread.
                if (context != null && !((Activity) context).isFinishing()
                ) {
                    dismissProgress();
                    AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
                }
            }

        } catch (Exception ignored) {
            // Exceptions raised while this method runs end up here; the OK button then finishes
            // the activity.
            if (context != null && !((Activity) context).isFinishing()
            ) {
                dismissProgress();
                new AlertDialog.Builder(context).setTitle("Error")
                        .setMessage(context.getResources().getString(R.string.failed_to_get_your_claim_status_please_try_after_some_time))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }).create().show();
            }
        }


    }

    /**
     * The Serializable cast relies on the list object being Serializable. Every list built in this
     * adapter is an ArrayList.
     */
    private void openDetailList(List<ClaimStatusResponse> responses) {
        Intent intent = new Intent(context, ClaimStatusDetailListActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("ClaimStatusResponseList", (Serializable) responses);
        context.startActivity(intent);
    }

    /**
     * Shown from onAdClosed when an ad closed without granting the reward, giving the user another
     * chance to watch.
     */
    private void showRewardVideoPopup() {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.popup_rewared_video, null);

        AppCompatTextView tvMsgPassbookDetailsBannerAds = popupView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton btnPassbookDetailsBannerAdsView = popupView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout llPassbookDetailsBannerAdsCancel = popupView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);
        tvMsgPassbookDetailsBannerAds.setText(context.getResources().getString(R.string.reward_video_warning));
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(popupView);
        dialog = dialogBuilder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Hides this popup behind the spinner, then after five seconds starts a load if needed and
        // shows whichever ad type is configured.
        btnPassbookDetailsBannerAdsView.setOnClickListener(v -> {


            showProgress();
            dismissDialog();
            try {
                // Give the ad a few seconds to load before trying to show it
                new Handler().postDelayed(() -> {
                    dismissProgress();
                    if (RewardAdManager.rewardedAd == null || RewardAdManager.rewardedInterstitialAd == null) {
                        if (adType.equals("1")) {
                            RewardAdManager.initLoadRewardAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                        } else if (adType.equals("2")) {
                            RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                        }
                    }
                    // If neither ad object exists after the wait, nothing more happens and the
                    // user stays on the list.
                    if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {

                        if (adType.equals("1")) {
                            RewardAdManager.showRewardAd(activity);
                        } else if (adType.equals("2")) {
                            RewardAdManager.showRewardInterstitialAd(activity);
                        }
                    }
                }, 5000);
            } catch (Exception ignored) {
                dismissDialog();
                dismissProgress();
                Log.d("onRewardedVideoAd", "showAds2: ");
            }


        });
        // Cancel only closes the popup; the cached data stays, so a later tap on the same row
        // skips the network.
        llPassbookDetailsBannerAdsCancel.setOnClickListener(v -> dismissDialog());
    }

    /**
     * Skips showing once the activity is finishing, and never stacks a second show on a spinner
     * that is already visible.
     */
    private void showProgress() {

        if (this.context != null && !((Activity) this.context).isFinishing()
        ) {
            if (this.progressDialog != null && !this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }

    }

    /**
     * Gate shown before the detail list. If the configured ad is ready it is shown at once.
     * Otherwise the tap waits 5 seconds and opens the details directly if that ad has not loaded.
     */
    private void showViewAdPopup() {
        // Uses the same layout as showRewardVideoPopup, with a different message.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.popup_rewared_video, null);


        AppCompatTextView tvMsgPassbookDetailsBannerAds = popupView.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton btnPassbookDetailsBannerAdsView = popupView.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout llPassbookDetailsBannerAdsCancel = popupView.findViewById(R.id.llPassbookDetailsBannerAdsCancel);
        tvMsgPassbookDetailsBannerAds.setText(context.getResources().getString(R.string.view_add_and_download));
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(popupView);
        dialog = dialogBuilder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        btnPassbookDetailsBannerAdsView.setOnClickListener(v -> {
            // Closes both the popup and any spinner before deciding whether the ad can be shown
            // right away.
            dismissDialog();
            dismissProgress();
            // isLoaded is asked about the configured type only, so a loaded ad of the other type
            // does not count.
            if (RewardAdManager.isLoaded(adType)) {

                if (adType.equals("1")) {
                    RewardAdManager.showRewardAd(activity);
                } else if (adType.equals("2")) {
                    RewardAdManager.showRewardInterstitialAd(activity);
                }
            } else {
                // The spinner covers the wait; dismissDialog here finds the popup already closed
                // and does nothing.
                showProgress();
                dismissDialog();
                try {
                    // Wait for the ad; open the details directly if none could be loaded
                    new Handler().postDelayed(() -> {
                        dismissProgress();
                        // For example, with type "1" and no rewarded ad after five seconds, the
                        // user gets the details without an ad. If the ad did load, it is shown and
                        // onAdClosed continues the flow.
                        if (!RewardAdManager.isLoaded(adType)) {
                            openDetailList(claimStatusList);
                        } else {
                            if (adType.equals("1")) {
                                RewardAdManager.showRewardAd(activity);
                            } else if (adType.equals("2")) {
                                RewardAdManager.showRewardInterstitialAd(activity);
                            }
                        }
                    }, 5000);
                } catch (Exception ignored) {
                    dismissDialog();
                    dismissProgress();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }

            }
        });
        // Cancel closes the gate without opening the details; tapping the row again reuses the
        // cached list.
        llPassbookDetailsBannerAdsCancel.setOnClickListener(v -> dismissDialog());
    }

    /**
     * The click listener reads getAdapterPosition at click time rather than the bound position, so
     * it follows the row if items shift.
     */
    @Override
    public void onBindViewHolder(final ClaimStatusViewHolder holder, int position) {
        holder.memberIdText.setText(itemTitles.get(position));
        holder.rootView.setOnClickListener(v -> {
            if (AppUtils.isNetworkAvailable()) {
                // A cache hit skips the network and goes straight to the ad decision with the
                // stored list.
                if (responseCache.containsKey(holder.getAdapterPosition())) {
                    claimStatusList = responseCache.get(holder.getAdapterPosition());
                    // Same rule as after a fresh fetch: no ad type or a failed reward status means
                    // no gate.
                    if (adType.equals("0") || RewardAdManager.rewardStatus.equals("Fail")) {
                        openDetailList(claimStatusList);
                    } else if (adType.equals("1") || adType.equals("2")) {
                        // Starts an ad load before showing the gate so isLoaded has a chance to be
                        // true when the user taps.
                        if (RewardAdManager.rewardedAd == null || RewardAdManager.rewardedInterstitialAd == null) {
                            if (adType.equals("1")) {
                                RewardAdManager.initLoadRewardAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                            } else if (adType.equals("2")) {
                                RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
                            }
                        }
                        showViewAdPopup();
                    }
                } else {
                    // Without a request model or its output, the tap does nothing and no spinner
                    // appears.
                    if (requestModel != null && requestModel.getOutput() != null) {
                        // With several member ids, a copy of the request is built that carries
                        // only the tapped member's body.
                        if (itemTitles.size() > 1) {
                            EPFORequestDataModel epfoRequest = new EPFORequestDataModel();
                            EPFORequestDataModel.Body epfoBody = null;
                            Iterator<EPFORequestDataModel.Body> iterator = requestModel.getBody().iterator();

                            // Pick the request body that belongs to this member id
                            while (iterator.hasNext()) {
                                EPFORequestDataModel.Body body = iterator.next();
                                // A substring match: for titles "A1" and "B2", tapping "B2" picks
                                // the first body whose value contains "B2".
                                if (body.getValue().contains(itemTitles.get(holder.getAdapterPosition()))) {
                                    epfoBody = body;
                                    break;
                                }
                            }

                            // If no body matches, the tap ends silently before the spinner is
                            // shown.
                            if (epfoBody == null) {
                                return;
                            }

                            List<EPFORequestDataModel.Body> epfoBodyList = new ArrayList<>();
                            epfoBodyList.add(epfoBody);

                            // Every other request field is copied unchanged from the shared model,
                            // so only the body differs between members.
                            epfoRequest.setBody(epfoBodyList);
                            epfoRequest.setAPIURL(requestModel.getAPIURL());
                            epfoRequest.setMediaType(requestModel.getMediaType());
                            epfoRequest.setHeader(requestModel.getHeader());
                            epfoRequest.setMethod(requestModel.getMethod());
                            epfoRequest.setNextType(requestModel.getNextType());
                            showProgress();
                            fetchClaimDetails(holder, epfoRequest);
                        } else {
                            // With one member, the full stored request is sent as it is.
                            showProgress();
                            fetchClaimDetails(holder, requestModel);
                        }
                    }
                }
            } else {
                // Offline at tap time: same network-error dialog as the offline path inside
                // fetchClaimDetails.
                if (context != null && !((Activity) context).isFinishing()) {
                    dismissProgress();
                    AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
                }
            }
        });
    }

    @Override
    public ClaimStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, as RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.inflater_claim_status_details, parent, false);
        return new ClaimStatusViewHolder(view);
    }


    @Override
    public int getItemCount() {
        // One row per member id; the request bodies are only looked up on tap.
        return itemTitles.size();
    }


    /**
     * Called through the registered reward callback when an ad closes. It first queues the next ad
     * of the configured type. With a reward it opens the last loaded list if the list is
     * non-empty; without one it offers the ad again through showRewardVideoPopup.
     */
    @Override
    public void onAdClosed(boolean isRewarded, PlaceholderViewHolder holder) {
        dismissProgress();
        if (adType.equals("1")) {
            RewardAdManager.initLoadRewardAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
        } else if (adType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.from_claim_status_to_claimDetail));
        }
        Log.i("TAG", "iOnCloseAdResponse: " + isRewarded);
        if (isRewarded) {
            dismissProgress();

            if (claimStatusList.size() > 0) {
                openDetailList(claimStatusList);
            }
        } else {
            showRewardVideoPopup();
        }
    }

    /**
     * rootView is the whole inflated row, so a tap anywhere on it starts the fetch for that
     * member.
     */
    class ClaimStatusViewHolder extends RecyclerView.ViewHolder {
        private TextView memberIdText;
        private View rootView;

        public ClaimStatusViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.memberIdText = itemView.findViewById(R.id.tvClaimStausItemMemberId);
        }
    }
}
