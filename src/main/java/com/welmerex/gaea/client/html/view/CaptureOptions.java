package com.welmerex.gaea.client.html.view;

/**
 * Storage modes, quality and format of a captured image.
 */
public class CaptureOptions {

	/** The image is kept as a file and its path is submitted. */
	public static final int StorageMode_File = 1;

	/** The image is submitted as Base64 text. */
	public static final int StorageMode_Base64 = 0;

	public static final int Quality_High = 100;

	public static final int Format_JPG = 0;
}
