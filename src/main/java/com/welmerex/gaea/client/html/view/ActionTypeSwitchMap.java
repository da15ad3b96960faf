package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ActionType;

/**
 * Maps each ActionType ordinal to a fixed case number from 1 to 8; entries with no assigned case
 * stay 0.
 */
class ActionTypeSwitchMap {
	static final int[] $SwitchMap$com$welmerex$gaea$client$core$a$br = new int[ActionType
			.values().length];

	static {
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.ConnectServer
					.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.SendData
					.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.RevcData
					.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.BGappDataRevc
					.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.SetupApp
					.ordinal()] = 5;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.upload
					.ordinal()] = 6;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.downloadClient
					.ordinal()] = 7;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
		try {
			$SwitchMap$com$welmerex$gaea$client$core$a$br[ActionType.FormSubimt
					.ordinal()] = 8;
		} catch (NoSuchFieldError nosuchfielderror) {
		}
	}
}
