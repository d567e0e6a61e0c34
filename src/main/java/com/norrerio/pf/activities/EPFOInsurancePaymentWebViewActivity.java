/*
 * Loads the payment page URL passed in the "paymentUrl" intent extra and reports the outcome
 * through setResult. The result code is 2 and the "MESSAGE" extra is "done" or "fail". onCreate
 * either calls loadPaymentPage or shows an error dialog that finishes. The page client checks each
 * finished URL, and back press decides from the last one stored in currentUrl.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import app.util.AppUtils;

public class EPFOInsurancePaymentWebViewActivity extends LocaleBaseActivity {
    WebView paymentWebView;
    String paymentUrl, currentUrl;
    /**
     * One intent serves every exit; each exit overwrites MESSAGE before passing it to setResult.
     */
    Intent resultIntent = new Intent();

    public void loadPaymentPage() {
        try {
            WebSettings webSettings = paymentWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            paymentWebView.loadUrl(paymentUrl);
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.e("WebView", url);
                    currentUrl = url;
                    // Plain case-sensitive substring match; a URL such as ".../Success.aspx?ref=1"
                    // reports "done", but "success.aspx" would match neither branch.
                    if (url.contains("Success.aspx")) {
                        resultIntent.putExtra("MESSAGE", "done");
                        setResult(2, resultIntent);
                        finish();
                    }
                    if (currentUrl.contains("failure.aspx")) {
                        resultIntent.putExtra("MESSAGE", "fail");
                        setResult(2, resultIntent);
                        finish();
                    }
                }
            };
            paymentWebView.setWebViewClient(webViewClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports "done" only when the last finished page was the success page; any other page, or
        // none yet (currentUrl null), reports "fail".
        Log.e("BackPress", String.valueOf(currentUrl));
        if (currentUrl != null && currentUrl.contains("Success.aspx")) {
            resultIntent.putExtra("MESSAGE", "done");
            setResult(2, resultIntent);
            finish();
        } else {
            resultIntent.putExtra("MESSAGE", "fail");
            setResult(2, resultIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epfo_insurance_payment_web_view);
        paymentWebView = findViewById(R.id.paymentWebView);
        paymentUrl = getIntent().getExtras().getString("paymentUrl");
        // An empty or missing URL shows an error dialog instead, and dismissing it closes the
        // activity without setting a result.
        if (!TextUtils.isEmpty(paymentUrl) && paymentUrl != null) {
            loadPaymentPage();
        } else {
            AppUtils.showErrorDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }
}
