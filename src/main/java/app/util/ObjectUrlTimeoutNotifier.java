/*
 * Posted by ObjectUrlFetcher on a socket timeout; it reports 408, no result and the
 * service-unavailable string to that fetcher's callback.
 */
package app.util;

import com.norrerio.pf.R;

class ObjectUrlTimeoutNotifier implements Runnable{

    final ObjectUrlFetcher fetcher;

    ObjectUrlTimeoutNotifier(ObjectUrlFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.callback.onResult(
                408,                                                                                     // HTTP status code
                null,                                                                                   // No response body
                fetcher.context.getString(R.string.epfo_service_unavailable_message)        // Error message
        );
    }
}
