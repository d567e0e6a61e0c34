/*
 * Shows the EPFO know-your-UAN page inside a WebView, normally only after the user has watched a
 * rewarded or rewarded-interstitial ad. onCreate starts an ad load through RewardAdManager and
 * reads its shared ad objects and rewardStatus, then either loads data at once or asks the user
 * through a permission dialog. That dialog, retryStatusCheck, processRequestStatus and onAdClosed
 * all end in loadEpfoData or in showing an ad. loadEpfoData fetches session HTML, sends it with
 * the stored cookie to requestBalanceData, then puts the cookie on the returned API URL and loads
 * it with the returned headers. One reused loading dialog covers this chain until the page
 * finishes or an error dialog replaces it.
 */
package com.norrerio.pf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.PlaceholderViewHolder;
import app.ui.AdPermissionDialog;
import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoBalanceClient;
import app.util.RewardAdManager;

import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowYourUanActivity extends AppCompatActivity implements RewardAdManager.RewardCallback {

    /**
     * Also picks which ad RewardAdManager loads and shows in every branch below; "0" skips the ad
     * check in onCreate and loads data directly.
     */
    private String requestType = "2"; // "1" uses rewarded ads, "2" rewarded interstitial ads

    private WebView webView;
    private SharedPreferences prefs;
    /**
     * Passed as the text argument to RewardAdManager's init call: claimTimeText for type "1",
     * knowYourUanText for type "2".
     */
    private String knowYourUanText, claimTimeText;
    CustomImageView reloadImage;
    /**
     * Built lazily by the first showLoadingDialog call and reused after that, so the same dialog
     * instance is shown and hidden across retries.
     */
    Dialog loadingDialog = null;
    private AlertDialog alertDialog;
    /** The 302s answered in a row to the session-cookie request. */
    private int redirectRetryCount = 0;

    /**
     * Shows the existing dialog if it is hidden, or builds it once; nothing happens while the
     * activity is finishing, and any exception is only logged.
     */
    private void showLoadingDialog() {

        try {
            if (!isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                } else {

                    SpannableString waitMessage = new SpannableString(getResources().getString(R.string.please_wait));
                    // Both spans cover the whole message, so the text is black and 1.2 times its
                    // normal size.
                    waitMessage.setSpan(new RelativeSizeSpan(1.2f), 0, waitMessage.length(), 0);
                    waitMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, waitMessage.length(), 0);

                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    // Not cancelable, so the user cannot dismiss it while a request is in flight;
                    // only dismissLoadingDialog hides it.
                    dialogBuilder.setCancelable(false);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);

                    TextView tvProgNumber = dialogView.findViewById(R.id.tvProgressMessage);

                    tvProgNumber.setText(waitMessage);

                    dialogBuilder.setView(dialogView);
                    loadingDialog = dialogBuilder.create();

                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports RESULT_OK to the caller; the error and network dialogs close the screen through this
     * method, so they return the same result.
     */
    @Override
    public void onBackPressed () {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_your_uan);

        AnalyticsTracker.trackActivityEvent("KnowYourUanActivity");

        reloadImage = findViewById(R.id.civReloadPage);
        claimTimeText = getString(R.string.at_epfo_login_time_from_claim);
        knowYourUanText = getString(R.string.for_know_your_uan);

        setupWebView();

        // Must be set before any loadEpfoData call, because that method reads the stored cookie
        // "Prefs_epfoCookie" from these prefs.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", 0);
        // Reload wipes cookies and storage, re-applies the WebView settings, and runs the whole
        // fetch again from the session-cookie step.
        reloadImage.setOnClickListener(view -> {
            clearWebData();
            setupWebView();
            loadEpfoData();
        });

        // The ad load starts before the callback is registered; onAdClosed only reaches this
        // activity after setRewardCallback.
        if (requestType.equals("1"))
            RewardAdManager.initLoadRewardAd(this, claimTimeText);
        else if (requestType.equals("2"))
            RewardAdManager.initLoadRewardInterstitialAd(this, knowYourUanText);
        RewardAdManager.setRewardCallback(this);

        // Case by case: an ad object present with status "Success" or "Fail" loads data;
        // "Requested" asks the user before continuing; no ad object of either kind also asks; any
        // other status does nothing. For example, rewardedAd null, rewardedInterstitialAd set and
        // status "Fail" goes straight to loadEpfoData.
        if (!requestType.equals("0")) {
            if (RewardAdManager.rewardedAd != null) {
                if (RewardAdManager.rewardStatus.equals("Success")) {
                    loadEpfoData();
                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                    loadEpfoData();
                } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                    showRetryWarning();
                }
            } else {
                if (RewardAdManager.rewardedInterstitialAd != null) {
                    if (RewardAdManager.rewardStatus.equals("Success")) {
                        loadEpfoData();
                    } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                        loadEpfoData();
                    } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                        showRetryWarning();
                    }
                } else {
                    showRetryWarning();
                }
            }
        } else {
            loadEpfoData();
        }
    }

    /**
     * Clears global WebStorage and every cookie, then flushes so the removal is persisted. It also
     * drops this WebView's cache, form data, history and SSL choices. Does nothing until webView
     * is bound.
     */
    private void clearWebData() {

        try {
            if (webView != null) {
                WebStorage mWebStorage = WebStorage.getInstance();
                mWebStorage.deleteAllData();

                CookieManager instance = CookieManager.getInstance();
                // CookieManager is process-wide, so this also removes the cookies loadEpfoData set
                // on the API URL.
                instance.removeAllCookies(null);
                instance.flush();

                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                webView.clearSslPreferences();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the WebView and enables JavaScript and pinch zoom without on-screen controls. Loading
     * goes through UanPageWebViewClient.
     */
    public void setupWebView() {

        webView = findViewById(R.id.knowYourUanWebView);

        // Set Webview Settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new UanPageWebViewClient());

        // Fixed mobile Chrome user agent, used for every request this WebView makes.
        String newUA = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.5790.136 Mobile Safari/537.36";
        webView.getSettings().setUserAgentString(newUA);
        webView.getSettings().setUseWideViewPort(true);
        // Forces the page viewport to 1024 px wide so the page lays out at desktop width; the
        // WebViewClient repeats this for each resource.
        webView.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);", null);
    }

    /**
     * Three steps, each in the previous step's callback: fetch session HTML and cookies, post them
     * to requestBalanceData, then load the returned URL in the WebView. The loading dialog stays
     * up across all three and is hidden by onPageFinished or by an error path.
     */
    private void loadEpfoData() {

        if (AppUtils.isNetworkAvailable()) {

            showLoadingDialog();

            EpfoBalanceClient.fetchSessionCookies(KnowYourUanActivity.this, (responseCode, body, errorMessage) -> {

                // A success resets the redirect counter, so a later run of 302s again gets the
                // full retry allowance.
                if (responseCode == 200) {
                    redirectRetryCount = 0;

                    List<KeyValuePairRequestModel.KeyValuePairModel> keyValueList = new ArrayList<>();

                    // An empty or null body ends the flow with the service-unavailable dialog
                    // below.
                    if (!TextUtils.isEmpty(body)) {

                        // The request body is a key/value list: "HTML" carries the fetched page
                        // and "Cookie" the stored cookie string.
                        keyValueList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", body));
                        // Defaults to an empty string when no cookie has been saved.
                        keyValueList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                        EpfoBalanceClient.requestBalanceData(KnowYourUanActivity.this, new KeyValuePairRequestModel(keyValueList), (code, serverResponse) -> {

                            if (code == 200) {

                                EPFORequestDataModel epforRequestDataModel = serverResponse.body();

                                // Once the activity is finishing, this callback does nothing
                                // more. Without a non-empty API URL, the loading dialog is hidden
                                // and an error is shown.
                                if (epforRequestDataModel != null && epforRequestDataModel.getAPIURL() != null && !epforRequestDataModel.getAPIURL().isEmpty()) {

                                    if (!isFinishing()) {

                                        String apiURL = epforRequestDataModel.getAPIURL();

                                        final Map<String, String> headers = new HashMap<>();
                                        // Copies the returned header list into a map; if a key
                                        // repeats, the later value wins.
                                        for (int i = 0; i < epforRequestDataModel.getHeader().size(); i++)
                                            headers.put(epforRequestDataModel.getHeader().get(i).getKey(), epforRequestDataModel.getHeader().get(i).getValue());

                                        if (AppUtils.isNetworkAvailable()) {
                                            try {
                                                String cookie = prefs.getString("Prefs_epfoCookie", "");
                                                CookieManager.getInstance().setAcceptCookie(true);
                                                // Only the first two ';'-separated parts of the
                                                // stored cookie are set. For example, "A=1; B=2;
                                                // Path=/" sets "A=1" and then " B=2".
                                                CookieManager.getInstance().setCookie(apiURL, cookie.split(";")[0]);
                                                try {
                                                    // A cookie with no ';' has no second part; the
                                                    // resulting index exception is swallowed and only
                                                    // the first part is set.
                                                    CookieManager.getInstance().setCookie(apiURL, cookie.split(";")[1]);
                                                } catch (Exception e) {
                                                    // Do nothing
                                                }
                                                // Third-party cookies are allowed for this WebView
                                                // before the load, so cookies from other hosts the
                                                // page uses are accepted.
                                                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                                                // The loading dialog is not dismissed here;
                                                // onPageFinished hides it when the page is done.
                                                webView.loadUrl(apiURL, headers);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // The network was lost between the first request and
                                            // the page load: the dialog closes the screen once
                                            // confirmed.
                                            if (!isFinishing()) {

                                                dismissLoadingDialog();
                                                DialogUtils.showNetworkErrorDialog(KnowYourUanActivity.this, new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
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
                                // A non-200 reply from requestBalanceData shows the server's error
                                // body; confirming it leaves the screen through onBackPressed.
                                try {
                                    if (!isFinishing()) {
                                        dismissLoadingDialog();
                                        DialogUtils.showErrorFromResponse(KnowYourUanActivity.this, serverResponse.errorBody(), new DialogUtils.DialogCallback() {
                                            @Override
                                            public void onDialogAction(DialogInterface dialog) {
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    dismissLoadingDialog();
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        if (!isFinishing()) {

                            dismissLoadingDialog();
                            showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                        }
                    }
                } else {

                    // A 408 shows the client's own error message under the default "Error" title,
                    // because showErrorDialog replaces a null title.
                    if (responseCode == 408) {

                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            showErrorDialog(null, errorMessage);
                        }
                    } else if (responseCode == 302 && redirectRetryCount++ < PassbookActivity.maxRetryCount) {
                        Log.e("Tag get ", "fail to load activate uan.");
                        // A 302 restarts the whole flow from the session-cookie fetch and leaves
                        // the loading dialog up, up to maxRetryCount times in a row; a further
                        // 302 shows the service as unavailable below.
                        loadEpfoData();
                    } else {

                        // Any other failure code shows the service-unavailable dialog. It is
                        // posted through AppUtils.runOnUiThread, and the catch posts the same
                        // dialog again if the first attempt throws.
                        final String epfoErrorMessage = getResources().getString(R.string.epfo_service_unavailable_message);

                        try {
                            if (!isFinishing() && KnowYourUanActivity.this != null)
                                AppUtils.runOnUiThread(() -> {
                                    if (!isFinishing() && KnowYourUanActivity.this != null) {

                                        dismissLoadingDialog();
                                        showErrorDialog(getString(R.string.epfo_service_unavailable), epfoErrorMessage);
                                    }
                                });
                        } catch (Exception e) {

                            if (!isFinishing()) {

                                AppUtils.runOnUiThread(() -> {
                                    dismissLoadingDialog();
                                    showErrorDialog(getString(R.string.epfo_service_unavailable), epfoErrorMessage);
                                });
                            }
                        }
                    }
                }
            });
        } else {

            // No network at the start: the loading dialog is hidden and the network dialog is
            // shown; confirming it closes the screen.
            if (!isFinishing())
                AppUtils.runOnUiThread(() -> {
                    dismissLoadingDialog();
                    DialogUtils.showNetworkErrorDialog(KnowYourUanActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                });
        }
    }

    /**
     * Keeps the page at desktop width and zoomed out while it loads, and ends the loading dialog
     * when the page finishes.
     */
    private class UanPageWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource (WebView view, String url) {

            super.onLoadResource(view, url);
            // Runs for every loaded resource, so the 1024 px viewport is re-applied even when a
            // script on the page resets it.
            view.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);", null);
            view.zoomOut();
        }

        @Override
        public void onPageFinished (WebView view, String url) {

            super.onPageFinished(view, url);

            webView.zoomOut();

            // A finished page is the normal end of loadEpfoData, so this is where the loading
            // dialog closes on success.
            if (!isFinishing())
                dismissLoadingDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // Uses the default WebViewClient result, so links load inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Clears cookies and storage after super, then detaches and destroys the WebView. It relies on
     * webView having been bound in onCreate.
     */
    @Override
    protected void onDestroy () {

        super.onDestroy();

        clearWebData();

        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden; exceptions are only
     * logged.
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

    /**
     * Starts loading the next ad so a later attempt has one ready. A rewarded close loads the
     * data; otherwise the user is warned that the video is needed.
     */
    @Override
    public void onAdClosed (boolean rewarded, PlaceholderViewHolder holder) {

        if (!isFinishing()) {

            if (requestType.equals("1"))
                RewardAdManager.initLoadRewardAd(this, claimTimeText);
            else if (requestType.equals("2"))
                RewardAdManager.initLoadRewardInterstitialAd(this, knowYourUanText);

            if (rewarded)
                loadEpfoData();
            else
                showRewardVideoWarning();
        }
    }

    /**
     * Cancel closes the screen; grant goes to processRequestStatus, which loads another ad and
     * decides again.
     */
    public void showRewardVideoWarning() {

        AdPermissionDialog.showPermissionDialog(this, null, getString(R.string.reward_video_warning), new AdPermissionDialog.PermissionDialogListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onGrant() {
                processRequestStatus();
            }
        });
    }

    /**
     * Shown when the ad is not ready yet. Cancel closes the screen; grant re-checks the ad state
     * in retryStatusCheck.
     */
    public void showRetryWarning() {

        AdPermissionDialog.showPermissionDialog(this, null, null, new AdPermissionDialog.PermissionDialogListener() {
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
     * Repeats onCreate's decision, but a "Requested" status now shows the ad instead of warning.
     * With no ad object of either kind, it waits 5000 ms under the loading dialog, then shows the
     * configured ad type if either ad object exists, or loads data without an ad.
     */
    public void retryStatusCheck() {

        try {
            if (AppUtils.isNetworkAvailable()) {
                try {
                    if (!isFinishing()) {
                        dismissAlertDialog();
                        if (RewardAdManager.rewardedAd != null) {
                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                loadEpfoData();
                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                loadEpfoData();
                            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                if (requestType.equals("1"))
                                    RewardAdManager.showRewardAd(this);
                                else if (requestType.equals("2"))
                                    RewardAdManager.showRewardInterstitialAd(this);
                            }
                        } else {
                            if (RewardAdManager.rewardedInterstitialAd != null) {
                                if (RewardAdManager.rewardStatus.equals("Success")) {
                                    loadEpfoData();
                                } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                    loadEpfoData();
                                } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                                    if (requestType.equals("1"))
                                        RewardAdManager.showRewardAd(this);
                                    else if (requestType.equals("2"))
                                        RewardAdManager.showRewardInterstitialAd(this);
                                }
                            } else {
                                showLoadingDialog();
                                try {
                                    // No ad loaded yet: wait and check again
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        dismissLoadingDialog();
                                        // Either ad object being present triggers the ad type
                                        // chosen by requestType, not necessarily the type of the
                                        // object that was found.
                                        if (RewardAdManager.rewardedAd != null) {
                                            if (requestType.equals("1"))
                                                RewardAdManager.showRewardAd(this);
                                            else if (requestType.equals("2"))
                                                RewardAdManager.showRewardInterstitialAd(this);
                                        } else {
                                            if (RewardAdManager.rewardedInterstitialAd != null) {
                                                if (requestType.equals("1"))
                                                    RewardAdManager.showRewardAd(this);
                                                else if (requestType.equals("2"))
                                                    RewardAdManager.showRewardInterstitialAd(this);
                                            } else {
                                                loadEpfoData();
                                            }
                                        }
                                    }, 5000);
                                } catch (Exception e) {
                                    dismissAlertDialog();
                                    dismissLoadingDialog();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissAlertDialog();
                }
            } else {
                if (!isFinishing()) {
                    dismissAlertDialog();
                    DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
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
     * Starts a fresh ad load first, then decides by rewardStatus. "Success" shows the ad if either
     * ad object exists and otherwise loads data. "Fail" loads data. "Requested" waits 5000 ms
     * under the loading dialog and decides again.
     */
    private void processRequestStatus() {

        try {
            if (requestType.equals("1"))
                RewardAdManager.initLoadRewardAd(this, claimTimeText);
            else if (requestType.equals("2"))
                RewardAdManager.initLoadRewardInterstitialAd(this, knowYourUanText);
            dismissAlertDialog();

            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    loadEpfoData();
                } else {
                    if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                        loadEpfoData();
                    } else {
                        if (requestType.equals("1"))
                            RewardAdManager.showRewardAd(this);
                        else if (requestType.equals("2"))
                            RewardAdManager.showRewardInterstitialAd(this);
                    }
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                loadEpfoData();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                showLoadingDialog();
                try {
                    Handler handler = new Handler();
                    // The delayed check is posted on the UI thread and skipped when the activity
                    // is finishing. Any status other than "Success" or "Fail" at that point shows
                    // the ad.
                    handler.postDelayed(() -> {
                        if (!isFinishing())
                            AppUtils.runOnUiThread(() -> {
                                if (!isFinishing()) {
                                    dismissLoadingDialog();
                                    if (RewardAdManager.rewardStatus.equals("Success")) {
                                        if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                                            loadEpfoData();
                                        } else {
                                            if (!isFinishing()) {
                                                if (requestType.equals("1"))
                                                    RewardAdManager.showRewardAd(this);
                                                else if (requestType.equals("2"))
                                                    RewardAdManager.showRewardInterstitialAd(this);
                                            }
                                        }
                                    } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                        loadEpfoData();
                                    } else {
                                        if (requestType.equals("1"))
                                            RewardAdManager.showRewardAd(this);
                                        else if (requestType.equals("2"))
                                            RewardAdManager.showRewardInterstitialAd(this);
                                    }
                                }
                            });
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
     * Hides alertDialog only while the activity is alive and the dialog is showing.
     */
    private void dismissAlertDialog() {

        if (!isFinishing()) {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }

    /**
     * A null or "" title falls back to the "Error" string. The message is passed through
     * Html.fromHtml, so any markup is reduced to plain text. "Try again" reruns loadEpfoData from
     * the start; "Cancel" leaves through onBackPressed.
     */
    public void showErrorDialog(String title, String message) {

        if (!isFinishing()) {

            AlertDialogHelper.showAlertDialog(this, (title != null && !title.equals("")) ? title : getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
                @Override
                public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                    loadEpfoData();
                }
            }, true, getString(R.string.cancel), new AlertDialogHelper.NegativeClickListener() {
                @Override
                public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                    onBackPressed();
                }
            });
        }
    }
}
