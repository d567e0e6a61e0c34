/*
 * Drives the app's password-reset flow under Robolectric against the shared StandIn server.
 * login() fills the UAN and password form, answers the captcha with the server's latest captcha,
 * and returns the screen that follows; next() and started() read the activity's queue of started
 * Intents. The tests then work the two-factor, new-password and OTP screens. One test calls
 * EpfoRequestHelper directly to check which password the portal accepts afterwards. Each wait goes
 * through waitFor, which moves the main looper's clock so delayed steps and network answers
 * arrive.
 */
package com.norrerio.pf.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.CaptchaResetPasswordActivity;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.NewPasswordActivity;
import com.norrerio.pf.activities.ResetPasswordActivity;
import com.norrerio.pf.activities.TwoFactorAuthActivity;
import com.norrerio.pf.activities.VerifyOTPResetPasswordActivity;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel.KeyValuePairModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.EpfoRequestHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.Members;
import standin.StandIn;

/** Resetting the member-portal password, from the UAN and password screen to the passbook login that follows. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    /**
     * Shared across test classes; the expired-password test changes one member's record on it and
     * restores it in a finally block.
     */
    final StandIn server = StandIn.shared();

    /**
     * Java requires an explicit constructor to declare the checked exceptions its field
     * initializers may throw.
     */
    public ResetPasswordTest() throws Exception {
    }

    /** Meena's password expired: captcha, two-factor OTP, the forced change with its OTP; the passbook then takes the new password only. */
    @Test
    public void expiredPasswordIsChangedAndThePassbookLoginTakesTheNewOne() throws Exception {
        // The member record is held so its password and expiry can be reset afterwards.
        Members.Member meena = server.members.byUan("100200300402");
        try {
            // The password is expired, so after the captcha the portal asks for two-factor.
            TwoFactorAuthActivity twoFactor = login("100200300402", "Meena@1234", TwoFactorAuthActivity.class);
            // The OTP is read only after the screen shows that it was sent; the mobile number is
            // masked except its last four digits.
            waitFor(() -> text(twoFactor, R.id.txtAuthInfoMessage).equals("OTP has been sent to your registered mobile number XXXXXX6655"));
            type(twoFactor, R.id.etAuthOTP, server.latestOtp());
            // click returns the same activity, so next() can read the Intent that the click
            // started.
            NewPasswordActivity newPassword = next(click(twoFactor, R.id.ctvAuthCaptchaNext), NewPasswordActivity.class);
            // The old-password field is pre-filled with the password used to sign in.
            assertEquals("Meena@1234", text(newPassword, R.id.etOldPassword));
            VerifyOTPResetPasswordActivity verify = next(submit(newPassword, "Meena@1234", "Meena@5678", "Meena@5678"),
                    VerifyOTPResetPasswordActivity.class);
            // the new password is kept nowhere on the device until its OTP confirms it
            assertFalse(verify.getSharedPreferences("EPFOBalSharedPrefs", 0).getAll().containsValue("Meena@5678"));
            // The OTP screen repeats the masked mobile number.
            assertEquals("OTP has been sent to your registered mobile number XXXXXX6655", text(verify, R.id.tvTitle));
            type(verify, R.id.etResetPasswordOTP, server.latestOtp());
            click(verify, R.id.ctvAadharOTPSend);
            // The dashboard button becomes visible only when the change succeeds.
            waitFor(() -> verify.findViewById(R.id.btnGotoDashboard).getVisibility() == View.VISIBLE);
            assertEquals(verify.getString(R.string.password_changed), text(verify, R.id.tvSuccess));
            // Saved on the device only after the OTP confirmed the change.
            assertEquals("Meena@5678", verify.getSharedPreferences("EPFOBalSharedPrefs", 0).getString("Prefs_UANPassbookPassword", ""));
            assertEquals(EPFOMainActivity.class.getName(), started(click(verify, R.id.btnGotoDashboard)).getComponent().getClassName());

            // Code 200 with an empty message means the new password logs in.
            assertEquals("200:", passbookLogin("100200300402", "Meena@5678"));
            // The old password now fails with the portal's message.
            assertEquals("400:Invalid UAN/Password", passbookLogin("100200300402", "Meena@1234"));
        } finally {
            // Restores the member's original password and expired state, so other tests using the
            // shared server see the record they expect.
            meena.password = "Meena@1234";
            meena.passwordExpired = true;
        }
    }

    /** Asha signs in without two-factor; a mismatched confirmation, a wrong old password and a wrong OTP each show their message. */
    @Test
    public void mistakesOnTheNewPasswordAndOtpScreensShowTheirMessages() throws Exception {
        // Passing null as the next screen returns the captcha screen itself.
        CaptchaResetPasswordActivity captcha = login("100200300400", "Asha@2024", null);
        // Waits for the ad popup that this sign-in shows before moving on.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPassbookDetailsBannerAdsView) != null);
        // no loading dialog of the sign-in stays under the ad's
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tvProgressMessage) != null));
        // Taking the popup lets the captcha screen go on to the new-password screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPassbookDetailsBannerAdsView).performClick();
        NewPasswordActivity newPassword = next(captcha, NewPasswordActivity.class);

        // A confirmation that differs is caught on the device and shown as the field's error.
        submit(newPassword, "Asha@2024", "Asha@7788", "Asha@7789");
        assertEquals(newPassword.getString(R.string.new_confirm_password_compare),
                ((TextInputLayout) newPassword.findViewById(R.id.txtConfirmPassword)).getError().toString());
        // A wrong old password passes the device checks and is refused by the portal, so its
        // message shows in a dialog.
        submit(newPassword, "Asha@2000", "Asha@7788", "Asha@7788");
        waitFor(() -> Screens.dialogText().contains(newPassword.getString(R.string.incorrect_old_pass)));
        VerifyOTPResetPasswordActivity verify = next(submit(newPassword, "Asha@2024", "Asha@7788", "Asha@7788"),
                VerifyOTPResetPasswordActivity.class);
        // Picks an OTP sure to differ from the issued one: "654321" if the server sent "123456",
        // otherwise "123456".
        type(verify, R.id.etResetPasswordOTP, server.latestOtp().equals("123456") ? "654321" : "123456");
        click(verify, R.id.ctvAadharOTPSend);
        waitFor(() -> Screens.dialogText().contains("Please check your input and try again"));
        // After the wrong OTP, the server-side password is still the old one.
        assertEquals("Asha@2024", server.members.byUan("100200300400").password);
    }

    /** Ravi signs in with two-factor: a wrong OTP shows its message, the right one reaches the new-password screen. */
    @Test
    public void twoFactorSignInChecksTheOtp() throws Exception {
        // This member signs in with two-factor, so the captcha leads to the two-factor screen.
        TwoFactorAuthActivity twoFactor = login("100200300401", "Ravi@5678", TwoFactorAuthActivity.class);
        // Waits for the info message and the captcha image, so latestOtp() and latestCaptcha()
        // belong to this screen.
        waitFor(() -> !text(twoFactor, R.id.txtAuthInfoMessage).isEmpty());
        waitFor(() -> hasImage(twoFactor, R.id.ivAuthCaptchaImage));
        type(twoFactor, R.id.etAuthOTP, server.latestOtp().equals("123456") ? "654321" : "123456");
        click(twoFactor, R.id.ctvAuthCaptchaNext);
        waitFor(() -> Screens.dialogText().contains(twoFactor.getString(R.string.invalid_otp_message)));
        // Retries on the same screen with the issued OTP.
        type(twoFactor, R.id.etAuthOTP, server.latestOtp());
        next(click(twoFactor, R.id.ctvAuthCaptchaNext), NewPasswordActivity.class);
    }

    /** The form's rules, and a wrong portal password: back to the form with the portal's message. */
    @Test
    public void formRulesAndAWrongPortalPassword() throws Exception {
        // A fresh form, with no Intent.
        ResetPasswordActivity form = Screens.start(ResetPasswordActivity.class, null);
        // Eleven digits, one short of a full UAN, so the form shows its UAN error and starts
        // nothing.
        type(form, R.id.etResetPasswordUAN, "10020030040");
        click(form, R.id.ctvResetPasswordNext);
        assertEquals(form.getString(R.string.enter_correct_uan), ((TextInputLayout) form.findViewById(R.id.txtResetPasswordUAN)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        // A wrong password: the captcha screen sends the member back to the form, with the
        // portal's message as an extra.
        CaptchaResetPasswordActivity captcha = login("100200300400", "Asha@2025", null);
        Intent back = started(captcha);
        assertEquals(captcha.getString(R.string.invalid_uan_or_password), back.getStringExtra("Message"));
        // Starting the form with that Intent shows the message in a dialog.
        Screens.start(ResetPasswordActivity.class, back);
        assertTrue(Screens.dialogText().contains(captcha.getString(R.string.invalid_uan_or_password)));
    }

    /** The form, then the captcha answered; returns the screen the portal's answer leads to (null: the captcha screen). */
    @SuppressWarnings("unchecked")
    <T extends Activity> T login(String uan, String password, Class<T> after) throws Exception {
        // Form first, then captcha; the captcha is answered only after its image has loaded.
        ResetPasswordActivity form = Screens.start(ResetPasswordActivity.class, null);
        type(form, R.id.etResetPasswordUAN, uan);
        type(form, R.id.etResetPasswordPassword, password);
        CaptchaResetPasswordActivity captcha = next(click(form, R.id.ctvResetPasswordNext), CaptchaResetPasswordActivity.class);
        waitFor(() -> hasImage(captcha, R.id.ivCaptchaImage));
        type(captcha, R.id.etResetPasswordCaptcha, server.latestCaptcha());
        click(captcha, R.id.ctvCaptchaNext);
        // The unchecked cast is used only when after is null; then T is expected to be the captcha
        // screen's type.
        return after == null ? (T) captcha : next(captcha, after);
    }

    /**
     * Ticks the agreement box each time, so the only rule that can fail is the one under test.
     */
    Activity submit(NewPasswordActivity screen, String old, String password, String confirm) {
        type(screen, R.id.etOldPassword, old);
        type(screen, R.id.etNewPassword, password);
        type(screen, R.id.etConfirmPassword, confirm);
        ((AppCompatCheckBox) screen.findViewById(R.id.chkAgreeCondition)).setChecked(true);
        return click(screen, R.id.ctvChangePasswordNext);
    }

    /** The passbook login as the passbook screens send it (EpfoRequestHelper): "code:message". */
    String passbookLogin(String uan, String password) throws Exception {
        // A bare Activity serves as the context for the helper calls.
        Activity activity = Screens.start(Activity.class, null);
        String[] result = new String[1];
        // Three nested callbacks: fetch the login page (HTML and cookie), then request the captcha
        // with the credentials, then answer it with the server's latest captcha. The final code
        // and message are stored as "code:message".
        EpfoRequestHelper.fetchLoginPage(activity, (code, html, cookie, message) -> {
            List<KeyValuePairModel> pairs = new ArrayList<>(List.of(new KeyValuePairModel("UAN", uan), new KeyValuePairModel("Password", password),
                    new KeyValuePairModel("HTML", html), new KeyValuePairModel("Cookie", cookie), new KeyValuePairModel("Type", "Login")));
            EpfoRequestHelper.getCaptcha(activity, new KeyValuePairRequestModel(pairs), (code1, response, message1) ->
                    EpfoRequestHelper.sendGeneratedRequest(activity, EpfoRequestHelper.setAnswer(server.latestCaptcha(), response.body()),
                            (code2, model, message2) -> result[0] = code2 + ":" + message2));
        });
        // The callbacks finish on other threads or later looper turns, so the result is polled.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the activity so the call can feed next() or started().
     */
    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only once a bitmap has loaded; a placeholder drawable of another type does not count.
     */
    static boolean hasImage(Activity activity, int id) {
        Drawable image = ((ImageView) activity.findViewById(id)).getDrawable();
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null;
    }

    /** As Screens.waitUntil, and the main looper's clock runs too: the screens wait 5 s for an ad that never fills. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 polls, each moving the looper's clock by 100 ms: about 50 s of looper time,
        // and at least 5 s of real time from the sleeps.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static Intent started(Activity from) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so each started Intent is consumed
        // only once.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = started(from);
        // Fails if the screen that started is not the expected one, before starting it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Screens.start(type, intent);
    }
}
