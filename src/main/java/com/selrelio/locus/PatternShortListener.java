/*
 * Callback for a pattern rejected as too short; ShortPatternHandler shows an error tip for it.
 */
package com.selrelio.locus;

public interface PatternShortListener {
	void onTooShort();
}
