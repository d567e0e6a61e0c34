package com.norrerio.pf.models;

import com.google.android.gms.ads.AdRequest;

/**
 * Process-wide state: whether the passbook or the claim status on screen comes from the local
 * store instead of the portal (screens then show a "last updated" note and analytics prefix their
 * events with "Off_"), and the ad request every banner loads.
 */
public class Global {

    public static boolean showLocalDataInPassbook = false;

    public static boolean showLocalDataInClaim = false;

    public static AdRequest adRequest = new AdRequest.Builder().build();
}
