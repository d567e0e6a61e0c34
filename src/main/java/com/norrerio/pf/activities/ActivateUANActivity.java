/*
 * Shows the EPFO UAN activation page inside a WebView, optionally behind a rewarded or rewarded
 * interstitial ad chosen by mode. onCreate sets up the WebView, asks RewardAdManager to preload an
 * ad, and then, based on its shared rewardStatus and loaded ad objects, either loads the page or
 * asks the user to try again; onAdClosed loads the page when a reward was granted and warns
 * otherwise. loadActivationPage fetches session cookies, sends the returned HTML and the stored
 * cookie to a server through EpfoBalanceClient.requestBalance, then installs that cookie for the
 * returned URL and loads it with the returned headers. One loading dialog is reused across these
 * steps and is dismissed when the page finishes or an error dialog replaces it.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoBalanceClient;
import app.util.RewardAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ActivateUANActivity extends AppCompatActivity implements
        RewardAdManager.RewardCallback {

    private WebView webView;
    CustomImageView reloadView;
    /**
     * The value is compared as a string everywhere; only "1" and "2" load or show an ad, and only
     * "0" makes onCreate load the page at once without consulting RewardAdManager.
     */
    private String mode = "2"; // 0 = only open webview, 1 = reward ad, 2 = reward interstitial ad
    private SharedPreferences prefs;
    private String claimMessage;
    private String activateMessage;
    private AlertDialog pageDialog;
    /** The 302s answered in a row to the session-cookie request. */
    private int redirectRetryCount = 0;
    /**
     * Created lazily by showLoadingDialog and kept for the activity's life, so every later show
     * and dismiss acts on this one instance.
     */
    Dialog loadingDialog = null;

    /**
     * Reuses the single dialog instance, so repeated calls, such as the 302 restart in
     * loadActivationPage, show it once instead of stacking copies. The dialog is built
     * non-cancelable, so only code can close it, and any exception while building or showing it is
     * printed and dropped.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                else {
                    SpannableString spannableString = new SpannableString(getResources().getString(R.string.please_wait));
                    // The whole "please wait" text is enlarged to 1.2 times its size and coloured
                    // black before it goes into the inflated layout.
                    spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, spannableString.length(), 0);
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivateUANActivity.this);
                    alertDialogBuilder.setCancelable(false);
                    final View dialogView = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
                    TextView tvProgressMessage = dialogView.findViewById(R.id.tvProgressMessage);
                    tvProgressMessage.setText(spannableString);
                    alertDialogBuilder.setView(dialogView);
                    loadingDialog = alertDialogBuilder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebStorage and CookieManager are process-wide, so this wipes stored web data and every
     * cookie, including those loadActivationPage set for the API URL, before clearing this view's
     * cache, form data, history and SSL choices. The reload button calls it first so the next load
     * starts a new session; the non-null check guards calls made before setupWebView has run.
     */
    private void clearWebData() {
        try {
            if (webView != null) {
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                webView.clearSslPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPageDialog() {
        if (!isFinishing() && pageDialog != null && pageDialog.isShowing()) {
            pageDialog.dismiss();
        }
    }

    /**
     * Shown when an ad closes without granting the reward: cancelling finishes the screen, while
     * agreeing goes through checkActivationStatus to load and show another ad.
     */
    public void showRewardVideoWarning() {
        AdPermissionDialog.showPermissionDialog(ActivateUANActivity.this, null, getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onGrant() {
                checkActivationStatus();
            }
        });
    }

    /**
     * Offered from onCreate when no ad is ready or the ad is still requested; agreeing goes to
     * retryActivation and cancelling finishes the screen.
     */
    public void showRetryPrompt() {
        AdPermissionDialog.showPermissionDialog(ActivateUANActivity.this, null, null, new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onGrant() {
                retryActivation();
            }
        });
    }

    /**
     * Network availability is checked before anything is shown; offline, the error dialog's button
     * finishes the activity. Online, the loading dialog stays up across the cookie fetch, the
     * server request and the WebView load, and each failure path dismisses it before showing its
     * own dialog.
     */
    private void loadActivationPage() {
        Log.e("Refresh"," refresh page");
        if (AppUtils.isNetworkAvailable()) {
            showLoadingDialog();
            EpfoBalanceClient.fetchSessionCookies(ActivateUANActivity.this, new EpfoBalanceClient.ResultCallback() {
                @Override
                public void onResult(int resultCode, String html, String errorMessage) {
                    // Only a 200 moves on to the server request, and only when the returned HTML
                    // is non-empty; a 200 with empty HTML gets the service-unavailable dialog, 408
                    // shows the client's own message, 302 restarts, and any other code gets the
                    // generic unavailable message.
                    if (resultCode == 200) {
                        // A successful fetch resets the counter so a later run gets its full
                        // allowance of 302 restarts.
                        redirectRetryCount = 0;
                        List<KeyValuePairRequestModel.KeyValuePairModel> params = new ArrayList<>();
                        if (!TextUtils.isEmpty(html)) {
                            params.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                            // The stored cookie is sent to the server together with the page HTML,
                            // and the same stored value is set on the WebView below.
                            String prefsEpfoCookie = prefs.getString("Prefs_epfoCookie", "");
                            params.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefsEpfoCookie));
                            EpfoBalanceClient.requestBalance(ActivateUANActivity.this, new KeyValuePairRequestModel(params), new EpfoBalanceClient.ServerResponseCallback() {
                                @Override
                                public void onServerResult(int resultCode, final Response<EPFORequestDataModel> response) {
                                    if (resultCode == 200) {
                                        EPFORequestDataModel ePFORequestModel = response.body();
                                        // Success needs a non-null body with a non-empty APIURL; a
                                        // null body or a missing URL takes the service-unavailable
                                        // branch instead.
                                        if (ePFORequestModel != null && ePFORequestModel.getAPIURL() != null && !ePFORequestModel.getAPIURL().isEmpty()) {
                                            if (!isFinishing()) {
                                                String apiUrl = ePFORequestModel.getAPIURL();
                                                // The server's header list becomes a map for
                                                // loadUrl; if a key repeats, the later entry wins.
                                                Map<String, String> headers = new HashMap();
                                                for (int i = 0; i < ePFORequestModel.getHeader().size(); i++) {
                                                    headers.put(ePFORequestModel.getHeader().get(i).getKey(), ePFORequestModel.getHeader().get(i).getValue());
                                                }
                                                if (AppUtils.isNetworkAvailable()) {
                                                    try {
                                                        String prefsEpfoCookie = prefs.getString("Prefs_epfoCookie", "");
                                                        CookieManager.getInstance().setAcceptCookie(true);
                                                        // The stored cookie is split on ";" and its first
                                                        // two segments are set as separate cookies for the
                                                        // API URL. "A=1; B=2; path=/" sets "A=1" and " B=2";
                                                        // with no ";" the index-1 lookup throws, the inner
                                                        // catch ignores it, and only the first segment is
                                                        // set.
                                                        CookieManager.getInstance().setCookie(apiUrl, prefsEpfoCookie.split(";")[0]);
                                                        try {
                                                            CookieManager.getInstance().setCookie(apiUrl, prefsEpfoCookie.split(";")[1]);
                                                        }
                                                        catch (Exception e) {
                                                        }
                                                        // Third-party cookies are allowed for this WebView
                                                        // so the loaded page and its subresources can send
                                                        // cookies across sites.
                                                        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                                                        // The loading dialog stays up after this call;
                                                        // ViewportWebViewClient.onPageFinished dismisses it.
                                                        webView.loadUrl(apiUrl, headers);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    if (!isFinishing()) {
                                                        dismissLoadingDialog();
                                                        DialogUtils.showNetworkErrorDialog(ActivateUANActivity.this, new DialogUtils.DialogCallback() {
                                                            @Override
                                                            public void onDialogAction(DialogInterface dialog) {
                                                                dialog.dismiss();
                                                                // Going offline between the two checks closes the
                                                                // screen through onBackPressed, so the caller still
                                                                // gets RESULT_OK.
                                                                onBackPressed();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        } else if (!isFinishing()) {
                                            dismissLoadingDialog();
                                            showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                                        }
                                    } else {
                                        try {
                                            if (!isFinishing()) {
                                                dismissLoadingDialog();
                                                // A non-200 reply shows the server's error body;
                                                // unlike showErrorDialog, this dialog offers no
                                                // retry and only closes itself.
                                                DialogUtils.showErrorFromResponse(ActivateUANActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            dismissLoadingDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            if (!isFinishing()) {
                                dismissLoadingDialog();
                                showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                            }
                        }
                    }
                    else if (resultCode == 408) {
                        // A 408 shows the client's errorMessage under the default title, and
                        // showErrorDialog's "try again" reruns the whole chain.
                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            showErrorDialog(null, errorMessage);
                        }
                    }
                    else if (resultCode == 302 && redirectRetryCount++ < PassbookActivity.maxRetryCount) {
                        // A 302 restarts the whole sequence from the cookie fetch, up to
                        // maxRetryCount times in a row. The loading dialog is reused, not stacked.
                        Log.e("Tag get ", "fail to load activate uan.");
                        // The check uses post-increment, so with maxRetryCount at 3 the first
                        // three 302s in a row (counts 0, 1, 2) restart and the fourth goes to the
                        // generic error. The counter goes on rising after that and is reset only
                        // by a 200, so a "try again" after the limit shows the error at the next
                        // 302 without restarting.
                        loadActivationPage();
                    }
                    else {
                        // The message is resolved here and the dialog work is moved onto the UI
                        // thread through AppUtils.runOnUiThread before any dialog is touched; if
                        // that fails, the catch posts the same dismiss-and-show without the inner
                        // finishing check.
                        final String errorMsg = getResources().getString(R.string.epfo_service_unavailable_message);
                        try {
                            if (!isFinishing() && ActivateUANActivity.this != null) {
                                AppUtils.runOnUiThread(() -> {
                                    if (!isFinishing() && ActivateUANActivity.this != null) {
                                        dismissLoadingDialog();
                                        showErrorDialog(getString(R.string.epfo_service_unavailable), errorMsg);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(() -> {
                                    dismissLoadingDialog();
                                    showErrorDialog(getString(R.string.epfo_service_unavailable), errorMsg);
                                });
                            }
                        }
                    }
                }
            });
        } else {
            // Offline at the first step closes the activity with finish(), unlike the later
            // offline path, which goes through onBackPressed.
            if (!isFinishing()) {
                AppUtils.runOnUiThread(() -> {
                    dismissLoadingDialog();
                    DialogUtils.showNetworkErrorDialog(ActivateUANActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                });
            }
        }
    }

    /**
     * Called when the user agrees to watch another ad. It first asks RewardAdManager to load a
     * fresh ad for the current mode, then reads the shared rewardStatus: "Success" with an ad
     * object shows that ad for the mode, "Success" with no ad loads the page, "Fail" loads the
     * page, and "Requested" waits before deciding. Any exception just closes both dialogs.
     */
    private void checkActivationStatus() {
        try {
            if (mode.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, claimMessage);
            } else if (mode.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, activateMessage);
            }
            dismissPageDialog();
            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                        loadActivationPage();
                    } else if (mode.equals("1")) {
                        RewardAdManager.showRewardAd(ActivateUANActivity.this);
                    } else if (mode.equals("2")) {
                        RewardAdManager.showRewardInterstitialAd(ActivateUANActivity.this);
                    }
                } else {
                    loadActivationPage();
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                loadActivationPage();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                showLoadingDialog();
                try {
                    // The no-argument Handler posts to the looper of the calling thread, here the
                    // UI thread. After 5000 ms the status is read again: "Success" shows the ad
                    // or, with no ad object, loads the page; "Fail" loads the page; any other
                    // status, including still "Requested", tries to show the ad for the current
                    // mode anyway.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(() -> {
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        if (RewardAdManager.rewardStatus.equals("Success")) {
                                            if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                                loadActivationPage();
                                            } else {
                                                if (!isFinishing()) {
                                                    if (mode.equals("1")) {
                                                        RewardAdManager.showRewardAd(ActivateUANActivity.this);
                                                    } else if (mode.equals("2")) {
                                                        RewardAdManager.showRewardInterstitialAd(ActivateUANActivity.this);
                                                    }
                                                }
                                            }
                                        } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                            loadActivationPage();
                                        } else {
                                            if (mode.equals("1")) {
                                                RewardAdManager.showRewardAd(ActivateUANActivity.this);
                                            } else if (mode.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(ActivateUANActivity.this);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                }
                catch (Exception e) {
                    dismissPageDialog();
                    dismissLoadingDialog();
                }
            }
        }
        catch (Exception e) {
            dismissPageDialog();
            dismissLoadingDialog();
        }
    }

    /**
     * A null or empty title falls back to the generic error string. The message goes through
     * Html.fromHtml, so markup in a server message shows as plain text. "Try again" reruns
     * loadActivationPage from the cookie fetch, and "cancel" leaves through onBackPressed.
     */
    public void showErrorDialog(String title, String errorMessage) {
        if (!isFinishing()) {
            if (title == null || title.equals("")) {
                title = getString(R.string.error);
            }
            AlertDialogHelper.showAlertDialog(this,
                    title,
                    Html.fromHtml(errorMessage).toString(),
                    true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(final AlertDialog dialog) {
                            loadActivationPage();
                        }
                    }, true, getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(final AlertDialog dialog) {
                            onBackPressed();
                        }
                    }
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Every back exit, including the error dialogs' cancel and network paths, returns
        // RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_uanactivity);
        AnalyticsTracker.trackActivityEvent("ActivateUANActivity");
        reloadView = findViewById(R.id.civReloadPage);
        claimMessage = getString(R.string.at_epfo_login_time_from_claim);
        activateMessage = getString(R.string.for_activate_uan);
        setupWebView();
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearWebData();
                setupWebView();
                loadActivationPage();
            }
        });
        // The ad is requested before the decision below, so a load that completes at once is
        // already visible in rewardStatus.
        if (mode.equals("1")) {
            RewardAdManager.initLoadRewardAd(this, claimMessage);
        } else if (mode.equals("2")) {
            RewardAdManager.initLoadRewardInterstitialAd(this, activateMessage);
        }
        // Registering this activity lets RewardAdManager deliver onAdClosed here once a shown ad
        // closes.
        RewardAdManager.setRewardCallback(this);
        // With an ad object present, "Success" and "Fail" both load the page without showing the
        // ad here, and "Requested" asks the user to retry; with no ad object the retry prompt is
        // shown. Mode "0" skips all of this and loads the page.
        if (!mode.equals("0")) {
            if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                if (RewardAdManager.rewardStatus.equals("Success")) {
                    loadActivationPage();
                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                    loadActivationPage();
                } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                    showRetryPrompt();
                }
            } else {
                showRetryPrompt();
            }
        } else {
            loadActivationPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Web data is wiped before the view is destroyed; since the storage and cookies are
        // process-wide, other WebViews in the app lose them too.
        clearWebData();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so error paths call it
     * without checking which dialogs are up.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed(boolean hasRewardGranted, PlaceholderViewHolder holder) {
        if (!isFinishing()) {
            if (mode.equals("1")) {
                RewardAdManager.initLoadRewardAd(this, claimMessage);
            } else if (mode.equals("2")) {
                RewardAdManager.initLoadRewardInterstitialAd(this, activateMessage);
            }
            if (hasRewardGranted) {
                loadActivationPage();
            }
            else {
                showRewardVideoWarning();
            }
        }
    }

    /**
     * Forces the loaded page into a 1024-pixel-wide layout zoomed out to fit, and ends the loading
     * dialog when a page finishes.
     */
    private class ViewportWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Load URL within the WebView
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Apply JavaScript to modify the viewport meta tag
            String javascript = "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);";
            view.evaluateJavascript(javascript, null);
            view.zoomOut();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This is the last step of loadActivationPage's chain: the page is zoomed out and the
            // loading dialog started there is closed.
            webView.zoomOut();
            if (!isFinishing()) {
                dismissLoadingDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Load errors are only logged; the WebView shows whatever the failed load produced.
            Log.e("WebViewError", " web-view load error");
        }
    }

    /**
     * Called from onCreate and again by the reload button after clearWebData, so it re-fetches the
     * same view and reapplies every setting, including a new client. JavaScript and DOM storage
     * are on for the EPFO page, and the fixed mobile Chrome user-agent string replaces the
     * device's default.
     */
    public void setupWebView() {
        webView = findViewById(R.id.activateUanWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Set WebViewClient
        webView.setWebViewClient(new ViewportWebViewClient());

        // Set custom user agent
        String customUserAgent = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.5790.136 Mobile Safari/537.36";
        // The wide viewport setting lets the page use the 1024-pixel width set by the viewport
        // script instead of the screen width.
        webSettings.setUserAgentString(customUserAgent);

        // Set viewport to fit the content horizontally
        webSettings.setUseWideViewPort(true);

        // Evaluate JavaScript to modify the viewport meta tag
        String javascript = "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);";
        // At setup no activation page has been loaded yet, so this runs against the current
        // document; ViewportWebViewClient.onLoadResource reapplies the same script once real pages
        // load.
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * Reached from the retry prompt. Offline, it shows the network dialog and leaves through
     * onBackPressed. With an ad object present, "Success" and "Fail" load the page, and
     * "Requested" shows the ad for the mode. With no ad object it waits 5000 ms and then loads the
     * page if there is still no ad, or shows the ad otherwise.
     */
    public void retryActivation() {
        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (!isFinishing()) {
                        dismissPageDialog();
                        if (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null) {
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                loadActivationPage();
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                loadActivationPage();
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                if (mode.equals("1")) {
                                    RewardAdManager.showRewardAd(ActivateUANActivity.this);
                                } else if (mode.equals("2")) {
                                    RewardAdManager.showRewardInterstitialAd(ActivateUANActivity.this);
                                }
                            }
                        } else {
                            showLoadingDialog();
                            try {
                                // Unlike the delayed check in checkActivationStatus, this runnable
                                // reads only whether an ad object exists, not rewardStatus, when
                                // choosing between showing the ad and loading the page.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                            loadActivationPage();
                                        } else {
                                            if (mode.equals("1")) {
                                                RewardAdManager.showRewardAd(ActivateUANActivity.this);
                                            } else if (mode.equals("2")) {
                                                RewardAdManager.showRewardInterstitialAd(ActivateUANActivity.this);
                                            }
                                        }
                                    }
                                }, 5000);
                            } catch (Exception e) {
                                dismissPageDialog();
                                dismissLoadingDialog();
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissPageDialog();
                }
            } else {
                if (!isFinishing()) {
                    dismissPageDialog();
                    DialogUtils.showNetworkErrorDialog(ActivateUANActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                }
            }
        } catch (Exception e) {
            dismissPageDialog();
        }
    }
}
