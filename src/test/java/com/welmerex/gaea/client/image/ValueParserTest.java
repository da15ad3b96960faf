package com.welmerex.gaea.client.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ValueParserTest {

	private static final int DEFAULT = 0x12345678;

	/** Colours as page styles write them. */
	@Test
	public void coloursParseInEveryWrittenFormOrGiveTheDefault() {
		assertEquals(0xFFFF0000, ValueParser.parseColor("#f00", DEFAULT));
		assertEquals(0xFF336699, ValueParser.parseColor(" #336699 ", DEFAULT));
		assertEquals(0x80336699, ValueParser.parseColor("#80336699", DEFAULT));
		assertEquals(0xFF336699, ValueParser.parseColor("0xff336699", DEFAULT));
		assertEquals(0xFFFF8000, ValueParser.parseColor("rgb(255, 128, 0)", DEFAULT));
		assertEquals(0x800000FF, ValueParser.parseColor("rgba(0,0,255,0.5)", DEFAULT));
		assertEquals(Color.RED, ValueParser.parseColor("Red", DEFAULT));
		assertEquals(0, ValueParser.parseColor("transparent", DEFAULT, true));
		assertEquals(DEFAULT, ValueParser.parseColor("transparent", DEFAULT, false));
		assertEquals(DEFAULT, ValueParser.parseColor("#12345", DEFAULT));
		assertEquals(DEFAULT, ValueParser.parseColor("rgb(1,2)", DEFAULT));
		assertEquals(DEFAULT, ValueParser.parseColor("nocolour", DEFAULT));
		assertEquals(DEFAULT, ValueParser.parseColor(null, DEFAULT));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizesAndFontSizesParseAgainstTheirBase() {
		assertEquals(12, ValueParser.parseSize("12px", -1, false));
		assertEquals(12, ValueParser.parseSize("12", -1, false));
		assertEquals(20, ValueParser.parseSize("10dp", -1, true));
		assertEquals(-1, ValueParser.parseSize("wide", -1, false));
		assertEquals(-1, ValueParser.parseSize("", -1, false));

		assertEquals(24, ValueParser.parseFontSize("large", 16, false));
		assertEquals(13, ValueParser.parseFontSize("small", 16, false));
		assertEquals(16, ValueParser.parseFontSize("normal", 16, false));
		assertEquals(23, ValueParser.parseFontSize("1.5em", 15, false));
		assertEquals(24, ValueParser.parseFontSize("120%", 20, false));
		assertEquals(14, ValueParser.parseFontSize("14px", 16, false));
		assertEquals(16, ValueParser.parseFontSize("huge", 16, false));
	}
}
