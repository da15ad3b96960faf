package com.welmerex.xpush;

import com.welmerex.gaea.client.html.activity.RingMode;

/** Ordinal lookup table for switches over RingMode. */
class RingModeSwitchMap 
{
	/**
	 * Entries are indexed by RingMode ordinal; 0 means the constant has no case, and cases run 1
	 * to 4.
	 */
	static final int[] $SwitchMap$com$welmerex$gaea$client$html$activity$RingMode = new int[RingMode.values().length];

	static {
		// Each NoSuchFieldError is swallowed, so a constant missing at runtime just leaves its
		// slot at 0.
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[RingMode.Vibrate.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[RingMode.Ring.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[RingMode.Mute.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[RingMode.RingAndVibrate.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
