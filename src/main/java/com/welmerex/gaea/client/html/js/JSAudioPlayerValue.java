package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script audio player (AudioPlayer); one player plays at a time, through audioplayerholder.
 */
public class JSAudioPlayerValue extends ScriptableObject {

	private static final long serialVersionUID = 1658893274625402813L;

	public static JSAudioPlayerHolder audioplayerholder;

	public JSAudioPlayerValue() {
	}

	@Override
	public String getClassName() {
		return "AudioPlayer";
	}
}
