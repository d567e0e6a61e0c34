/*
 * Reports a ProfileRequestTask socket timeout to its RawResponseCallback as code 408, null
 * response and the time-out message.
 */
package app.util;

import com.norrerio.pf.R;

class ProfileTimeoutNotifier implements Runnable {
    final ProfileRequestTask task;

    ProfileTimeoutNotifier(ProfileRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onResult(408, null, task.context.getString(R.string.network_request_time_out));
    }
}
