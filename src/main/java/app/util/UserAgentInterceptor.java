package app.util;

import android.util.Log;

import java.io.IOException;

import ye.b0_2;
import ye.t_2;
import ye.z_2;

public class UserAgentInterceptor implements t_2 {

    @Override
    public b0_2 intercept(t_2.a_2 chain) throws IOException {
        z_2 originalRequest = chain.request();
        Log.w("TAG", "intercept: "+"\noriginalRequest: "+originalRequest.url());

        /*Writing new request*/
        z_2 requestHeaders = originalRequest.newBuilder()
                .header("User-Agent","Chrome/75.0.3770.142")

                .build();
        return chain.proceed(requestHeaders);
    }
}
