/*
 * Reports any non-200 image response from BitmapFetchTask as code 408 with a null bitmap and the
 * try-again message.
 */
package app.util;

import com.norrerio.pf.R;

class NonOkStatusNotifier implements Runnable {
    final BitmapFetchTask task;

    NonOkStatusNotifier(BitmapFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(408, null, task.context.getString(R.string.something_gone_wrong_please_try_again));
    }
}
