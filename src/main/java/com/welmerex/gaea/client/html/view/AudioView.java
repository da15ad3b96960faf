package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.Log;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Audio element (tag 29): a round play button for the sound at src. A tap starts the sound and a
 * second tap pauses it; loop repeats it, and the onstart and onstop scripts run when playing
 * starts and when it pauses or ends.
 */
public class AudioView extends ViewElement implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	private MediaPlayer player;
	private boolean prepared;
	private boolean playing;
	private boolean loop;
	private String src;
	private String onStartScript;
	private String onStopScript;

	public AudioView(HtmlElement e) {
		super(e);
		flags |= 1;
		AttributeMap attrs = getAttrs();
		this.name = attrs.getString(200, "");
		this.groupKey = attrs.getString(228, "");
		this.disabled = attrs.getBoolean(222, false);
		this.hidden = attrs.getBoolean(215, false);
		src = attrs.getString(253, "").trim();
		loop = attrs.getBoolean(527, false);
		onStartScript = attrs.getString(530, "");
		onStopScript = attrs.getString(531, "");
	}

	@Override
	public int resolveIntValue(int type, Context context) {
		switch (type) {
		case 0:
			if (leftOffset <= 0) {
				leftOffset = AppUtils.dp(40);
			}
			return leftOffset;
		case 1:
			if (fixedHeight <= 0) {
				fixedHeight = AppUtils.dp(40);
			}
			return fixedHeight;
		default:
			return 0;
		}
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = styleWidth > 0 ? styleWidth : AppUtils.dp(40);
		fixedHeight = styleHeight > 0 ? styleHeight : AppUtils.dp(40);
	}

	/**
	 * A circle holding a triangle while stopped and two bars while playing.
	 */
	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		int size = Math.min(rect.width, rect.height);
		Rect2 circle = new Rect2(rect.x + (rect.width - size) / 2, rect.y + (rect.height - size) / 2, size, size);
		int color = disabled ? Colors.disabledColor : styleSheet.getBackgroundColor(Colors.defaultLineColor, false);
		painter.drawCircle(circle, focusFlag ? Colors.pressedBackground : color, 0, -1.0);
		int glyph = styleSheet.getTextColor(Colors.BACKGROUND, false);
		int unit = size / 6;
		int cx = circle.x + size / 2;
		int cy = circle.y + size / 2;
		if (playing) {
			painter.drawRect(new Rect2(cx - unit - unit / 2, cy - unit * 3 / 2, unit, unit * 3), glyph, 0, 1.0,
					Paint.Style.FILL);
			painter.drawRect(new Rect2(cx + unit / 2, cy - unit * 3 / 2, unit, unit * 3), glyph, 0, 1.0,
					Paint.Style.FILL);
		} else {
			painter.drawTriangle(new Offset(cx - unit, cy - unit * 3 / 2), new Offset(cx - unit, cy + unit * 3 / 2),
					new Offset(cx + unit * 3 / 2, cy), glyph, Paint.Style.FILL);
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage msg) {
		if (disabled) {
			return false;
		}
		focusFlag = true;
		notifyPageChange();
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
		if (disabled) {
			return false;
		}
		boolean pressed = focusFlag;
		focusFlag = false;
		if (pressed && !isOutOfBounds(msg.x, msg.y)) {
			if (playing) {
				pause();
			} else {
				play();
			}
		}
		notifyPageChange();
		return true;
	}

	/**
	 * Starts the sound, preparing the player first when it has none yet.
	 */
	public void play() {
		if (src.length() == 0) {
			return;
		}
		try {
			if (player == null) {
				HtmlPage doc = getDocument();
				String path = AppUtils.resolveUrl(doc.appId, src, doc.pageToken, doc.pushIdentifier, doc.ownerPage);
				player = new MediaPlayer();
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setLooping(loop);
				player.setDataSource(path);
				prepared = false;
				player.prepareAsync();
			} else if (prepared) {
				player.start();
			}
			playing = true;
			runScript(onStartScript);
		} catch (Exception e) {
			Log.e("AudioView", "play(): " + e.getMessage());
			releasePlayer();
		}
	}

	public void pause() {
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
		playing = false;
		runScript(onStopScript);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// A pause that came while preparing wins over the start.
		if (playing) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		runScript(onStopScript);
		notifyPageChange();
	}

	private void runScript(String script) {
		HtmlPage doc = getDocument();
		if (script != null && script.length() > 0 && doc != null && doc.script != null) {
			doc.script.callJSFunction(script);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		playing = false;
	}

	@Override
	public void onCleanup() {
		releasePlayer();
	}

	@Override
	public void release() {
		releasePlayer();
		super.release();
	}
}
