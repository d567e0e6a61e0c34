/*
 * Tests the UAN activation screen, which builds an SMS from the entered UAN, the office chosen
 * through the state and office spinners, and the member ID. activate fills the fields in order,
 * idling the looper after each spinner change, then taps Activate and returns the started intent.
 * The second test checks the member ID length rule, and checks that the last accepted entry is
 * filled back in when the screen opens again.
 */
package com.norrerio.pf.uan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ActUANActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UAN activation by SMS: the message the screen builds, in the SMS app's intent. */
@RunWith(RobolectricTestRunner.class)
public class ActUanTest {

    /** Enters the UAN, state, office and member ID and taps Activate; the SMS intent, or null. */
    static Intent activate(ActUANActivity screen, String uan, int state, int office, String memberId) {
        ((EditText) screen.findViewById(R.id.etUanActUANNo)).setText(uan);
        ((Spinner) screen.findViewById(R.id.spnUanActState)).setSelection(state);
        // Idling lets the state's selection callback run before the office is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spnUanActOffice)).setSelection(office);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.etUanActMemberId)).setText(memberId);
        screen.findViewById(R.id.btnActUANActivate).performClick();
        // Returns null when the screen refused the input and started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void smsCarriesUanOfficeAndMemberId() {
        ActUANActivity screen = Screens.start(ActUANActivity.class, null);
        Intent sms = activate(screen, "100200300403", 4, 1, "00765430000024680");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+917738299899", sms.getDataString());
        // The body is EPFOHO ACT, the UAN, then the office code followed by the member ID; state 4
        // and office 1 give PUPUN before 00765430000024680.
        assertEquals("EPFOHO ACT,100200300403,PUPUN00765430000024680", sms.getStringExtra("sms_body"));
        sms = activate(screen, "100200300401", 0, 0, "00987650000004321");
        // Position 0 on both spinners gives DLCPM.
        assertEquals("EPFOHO ACT,100200300401,DLCPM00987650000004321", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shortMemberIdIsRefusedAndTheLastEntryIsRestored() {
        ActUANActivity screen = Screens.start(ActUANActivity.class, null);
        // This member ID has 16 characters, one short of the 17 required, so nothing is started.
        assertNull(activate(screen, "100200300400", 3, 1, "0054321000006789"));
        assertEquals("Member ID cannot be shorter than 17 characters",
                ((TextInputLayout) screen.findViewById(R.id.tilMemberId)).getError().toString());
        // With 17 characters the activation goes through, and this entry is the one that is saved.
        activate(screen, "100200300400", 3, 1, "00543210000067890");
        ActUANActivity again = Screens.start(ActUANActivity.class, null);
        // Idling lets the restored text and spinner selections be applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100200300400", ((EditText) again.findViewById(R.id.etUanActUANNo)).getText().toString());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spnUanActState)).getSelectedItemPosition());
        // The office code label follows the restored state 3 and office 1.
        assertEquals("PYBOM", ((TextView) again.findViewById(R.id.lbl_state_office_code)).getText().toString());
    }
}
