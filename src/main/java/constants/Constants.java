package constants;

import android.graphics.Color;

import com.norrerio.pf.models.EPFOOffice;
import com.norrerio.pf.models.EPFOState;

/**
 * Values shared by several screens.
 */
public class Constants {

    /**
     * Month names with a blank at index 0, so MONTH_NAMES[1] is January. The month spinners skip
     * index 0, which makes a spinner position equal to Calendar.MONTH.
     */
    public static final String[] MONTH_NAMES = {"", "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /**
     * Slice colours of the EMI payment summary chart.
     */
    public static final int COLOR_PRINCIPAL = Color.rgb(26, 77, 143);
    public static final int COLOR_INTEREST = Color.rgb(242, 159, 5);
    public static final int COLOR_PROCESSING_FEE = Color.rgb(46, 160, 67);

    /**
     * The loan survey's answers; the last one takes free text, so the server numbers it
     * feedbackOptions.length.
     */
    public static final String[] feedbackOptions = {"I need a loan now", "I may need a loan later",
            "I do not need a loan", "Other"};

    /**
     * The app user's token from the last login, also kept in the preference Prefs_userToken.
     */
    public static String userToken = "";

    public static String authToken = "";

    /**
     * States and their EPFO offices for UAN activation by SMS. The code is the office part that
     * starts a member id, e.g. MHBAN for Mumbai (Bandra).
     */
    public static final EPFOState[] states = {
            new EPFOState("Delhi", new EPFOOffice("Delhi (North)", "DLCPM")),
            new EPFOState("Gujarat", new EPFOOffice("Ahmedabad", "GJAHD")),
            new EPFOState("Haryana", new EPFOOffice("Faridabad", "HRFBD"), new EPFOOffice("Gurugram", "HRGGN")),
            new EPFOState("Karnataka", new EPFOOffice("Bengaluru", "KNBNG"), new EPFOOffice("Peenya", "PYBOM")),
            new EPFOState("Maharashtra", new EPFOOffice("Mumbai (Bandra)", "MHBAN"), new EPFOOffice("Pune", "PUPUN")),
            new EPFOState("Tamil Nadu", new EPFOOffice("Chennai", "TNMAS")),
            new EPFOState("Telangana", new EPFOOffice("Hyderabad", "APHYD")),
            new EPFOState("Uttar Pradesh", new EPFOOffice("Kanpur", "UPKNP")),
            new EPFOState("West Bengal", new EPFOOffice("Kolkata", "WBCAL"))
    };
}
