/* Plain stand-in for the Baidu map SDK's Symbol; not the SDK. */
package com.baidu.mapapi.map;

/** How a Graphic is drawn: line or surface colours and widths, kept as given. */
public class Symbol {

	/** A colour in 0..255 parts. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	/** An outline: width and colour. */
	public static class Stroke {
		public int width;
		public Color color;

		public Stroke(int width, Color color) {
			this.width = width;
			this.color = color;
		}
	}

	public Color color;
	public int lineWidth;
	public int status;
	public Stroke stroke;

	public void setLineSymbol(Color color, int lineWidth) {
		this.color = color;
		this.lineWidth = lineWidth;
	}

	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		this.color = color;
		this.status = status;
		this.lineWidth = lineWidth;
		this.stroke = stroke;
	}
}
