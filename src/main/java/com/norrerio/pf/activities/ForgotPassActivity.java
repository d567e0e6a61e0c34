/*
 * Opens a password-reset web page in a WebView after a two-step backend handshake. loadEpfoData
 * asks EpfoApiClient for a session and passes the returned HTML and the stored cookie to
 * fetchMemberData. From that reply it takes a URL and headers, copies the cookie into
 * CookieManager and loads the URL. A loading dialog opens at the start and closes when
 * ForgotPassWebClient sees the page finish or when an error dialog appears; that dialog's retry
 * button reruns loadEpfoData. The reload button clears web data, sets up the WebView again and
 * starts over, and onDestroy clears and destroys the WebView.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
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
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class ForgotPassActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Holds the stored session cookie under "Prefs_epfoCookie". onCreate must assign it before
     * loadEpfoData reads it.
     */
    private SharedPreferences prefs;
    CustomImageView reloadView;

    /**
     * One dialog instance, reused for every load attempt.
     */
    Dialog loadingDialog = null;
    /** The 302s answered in a row to the session request. */
    private int redirectRetryCount = 0;

    /**
     * Deletes web storage, all cookies (flushed to disk), the cache including disk files, form
     * data, history and SSL choices, so the next load starts with no session left over. WebStorage
     * and CookieManager are process-wide, so this also affects other WebViews in the app.
     * Exceptions are only printed.
     */
    private void clearWebData() {
        try {
            if (webView != null) {
                WebStorage webStorage = WebStorage.getInstance();
                webStorage.deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                webView.clearSslPreferences();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * How the session status is handled: 200 with HTML continues the flow. 200 with empty HTML
     * shows "service unavailable". 408 shows the returned message. 302 restarts the whole load, up
     * to PassbookActivity.maxRetryCount times in a row. Any other code, and a further 302, shows a
     * time-out message on the main thread.
     */
    private void loadEpfoData() {
        // The network check comes before the dialog is shown. When offline, control goes to the
        // final else branch.
        if (AppUtils.isNetworkAvailable()) {
            showLoadingDialog();

            EpfoApiClient.startSession(this, new EpfoApiClient.SessionCallback() {
                @Override
                public void onSessionResult(int statusCode, String htmlContent, String message) {
                    if (statusCode == 200) {
                        // A 200 resets the counter, so a later run of 302s counts from zero again.
                        redirectRetryCount = 0;
                        List<KeyValuePairRequestModel.KeyValuePairModel> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(htmlContent)) {
                            list.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlContent));
                            // If no cookie is stored, an empty string is sent.
                            list.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));

                            EpfoApiClient.fetchMemberData(ForgotPassActivity.this, new KeyValuePairRequestModel(list), new EpfoApiClient.DataCallback() {
                                @Override
                                public void onDataResult(int statusCode, Response<EPFORequestDataModel> response) {
                                    if (statusCode == 200) {
                                        EPFORequestDataModel eepfoRequestModel = response.body();
                                        // The flow continues only when the body has a non-empty
                                        // APIURL and the activity is not finishing. Otherwise the
                                        // loading dialog is hidden and an error is shown.
                                        if (eepfoRequestModel != null && eepfoRequestModel.getAPIURL() != null && !eepfoRequestModel.getAPIURL().isEmpty() && !isFinishing()) {
                                            String url = eepfoRequestModel.getAPIURL();

                                            Map<String, String> headers = new HashMap<>();
                                            // Each key/value pair in the body's header list
                                            // becomes a request header. If a key repeats, the last
                                            // value wins.
                                            for (int i = 0; i < eepfoRequestModel.getHeader().size(); i++) {
                                                headers.put(eepfoRequestModel.getHeader().get(i).getKey(),
                                                        eepfoRequestModel.getHeader().get(i).getValue());
                                            }

                                            if (AppUtils.isNetworkAvailable()) {
                                                try {
                                                    String cookie = prefs.getString("Prefs_epfoCookie", "");
                                                    CookieManager.getInstance().setAcceptCookie(true);
                                                    // The stored cookie is split on ';' and its first
                                                    // two parts are set as separate cookies. For
                                                    // "a=1;b=2;c=3", "a=1" and "b=2" are set and "c=3"
                                                    // is dropped. A cookie with no ';' makes index 1
                                                    // throw, and the inner catch ignores that, so only
                                                    // the first part is set.
                                                    CookieManager.getInstance().setCookie(url, cookie.split(";")[0]);
                                                    try {
                                                        CookieManager.getInstance().setCookie(url, cookie.split(";")[1]);
                                                    } catch (Exception e) {
                                                    }
                                                    // Third-party cookies are allowed for this WebView.
                                                    // The loading dialog stays open until onPageFinished
                                                    // hides it.
                                                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                                                    webView.loadUrl(url, headers);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (!isFinishing()) {
                                                hideLoadingDialog();
                                                DialogUtils.showNetworkErrorDialog(ForgotPassActivity.this, new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        ForgotPassActivity.this.onBackPressed();
                                                    }
                                                });
                                            }
                                        } else if (!isFinishing()) {
                                            hideLoadingDialog();
                                            showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                                        }
                                    } else {
                                        // For a non-200 reply, the error body is shown and
                                        // dismissing it leaves the activity. If showing it throws,
                                        // the loading dialog is still hidden.
                                        try {
                                            if (!isFinishing()) {
                                                hideLoadingDialog();
                                                DialogUtils.showErrorFromResponse(ForgotPassActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                    @Override
                                                    public void onDialogAction(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                        ForgotPassActivity.this.onBackPressed();
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            hideLoadingDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else if (!ForgotPassActivity.this.isFinishing()) {
                            hideLoadingDialog();
                            showErrorDialog(getString(R.string.epfo_service_unavailable), getResources().getString(R.string.epfo_service_unavailable_message));
                        }
                    } else if (statusCode == 408) {
                        if (!ForgotPassActivity.this.isFinishing()) {
                            hideLoadingDialog();
                            // The null title makes showErrorDialog use the generic error title
                            // with the server's message.
                            showErrorDialog(null, message);
                        }
                    } else if (statusCode == 302 && redirectRetryCount++ < PassbookActivity.maxRetryCount) {
                        Log.e("Tag get ", "fail to load activate uan.");
                        loadEpfoData();
                    } else {
                        // The message is read before posting. isFinishing is checked again inside
                        // the posted Runnable, because the activity can start finishing between
                        // posting and running.
                        final String timeoutMessage = getResources().getString(R.string.network_request_time_out);
                        try {
                            if (!ForgotPassActivity.this.isFinishing() && ForgotPassActivity.this != null) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!ForgotPassActivity.this.isFinishing() && ForgotPassActivity.this != null) {
                                            hideLoadingDialog();
                                            showErrorDialog(getString(R.string.epfo_service_unavailable), timeoutMessage);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            if (!ForgotPassActivity.this.isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        showErrorDialog(getString(R.string.epfo_service_unavailable), timeoutMessage);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        } else if (!isFinishing()) {
            // Offline path: the dialog is hidden and a network error is shown on the UI thread.
            // Dismissing it leaves the activity.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    DialogUtils.showNetworkErrorDialog(ForgotPassActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            ForgotPassActivity.this.onBackPressed();
                        }
                    });
                }
            });
        }
    }

    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                // A dialog that already exists but is hidden is shown again. A new non-cancelable
                // dialog is built and stored in loadingDialog only when none exists yet.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    SpannableString message = new SpannableString(getResources().getString(R.string.please_wait));
                    // Enlarges the whole message by 1.2 times and colors it black.
                    message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);

                    message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so back presses and outside touches do not close it. Only
                    // hideLoadingDialog dismisses it.
                    builder.setCancelable(false);

                    View view = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);

                    TextView tv = view.findViewById(R.id.tvProgressMessage);
                    tv.setText(message);
                    builder.setView(view);

                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Every exit, including the cancel and dismiss actions of the dialogs, reports RESULT_OK
        // to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        AnalyticsTracker.trackActivityEvent("ForgotPassActivity");

        reloadView = findViewById(R.id.civReloadforgotPass);

        // Must run before loadEpfoData, which loads the URL into the webView field.
        setupWebView();

        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: clear the old session, set up the WebView again, then fetch a
                // fresh session.
                clearWebData();
                setupWebView();
                loadEpfoData();
            }
        });

        loadEpfoData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Web data is cleared before the WebView is destroyed, because the webView reference must
        // not be used after destroy.
        clearWebData();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Dismisses only a dialog that is showing. The instance is kept so showLoadingDialog can show
     * it again.
     */
    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ForgotPassWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // After each resource loads, the page's viewport meta is rewritten to width 1024 with
            // initial scale 0, and then the view zooms out so the wide page fits the screen. If
            // the page has no viewport meta, the script fails inside the page, and the null
            // callback means nothing reports the failure back.
            view.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);", null);
            view.zoomOut();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.zoomOut();

            if (!isFinishing()) {
                // Closes the loading dialog once the page has loaded.
                hideLoadingDialog();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default behaviour, so navigation stays inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public void setupWebView() {
        // Each call takes the same view from the layout again and reapplies its settings:
        // JavaScript on, pinch zoom without on-screen buttons, this client, a fixed mobile
        // user-agent, and a wide viewport so that the width=1024 viewport takes effect.
        webView = findViewById(R.id.webVForgotPass);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(new ForgotPassWebClient());

        String userAgent = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.5790.136 Mobile Safari/537.36";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setUseWideViewPort(true);
        String viewport = "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=1024, initial-scale=' + 0);";
        // Runs against whatever page is loaded at that moment. On the first setup in onCreate, no
        // page is loaded yet.
        webView.evaluateJavascript(viewport, null);
    }

    /**
     * A null or "" title becomes the generic error title. The message goes through Html.fromHtml
     * and toString to drop its markup, so "<b>Busy</b>" is shown as "Busy". Try again reruns the
     * whole load, and cancel leaves through onBackPressed.
     */
    public void showErrorDialog(String title, String message) {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    ForgotPassActivity.this,
                    title == null || title.equals("") ? getString(R.string.error) : title,
                    Html.fromHtml(message).toString(),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            loadEpfoData();
                        }
                    },
                    true,
                    getString(R.string.cancel),
                    new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog alertDialog) {
                            onBackPressed();
                        }
                    }
            );
        }
    }
}
