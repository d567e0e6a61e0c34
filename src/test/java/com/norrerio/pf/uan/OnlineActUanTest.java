/*
 * Drives the online UAN activation screen through its dialogs. sendOtp waits for the progress bar
 * to hide, fills the UAN, name, birth date and mobile number, and types either the captcha the
 * server reports or a wrong one. It then taps send and waits for any AlertDialog to show. enterOtp
 * types into the OTP prompt, confirms it and waits for a different AlertDialog, which holds the
 * result. The tests cover a retry after a wrong captcha that ends in activation, an already-active
 * UAN that leads to the forgot-password screen, and field validation followed by a wrong OTP.
 */
package com.norrerio.pf.uan;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ForgotPassActivity;
import com.norrerio.pf.activities.OnlineActUANActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Online UAN activation: captcha and member details, OTP, confirmation (the stand-in's factob backend). */
@RunWith(RobolectricTestRunner.class)
public class OnlineActUanTest {
    final StandIn server = StandIn.shared();
    OnlineActUANActivity screen = Screens.start(OnlineActUANActivity.class, null);

    /**
     * Declared throws Exception so the field initializers may call methods that throw checked
     * exceptions.
     */
    public OnlineActUanTest() throws Exception {
    }

    void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Fills the form with the captcha on screen (or a wrong one) and asks for the OTP. */
    void sendOtp(String uan, String name, String dob, String mobile, boolean rightCaptcha) throws Exception {
        // The captcha is read from the server only after the progress bar hides.
        waitUntil(() -> screen.findViewById(R.id.pbOnlineActProgress).getVisibility() != View.VISIBLE);
        type(R.id.etOnlineActUAN, uan);
        type(R.id.etOnlineActName, name);
        type(R.id.etOnlineActDOB, dob);
        type(R.id.etOnlineActMobNo, mobile);
        type(R.id.etOnlineActCaptchaAnswer, rightCaptcha ? server.latestCaptcha() : "WRONG1");
        screen.findViewById(R.id.btnOnlineActSendOTP).performClick();
        // Any showing AlertDialog ends the wait, since the captcha error and the OTP prompt both
        // qualify, so callers check the text themselves.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    AlertDialog enterOtp(String otp) throws Exception {
        // Assumes the latest dialog is the OTP prompt that sendOtp waited for.
        AlertDialog otpDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.etOnlineActUanPopupOtp)).setText(otp);
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Requiring a dialog other than otpDialog keeps the wait from ending at once on the prompt
        // itself.
        waitUntil(() -> ShadowDialog.getLatestDialog() != otpDialog && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void wrongCaptchaThenOtpActivatesTheUan() throws Exception {
        sendOtp("100200300403", "Kiran Patil", "17/08/1996", "9012345678", false);
        assertTrue(dialogText(), dialogText().contains("Invalid captcha"));
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).performClick();
        sendOtp("100200300403", "Kiran Patil", "17/08/1996", "9012345678", true);
        assertTrue(dialogText(), dialogText().contains("OTP ID:"));
        AlertDialog result = enterOtp(server.latestOtp());
        assertTrue(dialogText(), dialogText().contains("Your UAN 100200300403 is activated"));
        // Activation stores a non-empty password on the member record the server holds.
        assertFalse(server.members.byUan("100200300403").password.isEmpty());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result dialog's positive button closes the activation screen.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void anActiveUanLeadsToForgotPassword() throws Exception {
        sendOtp("100200300400", "asha verma", "12/05/1988", "9876543210", true);
        AlertDialog result = enterOtp(server.latestOtp());
        assertTrue(dialogText(), dialogText().contains("already activated"));
        // For an already-active UAN, the neutral button leads to the forgot-password screen.
        result.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ForgotPassActivity forgot = Screens.follow(screen, ForgotPassActivity.class);
        WebView page = forgot.findViewById(R.id.webVForgotPass);
        waitUntil(() -> org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://unifiedportal-mem.epfindia.gov.in/memberinterface/forgotPassword",
                org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void wrongOtpAndMissingDetailsAreShown() throws Exception {
        waitUntil(() -> screen.findViewById(R.id.pbOnlineActProgress).getVisibility() != View.VISIBLE);
        type(R.id.etOnlineActMobNo, "98765");
        screen.findViewById(R.id.btnOnlineActSendOTP).performClick();
        assertEquals("Enter UAN", ((TextInputLayout) screen.findViewById(R.id.txtInputOnlineActUAN)).getError().toString());
        assertEquals("Enter a valid mobile number", ((TextInputLayout) screen.findViewById(R.id.txtInputOnlineActMobNo)).getError().toString());
        // Invalid fields stop the flow before any dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        sendOtp("100200300401", "Ravi Kumar", "23/11/1979", "9123456780", true);
        // Always sends a wrong OTP: 111111 when the issued one is 000000, otherwise 000000.
        enterOtp("000000".equals(server.latestOtp()) ? "111111" : "000000");
        assertTrue(dialogText(), dialogText().contains("Invalid OTP"));
    }
}
