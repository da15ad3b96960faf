package com.welmerex.gaea.client.html.view.gif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a or 89a) into its full frames: reads the colour tables and the graphic control
 * extensions (transparency, disposal; the delay is skipped), unpacks each image's LZW data,
 * de-interlaces it and composes it over the previous frame. Frames are scaled to width x height when both are set.
 */
public class GifDecoder {

	private static final String TAG = "GifDecoder";

	/** Largest LZW code table a GIF may use. */
	private static final int MAX_CODES = 4096;

	/** Size the frames are scaled to; 0 or less keeps the GIF's own size. */
	public int width;
	public int height;

	private String path;
	private InputStream stream;
	private volatile ArrayList frames = new ArrayList();
	private volatile boolean ready = false;

	// State read while parsing one file.
	private byte[] data;
	private int pos;
	private int screenWidth;
	private int screenHeight;
	private int[] globalTable;
	private int disposal;
	private boolean transparency;
	private int transIndex;

	public GifDecoder(String path) {
		this.path = path;
	}

	/**
	 * The stream decode reads from; without one, decode reads the file at the constructor's path.
	 */
	public void setStream(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * True once decode has run, whether or not it found any frame.
	 */
	public boolean isReady() {
		return ready;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * The composed frame at index, or null for an index out of range.
	 */
	public Bitmap getFrame(int index) {
		ArrayList list = frames;
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return ((Frame) list.get(index)).image;
	}

	/**
	 * Reads the whole source and decodes every frame. A damaged or truncated file keeps the
	 * frames decoded before the fault.
	 */
	public void decode() {
		ArrayList list = new ArrayList();
		try {
			data = readAll();
			if (data != null) {
				readFrames(list);
			}
		} catch (IOException e) {
			Log.e(TAG, "decode(): " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode(): out of memory after " + list.size() + " frames");
		} finally {
			data = null;
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
				stream = null;
			}
		}
		frames = list;
		ready = true;
	}

	/**
	 * Recycles the frames and forgets them.
	 */
	public void release() {
		ArrayList list = frames;
		frames = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Bitmap b = ((Frame) list.get(i)).image;
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		list.clear();
	}

	private byte[] readAll() throws IOException {
		InputStream in = stream;
		if (in == null) {
			if (path == null || path.length() == 0) {
				return null;
			}
			in = new FileInputStream(path);
			stream = in;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void readFrames(ArrayList list) {
		pos = 0;
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			Log.e(TAG, "decode(): not a GIF");
			return;
		}
		pos = 6;
		screenWidth = readShort();
		screenHeight = readShort();
		int packed = read();
		read(); // background colour index; disposal 2 clears to transparent instead
		read(); // pixel aspect ratio
		globalTable = null;
		if ((packed & 0x80) != 0) {
			globalTable = readColorTable(2 << (packed & 7));
		}
		if (screenWidth <= 0 || screenHeight <= 0) {
			return;
		}

		int[] canvas = new int[screenWidth * screenHeight];
		int[] beforeLast = null;
		Frame last = null;
		resetControl();

		while (pos < data.length) {
			int code = read();
			if (code == 0x2C) { // image descriptor
				Frame frame = new Frame();
				frame.x = readShort();
				frame.y = readShort();
				frame.w = readShort();
				frame.h = readShort();
				int flags = read();
				boolean interlaced = (flags & 0x40) != 0;
				int[] table = globalTable;
				if ((flags & 0x80) != 0) {
					table = readColorTable(2 << (flags & 7));
				}
				frame.disposal = disposal;
				frame.transparency = transparency;
				frame.transIndex = transIndex;
				byte[] pixels = readImageData(frame.w * frame.h);
				if (table == null || pixels == null) {
					break;
				}

				// The previous frame's disposal is applied before this one is drawn.
				if (last != null) {
					if (last.disposal == 2) {
						clearRect(canvas, last);
					} else if (last.disposal == 3 && beforeLast != null) {
						System.arraycopy(beforeLast, 0, canvas, 0, canvas.length);
					}
				}
				if (frame.disposal == 3) {
					if (beforeLast == null) {
						beforeLast = new int[canvas.length];
					}
					System.arraycopy(canvas, 0, beforeLast, 0, canvas.length);
				}
				drawPixels(canvas, frame, pixels, table, interlaced);
				frame.image = toBitmap(canvas);
				list.add(frame);
				last = frame;
				resetControl();
			} else if (code == 0x21) { // extension
				int label = read();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
			} else {
				// 0x3B ends the file; anything else means the data is damaged.
				break;
			}
		}
	}

	private void resetControl() {
		disposal = 0;
		transparency = false;
		transIndex = 0;
	}

	private void readGraphicControl() {
		int size = read();
		int start = pos;
		int packed = read();
		disposal = (packed & 0x1C) >> 2;
		transparency = (packed & 1) != 0;
		// The frame delay, in hundredths of a second; the players pace frames themselves.
		readShort();
		transIndex = read();
		pos = start + size;
		skipBlocks();
	}

	private int[] readColorTable(int count) {
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			int r = read();
			int g = read();
			int b = read();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/**
	 * Joins the image's data sub-blocks and unpacks the LZW codes into colour indexes. Pixels the
	 * data does not reach stay index 0.
	 */
	private byte[] readImageData(int count) {
		int minCodeSize = read();
		if (minCodeSize < 1 || minCodeSize > 11 || count <= 0) {
			skipBlocks();
			return null;
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		int size;
		while (pos < data.length && (size = read()) > 0) {
			int n = Math.min(size, data.length - pos);
			packed.write(data, pos, n);
			pos += n;
		}
		byte[] in = packed.toByteArray();
		byte[] pixels = new byte[count];

		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}

		int datum = 0;
		int bits = 0;
		int top = 0;
		int bi = 0;
		int pi = 0;
		while (pi < count) {
			if (top == 0) {
				if (bits < codeSize) {
					if (bi >= in.length) {
						break;
					}
					datum |= (in[bi++] & 0xFF) << bits;
					bits += 8;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == end || code > available) {
					break;
				}
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				// A full table takes no new codes until the next clear code.
				if (available < MAX_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = stack[top];
		}
		return pixels;
	}

	private void drawPixels(int[] canvas, Frame frame, byte[] pixels, int[] table, boolean interlaced) {
		int pass = 1;
		int step = 8;
		int line = 0;
		for (int row = 0; row < frame.h; row++) {
			int destRow = row;
			if (interlaced) {
				// Rows come in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
				// then every 2nd from 1.
				while (line >= frame.h && pass < 4) {
					pass++;
					if (pass == 2) {
						line = 4;
					} else if (pass == 3) {
						line = 2;
						step = 4;
					} else if (pass == 4) {
						line = 1;
						step = 2;
					}
				}
				destRow = line;
				line += step;
			}
			int y = frame.y + destRow;
			if (y < 0 || y >= screenHeight) {
				continue;
			}
			int src = row * frame.w;
			int dest = y * screenWidth;
			for (int col = 0; col < frame.w; col++) {
				int x = frame.x + col;
				if (x < 0 || x >= screenWidth) {
					continue;
				}
				int index = pixels[src + col] & 0xFF;
				if (frame.transparency && index == frame.transIndex) {
					continue;
				}
				canvas[dest + x] = table[index];
			}
		}
	}

	/**
	 * Disposal 2: the frame's area goes back to the background, shown here as transparent.
	 */
	private void clearRect(int[] canvas, Frame frame) {
		for (int row = 0; row < frame.h; row++) {
			int y = frame.y + row;
			if (y < 0 || y >= screenHeight) {
				continue;
			}
			for (int col = 0; col < frame.w; col++) {
				int x = frame.x + col;
				if (x >= 0 && x < screenWidth) {
					canvas[y * screenWidth + x] = 0;
				}
			}
		}
	}

	private Bitmap toBitmap(int[] canvas) {
		Bitmap bitmap = Bitmap.createBitmap(canvas, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		if (width > 0 && height > 0 && (width != screenWidth || height != screenHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	private void skipBlocks() {
		int size;
		while (pos < data.length && (size = read()) > 0) {
			pos += size;
		}
	}

	private int read() {
		if (pos >= data.length) {
			pos++;
			return 0;
		}
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	/** One decoded frame and the control values it was drawn with. */
	private static class Frame {
		int x;
		int y;
		int w;
		int h;
		int disposal;
		boolean transparency;
		int transIndex;
		Bitmap image;
	}
}
