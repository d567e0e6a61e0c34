package com.norrerio.pf.api;

import java.io.IOException;

import constants.Constants;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the calls that belong to the signed-in user (saved loans, loan eligibility, referrals):
 * sends the user's token, which those screens load into Constants.userToken before calling.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + Constants.userToken)
                .build();
        return chain.proceed(request);
    }
}
