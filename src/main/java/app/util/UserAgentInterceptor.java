package app.util;

import android.util.Log;

import java.io.IOException;

import ye.b0_2;
import ye.t_2;
import ye.z_2;

public class UserAgentInterceptor implements t_2 {

    @Override
    public b0_2 a(t_2.a_2 chain) throws IOException {
        z_2 originalRequest = chain.request();
        Log.w("TAG", "intercept: "+"\noriginalRequest: "+originalRequest.h());

        /*Writing new request*/
        z_2 requestHeaders = originalRequest.g()
                .c("User-Agent","Chrome/75.0.3770.142")

                .b();
        return chain.a(requestHeaders);
    }
}
