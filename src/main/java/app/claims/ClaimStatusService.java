/*
 * Stores and reads a claim-status record looked up by UAN through a database DAO, doing every
 * lookup on one background thread and reporting through ClaimStatusCallback. getClaimStatus queues
 * queryClaimStatus, which copies the stored entity into a ClaimStatusResponse and calls onSuccess
 * only when it has claim details. saveClaimStatus runs that lookup, and its outcome chooses the
 * write: a found record is updated under its record id, and any other outcome leads to an insert.
 * Every callback runs on the executor thread, not on the caller's.
 */
package app.claims;

import android.content.Context;

import dao.ClaimStatusDao;

import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.sqllite.database.AppDatabase;

import entity.ClaimStatusEntity;

import app.util.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClaimStatusService {
    /**
     * Both fields are set once in the constructor. The executor runs one task at a time in
     * submission order, so lookups and saves queued on this instance never overlap.
     */
    private ClaimStatusDao claimDao;
    private ExecutorService executor;

    public interface ClaimStatusCallback {
        void onSuccess(ClaimStatusResponse response);
        void onError(String error);
    }

    public ClaimStatusService(Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        claimDao = db.claimStatusDao();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Runs on the executor thread. A record that exists but has null or empty claim details is
     * reported through onError, just like a missing one, so saveClaimStatus then inserts instead
     * of updating.
     */
    private void queryClaimStatus(String uan, ClaimStatusCallback callback) {
        try {
            ClaimStatusEntity entity = claimDao.findByUan(uan);
            if (entity != null) {
                ClaimStatusResponse response = new ClaimStatusResponse();
                response.setRecordId(entity.getRecordId());
                response.setId(entity.getId());
                response.setUAN(entity.getUan());
                response.setCompanyName(entity.getCompanyName());
                response.setMessage(entity.getMessage());
                response.setClaimStatusDetails(entity.getClaimStatusDetails());
                response.setDateStoredDate(entity.getDateStoredDate());

                if (response.getClaimStatusDetails() == null || response.getClaimStatusDetails().isEmpty()) {

                    callback.onError("No Claim data available For UAN: " + uan);
                } else callback.onSuccess(response);
            }else {
                callback.onError("No Claim data available For UAN: " + uan);
            }
        } catch (Exception e) {
            // Also reached if the callback's own onSuccess throws, since that call sits inside the
            // try; the same callback then gets onError with the exception's message, which may be
            // null.
            callback.onError(e.getMessage());
        }
    }
    /**
     * Returns at once; the result arrives later on the executor thread.
     */
    public void getClaimStatus(String uan, ClaimStatusCallback callback) {
        executor.execute(() -> {
            queryClaimStatus(uan, callback);
        });
    }
    public void saveClaimStatus(String uan, ClaimStatusResponse response, ClaimStatusCallback callback) {
        // The write runs directly inside the lookup's callback, on the same single thread, so the
        // lookup and the write run together with no other task in between.
        getClaimStatus(uan, new ClaimStatusCallback() {

            // A stored record exists: update it under its record id
            @Override
            public void onSuccess(ClaimStatusResponse resp) {
                // The write runs inline on the executor thread, so whatever it throws is caught
                // by this catch.
                try {
                    {
                        ClaimStatusEntity claim = new ClaimStatusEntity();
                        claim.setUan(uan);
                        claim.setId(response.getId());
                        // Only the record id comes from the stored row; every other field comes
                        // from the incoming response or the current time, so the stored values are
                        // replaced.
                        claim.setRecordId(resp.getRecordId());
                        claim.setCompanyName(response.getCompanyName());
                        claim.setMessage(response.getMessage());
                        claim.setClaimStatusDetails(response.getClaimStatusDetails());
                        claim.setDateStoredDate(AppUtils.currentTimestamp("dd-MMM-yyyy hh:mm:ss a"));
                        claimDao.update(claim);


                        // Null is passed, so the caller learns only that the write finished, not
                        // what was stored.
                        callback.onSuccess(null);
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }

            // Nothing usable stored: insert a new record
            @Override
            public void onError(String error) {

                try {

                    {
                        // The record id is left unset here, unlike the update path.
                        ClaimStatusEntity claim = new ClaimStatusEntity();
                        claim.setUan(uan);
                        claim.setId(response.getId());
                        claim.setCompanyName(response.getCompanyName());
                        claim.setMessage(response.getMessage());
                        claim.setClaimStatusDetails(response.getClaimStatusDetails());
                        claim.setDateStoredDate(AppUtils.currentTimestamp("dd-MMM-yyyy hh:mm:ss a"));
                        claimDao.insert(claim);

                        callback.onSuccess(null);
                    }
                } catch (Exception e) {
                    // The lookup's error text is dropped; only a failure of the insert reaches the
                    // caller.
                    callback.onError(e.getMessage());
                }
            }

        });
    }

}
