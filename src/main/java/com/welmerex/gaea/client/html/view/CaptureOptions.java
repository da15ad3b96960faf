package com.welmerex.gaea.client.html.view;

/**
 * Storage modes, quality and format of a captured image.
 */
public class CaptureOptions {

	/**
	 * The image is kept as a file and its path is submitted. The storage mode is also the
	 * handwriting pad's mode (HandImage): this one draws one whole picture
	 * (ViewSizeConfig.defaultFontSize).
	 */
	public static final int StorageMode_File = 12;

	/** The image is submitted as Base64 text; the pad writes glyph by glyph in rows (ViewSizeConfig.defaultRows). */
	public static final int StorageMode_Base64 = 11;

	public static final int Quality_High = 100;

	public static final int Format_JPG = 0;
}
