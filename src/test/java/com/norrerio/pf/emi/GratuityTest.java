package com.norrerio.pf.emi;

import static com.norrerio.pf.Screens.follow;
import static com.norrerio.pf.Screens.start;
import static com.norrerio.pf.Screens.waitUntil;
import static com.norrerio.pf.emi.Ui.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.GratuityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Gratuity = last basic + DA × 15 / 26 × years of service, a part year of more than six months counting
 * as a year; up to 20,00,000 is exempt, the rest taxable. Under five whole years nothing is payable.
 */
@RunWith(RobolectricTestRunner.class)
public class GratuityTest {

    static void calculate(Activity screen, String salary, String joined, String left) {
        type(screen, R.id.etLastSalary, salary);
        type(screen, R.id.etJoningDate, joined);
        type(screen, R.id.etLeaveDate, left);
        tap(screen, R.id.ctvCalculate);
    }

    @Test
    public void twoServicePeriods() {
        Activity screen = start(GratuityActivity.class, null);
        calculate(screen, "", "01/01/2015", "15/07/2022");
        assertEquals("Enter last drawn basic salary + DA", error(screen, R.id.txtLastSalary));
        assertEquals(View.GONE, screen.findViewById(R.id.llGratuityResult).getVisibility());

        // 7 years 6 months 14 days count as 8 years: 30000 × 15 / 26 × 8 = 138461.54, rounded 138462
        calculate(screen, "30000", "01/01/2015", "15/07/2022");
        assertEquals("₹ 138,462.00", text(screen, R.id.txtTotGratuityDisplay));
        assertEquals("₹ 138,462.00", text(screen, R.id.txtExpectAmountDisplay));
        assertEquals("₹ 0.00", text(screen, R.id.txtTexableGratuityDisplay));

        // 29 years 11 months 30 days count as 30: 400000 × 15 / 26 × 30 = 6923076.92, rounded 6923077, of
        // which 2000000 is exempt and 4923077 taxable
        calculate(screen, "400000", "01/04/1990", "31/03/2020");
        assertEquals("₹ 6,923,077.00", text(screen, R.id.txtTotGratuityDisplay));
        assertEquals("₹ 2,000,000.00", text(screen, R.id.txtExpectAmountDisplay));
        assertEquals("₹ 4,923,077.00", text(screen, R.id.txtTexableGratuityDisplay));

        // 4 years 11 months 30 days: under five whole years
        calculate(screen, "30000", "01/01/2020", "31/12/2024");
        assertEquals("Gratuity is payable only after 5 years of continuous service.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.llGratuityResult).getVisibility());
    }
}
