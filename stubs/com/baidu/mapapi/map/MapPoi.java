/* Plain stand-in for the Baidu map SDK's MapPoi; not the SDK. */
package com.baidu.mapapi.map;

/** A place on the map the user clicked; the plain map view has none. */
public class MapPoi {
}
