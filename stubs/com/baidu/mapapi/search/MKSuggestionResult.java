/* Plain stand-in for the Baidu search SDK's MKSuggestionResult; not the SDK. */
package com.baidu.mapapi.search;

/** The result of a suggestion search; the stand-in search gives none. */
public class MKSuggestionResult {
}
