package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Test images: a PNG of one colour (Android's encoder) and GIFs written by the JDK's GIF encoder. */
final class ImageFixtures {

	private ImageFixtures() {
	}

	static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A GIF of one or more frames, each a full image given as ARGB pixels row by row. */
	static byte[] gif(int width, int height, int[]... frames) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int[] pixels : frames) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, width, height, pixels, 0, width);
			writer.writeToSequence(new IIOImage(image, null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}

	static int[] fill(int width, int height, int color) {
		int[] pixels = new int[width * height];
		java.util.Arrays.fill(pixels, color);
		return pixels;
	}
}
