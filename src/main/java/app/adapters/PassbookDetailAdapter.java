/*
 * Lists passbook summaries, one row per member id, and gates opening a member's detail list behind
 * a reward ad. A tap on the row or on its view-details text fills the shared launchIntent and
 * calls requestPassbookDownload, which shows an ad, waits 5 seconds for one, or launches the
 * intent through startDetailsActivity. adType from remote config picks a rewarded ad (1) or a
 * rewarded interstitial (2). The adapter registers as RewardAdManager's callback, so onAdClosed
 * launches the stored intent after a reward, or otherwise shows a warning whose grant runs
 * checkDownloadStatus.
 */
package app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.PassbookDetailDataListActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDetailDataModel;

import app.ui.AdPermissionDialog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PassbookDetailAdapter extends RecyclerView.Adapter<PassbookDetailAdapter.PassbookDetailViewHolder> implements RewardAdManager.RewardCallback {
    /**
     * Every dialog, ad and launch call below casts this to Activity, so the adapter must be built
     * with an Activity.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PassbookDetailDataModel> items;
    /**
     * Each tap writes this, and only startDetailsActivity reads it later, possibly after an ad or
     * a 5 second wait. The most recent tap therefore decides which member's details open.
     */
    private Intent launchIntent;
    private EPFORequestDataModel requestModel;
    private String uan;
    private List<String> memberIds;
    /**
     * Read once from remote config in the constructor. Any value other than 1 or 2 skips every
     * ad-show branch below.
     */
    private String adType;
    /**
     * Forwarded only when Global.showLocalDataInPassbook is true, in place of a request model.
     */
    private String lastUpdatedDate = "";
    private AlertDialog alertDialog;
    /**
     * Each showProgress call replaces this, so dismissProgress closes only the most recent dialog.
     */
    private ProgressDialog progressDialog;

    public PassbookDetailAdapter(Context context, ArrayList<PassbookDetailDataModel> items, List<String> memberIds, EPFORequestDataModel requestModel, String uan, String lastUpdatedDate) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestModel = requestModel;
        this.uan = uan;
        this.memberIds = memberIds;
        this.lastUpdatedDate = lastUpdatedDate;
        // Registering here routes ad-close events to onAdClosed. Starting the ad load now gives it
        // time to finish before the first tap.
        RewardAdManager.setRewardCallback(PassbookDetailAdapter.this);
        adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInPassbookDownload");
        if (adType.equals("1")) {
            RewardAdManager.initLoadRewardAd(context, context.getString(R.string.at_download_time));
        } else if (adType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.at_download_time));
        }

    }

    /**
     * Does nothing while the activity is finishing.
     */
    private void dismissAlert() {
        if (!((Activity) context).isFinishing()) {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        }

    }

    /**
     * Also checks isDestroyed, because this runs from delayed callbacks that can fire after the
     * activity is gone.
     */
    private void dismissProgress() {
        if (!(((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }
    /**
     * Called by onAdClosed after a reward. It opens the intent stored by the last tap.
     */
    private void launchDetailsAfterAd()
    {
        startDetailsActivity();
    }
   /**
    * Reached only through the warning dialog's grant. It first starts a new ad load, then branches
    * on the shared rewardStatus. Success with an ad object shows the ad for adType, Success
    * without one or Fail opens details directly, and Requested waits 5 seconds under a progress
    * dialog and checks again. Any other status does nothing beyond the reload.
    */
   private void checkDownloadStatus() {
       try {
           if (adType.equals("1")){
               RewardAdManager.initLoadRewardAd(context,context.getString(R.string.at_download_time));

           }else if (adType.equals("2")){
               RewardAdManager.initLoadRewardInterstitialAd(context,context.getString(R.string.at_download_time));

           }
           dismissAlert();
           if (RewardAdManager.rewardStatus.equals("Success")) {
               if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd!=null) {
                   if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd!=null) {
                       if (adType.equals("1"))
                           RewardAdManager.showRewardAd((Activity) context);
                       else if (adType.equals("2"))
                           RewardAdManager.showRewardInterstitialAd((Activity) context);
                   } else {
                       startDetailsActivity();
                   }
               } else {
                   startDetailsActivity();
               }
           } else if (RewardAdManager.rewardStatus.equals("Fail")) {
               startDetailsActivity();
           } else if (RewardAdManager.rewardStatus.equals("Requested")) {
               showProgress();
               try {
                   // new Handler() binds to the calling thread's Looper, so this must run on a
                   // thread that has one, such as the main thread.
                   Handler handler = new Handler();
                   handler.postDelayed(new Runnable() {
                       public void run() {
                           if (!((Activity) context).isFinishing()) {
                               AppUtils.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (!((Activity) context).isFinishing()) {
                                           dismissProgress();
                                           // This is the second check after the wait. Success
                                           // shows the ad or launches details, Fail launches
                                           // details, and a status that is still neither tries to
                                           // show the ad anyway.
                                           if (RewardAdManager.rewardStatus.equals("Success")) {
                                               if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd!=null) {
                                                   if (!((Activity) context).isFinishing()) {
                                                       if (adType.equals("1"))
                                                           RewardAdManager.showRewardAd((Activity) context);
                                                       else if (adType.equals("2"))
                                                           RewardAdManager.showRewardInterstitialAd((Activity) context);
                                                   }
                                               } else {
                                                   startDetailsActivity();
                                               }
                                           } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                               startDetailsActivity();
                                           } else {
                                               if (adType.equals("1"))
                                                   RewardAdManager.showRewardAd((Activity) context);
                                               else if (adType.equals("2"))
                                                   RewardAdManager.showRewardInterstitialAd((Activity) context);
                                           }
                                       }

                                   }
                               });
                           }


                       }
                   }, 5000);
               } catch (Exception ex) {
                   dismissAlert();
                   dismissProgress();
               }

           }
       } catch (Exception ex) {
           dismissAlert();
           dismissProgress();
       }
   }

    /**
     * Non-cancelable, so the back key cannot close it during the wait. Nothing is shown while the
     * activity is finishing.
     */
    private void showProgress() {
        if (!((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Launches whatever launchIntent the last tap built. Results return to the hosting activity
     * under request code 9007, and nothing launches while the activity is finishing.
     */
    private void startDetailsActivity() {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).startActivityForResult(launchIntent, 9007);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PassbookDetailViewHolder holder, final int position) {
        // A null item, or one without a member id, shows member id 0, an empty year and zero
        // amounts, so a recycled row never keeps another member's values.
        if (items.get(position) != null && items.get(position).getMemberId() != null) {
            holder.memberIdText.setText(items.get(position).getMemberId());
            holder.yearText.setText(items.get(position).getClosingBalanceDate());
            holder.employeeBalanceText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(items.get(position).getEmployeeBalance())));
            holder.employerBalanceText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(items.get(position).getEmployerBalance())));
            holder.pensionText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(items.get(position).getPension())));
        }else{
            holder.memberIdText.setText(String.valueOf(0));
            holder.yearText.setText("");
            holder.employeeBalanceText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(0.0)));
            holder.employerBalanceText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(0.0)));
            holder.pensionText.setText(MessageFormat.format("\u20B9 {0}", AppUtils.formatAmount(0.0)));
        }
        // Both click targets build the same intent. Positions are read at click time, so a row
        // that moved still opens the right member.
        holder.viewDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    launchIntent = new Intent(context, PassbookDetailDataListActivity.class);
                    launchIntent.putExtra("detailsDataList", (Serializable) items.get(holder.getAdapterPosition()).getPassbookDetailDatalist());
                    launchIntent.putExtra("passbookId", items.get(holder.getAdapterPosition()).getMemberId());
                    launchIntent.putExtra("memberIdList", (Serializable) memberIds);
                    launchIntent.putExtra("UAN", uan);
                    launchIntent.putExtra("selectedPosition", holder.getAdapterPosition());
                    // In online mode a copy of the shared request is sent with per-row URLs, while
                    // local mode sends only the last-updated text.
                    if(!Global.showLocalDataInPassbook){
                        EPFORequestDataModel rowRequest = requestModel.copy();

                        // Per-row URLs go on rowRequest. requestModel itself is only read.
                        rowRequest.setGetPassbookUrl(requestModel.getAPIURL());
                        // The row's download URL becomes the copy's API URL, while the
                        // screen-level API URL moves to the passbook URL field.
                        rowRequest.setAPIURL(items.get(holder.getAdapterPosition()).getDownloadURL());
                        launchIntent.putExtra("epfoRequestDataModel", rowRequest);
                    }
                    else{
                        launchIntent.putExtra("lastUpdatedDateString", lastUpdatedDate);
                    }
                    // The intent is complete before this call, which every launch path needs
                    // because each one reads launchIntent.
                    requestPassbookDownload();
                } catch (Exception ex) {
                    Log.d("PassbookDetailsAdapter", "onClick: " + ex.getMessage());
                }
            }
        });
        // Same steps as the view-details listener above, so a change to one must be made to both.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    launchIntent = new Intent(context, PassbookDetailDataListActivity.class);
                    launchIntent.putExtra("detailsDataList", (Serializable) items.get(holder.getAdapterPosition()).getPassbookDetailDatalist());
                    launchIntent.putExtra("passbookId", items.get(holder.getAdapterPosition()).getMemberId());
                    launchIntent.putExtra("memberIdList", (Serializable) memberIds);
                    launchIntent.putExtra("UAN", uan);
                    launchIntent.putExtra("selectedPosition", holder.getAdapterPosition());
                    if(!Global.showLocalDataInPassbook){
                        EPFORequestDataModel rowRequest = requestModel.copy();
                        rowRequest.setGetPassbookUrl(requestModel.getAPIURL());
                        rowRequest.setAPIURL(items.get(holder.getAdapterPosition()).getDownloadURL());
                        launchIntent.putExtra("epfoRequestDataModel", rowRequest);
                    }
                    else{
                        launchIntent.putExtra("lastUpdatedDateString", lastUpdatedDate);
                    }
                    requestPassbookDownload();
                } catch (Exception ex) {
                    Log.d("PassbookDetailsAdapter", "onClick: " + ex.getMessage());
                }

            }
        });

    }


    @Override
    public PassbookDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View passbookDetailView = inflater.inflate(R.layout.inflator_passbook_data_detail, parent, false);
        return new PassbookDetailViewHolder(passbookDetailView);
    }


    /**
     * Offline, this shows the network error dialog. Online with the adType ad not loaded, it waits
     * 5 seconds under a progress dialog, then opens details or shows that ad if it loaded in the
     * meantime. With it loaded, Success or Fail opens details directly and Requested shows the ad.
     */
    public void requestPassbookDownload() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                // A tap while the activity is finishing does nothing.
                if (!((Activity) context).isFinishing()) {
                    dismissAlert();
                    if (!RewardAdManager.isLoaded(adType)) {
                        showProgress();
                        try {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    dismissProgress();
                                    if (!RewardAdManager.isLoaded(adType))
                                        startDetailsActivity();
                                    else {
                                        if (adType.equals("1"))
                                            RewardAdManager.showRewardAd((Activity) context);
                                        else if (adType.equals("2"))
                                            RewardAdManager.showRewardInterstitialAd((Activity) context);
                                    }
                                }
                            }, 5000);
                        } catch (Exception ex) {
                            dismissAlert();
                            dismissProgress();
                        }
                    } else if (RewardAdManager.rewardStatus.equals("Success")) {
                                startDetailsActivity();
                    } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                        startDetailsActivity();
                    } else if (RewardAdManager.rewardStatus.equals("Requested")) {

                        if (adType.equals("1"))
                            RewardAdManager.showRewardAd((Activity) context);
                        else if (adType.equals("2"))
                            RewardAdManager.showRewardInterstitialAd((Activity) context);
                    }
                }
                } catch (Exception ex) {
                    dismissAlert();
                }

            } else {
                if (!((Activity) context).isFinishing()) {
                    dismissAlert();
                    // The dialog's only action dismisses it, so the user must tap again once the
                    // connection returns.
                    DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            dismissAlert();
        }
    }

    /**
     * Shown when an ad closes without a reward. Granting retries the ad flow through
     * checkDownloadStatus, while cancel leaves the details unopened.
     */
    public void showRewardVideoWarning() {
        AdPermissionDialog.showPermissionDialog(context, null, ((Activity) context).getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onGrant() {
                checkDownloadStatus();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * A new ad load starts before branching, so the next attempt already has one loading. With a
     * reward, the stored launchIntent opens on the UI thread. Without one, the warning dialog
     * offers a retry.
     */
    @Override
    public void onAdClosed(boolean rewardStatus, PlaceholderViewHolder placeholderViewHolder) {
        if (!((Activity) context).isFinishing()) {
            if (adType.equals("1")) {
                RewardAdManager.initLoadRewardAd(context, context.getString(R.string.at_download_time));

            } else if (adType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(context, context.getString(R.string.at_download_time));

            }
            if (rewardStatus) {
                AppUtils.runOnUiThread(() -> launchDetailsAfterAd());
            } else {
                showRewardVideoWarning();
            }
        }
    }

    /**
     * onBindViewHolder gives container and viewDetailsText the same click behaviour.
     */
    class PassbookDetailViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView memberIdText, yearText, employeeBalanceText, employerBalanceText,
                pensionText;
        LinearLayout container;
        CustomTextView viewDetailsText;

        public PassbookDetailViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llPasbookDetailData);
            memberIdText = itemView.findViewById(R.id.tvMemberIdPassbook);
            yearText = itemView.findViewById(R.id.tvPassbookYear);
            employeeBalanceText = itemView.findViewById(R.id.tvEmployeeBalancePassbook);
            employerBalanceText = itemView.findViewById(R.id.tvEmployerBalancePassbook);
            pensionText = itemView.findViewById(R.id.tvPensionPassbook);
            viewDetailsText = itemView.findViewById(R.id.ctvViewDetails);
        }
    }
}
