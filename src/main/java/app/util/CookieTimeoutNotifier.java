/*
 * Reports a CookieFetchTask socket timeout to its TextResponseCallback as code 408, null body and
 * the time-out message.
 */
package app.util;

import com.norrerio.pf.R;

class CookieTimeoutNotifier implements Runnable {
    final CookieFetchTask task;

    CookieTimeoutNotifier(CookieFetchTask task) {
        this.task = task;
    }

    public void run() {
        task.callback.onResult(408, null, task.context.getString(R.string.network_request_time_out));
    }
}
