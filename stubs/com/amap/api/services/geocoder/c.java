/* Plain stand-in for the AMap search SDK's reverse geocode result (obfuscated name c); not the SDK. */
package com.amap.api.services.geocoder;

/** A reverse geocode result; the stand-in search gives none. */
public class c {
}
