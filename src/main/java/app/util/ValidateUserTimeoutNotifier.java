/*
 * Posted by ValidateUserFetcher on a socket timeout; it calls that fetcher's KeyValueCallback with
 * 408, no model and the service-unavailable string.
 */
package app.util;

import com.norrerio.pf.R;

class ValidateUserTimeoutNotifier implements Runnable{

    final ValidateUserFetcher fetcher;

    ValidateUserTimeoutNotifier(ValidateUserFetcher fetcher){
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.callback.onResult(
                408,                                                                                              // HTTP status code
                null,                                                                                            // No response body
                fetcher.context.getString(R.string.epfo_service_unavailable_message)        // Error message
        );
    }
}
