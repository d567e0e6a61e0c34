/*
 * Posted by LoginPageFetcher after a socket timeout; it reports 408, with a null body and cookie
 * and the service-unavailable string, to that fetcher's callback.
 */
package app.util;

import com.norrerio.pf.R;

class LoginTimeoutNotifier implements Runnable {


    final LoginPageFetcher fetcher;

    LoginTimeoutNotifier(LoginPageFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.callback.onResult(
                408,
                null,
                null,
                fetcher.context.getString(R.string.epfo_service_unavailable_message));
    }

}
