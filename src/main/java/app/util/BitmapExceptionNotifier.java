/*
 * Reports any non-timeout exception caught in BitmapFetchTask to its BitmapCallback as code 408,
 * null bitmap and the time-out message.
 */
package app.util;

import com.norrerio.pf.R;

class BitmapExceptionNotifier implements Runnable {
    final BitmapFetchTask task;

    BitmapExceptionNotifier(BitmapFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(408, null, task.context.getString(R.string.network_request_time_out));
    }
}
