/* Plain stand-in for the Baidu search SDK's MKShareUrlResult; not the SDK. */
package com.baidu.mapapi.search;

/** The result of a share link request; the stand-in search gives none. */
public class MKShareUrlResult {
}
