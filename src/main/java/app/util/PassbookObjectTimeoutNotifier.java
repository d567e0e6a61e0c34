package app.util;

import com.norrerio.pf.R;

/**
 * Posted to the UI thread when PassbookObjectFetcher times out. The 408 lets callers tell a
 * timeout apart from the 500 used for other failures.
 */
class PassbookObjectTimeoutNotifier implements Runnable {

    /** The [PassbookObjectFetcher] whose callback and context are used. */
    final PassbookObjectFetcher fetcher;

    /**
     * Creates a timeout notifier bound to the given [PassbookObjectFetcher].
     *
     * @param fetcher The fetcher whose callback should be notified of the timeout.
     */
    PassbookObjectTimeoutNotifier(PassbookObjectFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Invokes [ModelCallback.onResult] with HTTP status 408 (Request Timeout)
     * and passes the localized service-unavailable message.
     */
    @Override
    public void run() {
        fetcher.callback.onResult(
                408,                                                                                     // HTTP status code
                null,                                                                                   // No response body
                fetcher.context.getString(R.string.epfo_service_unavailable_message)        // Error message
        );
    }
}
