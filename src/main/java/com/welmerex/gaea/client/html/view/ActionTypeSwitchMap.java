/*
 * Builds a static lookup table once, at class load, indexed by ClientAction ordinal, so that a
 * switch can branch on small fixed case numbers instead of on the enum constants.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ClientAction;

/**
 * Maps each ClientAction ordinal to a fixed case number from 1 to 8; entries with no assigned case
 * stay 0.
 */
class ActionTypeSwitchMap {
	/**
	 * Sized from values().length, so every ordinal of the ClientAction present at run time has a
	 * slot.
	 */
	static final int[] $SwitchMap$com$welmerex$gaea$client$core$a$br = new int[ClientAction
			.values().length];

	static {
		// Each assignment has its own try, so a constant missing from ClientAction at run time
		// (NoSuchFieldError) leaves only its own slot at 0, and the later cases are still filled.
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.ConnectServer
					.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.SendData
					.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.RevcData
					.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.BGappDataRevc
					.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.SetupApp
					.ordinal()] = 5;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.upload
					.ordinal()] = 6;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.downloadClient
					.ordinal()] = 7;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ClientAction.FormSubimt
					.ordinal()] = 8;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
	}
}
