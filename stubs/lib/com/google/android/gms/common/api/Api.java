// Stand-in for Google Play services' Api (play-services-base, left out of the build for the sign-in stand-in): names an API a GoogleApiClient uses.
package com.google.android.gms.common.api;

/** The stand-in's client needs nothing from an API but its identity. */
public final class Api<O> {
}
