// Stand-in for Google Mobile Ads' InitializationStatus (API not served): the state of the ad networks, none here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
