/*
 * Runs the Play in-app review flow and reports an int result through ReviewCallback. requestReview
 * asks ReviewManager for a ReviewInfo. When that task succeeds, onReviewRequested launches the
 * flow on the given activity, and on completion onReviewFlowComplete turns the ReviewInfo text
 * into 1 or 0. A failed request reports 0 straight away.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewHelper {
    /**
     * Created once in the constructor and reused both to request the ReviewInfo and to launch the
     * flow.
     */
    private final ReviewManager reviewManager;

    public InAppReviewHelper(Context context) {

        Log.d("InAppReviewUtility", "Using ReviewManager for production mode.");
        reviewManager = ReviewManagerFactory.create(context);
    }




    /**
     * Takes the text from 7 characters past the start of isNoOp up to, but not including, the last
     * character of ReviewInfo.toString. The result is 1 if that text contains false, else 0. If
     * isNoOp is absent, indexOf gives -1 and the read starts at index 6.
     */
    private static void onReviewFlowComplete(ReviewInfo reviewInfo, ReviewCallback callback, Task task) {
        Log.d("InAppReviewUtility", "Review flow completed.");
        // Reports 1 when the review info says the flow was not a no-op
        String sub_res = reviewInfo.toString().substring(reviewInfo.toString().indexOf("isNoOp") + 7, reviewInfo.toString().length() - 1);
        Log.d("InAppReviewUtility", "addOnCompleteListener = " + reviewInfo.toString());
        callback.onReviewResult(sub_res.contains("false") ? 1 : 0);
    }

    /**
     * The task holds a ReviewInfo only when it succeeded, so the cast happens only in that branch.
     */
    private void onReviewRequested(Activity activity, ReviewCallback callback, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
            // The result comes from reviewInfo. flowTask's outcome is ignored.
            flow.addOnCompleteListener(flowTask -> onReviewFlowComplete(reviewInfo, callback, flowTask));
        } else {
            Log.e("InAppReviewUtility", "Failed to request review flow: " + task.getException());
            callback.onReviewResult(0);
        }
    }

    public void requestReview(Activity activity, ReviewCallback callback) {
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewRequested(activity, callback, task));
    }

    public interface ReviewCallback {
        void onReviewResult(int resultCode);
    }


}
