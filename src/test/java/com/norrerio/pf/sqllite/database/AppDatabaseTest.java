/*
 * Runs one Robolectric test against the database singleton from AppDatabase.getInstance. A
 * passbook row and a claim status row are each inserted, read back by UAN, changed, updated and
 * checked field by field, including the lists of Gson-parsed nested models the entities hold. All
 * DAO work runs on a single-thread executor. The test blocks on the future's get, so an assertion
 * failure inside the lambda is rethrown to JUnit as an ExecutionException instead of being lost on
 * the worker thread.
 */
package com.norrerio.pf.sqllite.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.PassbookDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import dao.ClaimStatusDao;
import dao.PassbookDataDao;
import entity.ClaimStatusEntity;
import entity.PassbookEntity;

/**
 * The offline passbook and claim status: stored, updated in place and read back through the DAOs
 * on a worker thread, as PassbookService and ClaimStatusService do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    @Test
    public void storesUpdatesAndReadsPassbookAndClaimStatus() throws Exception {
        // The Robolectric application is the context, and this one db object supplies both DAOs
        // below.
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        // The lambda returns null, so submit takes it as a Callable, which may throw; the trailing
        // get() waits for it and surfaces any AssertionError wrapped in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            PassbookDataDao passbookDao = db.passbookDataDao();
            PassbookEntity passbook = new PassbookEntity();
            passbook.setUan("100200300400");
            passbook.setMemberId("MHBAN00123450000012345");
            passbook.setBalance(1000);
            passbook.setTotalBalance(2500.5);
            passbook.setDateStoredDate(new Date(1700000000000L));
            // The year is built from JSON with Gson so that its nested detail list is filled
            // without setters; the checks at the end prove this list survives storage.
            passbook.setPassbookData(Arrays.asList(gson.fromJson("{\"year\":\"2023\",\"totalBalance\":2500.5,\"passbookDataDetail\":[{\"particulars\":\"Cont. For Due-Month 032023\",\"depositEmployeeShare\":1800}]}", PassbookDataModel.PassbookData.class)));
            passbookDao.insert(passbook);

            // The passbook DAO returns a list for a UAN, and the row read back must have an id
            // above zero assigned by the insert.
            PassbookEntity stored = passbookDao.findByUan("100200300400").get(0);
            assertTrue(stored.getId() > 0);
            stored.setBalance(1200);
            // The row read back is updated, not the original object, so it carries its id; the
            // next read must then show one row with the new balance, not two rows.
            passbookDao.update(stored);

            List<PassbookEntity> rows = passbookDao.findByUan("100200300400");
            assertEquals(1, rows.size());
            // A delta of 0 demands an exact round trip of 1200 here and 2500.5 on the next line.
            assertEquals(1200, rows.get(0).getBalance(), 0);
            assertEquals(2500.5, rows.get(0).getTotalBalance(), 0);
            assertEquals("MHBAN00123450000012345", rows.get(0).getMemberId());
            // Date equality compares milliseconds, so the stored date must come back to the
            // millisecond.
            assertEquals(new Date(1700000000000L), rows.get(0).getDateStoredDate());
            PassbookDataModel.PassbookData year = rows.get(0).getPassbookData().get(0);
            assertEquals("2023", year.getYear());
            assertEquals(1800, year.getPassbookDataDetail().get(0).getDepositEmployeeShare(), 0);
            // An unknown UAN gives an empty list from this DAO, not null.
            assertTrue(passbookDao.findByUan("999999999999").isEmpty());

            ClaimStatusDao claimDao = db.claimStatusDao();
            ClaimStatusEntity claim = new ClaimStatusEntity();
            claim.setUan("100200300400");
            claim.setId("MHBAN00123450000012345");
            claim.setCompanyName("Acme Works");
            claim.setMessage("Claims found");
            claim.setClaimStatusDetails(Arrays.asList(gson.fromJson("{\"status\":\"Settled\"}", ClaimStatusResponse.ClaimStatusDetails.class)));
            claimDao.insert(claim);

            // The claim DAO returns a single entity, or null when nothing matches. The string set
            // with setId is separate from getRecordId, which the check below uses to confirm that
            // the update kept the same row.
            ClaimStatusEntity storedClaim = claimDao.findByUan("100200300400");
            storedClaim.setMessage("Claims updated");
            claimDao.update(storedClaim);

            ClaimStatusEntity readClaim = claimDao.findByUan("100200300400");
            assertEquals(storedClaim.getRecordId(), readClaim.getRecordId());
            assertEquals("Claims updated", readClaim.getMessage());
            assertEquals("Acme Works", readClaim.getCompanyName());
            assertEquals("Settled", readClaim.getClaimStatusDetails().get(0).getStatus());
            assertNull(claimDao.findByUan("999999999999"));
            return null;
        }).get();
    }
}
