/*
 * Runs on the UI thread after a session request times out and reports code 408 with the network
 * time-out text to the session's callback.
 */
package app.util;

import com.norrerio.pf.R;

class TimeoutTask implements Runnable {
    final SessionTask sessionTask;

    TimeoutTask(SessionTask sessionTask) {
        this.sessionTask = sessionTask;
    }

    @Override
    public void run() {
        sessionTask.callback.onSessionResult(408, null, sessionTask.context.getString(R.string.network_request_time_out));
    }
}
