/*
 * Holds drawing options for a canvas as public mutable fields. GaeaCanvas reuses one instance and
 * sets fitWidth and fitHeight before each page draw.
 */
package com.welmerex.gaea.client.view.canvas;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Rect2;

public class CanvasConfig {

	public float scale = -1;
	public boolean fitWidth = false;
	public boolean fitHeight = false;
	public boolean fullScreen = false;
	public float density = 1.0f;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Sized from GlobalConfig's screen dimensions each time an instance is created.
	 */
	public Rect2 visibleRect = new Rect2(0, 0,
			GlobalConfig.getInstance().screenWidth,
			GlobalConfig.getInstance().screenHeight);
	public int scrollX = 0;
	public int maxZoom = 1;
}
