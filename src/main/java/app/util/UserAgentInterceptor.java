/*
 * Adds a fixed User-Agent header to every outgoing OkHttp request and logs each request URL.
 */
package app.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Log.w("TAG", "intercept: "+"\noriginalRequest: "+originalRequest.url());

        /*Writing new request*/
        Request requestHeaders = originalRequest.newBuilder()
                .header("User-Agent","Chrome/75.0.3770.142")

                .build();
        // header() replaces any User-Agent already set; the rebuilt request, not the original, is
        // sent on.
        return chain.proceed(requestHeaders);
    }
}
