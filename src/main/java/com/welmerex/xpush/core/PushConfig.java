package com.welmerex.xpush.core;

import android.content.Context;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;

/**
 * Push settings as a push process reads them when it starts: push on or off (isusepush) and the
 * push type (newpush/pushtype), from sys/setting.xml, else from the loaded settings.
 */
public class PushConfig {
	boolean pushEnabled = false;
	String pushType = "UDP";

	public PushConfig(Context context) {
		DomElement root = XmlDomParser.parseFile(AppUtils.joinPath("sys", "setting.xml"), context);
		if (root != null) {
			DomElement child = root.findChild("isusepush");
			if (child != null) {
				pushEnabled = Boolean.valueOf(child.getText());
			}
			child = root.findChild("newpush");
			DomElement type = child != null ? child.findChild("pushtype") : null;
			if (type != null && type.getText().trim().length() > 0) {
				pushType = type.getText().trim();
			}
		} else if (GlobalConfig.getSetting() != null) {
			pushEnabled = GlobalConfig.getSetting().pushEnabled;
			if (GlobalConfig.getSetting().pushType.length() > 0) {
				pushType = GlobalConfig.getSetting().pushType;
			}
		}
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}
}
