/*
 * Walks the HR referral form and the invite screen in Robolectric with the shared StandIn server
 * set up first. The referral test submits each referral three times: once with a bad email, once
 * with no designation chosen, and once complete. It then waits for the screen to finish and checks
 * the thank-you toast built from the HR name and company. The invite test starts the result screen
 * with an invitedby extra, waits for the inviter's name in the description, and checks that the
 * profile button finishes the screen. An unknown id must instead raise a dialog.
 */
package com.norrerio.pf.content;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ReferFactoHRActivity;
import com.norrerio.pf.activities.ReferredResultDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Referring an HR contact, and the invite screen naming who sent the invite. */
@RunWith(RobolectricTestRunner.class)
public class ReferTest {
    /**
     * Set when each test instance is built, so StandIn.shared() has run before any screen starts.
     */
    final StandIn server = StandIn.shared();

    public ReferTest() throws Exception {
    }

    /**
     * Casts the found view to EditText, so an id that is not an edit field fails with a
     * ClassCastException.
     */
    static void type(ReferFactoHRActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void twoHrReferralsAfterABadEmail() throws Exception {
        // Columns in each row: referrer's name, HR name, HR email, HR phone, company. The loop
        // below reads them by those indices.
        String[][] referrals = {{"Asha Verma", "Priya Nair", "priya.nair@acme.example", "9820012345", "Acme Textiles"},
                {"Ravi Kumar", "Sunil Rao", "sunil@bright.example", "9830098765", "Bright Foods"}};
        for (String[] referral : referrals) {
            // Starts a new screen for each referral, so each pass begins with empty fields and
            // never reuses the screen that finished in the pass before.
            ReferFactoHRActivity screen = Screens.start(ReferFactoHRActivity.class, null);
            type(screen, R.id.etReferYourName, referral[0]);
            type(screen, R.id.etReferHRName, referral[1]);
            // The text has no @ sign, so the first submit must stop at the email check before any
            // later field is judged.
            type(screen, R.id.etReferHREmail, "hr at company");
            screen.findViewById(R.id.btnReferSubmit).performClick();
            assertEquals(screen.getString(R.string.enter_valid_hr_email_address), ((TextInputLayout) screen.findViewById(R.id.txtInputReferHREmail)).getError());
            type(screen, R.id.etReferHREmail, referral[2]);
            type(screen, R.id.etReferHRContactNo, referral[3]);
            type(screen, R.id.etReferCompanyName, referral[4]);
            // The phone and company are now filled but no designation is chosen. After this submit
            // the designation spinner must still show its prompt, which is why positions 1 and 2
            // are picked next.
            screen.findViewById(R.id.btnReferSubmit).performClick();
            assertEquals(screen.getString(R.string.select_designation), ((TextView) ((Spinner) screen.findViewById(R.id.spReferDesignation)).getSelectedView()).getText().toString());
            ((Spinner) screen.findViewById(R.id.spReferDesignation)).setSelection(1);
            ((Spinner) screen.findViewById(R.id.spReferNoOfEmployee)).setSelection(2);
            screen.findViewById(R.id.btnReferSubmit).performClick();
            // Completion is seen as the screen finishing, and the toast is read only after that.
            waitUntil(screen::isFinishing);
            // The toast names the HR contact (column 1) and the company (column 4) of this
            // referral.
            assertEquals("Thank you! We will get in touch with " + referral[1] + " at " + referral[4] + ".", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void inviteNamesTheFriendWhoSentIt() throws Exception {
        // Each pair is a profile id and the name that the invite screen must show for it.
        for (String[] invite : new String[][]{{"P1001", "Asha Verma"}, {"P1002", "Ravi Kumar"}}) {
            ReferredResultDialogActivity screen = Screens.start(ReferredResultDialogActivity.class,
                    new Intent().putExtra("invitedby", invite[0]));
            TextView description = screen.findViewById(R.id.tvReferredResultDesc);
            // Polls because the name only appears once the description text has been set to
            // include it.
            waitUntil(() -> description.getText().toString().contains(invite[1]));
            // The description must begin with the your_friend string, a space, the name and
            // another space.
            assertTrue(description.getText().toString(), description.getText().toString().startsWith(screen.getString(R.string.your_friend) + " " + invite[1] + " "));
            screen.findViewById(R.id.btnReferredResultProfile).performClick();
            assertTrue(screen.isFinishing());
        }
        // An id with no known inviter must end in a dialog saying the invite is not valid, not in
        // a description.
        ReferredResultDialogActivity unknown = Screens.start(ReferredResultDialogActivity.class, new Intent().putExtra("invitedby", "P9999"));
        waitUntil(() -> dialogText().contains("This invite is not valid."));
    }
}
