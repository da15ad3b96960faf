package com.welmerex.gaea.client.html.view.gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** GIF decoding: LZW data (code growth, full tables, clear codes), interlacing, frame composition. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

	static GifDecoder decode(byte[] gif) {
		GifDecoder decoder = new GifDecoder(null);
		decoder.setStream(new ByteArrayInputStream(gif));
		decoder.decode();
		return decoder;
	}

	/** A GIF written by the JDK's encoder, whose LZW codes grow to 12 bits and restart with clear codes. */
	static byte[] jdkGif(int width, int height, int[] pixels, boolean interlaced) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), param);
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void compressedAndInterlacedImagesDecodeToTheirPixels() throws Exception {
		int w = 120, h = 90;
		int[] palette = new int[200];
		Random random = new Random(7);
		for (int i = 0; i < palette.length; i++) {
			palette[i] = 0xff000000 | (i * 1237 % 256) << 16 | (i * 71 % 256) << 8 | (i * 13 % 256);
		}
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			// noise with runs, so the table both fills up (clear codes) and takes long strings
			pixels[i] = i % 3 == 0 ? palette[random.nextInt(palette.length)] : pixels[Math.max(0, i - 1)];
		}
		for (boolean interlaced : new boolean[] { false, true }) {
			GifDecoder decoder = decode(jdkGif(w, h, pixels, interlaced));
			assertEquals(1, decoder.getFrameCount());
			Bitmap frame = decoder.getFrame(0);
			int[] got = new int[w * h];
			frame.getPixels(got, 0, w, 0, 0, w, h);
			for (int i = 0; i < pixels.length; i++) {
				assertEquals("pixel " + i + (interlaced ? " (interlaced)" : ""), pixels[i], got[i]);
			}
		}
	}

	/** LZW data of 8-bit codes written as literals, with a clear code before each code size change. */
	static byte[] literals(int[] indexes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long bits = 0;
		int count = 0;
		int[] codes = new int[indexes.length * 2 + 2];
		int n = 0;
		for (int i = 0; i < indexes.length; i++) {
			if (i % 200 == 0) {
				codes[n++] = 256;
			}
			codes[n++] = indexes[i];
		}
		codes[n++] = 257;
		for (int i = 0; i < n; i++) {
			bits |= (long) codes[i] << count;
			count += 9;
			while (count >= 8) {
				out.write((int) (bits & 0xff));
				bits >>>= 8;
				count -= 8;
			}
		}
		if (count > 0) {
			out.write((int) bits);
		}
		return out.toByteArray();
	}

	static void frame(ByteArrayOutputStream gif, int disposal, int transparent, int x, int y, int w, int h, int[] indexes) {
		gif.write(0x21);
		gif.write(0xF9);
		gif.write(4);
		gif.write((disposal << 2) | (transparent >= 0 ? 1 : 0));
		gif.write(10);
		gif.write(0);
		gif.write(Math.max(transparent, 0));
		gif.write(0);
		gif.write(0x2C);
		for (int v : new int[] { x, y, w, h }) {
			gif.write(v & 0xff);
			gif.write(v >> 8);
		}
		gif.write(0);
		gif.write(8);
		byte[] data = literals(indexes);
		for (int at = 0; at < data.length; at += 255) {
			int size = Math.min(255, data.length - at);
			gif.write(size);
			gif.write(data, at, size);
		}
		gif.write(0);
	}

	/**
	 * Frames drawn over the one before: a transparent pixel lets the earlier frame show, disposal 2
	 * clears a frame's area before the next, and clear codes restart the code table mid-image.
	 */
	@Test
	public void framesComposeWithTransparencyAndDisposal() throws Exception {
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		gif.write("GIF89a".getBytes("US-ASCII"));
		int w = 30, h = 20;
		gif.write(w);
		gif.write(0);
		gif.write(h);
		gif.write(0);
		gif.write(0xF7); // global table of 256 colours
		gif.write(0);
		gif.write(0);
		for (int i = 0; i < 256; i++) {
			gif.write(i);
			gif.write(255 - i);
			gif.write(i == 3 ? 255 : 0);
		}
		int[] first = new int[w * h];
		for (int i = 0; i < first.length; i++) {
			first[i] = i % 250; // 600 pixels: three clear codes
		}
		frame(gif, 1, -1, 0, 0, w, h, first);
		// a 2x2 frame at (1,1) whose index 3 is transparent
		frame(gif, 2, 3, 1, 1, 2, 2, new int[] { 9, 3, 3, 9 });
		frame(gif, 0, -1, 0, 0, 1, 1, new int[] { 5 });
		gif.write(0x3B);

		GifDecoder decoder = decode(gif.toByteArray());
		assertEquals(3, decoder.getFrameCount());
		Bitmap one = decoder.getFrame(0), two = decoder.getFrame(1), three = decoder.getFrame(2);
		for (int i = 0; i < first.length; i++) {
			int v = first[i];
			assertEquals("pixel " + i, 0xff000000 | v << 16 | (255 - v) << 8 | (v == 3 ? 255 : 0), one.getPixel(i % w, i / w));
		}
		assertEquals(0xff09f600, two.getPixel(1, 1));
		assertEquals(one.getPixel(2, 1), two.getPixel(2, 1));
		assertEquals(one.getPixel(5, 5), two.getPixel(5, 5));
		// the second frame's area went back to the (transparent) background before the third
		assertEquals(0, three.getPixel(1, 1));
		assertEquals(0, three.getPixel(2, 2));
		assertEquals(0xff05fa00, three.getPixel(0, 0));
		assertEquals(one.getPixel(5, 5), three.getPixel(5, 5));
	}
}
