/*
 * Drives the passbook screens under Robolectric against the server from StandIn.shared(), as a
 * member would: fill in UAN and password, answer the captcha either inline or on CaptchActivity,
 * type the OTP, and check the balances on PassbookDetailActivityNew. The static helpers chain
 * these steps. form() submits the login, answer() submits one field and waits for the next one to
 * show, and passbook() submits the OTP and follows the started activity through next(). Expected
 * amounts are read back from the server's Members data rather than written out, so
 * assertBalances() keeps step with that data.
 */
package com.norrerio.pf.passbook;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.follow;
import static com.norrerio.pf.Screens.start;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.CaptchActivity;
import com.norrerio.pf.activities.ClaimStatusOtpVerificationActivity;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.activities.PassbookDetailActivityNew;
import com.norrerio.pf.activities.PassbookOtpVerificationActivity;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import standin.Members;
import standin.StandIn;

/** The passbook job as a member does it: UAN and password, captcha, OTP, and the passbook. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {
    /**
     * UANs known to the server's Members data. ASHA's account is expected to carry two member IDs,
     * as anotherMemberIdSwitchesTheCards checks through its spinner.
     */
    static final String ASHA = "100200300400", RAVI = "100200300401";
    /**
     * One server instance is shared by every test, so any change made to it, such as a member's
     * password, has to be put back before the test ends.
     */
    StandIn server = StandIn.shared();

    public PassbookTest() throws Exception {
    }

    /** Each test starts on an empty store, as on a fresh install: the app keeps its database in a static. */
    @Before
    @After
    public void emptyStore() throws Exception {
        // Runs from both @Before and @After, so a test neither sees nor leaves behind stored
        // passbooks.
        Screens.emptyStore();
    }

    @Test
    public void formCaptchaAndOtpBringTheMembersPassbook() throws Exception {
        // A null intent keeps the whole flow on PassbookActivity: the captcha and the OTP are
        // answered on the same form.
        PassbookActivity form = form(null, RAVI, "Ravi@5678");
        // The captcha answer is taken from the server itself, as the last one it issued.
        answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
        assertBalances(passbook(form, server.latestOtp()), RAVI, "MHBAN00987650000004321");
    }

    /** The login form is form-encoded: "&" and "+" in the password reach the portal as typed. */
    @Test
    public void aPasswordWithAmpersandAndPlusSignsIn() throws Exception {
        // Fetches the server's record for this member so that the password can be changed for this
        // test only.
        Members.Member ravi = server.members.byUan(RAVI);
        try {
            // The server must hold the new password before the form sends it, otherwise sign-in
            // would fail on the password rather than test the encoding.
            ravi.password = "Ravi&5+678";
            PassbookActivity form = form(null, RAVI, "Ravi&5+678");
            answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
            assertBalances(passbook(form, server.latestOtp()), RAVI, "MHBAN00987650000004321");
        } finally {
            // Restored in finally so that later tests on the shared server still sign in with the
            // usual password, even when this test fails.
            ravi.password = "Ravi@5678";
        }
    }

    /** Asha's form sent on to the captcha screen for callingActivity, its captcha answered and submitted. */
    CaptchActivity captchaSubmitted(String callingActivity) throws Exception {
        // The CallingActivity extra names the flow the captcha screen continues into. A non-null
        // intent also makes form() skip its wait for an inline captcha.
        Intent back = new Intent().putExtra("CallingActivity", callingActivity);
        CaptchActivity captchaScreen = next(form(back, ASHA, "Asha@2024"), CaptchActivity.class);
        ImageView captcha = captchaScreen.findViewById(R.id.ivCaptchaImage);
        // Waits until a bitmap is actually set before reading latestCaptcha(), so the answer
        // belongs to the captcha that this screen loaded.
        waitUntil(() -> shows(captcha));
        type(captchaScreen.findViewById(R.id.etCaptchaAnswer), server.latestCaptcha());
        captchaScreen.findViewById(R.id.ctvCaptchaSubmit).performClick();
        return captchaScreen;
    }

    @Test
    public void theCaptchaScreenPathBringsThePassbookToo() throws Exception {
        // With "Passbook" as the calling activity, a correct captcha leads to
        // PassbookOtpVerificationActivity.
        PassbookOtpVerificationActivity otpScreen = next(captchaSubmitted("Passbook"), PassbookOtpVerificationActivity.class);
        type(otpScreen.findViewById(R.id.etAuthOTP), server.latestOtp());
        otpScreen.findViewById(R.id.ctvVerifyOtp).performClick();
        assertBalances(next(otpScreen, PassbookDetailActivityNew.class), ASHA, "KNBNG00543210000067890");
    }

    @Test
    public void theCaptchaScreenOpenedForClaimStatusGoesOnToItsOtpScreen() throws Exception {
        // The test needs no assertion of its own: it passes when next() sees a started activity
        // and follows it as ClaimStatusOtpVerificationActivity.
        next(captchaSubmitted("ClaimStatus"), ClaimStatusOtpVerificationActivity.class);
    }

    @Test
    public void anotherMemberIdSwitchesTheCards() throws Exception {
        PassbookActivity form = form(null, ASHA, "Asha@2024");
        answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
        PassbookDetailActivityNew passbook = passbook(form, server.latestOtp());
        assertBalances(passbook, ASHA, "KNBNG00543210000067890");
        // The member ID spinner must list both of Asha's IDs; selecting another one reloads the
        // cards.
        Spinner memberIds = passbook.findViewById(R.id.spPassbookMidList);
        assertEquals(2, memberIds.getCount());
        TextView total = passbook.findViewById(R.id.tvTotalPFbalancePassbook);
        // The first total is kept so the test can tell when the second member ID's figures have
        // replaced it on screen.
        String before = total.getText().toString();
        memberIds.setSelection(1);
        waitUntil(() -> !total.getText().toString().equals(before));
        // The entry at position 1 of the spinner is expected to be this member ID.
        assertBalances(passbook, ASHA, "DLCPM00123450000012345");
    }

    @Test
    public void aWrongCaptchaIsToldAndANewOneOffered() throws Exception {
        PassbookActivity form = form(null, RAVI, "Ravi@5678");
        // The first captcha is kept so the test can tell when the server has issued a fresh one.
        String first = server.latestCaptcha();
        type(form.findViewById(R.id.etPassbookCaptcha), "WRONG1");
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        waitUntil(() -> dialogText().contains(form.getString(R.string.invalid_captcha_message)));
        // Dismissing the invalid-captcha dialog is what makes the form fetch a new captcha.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ImageView captcha = form.findViewById(R.id.ivPassbookCaptcha);
        // Both conditions are needed: the server must have issued a different captcha, and the
        // image must hold a bitmap.
        waitUntil(() -> !server.latestCaptcha().equals(first) && shows(captcha));
        // Reaching the OTP field proves that the new captcha was accepted.
        answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
    }

    @Test
    public void aWrongOtpIsToldAndTheMemberTriesAgain() throws Exception {
        PassbookActivity form = form(null, RAVI, "Ravi@5678");
        answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
        String otp = server.latestOtp();
        // Picks a code that surely differs from the real one. If the OTP is "123456" the test
        // types "654321"; for any other OTP it types "123456".
        type(form.findViewById(R.id.etPassbookOtp), otp.equals("123456") ? "654321" : "123456");
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        waitUntil(() -> dialogText().contains("The OTP entered is incorrect."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // After the dialog is dismissed the OTP field is empty and ready for another try.
        assertEquals("", ((EditText) form.findViewById(R.id.etPassbookOtp)).getText().toString());
        // The OTP issued earlier is still accepted after the failed attempt.
        assertBalances(passbook(form, otp), RAVI, "MHBAN00987650000004321");
    }

    @Test
    public void anEmptyUanIsRefused() throws Exception {
        // Opened directly rather than through form(), so the UAN field stays empty.
        PassbookActivity form = start(PassbookActivity.class, null);
        type(form.findViewById(R.id.etPassbookPassword), "Ravi@5678");
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        assertEquals(form.getString(R.string.enter_your_uan), ((EditText) form.findViewById(R.id.etPassbookUAN)).getError().toString());
        // Validation stops the form before any request is sent, so the captcha section never
        // appears.
        assertFalse(form.findViewById(R.id.llPassbookCaptcha).isShown());
    }

    @Test
    public void withTheServerUnreachableTheStoredPassbookOpens() throws Exception {
        // The first sign-in runs online and leaves the passbook in the store for the offline
        // attempt below.
        PassbookActivity form = form(null, RAVI, "Ravi@5678");
        answer(form, R.id.etPassbookCaptcha, server.latestCaptcha(), R.id.etPassbookOtp);
        assertBalances(passbook(form, server.latestOtp()), RAVI, "MHBAN00987650000004321");
        // Saved so that the finally block can put the proxy setting back.
        String proxyPort = System.getProperty("https.proxyPort");
        // Port 0 takes a free port. Closing the socket at the end of the try leaves nothing
        // listening on it, so HTTPS requests sent through this proxy port fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            PassbookActivity offline = start(PassbookActivity.class, null);
            // Offline, only UAN and password are entered: the form goes straight to the stored
            // passbook, with no captcha or OTP.
            type(offline.findViewById(R.id.etPassbookUAN), RAVI);
            type(offline.findViewById(R.id.etPassbookPassword), "Ravi@5678");
            offline.findViewById(R.id.ctvPassbookSubmit).performClick();
            PassbookDetailActivityNew stored = next(offline, PassbookDetailActivityNew.class);
            assertBalances(stored, RAVI, "MHBAN00987650000004321");
            // The last-updated note shows on the stored copy.
            assertTrue(stored.findViewById(R.id.atLastUpdatedNote).isShown());
            // the form's progress is gone, though the form finished before it was hidden
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof android.app.ProgressDialog));
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    @Test
    public void aWrongPasswordReturnsToTheFormWithItsMessage() throws Exception {
        // The password is wrong, but the captcha answer below is the correct one, so the refusal
        // can only come from the password.
        PassbookActivity form = form(null, RAVI, "Ravi@0000");
        type(form.findViewById(R.id.etPassbookCaptcha), server.latestCaptcha());
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        waitUntil(() -> dialogText().contains(form.getString(R.string.invalid_uan_or_password)));
        // The captcha section is hidden again, leaving the form at its first step.
        assertFalse(form.findViewById(R.id.llPassbookCaptcha).isShown());
    }

    /** The form filled in and sent; inline, once the captcha shows. */
    static PassbookActivity form(Intent intent, String uan, String password) throws Exception {
        // Starts PassbookActivity with the given intent, fills in both fields and submits.
        PassbookActivity form = start(PassbookActivity.class, intent);
        type(form.findViewById(R.id.etPassbookUAN), uan);
        type(form.findViewById(R.id.etPassbookPassword), password);
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        // With an intent, the tests in this class expect the app to move on to a separate captcha
        // screen, so there is no inline captcha to wait for.
        if (intent == null) {
            ImageView captcha = form.findViewById(R.id.ivPassbookCaptcha);
            waitUntil(() -> captcha.isShown() && shows(captcha));
        }
        return form;
    }

    /** Types into a field, sends, and waits for the next field. */
    static void answer(Activity screen, int field, String text, int nextField) throws Exception {
        type(screen.findViewById(field), text);
        // The same submit button serves every step of the inline form.
        screen.findViewById(R.id.ctvPassbookSubmit).performClick();
        // The next field showing is taken as the sign that the server accepted this step.
        waitUntil(() -> screen.findViewById(nextField).isShown());
    }

    /** The screen the activity opens, once the app's answers have come. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // Polls until the activity has started another one, then Screens.follow turns it into a
        // screen of type T.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    static PassbookDetailActivityNew passbook(PassbookActivity form, String otp) throws Exception {
        // Enters the OTP on the inline form and submits; the passbook opens as
        // PassbookDetailActivityNew.
        type(form.findViewById(R.id.etPassbookOtp), otp);
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        return next(form, PassbookDetailActivityNew.class);
    }

    static boolean shows(ImageView image) {
        // True only when a BitmapDrawable with a non-null bitmap is set. A drawable of any other
        // type, or one without a bitmap, counts as not shown.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** The cards show the latest year of the member ID as the stand-in's data works it out. */
    void assertBalances(PassbookDetailActivityNew screen, String uan, String memberId) throws Exception {
        // Expected figures come from the last year of the server's passbook for that member ID.
        Members.Member member = server.members.byUan(uan);
        List<Members.Year> years = server.members.passbook(server.members.memberId(member, memberId));
        long[] closing = years.get(years.size() - 1).closing;
        TextView total = screen.findViewById(R.id.tvTotalPFbalancePassbook);
        // closing holds three amounts. The total is the sum of all three, while the PF balance
        // below is the sum of the first two. For example, with closing {1000, 2000, 500} the total
        // is formatAmount(3500) and the PF balance is formatAmount(3000).
        waitUntil(() -> total.getText().toString().equals(AppUtils.formatAmount(closing[0] + closing[1] + closing[2])));
        assertEquals(AppUtils.formatAmount(closing[0] + closing[1]),
                ((TextView) screen.findViewById(R.id.tvPFbalancePassbook)).getText().toString());
    }
}
