/*
 * Drives the basic-details change flow across two screens under Robolectric. logIn waits for the
 * login screen's progress bar to hide, types the UAN, the password and the captcha the shared
 * server last issued, and proceeds. It then waits for that screen to finish and follows it to the
 * details screen. submit taps the details screen's submit button and returns the dialog text once
 * it contains OK. The tests read the details prefilled from the record, check that an Aadhaar
 * number is asked for, and check the confirmation that names the member's employer, in one case
 * after a rejected captcha.
 */
package com.norrerio.pf.uan;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.EPFMemberModifyBasicActivity;
import com.norrerio.pf.activities.EPFMemberModifyBasicDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** Modify basic details: login with captcha, the details on record, the change request (the stand-in's factob backend). */
@RunWith(RobolectricTestRunner.class)
public class ModifyBasicDetailsTest {
    final StandIn server = StandIn.shared();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly started
     * login screen.
     */
    EPFMemberModifyBasicActivity login = Screens.start(EPFMemberModifyBasicActivity.class, null);

    /**
     * Declaring throws Exception here lets the field initializers call methods that throw checked
     * exceptions.
     */
    public ModifyBasicDetailsTest() throws Exception {
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    EPFMemberModifyBasicDetailsActivity logIn(String uan, String password) throws Exception {
        // Fields are filled only after the progress bar hides, so the captcha read next matches
        // the one the screen shows.
        waitUntil(() -> login.findViewById(R.id.pbModifyBasicProgress).getVisibility() != View.VISIBLE);
        type(login, R.id.etModifyBasicUAN, uan);
        type(login, R.id.etModifyBasicPassword, password);
        type(login, R.id.etModifyBasicCaptcha, server.latestCaptcha());
        login.findViewById(R.id.btnModifyBasicProceed).performClick();
        // The login screen finishing marks the hand-over, after which follow returns the details
        // screen it started.
        waitUntil(login::isFinishing);
        return Screens.follow(login, EPFMemberModifyBasicDetailsActivity.class);
    }

    String submit(EPFMemberModifyBasicDetailsActivity details) throws Exception {
        details.findViewById(R.id.btnModifyBasicDetailSubmit).performClick();
        // Waits for a dialog whose text contains OK, then returns all of that dialog's text.
        waitUntil(() -> dialogText().contains("OK"));
        return dialogText();
    }

    @Test
    public void nameAndGenderChangeIsSentForApproval() throws Exception {
        EPFMemberModifyBasicDetailsActivity details = logIn("100200300401", "Ravi@5678");
        assertEquals("RAVI KUMAR", ((EditText) details.findViewById(R.id.etModifyBasicDetailName)).getText().toString());
        assertEquals("23/11/1979", ((EditText) details.findViewById(R.id.etModifyBasicDetailDOB)).getText().toString());
        RadioGroup gender = details.findViewById(R.id.rbgModifyBasicDetailGender);
        assertEquals(R.id.rbModifyBasicDetailGenderMale, gender.getCheckedRadioButtonId());
        type(details, R.id.etModifyBasicDetailName, "RAVI KUMAR SHARMA");
        details.findViewById(R.id.btnModifyBasicDetailSubmit).performClick();
        // Submitting without an Aadhaar number only sets this error on the input layout, and no
        // dialog is awaited before the test goes on.
        assertEquals("Enter your Aadhaar number", ((TextInputLayout) details.findViewById(R.id.txtInputModifyBasicDetailAadhaar)).getError().toString());
        type(details, R.id.etModifyBasicDetailAadhaar, "234567890123");
        gender.check(R.id.rbModifyBasicDetailGenderTransgender);
        String message = submit(details);
        // (?s) lets .* cross line breaks in the dialog text, and \\d+ accepts any request number.
        assertTrue(message, message.matches("(?s).*Your request MBD\\d+ to modify basic details has been sent to your employer DECCAN AUTO COMPONENTS LTD.*"));
    }

    @Test
    public void wrongCaptchaThenDateOfBirthChange() throws Exception {
        waitUntil(() -> login.findViewById(R.id.pbModifyBasicProgress).getVisibility() != View.VISIBLE);
        type(login, R.id.etModifyBasicUAN, "100200300400");
        type(login, R.id.etModifyBasicPassword, "Asha@2024");
        type(login, R.id.etModifyBasicCaptcha, "WRONG1");
        login.findViewById(R.id.btnModifyBasicProceed).performClick();
        waitUntil(() -> dialogText().contains("Invalid captcha"));
        // The error dialog's button closes it, so logIn can fill the same screen again and read
        // latestCaptcha anew.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnModifyEPFO).performClick();
        EPFMemberModifyBasicDetailsActivity details = logIn("100200300400", "Asha@2024");
        type(details, R.id.etModifyBasicDetailAadhaar, "345678901234");
        type(details, R.id.etModifyBasicDetailDOB, "12/06/1988");
        String message = submit(details);
        assertTrue(message, message.contains("sent to your employer BLUEWAVE SOFTWARE SOLUTIONS PVT LTD"));
    }
}
