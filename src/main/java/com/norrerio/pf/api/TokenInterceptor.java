package com.norrerio.pf.api;

import android.text.TextUtils;

import java.io.IOException;

import app.util.DialogUtils;
import constants.Constants;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every call to the app's own server: "Timestamp" holds the send time in milliseconds and
 * "Signature" DialogUtils.HashUtils.hashAndSign of it. Once a login has set Constants.authToken,
 * it goes along as a bearer token.
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Request.Builder builder = chain.request().newBuilder()
                .header("Timestamp", timestamp)
                .header("Signature", DialogUtils.HashUtils.hashAndSign(timestamp));
        if (!TextUtils.isEmpty(Constants.authToken)) {
            builder.header("Authorization", "Bearer " + Constants.authToken);
        }
        return chain.proceed(builder.build());
    }
}
