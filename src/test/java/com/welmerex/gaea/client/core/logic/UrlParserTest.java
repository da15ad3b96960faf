package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The kinds of link a page can hold, as openLink tells them apart. */
public class UrlParserTest {

	static String parse(String url, UrlType type) {
		StringBuffer path = new StringBuffer();
		assertEquals(url, type, UrlParser.parseUrl(url, path));
		return path.toString();
	}

	/** Each prefix gives its kind and the part after it (cased as written). */
	@Test
	public void prefixesGiveTheirKindAndPath() {
		assertEquals("HTTPS://Host/A", parse("HTTPS://Host/A", UrlType.URL_HTTP));
		assertEquals("ftp://h/f", parse("ftp://h/f", UrlType.URL_HTTP));
		assertEquals("page/One.xhtml", parse("res:page/One.xhtml", UrlType.URL_LOCALRES));
		assertEquals("data/x.xhtml", parse("SYS:data/x.xhtml", UrlType.URL_LOCALRES));
		assertEquals("10086", parse("tel:10086", UrlType.URL_SCRIPT));
		assertEquals("10086?body=hi", parse("sendsms:10086?body=hi", UrlType.URL_SCRIPT));
		assertEquals("/a/b.xhtml", parse("open:/a/b.xhtml", UrlType.URL_SCRIPT));
		assertEquals("http://e.com", parse("browser:http://e.com", UrlType.URL_SCRIPT));
		assertEquals("gosetting", parse("script:gosetting", UrlType.URL_SCRIPT));
		assertEquals("", parse("script:popmenu(m1)", UrlType.URL_POPCONTEXTMENU));
		assertEquals("demo", parse("enterservice:demo", UrlType.URL_SCRIPT));
		assertEquals("run", parse("server:run", UrlType.URL_SERVERSCRIPT));
		assertEquals("a.doc@http://h/a.doc", parse("download:a.doc@http://h/a.doc", UrlType.URL_DOWNLOADSCRIPT));
		assertEquals("http://h/a.doc", parse("download@http://h/a.doc", UrlType.URL_DOWNLOADSCRIPT));
		assertEquals("http://h/a.doc", parse("preview:http://h/a.doc", UrlType.URL_PREVIEWSCRIPT));
		assertEquals("http://h/a.doc", parse("openfile:http://h/a.doc", UrlType.URL_OPENFILE));
		assertEquals("s1", parse("signature:s1", UrlType.URL_SIGNATURE));
		assertEquals("s1", parse("signpreview:s1", UrlType.URL_SIGNPREVIEW));
		assertEquals("f(1)", parse("javascript:f(1)", UrlType.URL_JAVASCRIPT));
		// a call written without a prefix is script too; a rooted path is not
		assertEquals("save('a')", parse("save('a')", UrlType.URL_JAVASCRIPT));
		assertEquals("http://h/x", parse("cache@http://h/x", UrlType.URL_HTTP));
		assertEquals("/sdcard/a.txt", parse("file:/sdcard/a.txt", UrlType.URL_FILE));
		assertEquals("", parse("page/two.xhtml", UrlType.URL_FILE));
	}
}
