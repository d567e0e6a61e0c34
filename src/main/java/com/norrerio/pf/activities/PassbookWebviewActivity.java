/*
 * Gates opening a login page in an outside browser tab behind a rewarded or rewarded-interstitial
 * ad that RewardAdManager serves through static state. setupViews picks the ad kind from
 * loginType, starts an ad load, registers this screen as the ad callback, and then either opens
 * the page at once or asks the user through a permission dialog. The retry paths read rewardStatus
 * again, sometimes after a 5000 ms wait behind a loading dialog. The static fields rewardedAd,
 * rewardedInterstitialAd and rewardStatus are shared with the manager, and this class only reads
 * them. Every path that opens the page goes through openPassbookInBrowser, and the browser's
 * return on request code 100 closes the screen.
 */
package com.norrerio.pf.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.norrerio.pf.R;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.util.RewardAdManager;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;

/**
 * Opens the passbook or claim-status login page in a browser tab, usually after a rewarded ad.
 * RewardAdManager reports the end of the ad to onAdClosed. The screen finishes with RESULT_OK once the
 * browser returns on request code 100.
 */
public class PassbookWebviewActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {
    private WebView webView;
    private RelativeLayout passbookPrevLayout;
    private AppCompatTextView titleView;
    /**
     * Set from the "title" extra when present, otherwise null; setupViews compares it with the
     * claim-status label to pick the analytics event and the ad strings.
     */
    private String title;

    private SharedPreferences prefs;
    /**
     * Ad mode: "1" loads a rewarded ad, "2" a rewarded interstitial, and "0" skips ads and opens
     * the page directly; any other value loads no ad but still goes through the status checks.
     * Nothing in this class reassigns it, so "2" is the path taken.
     */
    private String loginType = "2";
    /**
     * Strings handed to the RewardAdManager load calls; setupViews picks them by whether the
     * screen is the claim-status one.
     */
    private String loginTime, loginTimeHint;

    private AlertDialog alertDialog;
    /**
     * Created lazily by the first showLoadingDialog call and reused after that; it stays null
     * until then.
     */
    private Dialog loadingDialog = null;

    /**
     * Does nothing when there is no dialog, when it is already hidden, or when the activity is
     * finishing, so any error path may call it.
     */
    private void dismissAlertDialog() {
        if(!isFinishing()) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Any exception from dismiss is only logged, so the delayed callbacks can call this whatever
     * state the window is in.
     */
    private void dismissLoadingDialog() {
        try {
            if(loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because it looks up views by id. It sets the title, picks the
     * analytics event and ad strings, starts an ad load for the current loginType and then decides
     * the first step.
     */
    private void setupViews() {
        webView = findViewById(R.id.wvEPFOWeb);
        passbookPrevLayout = findViewById(R.id.rlPassbookPrev);
        titleView = findViewById(R.id.tvTitlePassbook);
        if(getIntent() != null && getIntent().getStringExtra("title") != null) {
            title = getIntent().getStringExtra("title");
            titleView.setText(title);
        }

        // A null title fails this equals test and takes the passbook branch; only an exact match
        // with the localized claim-status label takes the first branch.
        if(getString(R.string.lbl_claimstatus).equals(title)) {
            AnalyticsTracker.trackActivityEvent("ClaimStatusWebViewActivity");
            loginTime = getString(R.string.at_epfo_login_time_from_claim);
            loginTimeHint = getString(R.string.at_epfo_login_time_from_claim);
        } else {
            AnalyticsTracker.trackActivityEvent("PassbookWebViewActivity");
            loginTime = getString(R.string.at_epfo_login_time_from_passbook);
            loginTimeHint = getString(R.string.at_epfo_login_time_from_passbook);
        }

        // The custom back control in the layout acts like the system back.
        passbookPrevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This has to come before the branch below, because openPassbookInBrowser reads the URL
        // from prefs and would hit a null field if it ran first.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

        if (loginType.equals("1")) {
            RewardAdManager.initLoadRewardAd(this, loginTime);
        } else if (loginType.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(this, loginTimeHint);
        }
        // Without this registration the manager's ad-closed event would not reach onAdClosed on
        // this screen.
        RewardAdManager.setRewardCallback(this);

        // With an ad mode set: an ad object with status Success or Fail opens the page, status
        // Requested shows the retry dialog, and no ad object at all also shows the retry dialog.
        // An ad object with any other status does nothing here.
        if (!loginType.equals("0")) {
            if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                if(RewardAdManager.rewardStatus.equals("Success")) {
                    openPassbookInBrowser();
                } else if(RewardAdManager.rewardStatus.equals("Fail")) {
                    openPassbookInBrowser();
                } else if(RewardAdManager.rewardStatus.equals("Requested")) {
                    showRetryDialog();
                }
            } else {
                showRetryDialog();
            }
        } else {
            openPassbookInBrowser();
        }
    }

    /**
     * Runs after the user accepts the warning about an unrewarded ad. It reloads an ad, then acts
     * on RewardAdManager.rewardStatus. A Requested status waits 5000 ms behind a loading dialog and
     * checks again.
     */
    private void retryStatusCheck() {
        try {
            if (loginType.equals("1")) {
                RewardAdManager.initLoadRewardAd(PassbookWebviewActivity.this, loginTime);
            } else if (loginType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(PassbookWebviewActivity.this, loginTimeHint);
            }
            dismissAlertDialog();
            // On Success, an existing ad object is shown for the current loginType; the page opens
            // only when neither ad object exists.
            if(RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openPassbookInBrowser();
                }
                else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openPassbookInBrowser();
                } else {
                    if (loginType.equals("1")) {
                        RewardAdManager.showRewardAd(this);
                    } else if (loginType.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(this);
                    }
                }
            } else if(RewardAdManager.rewardStatus.equals("Fail")) {
                // A failed ad request does not block the user: the page opens without an ad.
                openPassbookInBrowser();
            } else if(RewardAdManager.rewardStatus.equals("Requested")) {
                // The dialog is not cancelable, so the user cannot act during the 5000 ms wait
                // posted to the current thread's looper.
                showLoadingDialog();
                try {
                    // Give the ad request a few seconds before checking its status again
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isFinishing is checked both before and inside the posted UI
                            // runnable, because the screen can close during the wait or between
                            // the two posts, and dialogs or intents must not start on a finishing
                            // activity.
                            if(!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            dismissLoadingDialog();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                // On Success after the wait, an ad object that
                                                // arrived is shown; if neither exists, the page
                                                // opens without an ad.
                                                if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                                    if(!isFinishing()) {
                                                        if (loginType.equals("1")) {
                                                            RewardAdManager.showRewardAd(PassbookWebviewActivity.this);
                                                        } else if (loginType.equals("2")) {
                                                            RewardAdManager.showRewardInterstitialAd(PassbookWebviewActivity.this);
                                                        }
                                                    }
                                                } else {
                                                    openPassbookInBrowser();
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                openPassbookInBrowser();
                                            } else {
                                                // A status that is still Requested after the wait
                                                // does not poll again; it tries to show the ad for
                                                // the current mode directly.
                                                if (loginType.equals("1")) {
                                                    RewardAdManager.showRewardAd(PassbookWebviewActivity.this);
                                                } else if (loginType.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(PassbookWebviewActivity.this);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                } catch (Exception e) {
                    dismissAlertDialog();
                    dismissLoadingDialog();
                }
            }
        } catch (Exception e) {
            dismissAlertDialog();
            dismissLoadingDialog();
        }
    }

    /**
     * The dialog uses layout_loading_dialog and is not cancelable. Later calls show the same
     * instance again, and nothing is shown once the activity is finishing.
     */
    private void showLoadingDialog() {
        try {
            if(!isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(PassbookWebviewActivity.this);
                    alert.setCancelable(false);
                    alert.setView(R.layout.layout_loading_dialog);
                    loadingDialog = alert.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL comes from the Prefs_EPFOURL preference, with the built-in URL as fallback, so prefs
     * must be set first. Offline, a network error dialog appears instead, and its action closes
     * the screen.
     */
    private void openPassbookInBrowser() {
        if (!isFinishing()) {
            String EPFO_BAL_URL = prefs.getString("Prefs_EPFOURL", "https://passbook.epfindia.gov.in/MemberPassBook/login");

            if (AppUtils.isNetworkAvailable()) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    builder.setShowTitle(true);
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Pins the custom tab to one browser package. If that package is missing, the
                    // start throws ActivityNotFoundException and the catch retries with a plain
                    // ACTION_VIEW intent that any browser can take.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.intent.setData(Uri.parse(EPFO_BAL_URL));
                    // Request code 100 links the browser's return to onActivityResult, which ends
                    // this screen.
                    startActivityForResult(customTabsIntent.intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(EPFO_BAL_URL));
                        startActivityForResult(intent, 100);
                    } catch (Exception ex) {
                        // If neither intent can start, the error is only logged and the screen
                        // stays open with no page.
                        ex.printStackTrace();
                    }
                }
            } else {
                if(!isFinishing()) {
                    dismissAlertDialog();
                    // Any alert is dismissed first so the two dialogs do not stack; pressing the
                    // error dialog's action leaves through onBackPressed.
                    DialogUtils.showNetworkErrorDialog(PassbookWebviewActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored: any return from the browser, even a cancel, gives
        // the caller RESULT_OK.
        if(requestCode == 100)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_webview);
        setupViews();
    }

    /**
     * Runs when the user accepts the retry dialog. Online, an existing ad object with status
     * Success or Fail opens the page, and status Requested shows the ad for the current mode. When
     * no ad object exists, it waits 5000 ms behind the loading dialog and then shows whichever ad
     * arrived or opens the page. Offline, it shows the network error dialog.
     */
    public void retryLogin() {
        try {
            if(AppUtils.isNetworkAvailable()) {
                try {
                    if(!isFinishing()) {
                        dismissAlertDialog();

                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                            if(RewardAdManager.rewardStatus.equals("Success")) {
                                openPassbookInBrowser();
                            } else if(RewardAdManager.rewardStatus.equals("Fail")) {
                                openPassbookInBrowser();
                            } else if(RewardAdManager.rewardStatus.equals("Requested")) {
                                if (loginType.equals("1")) {
                                    RewardAdManager.showRewardAd(this);
                                } else if (loginType.equals("2")) {
                                    RewardAdManager.showRewardInterstitialAd(this);
                                }
                            }
                        } else {
                            showLoadingDialog();
                            try {
                                // No ad loaded yet: wait a few seconds and try again
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        // After the wait, a loaded ad is shown without checking
                                        // rewardStatus; if none is loaded, the page opens without
                                        // an ad.
                                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                                            if (loginType.equals("1")) {
                                                RewardAdManager.showRewardAd(PassbookWebviewActivity.this);
                                            } else if (loginType.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(PassbookWebviewActivity.this);
                                            }
                                        } else {
                                            openPassbookInBrowser();
                                        }
                                    }
                                }, 5000);
                            } catch (Exception e) {
                                dismissAlertDialog();
                                dismissLoadingDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissAlertDialog();
                }
            }  else {
                if(!isFinishing()) {
                    dismissAlertDialog();
                    DialogUtils.showNetworkErrorDialog(PassbookWebviewActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissAlertDialog();
        }
    }

    /**
     * RewardAdManager calls this when an ad closes. A new ad load starts first, so a later retry
     * has an ad ready. The page then opens only if the user earned the reward; otherwise the
     * warning dialog lets them try again.
     */
    @Override
    public void onAdClosed(boolean rewarded, PlaceholderViewHolder holder) {
        if(!isFinishing()) {
            if (loginType.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, loginTime);
            } else if (loginType.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, loginTimeHint);
            }
            if (rewarded) {
                openPassbookInBrowser();
            } else {
                showRewardVideoWarning();
            }
        }
    }

    /**
     * Cancelling the warning closes the screen without opening the page; granting runs
     * retryStatusCheck.
     */
    public void showRewardVideoWarning()
    {
        AdPermissionDialog.showPermissionDialog(PassbookWebviewActivity.this, null, getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onGrant() {
                retryStatusCheck();
            }
        });
    }

    /**
     * Passes neither title nor message. Cancelling finishes the screen, and granting runs
     * retryLogin.
     */
    public void showRetryDialog()
    {
        AdPermissionDialog.showPermissionDialog(PassbookWebviewActivity.this, null, null, new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onGrant() {
                retryLogin();
            }
        });
    }
}
