/*
 * Drives the claim status screens under Robolectric. Each test fills in ClaimStatusActivity, reads
 * the captcha and OTP the shared server last issued, and follows each started screen, checking
 * counts, lists and dialogs. Remote config flags are set by writing RemoteConfigHelper's static
 * map in place and are cleared after every test. So each test starts on the default path, with the
 * captcha shown on the form and an OTP step. Answers arrive on network threads, so each helper
 * idles the main looper until the screen or value it needs is there before acting.
 */
package com.norrerio.pf.claims;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.follow;
import static com.norrerio.pf.Screens.start;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.CaptchaClaimStatusActivity;
import com.norrerio.pf.activities.ClaimStatusActivity;
import com.norrerio.pf.activities.ClaimStatusDataDetailsActivity;
import com.norrerio.pf.activities.ClaimStatusDetailActivity;
import com.norrerio.pf.activities.ClaimStatusDetailListActivity;
import com.norrerio.pf.activities.ClaimStatusOtpVerificationActivity;
import com.norrerio.pf.activities.NewClaimStatusDataActivity;
import com.norrerio.pf.activities.ResetPasswordActivity;
import com.norrerio.pf.models.ClaimStatusResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;
import standin.StandIn;

/** The claim status jobs, run from ClaimStatusActivity as a member would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClaimStatusTest {
    /**
     * One server shared across test classes; latestCaptcha and latestOtp give what it handed out
     * last, so they are read right after the request that caused them.
     */
    final StandIn server = StandIn.shared();

    /**
     * Declared because a field initialiser may throw a checked exception only if every constructor
     * declares it, and StandIn.shared() is called there.
     */
    public ClaimStatusTest() throws Exception {
    }

    /** Sets (or, with null, clears) a remote config value, as the console would. */
    @SuppressWarnings("unchecked")
    static void remoteConfig(String key, String value) throws Exception {
        // The map is a private static, so a change made here is seen by every later reader in this
        // process; hence the @After reset.
        Field values = RemoteConfigHelper.class.getDeclaredField("values");
        values.setAccessible(true);
        if (value == null) {
            ((Map<String, String>) values.get(null)).remove(key);
        } else {
            ((Map<String, String>) values.get(null)).put(key, value);
        }
    }

    /** Waits until `from` starts a screen, which must be of the given class, and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        // peek leaves the intent queued, so follow can still take it with getNextStartedActivity
        // once the start has happened.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    static void clickDialogButton() {
        // Needs a dialog with a btn_positive view to have been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    @After
    public void defaultRemoteConfig() throws Exception {
        // Removing the keys returns RemoteConfigHelper to whatever it does for a missing key, so
        // one test's flag doesn't reach the next.
        remoteConfig("showCaptchaInMemberHomeModules", null);
        remoteConfig("showClaimStatusWithoutOtp", null);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean captchaShown(Activity screen, int id) {
        Drawable image = ((ImageView) screen.findViewById(id)).getDrawable();
        // The captcha counts as shown only when a bitmap is set; a drawable of another type, or a
        // BitmapDrawable without a bitmap, doesn't count.
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null;
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The form filled in and sent; returns it once the captcha shows. */
    static ClaimStatusActivity login(String uan, String password) throws Exception {
        ClaimStatusActivity form = start(ClaimStatusActivity.class, null);
        type(form, R.id.etClaimStatusUAN, uan);
        type(form, R.id.etClaimStatusPassword, password);
        form.findViewById(R.id.ctvClaimStatusGetStatus).performClick();
        // The first click sends the UAN and password, and the form fetches a captcha and shows it
        // in place. Returning only once its bitmap is there means server.latestCaptcha() then
        // matches the captcha on screen.
        waitUntil(() -> captchaShown(form, R.id.ivClaimStatusCaptcha));
        return form;
    }

    ClaimStatusActivity submitCaptcha(ClaimStatusActivity form, String captcha) {
        type(form, R.id.etClaimStatusCaptcha, captcha);
        // The second click on the same button sends the credentials with the captcha answer.
        form.findViewById(R.id.ctvClaimStatusGetStatus).performClick();
        return form;
    }

    ClaimStatusOtpVerificationActivity otp(Activity from) throws Exception {
        ClaimStatusOtpVerificationActivity otp = next(from, ClaimStatusOtpVerificationActivity.class);
        // Uses the OTP the server issued last, so this must run after the screen that asked for it
        // has started.
        type(otp, R.id.etAuthOTP, server.latestOtp());
        otp.findViewById(R.id.ctvVerifyOtp).performClick();
        return otp;
    }

    static NewClaimStatusDataActivity counts(Activity from, String pending, String settled, String rejected) throws Exception {
        NewClaimStatusDataActivity counts = next(from, NewClaimStatusDataActivity.class);
        // A header gains "(" only once its count is filled in. Only the first line of each header
        // is compared, since more text may follow.
        waitUntil(() -> text(counts, R.id.ctvPendingClaims).contains("("));
        assertEquals("Pending claims (" + pending + ")", text(counts, R.id.ctvPendingClaims).split("\n")[0]);
        assertEquals("Settled claims (" + settled + ")", text(counts, R.id.ctvSettledClaims).split("\n")[0]);
        assertEquals("Rejected claims (" + rejected + ")", text(counts, R.id.ctvRejectedClaims).split("\n")[0]);
        return counts;
    }

    @Test
    public void memberSeesCountsAndListOfClaimsWhichAreStored() throws Exception {
        ClaimStatusActivity form = submitCaptcha(login("100200300400", "Asha@2024"), server.latestCaptcha());
        // The right captcha and OTP for this UAN give one claim of each status.
        NewClaimStatusDataActivity counts = counts(otp(form), "1", "1", "1");
        counts.findViewById(R.id.ctvRejectedClaims).performClick();
        // Clicking the rejected header lists only the rejected claims.
        RecyclerView rows = next(counts, ClaimStatusDataDetailsActivity.class).findViewById(R.id.rvClaimData);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("BLUEWAVE SOFTWARE SOLUTIONS PVT LTD", text(rows.getChildAt(0), R.id.tvClaimDetailsCompany));
        assertEquals("Claim KNBNG230700067890 · Form-31 (PF Advance)", text(rows.getChildAt(0), R.id.tvClaimDetailsClaimId));
        assertEquals("Received on 05/07/2023", text(rows.getChildAt(0), R.id.tvClaimDetailsReceived));
        assertEquals("Cancelled cheque not legible", text(rows.getChildAt(0), R.id.tvClaimDetailsRemarks));

        // The fetched response must also be stored under the UAN, with all three claims and not
        // only the one shown.
        LocalDataHelper local = new LocalDataHelper(RuntimeEnvironment.getApplication());
        AtomicReference<ClaimStatusResponse> stored = new AtomicReference<>();
        waitUntil(() -> {
            // The store is written asynchronously, so each poll observes again. compareAndSet
            // keeps the first non-null value delivered, and a null delivery leaves the reference
            // unset.
            local.getClaimStatus("100200300400").observeForever(found -> stored.compareAndSet(null, found));
            return stored.get() != null;
        });
        assertEquals(3, stored.get().getClaimStatusDetails().size());
    }

    @Test
    public void secondMemberSeesTheirsThroughTheCaptchaScreen() throws Exception {
        // With this flag on, the captcha moves to its own screen, CaptchaClaimStatusActivity,
        // instead of appearing on the form.
        remoteConfig("showCaptchaInMemberHomeModules", "true");
        ClaimStatusActivity form = start(ClaimStatusActivity.class, null);
        type(form, R.id.etClaimStatusUAN, "100200300401");
        type(form, R.id.etClaimStatusPassword, "Ravi@5678");
        form.findViewById(R.id.ctvClaimStatusGetStatus).performClick();
        CaptchaClaimStatusActivity captcha = next(form, CaptchaClaimStatusActivity.class);
        waitUntil(() -> captchaShown(captcha, R.id.ivCaptchaImage));
        type(captcha, R.id.etCaptchaAnswer, server.latestCaptcha());
        captcha.findViewById(R.id.ctvCaptchaSubmit).performClick();
        // The second UAN has only one rejected claim.
        counts(otp(captcha), "0", "0", "1");
    }

    @Test
    public void memberWiseClaimStatusWithoutOtp() throws Exception {
        // With this flag on, the app goes from the captcha straight to a list of member ids, with
        // no OTP and no counts screen.
        remoteConfig("showClaimStatusWithoutOtp", "true");
        ClaimStatusActivity form = submitCaptcha(login("100200300400", "Asha@2024"), server.latestCaptcha());
        ClaimStatusDetailActivity memberIds = next(form, ClaimStatusDetailActivity.class);
        RecyclerView ids = memberIds.findViewById(R.id.recClaimDetails);
        assertEquals(2, ids.getAdapter().getItemCount());
        // Row 1 is this UAN's second member id; clicking it lists that id's claims.
        assertEquals("KNBNG00543210000067890", text(ids.getChildAt(1), R.id.tvClaimStausItemMemberId));
        ids.getChildAt(1).performClick();
        RecyclerView claims = next(memberIds, ClaimStatusDetailListActivity.class).findViewById(R.id.recClaimDetailsList);
        assertEquals(2, claims.getAdapter().getItemCount());
        // Status and amount are joined by a middle dot; the double space is part of the expected
        // text.
        assertEquals("Pending  · ₹ 50000", text(claims.getChildAt(0), R.id.tvClaimDetailsStatus));
        assertEquals("Rejected  · ₹ 120000", text(claims.getChildAt(1), R.id.tvClaimDetailsStatus));
    }

    @Test
    public void storedStatusOpensWhenTheServerIsUnreachable() throws Exception {
        // Saved beforehand as if an earlier fetch had stored it: one rejected and one settled
        // claim, so the counts read 0, 1 and 1.
        String json = "{\"UAN\":\"100200300401\",\"companyName\":\"DECCAN AUTO COMPONENTS LTD\",\"claimStatusDetails\":"
                + "[{\"claimId\":\"MHBAN230300004321\",\"status\":\"Rejected\"},{\"claimId\":\"X1\",\"status\":\"Settled\"}]}";
        new LocalDataHelper(RuntimeEnvironment.getApplication())
                .updateClaimData("100200300401", new Gson().fromJson(json, ClaimStatusResponse.class));
        // Kept so it can be restored in finally; requests go through the HTTPS proxy this property
        // names.
        String port = System.getProperty("https.proxyPort");
        // Port 0 binds some free port; once the socket closes, connections to it are refused, so
        // no request reaches the server.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ClaimStatusActivity form = start(ClaimStatusActivity.class, null);
            type(form, R.id.etClaimStatusUAN, "100200300401");
            type(form, R.id.etClaimStatusPassword, "Ravi@5678");
            form.findViewById(R.id.ctvClaimStatusGetStatus).performClick();
            // No captcha or OTP step is involved: the failed request sends the form straight to
            // the stored counts.
            NewClaimStatusDataActivity stored = counts(form, "0", "1", "1");
            assertTrue(text(stored, R.id.atLastUpdatedNote).startsWith("You are viewing your claim status as saved on"));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void wrongCaptchaShowsItsMessageAndTryAgainLoadsANewOne() throws Exception {
        ClaimStatusActivity form = login("100200300400", "Asha@2024");
        // Saved so that a newly issued captcha can be told apart after the retry.
        String shown = server.latestCaptcha();
        submitCaptcha(form, "WRONG1");
        waitUntil(() -> dialogText().startsWith("Incorrect captcha\nThe captcha you entered is incorrect. Please try again.\n"));
        clickDialogButton();
        // Both conditions are needed: the form's old bitmap alone would already satisfy the
        // second.
        waitUntil(() -> !shown.equals(server.latestCaptcha())
                && captchaShown(form, R.id.ivClaimStatusCaptcha));
        // The wrong answer is cleared for the new captcha.
        assertEquals("", text(form, R.id.etClaimStatusCaptcha));
    }

    @Test
    public void wrongOtpShowsItsMessage() throws Exception {
        ClaimStatusActivity form = submitCaptcha(login("100200300401", "Ravi@5678"), server.latestCaptcha());
        ClaimStatusOtpVerificationActivity otp = next(form, ClaimStatusOtpVerificationActivity.class);
        // Picks a six-digit code that differs from the one the server issued.
        type(otp, R.id.etAuthOTP, server.latestOtp().equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.ctvVerifyOtp).performClick();
        waitUntil(() -> dialogText().startsWith("Incorrect OTP\nThe OTP you entered is incorrect. Please enter the valid 6 digit OTP.\n"));
        // A wrong OTP keeps the user on this screen; nothing is started.
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void expiredPasswordOffersTheReset() throws Exception {
        submitCaptcha(login("100200300402", "Meena@1234"), server.latestCaptcha());
        // The dialog's texts in order: the title, the message, then the button label.
        waitUntil(() -> dialogText().startsWith("Password expired\nYour EPFO password has expired. Please reset it to continue.\nChange password"));
        clickDialogButton();
        // The positive button starts the password reset screen.
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyUanAndWrongPasswordAreRefusedOnTheForm() throws Exception {
        ClaimStatusActivity form = start(ClaimStatusActivity.class, null);
        type(form, R.id.etClaimStatusPassword, "Asha@2024");
        form.findViewById(R.id.ctvClaimStatusGetStatus).performClick();
        // An empty UAN is caught before any request: the error shows on the field and the captcha
        // area stays hidden.
        assertEquals("Enter UAN", ((TextView) form.findViewById(R.id.etClaimStatusUAN)).getError().toString());
        assertEquals(View.GONE, form.findViewById(R.id.llClaimStatusCaptcha).getVisibility());

        // A wrong password passes the form's checks and is refused by the server after the
        // captcha. The error then lands on the password field and the captcha area is no longer
        // visible.
        ClaimStatusActivity wrong = submitCaptcha(login("100200300400", "Asha@2025"), server.latestCaptcha());
        waitUntil(() -> ((TextView) wrong.findViewById(R.id.etClaimStatusPassword)).getError() != null);
        assertEquals("Invalid UAN or password.", ((TextView) wrong.findViewById(R.id.etClaimStatusPassword)).getError().toString());
        assertFalse(wrong.findViewById(R.id.llClaimStatusCaptcha).getVisibility() == View.VISIBLE);
    }
}
