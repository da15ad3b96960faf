/* Plain stand-in for the Baidu search SDK's MKBusLineResult; not the SDK. */
package com.baidu.mapapi.search;

/** The result of a bus line search; the stand-in search gives none. */
public class MKBusLineResult {
}
