/* Plain stand-in for the AMap search SDK's PoiItemDetail; not the SDK. */
package com.amap.api.services.poisearch;

/** Details of one place; the stand-in search gives none. */
public class PoiItemDetail {
}
