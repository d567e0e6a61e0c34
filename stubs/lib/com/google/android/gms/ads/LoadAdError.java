// Stand-in for Google Mobile Ads' LoadAdError (API not served): why an ad did not load; the stand-in's loads all fail with no fill (code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
