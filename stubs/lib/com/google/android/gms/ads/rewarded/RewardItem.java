// Stand-in for Google Mobile Ads' RewardItem (API not served): the reward of a watched ad, never earned here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
