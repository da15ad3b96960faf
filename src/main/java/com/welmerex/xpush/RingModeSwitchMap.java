package com.welmerex.xpush;

import com.welmerex.gaea.client.html.activity.PushNotiManner;

/** Ordinal lookup table for switches over PushNotiManner. */
class RingModeSwitchMap 
{
	/**
	 * Entries are indexed by PushNotiManner ordinal; 0 means the constant has no case, and cases run 1
	 * to 4.
	 */
	static final int[] $SwitchMap$com$welmerex$gaea$client$html$activity$RingMode = new int[PushNotiManner.values().length];

	static {
		// Each NoSuchFieldError is swallowed, so a constant missing at runtime just leaves its
		// slot at 0.
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[PushNotiManner.Vibrate.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[PushNotiManner.Ring.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[PushNotiManner.Mute.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$html$activity$RingMode[PushNotiManner.RingAndVibrate.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
	}
}
