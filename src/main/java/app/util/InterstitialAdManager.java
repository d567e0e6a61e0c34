/*
 * Loads and shows one full-screen interstitial ad at a time, shared by all callers through a
 * static field. loadAd picks an ad unit id from the caller's "from" string and requests an ad.
 * When the ad loads, it stores the ad, notifies the caller and attaches full-screen callbacks.
 * show displays the stored ad. The field is cleared when a load fails, when the ad is dismissed or
 * when it fails to show, so the next loadAd requests a new one. Callers are expected to call
 * loadAd, wait for onAdLoaded, then call show, and to resume their own flow on onAdClosed.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.norrerio.pf.R;

public class InterstitialAdManager {

    /**
     * The single ad shared by every screen. It is non-null only between a successful load and the
     * ad's dismissal or show failure.
     */
    public static InterstitialAd interstitialAd;

    /**
     * A null activity makes this return without any callback, so the caller must not wait on one
     * in that case.
     */
    public static void loadAd(Activity activity, String from, InterstitialCallback callback) {
        Log.d("Tag", "load interstitial ads");
        if (activity != null) {
            try {

                // While an ad is still held, no second load starts and the caller receives
                // onAdFailed instead of onAdLoaded.
                if (interstitialAd == null) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // The passbook unit is also the fallback for any "from" value that matches
                    // none of the branches below.
                    String interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_passbook_open_time);
                    if (from.equals(activity.getString(R.string.at_epfo_login_time_from_passbook))) {
                        Log.d("Tag", "loadInterstitialAd: FROM passbook");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_passbook_open_time);
                    } else if (from.equals(activity.getString(R.string.at_epfo_login_time_from_claim))) {
                        Log.d("Tag", "loadInterstitialAd: FROM claim");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_claim_status_open_time);
                    } else if (from.equals(activity.getString(R.string.at_epfo_reset_password_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM reset_password");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_reset_password_open_time);
                    } else if (from.equals(activity.getString(R.string.at_epfo_view_profile_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM view_profile");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_view_profile_open_time);
                    } else if (from.equals(activity.getString(R.string.at_epfo_service_history_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM service_history");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_service_history_open_time);
                    } else if (from.equals(activity.getString(R.string.at_download_uan_card_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM download_uan");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_download_uan_open_time);
                    } else if (from.equals(activity.getString(R.string.at_emi_cal_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM emi_cal");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_incometax_open_time);
                    } else if (from.equals(activity.getString(R.string.at_loan_eligibility_cal_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM loan_eligibility");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_incometax_open_time);
                    } else if (from.equals(activity.getString(R.string.at_gratuity_cal_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM gratuity_cal");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_incometax_open_time);
                    } else if (from.equals(activity.getString(R.string.at_incometax_calculate_time))) {
                        Log.d("Tag", "loadInterstitialAd: FROM incomeTax_cal");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_incometax_open_time);
                    } else if (from.equals(activity.getString(R.string.for_faqs_and_forms))) {
                        Log.d("Tag", "loadInterstitialAd: FROM faqsAndForms_cal");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_forms_faqs_open_time);
                    } else if (from.equals(activity.getString(R.string.for_epfo_news))) {
                        Log.i("BBBB", "loadRewardAd: FROM EPFO NEWS");
                        interstitial_id_for_open_time = activity.getString(R.string.interstitial_id_epfo_news_open_time);
                    }

                    // The load is asynchronous, so exactly one of the two callbacks below runs
                    // later, not before this call returns.
                    InterstitialAd.load(activity, interstitial_id_for_open_time, adRequest, new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                            Log.i("TAG", "InterstitialAd onAdLoaded");
                            // Stored before the caller is notified, so a caller that calls show
                            // from onAdLoaded finds the ad.
                            interstitialAd = loadedAd;
                            callback.onAdLoaded();
                            // Attached after the caller's onAdLoaded returns, so the close and
                            // show events reach the same callback that asked for the load.
                            setFullScreenCallback(activity, callback);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("TAG", loadAdError.getMessage());
                            interstitialAd = null;
                            callback.onAdFailed();
                        }
                    });

                } else {
                    callback.onAdFailed();
                }

            } catch (Exception e) {
                // Covers any exception thrown while choosing the unit id or starting the load,
                // such as a null "from", by reporting a failed load.
                callback.onAdFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Hooks the stored ad's lifecycle: dismissal and show failure both release the ad and report
     * onAdClosed, and a successful show is logged to analytics.
     */
    private static void setFullScreenCallback(Activity activity, InterstitialCallback callback) {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The InterstitialAd ad was dismissed.");
                    interstitialAd = null;
                    callback.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "The InterstitialAd failed to show.");
                    interstitialAd = null;
                    // Reported as onAdClosed, the same as a normal dismissal, so the caller
                    // continues in both cases.
                    callback.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("TAG", "The InterstitialAd was shown.");

                    AnalyticsLogger.logScreenEvent(activity, "InterstitialAd");
                    AnalyticsTracker.trackEvent(activity, "InterstitialAd");
                }
            });
        }
    }

    /**
     * Without a loaded ad this only logs, and no callback runs, so a caller waiting for onAdClosed
     * is not notified.
     */
    public static void show(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * onAdLoaded and onAdFailed report the outcome of loadAd, and onAdClosed reports the end of
     * display.
     */
    public interface InterstitialCallback {
        void onAdLoaded();

        void onAdFailed();

        void onAdClosed();
    }
}
