/*
 * Posted by EpfoResponseFetcher after a socket timeout, it calls that fetcher's callback with 408,
 * no body and the service-unavailable string, reading callback and context from the fetcher's
 * fields.
 */
package app.util;

import com.norrerio.pf.R;

class EpfoResponseTimeoutNotifier implements Runnable {

    final EpfoResponseFetcher fetcher;

    EpfoResponseTimeoutNotifier(EpfoResponseFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.callback.onResult(
                408,                                                                                                  // HTTP code
                null,                                                                                                   // No response body
                fetcher.context.getString(R.string.epfo_service_unavailable_message)              // Error message
        );
    }
}
