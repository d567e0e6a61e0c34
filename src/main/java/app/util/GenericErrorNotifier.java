/*
 * Posts code 200 with a null bitmap and the try-again message when BitmapFetchTask cannot read a
 * 200 image body.
 */
package app.util;

import com.norrerio.pf.R;

class GenericErrorNotifier implements Runnable {
    final BitmapFetchTask task;

    GenericErrorNotifier(BitmapFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(200, null, task.context.getString(R.string.something_gone_wrong_please_try_again));
    }
}
