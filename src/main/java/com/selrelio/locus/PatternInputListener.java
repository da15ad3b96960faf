/*
 * Callback that receives a completed pattern as a string.
 */
package com.selrelio.locus;

public interface PatternInputListener {
	void onInput(String pattern);
}
