/*
 * Shows a news web page in a WebView after an interstitial ad attempt. A loading dialog covers the
 * wait, a reload button wipes web data and loads the page again, and back navigation walks the
 * WebView history. onCreate configures the WebView and shows the loading dialog.
 * InterstitialAdManager's callbacks then decide when loadNews runs: after the ad closes or fails.
 * loadNews shows the dialog again, and NewsWebViewClient.onPageFinished dismisses it. The client
 * and setupWebView inject scripts that force a 1024-wide viewport and hide elements of one class.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomImageView;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InterstitialAdManager;

public class EPFONewsActivity extends AppCompatActivity {
    private WebView webView;
    CustomImageView reloadButton;
    Dialog loadingDialog = null;
    private String newsPageId = "2";
    private String newsUrl = "https://app.example/epfo-news/";

    /**
     * Keeps navigation inside the WebView and reapplies the viewport and hiding scripts while each
     * page loads.
     */
    private class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default result lets the WebView load the link itself rather than handing it to
            // another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // hides the elements of the given class after a delay
            view.evaluateJavascript("var searchDiv = document.getElementsByClassName(\"rfiSsc YNk70c\"); " +
                    "setTimeout(function() { " +
                    "for (var i = 0; i < searchDiv.length; i++) { " +
                    "searchDiv[i].style.visibility = \"hidden\";" +
                    "}" +
                    "}, 5000); ", null);
            // Forces a 1024 CSS-pixel layout width; zoomOut then scales the page down toward
            // fitting the screen.
            view.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);", null);
            view.zoomOut();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            view.zoomOut();
            // hides the elements of the given class after a delay
            view.evaluateJavascript("var searchDiv = document.getElementsByClassName(\"rfiSsc YNk70c\"); " +
                    "setTimeout(function() { " +
                    "for (var i = 0; i < searchDiv.length; i++) { " +
                    "searchDiv[i].style.visibility = \"hidden\";" +
                    "}" +
                    "}, 5000); ", null);
            // The loading dialog is dismissed only while the activity is still alive.
            if (!isFinishing()) {
                dismissLoadingDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With two links followed, the first two back presses return through those pages and the
        // third leaves the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epfo_news);
        AnalyticsTracker.trackActivityEvent("EPFONewsActivity");
        reloadButton = findViewById(R.id.civReloadPage);
        setupWebView();

        showLoadingDialog();

        // The loading dialog is already showing here. News loads only from onAdClosed or
        // onAdFailed, so the page waits for the ad flow to finish.
        InterstitialAdManager.loadAd(this, getString(R.string.for_epfo_news), new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                loadNews();
            }

            @Override
            public void onAdFailed() {
                loadNews();
            }

            @Override
            public void onAdLoaded() {
                // Removes the loading dialog before showing the ad; the news load then waits for
                // onAdClosed.
                dismissLoadingDialog();
                InterstitialAdManager.show(EPFONewsActivity.this);
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload first wipes storage, cookies and cache, then reconfigures the same
                // WebView before loading again.
                clearWebData();
                setupWebView();
                loadNews();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Data is cleared while the WebView still exists; after destroy, the field must not be
        // used again.
        clearWebData();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Without a network, the loading dialog is dismissed and an error dialog is posted through
     * AppUtils.runOnUiThread. Its button calls onBackPressed, which steps back in the WebView
     * history if possible and otherwise leaves. Nothing is shown once the activity is finishing.
     */
    private void loadNews() {
        if (AppUtils.isNetworkAvailable()) {
            showLoadingDialog();
            webView.loadUrl(newsUrl);
        } else {
            if (!isFinishing()) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        DialogUtils.showNetworkErrorDialog(EPFONewsActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The dialog is kept, not cleared, so showLoadingDialog can show the same instance again;
     * exceptions from dismiss are swallowed.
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
     * Runs from onCreate and again on each reload. It finds the same view and installs a fresh
     * NewsWebViewClient each time.
     */
    public void setupWebView() {
        webView = findViewById(R.id.epfoNewsWevView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(new NewsWebViewClient());
        // A fixed mobile browser user agent is sent instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.5790.136 Mobile Safari/537.36");
        webView.getSettings().setUseWideViewPort(true);
        // Runs against whatever document is loaded at this moment; the client repeats the same
        // script for each page that loads.
        webView.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);", null);
    }

    /**
     * Builds the dialog once from layout_loading_dialog, with the message at 1.2x size in black,
     * then reuses it. Repeat calls while it is showing do nothing.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                } else {
                    SpannableString message = new SpannableString(getResources().getString(R.string.please_wait));

                    message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
                    message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(EPFONewsActivity.this);
                    builder.setCancelable(false);
                    View customLayout = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
                    TextView tvProgressMessage = customLayout.findViewById(R.id.tvProgressMessage);
                    tvProgressMessage.setText(message);
                    builder.setView(customLayout);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebStorage and CookieManager are app-wide singletons, so this also clears data for every
     * other WebView in the app. flush writes the cookie removal to storage.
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
}
