/*
 * Loads and shows two kinds of full-screen reward ads from the Google Mobile Ads SDK, rewarded and
 * rewarded interstitial, and loads banner ads sized to the screen. All state is static: one cached
 * ad of each kind, a shared earned flag, a status string and one listener set through
 * setRewardCallback. A caller loads through loadRewardAd or loadRewardInterstitialAd, or through
 * their init variants, which wait for SDK initialization. It then checks isLoaded and calls a show
 * method. Showing clears the earned flag, the reward handler sets it, and dismissal or a show
 * failure drops the spent ad and reports the flag to the listener on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.norrerio.pf.R;
import com.norrerio.pf.models.Global;

import app.adapters.PlaceholderViewHolder;

public class RewardAdManager {

    /**
     * Whether the user earned the reward during the current showing. Both ad kinds share it: the
     * show methods reset it to false, and the earned handlers set it to true before the close
     * handlers pass it to the listener.
     */
    private static boolean rewarded = false;

    /** Whether the ad of the given remote-config type ("1" rewarded, "2" rewarded interstitial) has loaded. */
    public static boolean isLoaded(String adType) {
        return (adType.equals("1") && rewardedAd != null)
                || (adType.equals("2") && rewardedInterstitialAd != null);
    }

    /**
     * Progress of the latest reward load or showing. Each load call sets Requested, a failed load
     * sets Fail, and an earned reward sets Success; a successful load leaves it at Requested.
     */
    public static String rewardStatus = "Requested";

    /**
     * The loaded rewarded ad waiting to be shown, or null when none is ready. While it is
     * non-null, loadRewardAd skips loading and isLoaded("1") is true.
     */
    public static RewardedAd rewardedAd = null;

    /**
     * Plays the same role as rewardedAd for the rewarded interstitial kind, and backs
     * isLoaded("2").
     */
    public static RewardedInterstitialAd rewardedInterstitialAd = null;
    /**
     * Receives the end of a showing together with the final earned flag. Every show path in this
     * class passes null for the view holder.
     */
    public interface RewardCallback {
        void onAdClosed(boolean rewarded,PlaceholderViewHolder callerAdapter);
    }
    /**
     * The single listener for both ad kinds. setRewardCallback replaces any earlier one, and while
     * it is null, closings are not reported.
     */
    private static RewardCallback  callback;


    /**
     * Does nothing when no rewarded ad is cached, so callers check isLoaded first. The earned flag
     * is cleared before showing so that a reward from an earlier showing can't carry over into
     * this one.
     */
    public static void showRewardAd(final Activity activity) {
        Log.i("TAG", "displayRewardAd: ");

            if (rewardedAd != null) {
                Log.i("TAG", "123: ");
                rewarded = false;
                rewardedAd.show(activity, rewardItem -> onRewardEarned(activity,rewardItem));
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the shown ad is what lets the next loadRewardAd call fetch a
                        // new one, because that method loads only while this field is null.
                        rewardedAd = null;

                        // The listener runs only while the activity is not finishing, and it is
                        // posted to the UI thread.
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onAdClosed(rewarded,null);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // On a show failure the spent ad is dropped and the listener is told.
                        Log.i("TAG", "adError: " + adError.toString());
                        rewardedAd = null;
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(() -> {
                                if (callback != null) {
                                    callback.onAdClosed(rewarded,null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }

    }
    /**
     * Mirrors showRewardAd for the rewarded interstitial ad, with the same flag reset, the same
     * cleanup and the same listener reporting.
     */
    public static void showRewardInterstitialAd(final Activity activity) {

        if (rewardedInterstitialAd != null) {
            rewarded=false;
            rewardedInterstitialAd.show(activity, rewardItem -> onRewardInterstitialEarned(activity,rewardItem));
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the field on dismissal lets loadRewardInterstitialAd fetch a fresh
                    // ad on its next call.
                    rewardedInterstitialAd = null;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onAdClosed(rewarded,null);
                                }
                            }
                        });

                    }

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.i("TAG", "adError: "+adError);
                    rewardedInterstitialAd = null;
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.onAdClosed(rewarded,null);
                            }
                        });
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
        }

    }


    /**
     * Picks a banner height in pixels from the screen height in dp: up to 400 dp gives 32 dp, over
     * 400 and up to 720 gives 50 dp, and over 720 gives 90 dp. Each value is converted back to
     * pixels with the display density, and adding 0.5 before the int cast rounds it to the nearest
     * pixel. For example, a 1600 px screen at density 2.0 is 800 dp, giving (int)(90 × 2.0 + 0.5)
     * = 180 px; a 1280 px screen at the same density is 640 dp, giving 100 px.
     */
    public static int getBannerHeight(final Context context){
        DisplayMetrics outMetrics = new DisplayMetrics ();
        WindowManager display = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display.getDefaultDisplay().getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;
        // The default display's pixel height divided by the resources' density gives the screen
        // height in dp.
        float dpHeight = outMetrics.heightPixels / density;

        int adHeight;

        if (dpHeight <= 400) {
            adHeight = (int) (32 * context.getResources().getDisplayMetrics().density + 0.5f);
        } else if (dpHeight > 400 && dpHeight <= 720) {
            adHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        } else if (dpHeight > 720) {
            adHeight = (int) (90 * context.getResources().getDisplayMetrics().density + 0.5f);
        } else {
            adHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        return adHeight;
    }

    /**
     * Sets the minimum height before anything else, so the space stays reserved while a request is
     * pending or when no ad is requested. Loading happens only when the remote-config flag for
     * remoteConfigKey is true and the activity is not finishing.
     */
    public static void loadBannerAd(final Activity activity, AdView adView,String remoteConfigKey){
        try {
            if (!activity.isFinishing()) {
                int adHeight = getBannerHeight(activity);
                adView.setMinimumHeight(adHeight);
                boolean show = RemoteConfigHelper.getBooleanFlag(remoteConfigKey);
                if (show) {
                    // SDK initialization is started with an empty completion listener, and the
                    // load below is issued without waiting for it.
                    MobileAds.initialize(activity, initializationStatus -> {
                    });

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.i("TAG", "onAdLoaded:initLoadAndShowBannerAd:  ");

                            adView.setVisibility(View.VISIBLE);
                            super.onAdLoaded();
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i("TAG", "onAdFailedToLoad:initLoadAndShowBannerAd:   " + loadAdError);
                            // INVISIBLE, unlike GONE, keeps the reserved space in the layout after
                            // a failed load.
                            adView.setVisibility(View.INVISIBLE);
                            super.onAdFailedToLoad(loadAdError);
                        }
                    });
                    // Uses the shared request held in Global rather than building a new one for
                    // each banner.
                    adView.loadAd(Global.adRequest);
                }
            }
        }catch (Exception exception) {
            // Any exception from the steps above is printed and swallowed, so a failure leaves the
            // banner unloaded instead of propagating to the caller.
            exception.printStackTrace();
        }
    }

    /**
     * Starts SDK initialization and calls loadRewardAd only from the completion listener, so the
     * load request runs after initialization has finished.
     */
    public static void initLoadRewardAd(final Context context, String fromActivity) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                loadRewardAd(context, fromActivity);

            }
        });
    }

    /**
     * Uses the same ordering as initLoadRewardAd, for the rewarded interstitial kind.
     */
    public static void initLoadRewardInterstitialAd(final Context context, String fromActivity) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                loadRewardInterstitialAd(context, fromActivity);
            }
        });
    }

    /**
     * The SDK calls this when the user earns the reward during a rewarded showing. It sets the
     * flag that the close handlers later report, sets the status to Success and passes RewardAd to
     * both analytics helpers.
     */
    private static void onRewardEarned(Activity activity,RewardItem rewardItem) {
        rewarded = true;
        rewardStatus = "Success";
        AnalyticsLogger.logScreenEvent(activity, "RewardAd");
        AnalyticsTracker.trackEvent(activity,"RewardAd");
    }

    /**
     * Does the same as onRewardEarned for the interstitial kind, logging under RewardedIntAd.
     */
    private static void onRewardInterstitialEarned(Activity activity,RewardItem rewardItem) {
        rewarded = true;
        rewardStatus = "Success";
        AnalyticsLogger.logScreenEvent(activity, "RewardedIntAd");
        AnalyticsTracker.trackEvent(activity,"RewardedIntAd");

    }

    /**
     * Loads a rewarded ad into rewardedAd unless one is already cached, choosing the ad unit id by
     * matching fromActivity against string resources. The context must be an Activity, because the
     * load callbacks cast it to run on its UI thread. A null context does nothing, and a null
     * fromActivity throws inside the try, is logged and skips the load.
     */
    public static void loadRewardAd(Context context,String fromActivity) {

        if (context != null) {
            try {

                // The status is reset even when a cached ad makes the load below skip, so it reads
                // Requested until an earned reward or a failed load changes it.
                rewardStatus = "Requested";
                if (rewardedAd == null) {


                    // This default unit id is kept when fromActivity matches none of the resources
                    // below; otherwise the first matching resource wins.
                    String adUnitId = context.getString(R.string.at_epfo_login_time_fromPassbook_reward_video_ad_unit_id);
                    if(fromActivity.equals(context.getString(R.string.at_download_time))){
                        Log.i("BBBB", "loadRewardAd: FROM DOWNLOAD");
                        adUnitId = context.getString(R.string.at_passbook_download_time_reward_video_ad_unit_id);
                    } else if(fromActivity.equals(context.getString(R.string.at_epfo_login_time_from_passbook))){
                        Log.i("BBBB", "loadRewardAd: FROM PASSBOOK");
                        adUnitId = context.getString(R.string.at_epfo_login_time_fromPassbook_reward_video_ad_unit_id);
                    }  else if(fromActivity.equals(context.getString(R.string.at_epfo_login_time_from_claim))){
                        Log.i("BBBB", "loadRewardAd: FROM CLAIM");
                        adUnitId = context.getString(R.string.at_epfo_login_time_fromClaim_reward_video_ad_unit_id);
                    }else if(fromActivity.equals(context.getString(R.string.from_claim_status_to_claimDetail))){
                        Log.i("BBBB", "loadRewardAd: FROM CLAIMDETAIL");
                        adUnitId = context.getString(R.string.at_claimStatusDetail_reward_video_ad_unit_id);
                    }else if(fromActivity.equals(context.getString(R.string.at_epfo_reset_password_time))){
                        Log.i("BBBB", "loadRewardAd: FROM RESET_PASSWORD");
                        adUnitId = context.getString(R.string.reset_password_activity_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.at_epfo_view_profile_time))){
                        Log.i("BBBB", "loadRewardAd: FROM VIEW_PROFILE");
                        adUnitId = context.getString(R.string.view_profile_activity_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.at_epfo_service_history_time))){
                        Log.i("BBBB", "loadRewardAd: FROM SERVICE_HISTORY");
                        adUnitId = context.getString(R.string.service_history_activity_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.at_download_uan_card_time))){
                        Log.i("BBBB", "loadRewardAd: FROM SERVICE_HISTORY");
                        adUnitId = context.getString(R.string.download_uan_card_activity_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.at_incometax_calculate_time))){
                        Log.i("BBBB", "loadRewardAd: FROM SERVICE_HISTORY");
                        adUnitId = context.getString(R.string.incometax_calculator_activity_reward_id);
                    }

                    // Loading is asynchronous: this method returns before either callback runs,
                    // and isLoaded stays false until onAdLoaded stores the ad.
                    RewardedAd.load(context, adUnitId,
                            new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd rewardedAd) {
                                    Log.i("TAG", "onAdLoaded:loadRewardAd : ");
                                    RewardAdManager.rewardedAd = rewardedAd;
                                    // The cast runs inside the callback, outside this method's try
                                    // block, so a context that is not an Activity fails here
                                    // rather than being caught and logged.
                                    if (!((Activity)context).isFinishing()) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rewarded = false;

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // A failed load leaves the cache empty, so a later call to
                                    // this method tries again, and the status is set to Fail on
                                    // the UI thread.
                                    Log.i("TAG", "onAdFailedToLoad:loadRewardAd :  " + loadAdError);
                                    RewardAdManager.rewardedAd = null;
                                    if (!((Activity)context).isFinishing()) {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rewarded = false;
                                                rewardStatus = "Fail";

                                            }
                                        });
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                Log.d("onRewardedVideoAd", "run: " + e.getMessage());
            }
        }
    }


    /**
     * Mirrors loadRewardAd for the rewarded interstitial kind, with its own mapping from
     * fromActivity to ad unit ids. Several sources share the passbook or claim-status unit id, and
     * an unmatched source uses the passbook one.
     */
    public static void loadRewardInterstitialAd(Context context,String fromActivity) {

        Log.i("TAG", "loadRewardInterstitialAd: RI");
        if (context != null) {
            try {

                rewardStatus = "Requested";
                if (rewardedInterstitialAd == null) {


                    String adUnitId = context.getString(R.string.passbook_rewarded_interstitial_ad_unit_id);
                    if(fromActivity.equals(context.getString(R.string.at_download_time))){
                        Log.i("BBBB", "loadRewardAd: FROM DOWNLOAD");
                        adUnitId = context.getString(R.string.passbook_rewarded_interstitial_ad_unit_id);
                    } else if(fromActivity.equals(context.getString(R.string.at_epfo_login_time_from_passbook))){
                        Log.i("BBBB", "loadRewardAd: FROM PASSBOOK");
                        adUnitId = context.getString(R.string.passbook_rewarded_interstitial_ad_unit_id);
                    }  else if(fromActivity.equals(context.getString(R.string.at_epfo_login_time_from_claim))){
                        Log.i("BBBB", "loadRewardAd: FROM CLAIM");
                        adUnitId = context.getString(R.string.claimstatus_rewarded_interstitial_ad_unit_id);
                    }else if(fromActivity.equals(context.getString(R.string.from_claim_status_to_claimDetail))){
                        Log.i("BBBB", "loadRewardAd: FROM CLAIMDETAIL");
                        adUnitId = context.getString(R.string.claimstatus_rewarded_interstitial_ad_unit_id);
                    } else if(fromActivity.equals(context.getString(R.string.at_epfo_reset_password_time))){
                        Log.i("BBBB", "loadRewardAd: FROM RESET_PASSWORD");
                        adUnitId = context.getString(R.string.reset_password_activity_int_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.for_activate_uan))){
                        Log.i("BBBB", "loadRewardAd: FROM RESET_PASSWORD");
                        adUnitId = context.getString(R.string.activate_uan_activity_int_reward_id);
                    }else if(fromActivity.equals(context.getString(R.string.for_know_your_uan))){
                        Log.i("BBBB", "loadRewardAd: FROM RESET_PASSWORD");
                        adUnitId = context.getString(R.string.know_your_uan_activity_int_reward_id);
                    }

                    RewardedInterstitialAd.load(context, adUnitId,
                            new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {

                                    RewardAdManager.rewardedInterstitialAd = rewardedInterstitialAd;
                                    if (!((Activity)context).isFinishing()) {

                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rewarded = false;

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    // Keeping the field null on failure lets isLoaded("2") report
                                    // false and lets the next call retry.
                                    RewardAdManager.rewardedInterstitialAd = null;
                                    if (!((Activity)context).isFinishing()) {

                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rewarded = false;
                                                rewardStatus = "Fail";

                                            }
                                        });
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                Log.d("onRewardedVideoAd", "run: " + e.getMessage());
            }
        }
    }

    /**
     * Replaces the single static listener used by both ad kinds; passing null stops closings from
     * being reported.
     */
    public static void setRewardCallback(RewardCallback rewardCallback){
        callback = rewardCallback;
    }


}
