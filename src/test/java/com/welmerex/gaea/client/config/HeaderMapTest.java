package com.welmerex.gaea.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderMapTest {

	/**
	 * Request headers and form values: put replaces a value where it stands, add keeps repeated
	 * names (form fields, response headers), and the pairs go out in the order they were set.
	 */
	@Test
	public void pairsKeepTheirOrderPutReplacesAndAddRepeats() {
		HeaderMap headers = new HeaderMap();
		headers.put("cmd", "QUERYLATESTCLIENT");
		headers.put("appid", "crm");
		headers.add("item", "a");
		headers.add("item", "b");
		headers.put("cmd", "GETAPP");

		String[][] expected = { { "cmd", "GETAPP" }, { "appid", "crm" }, { "item", "a" }, { "item", "b" } };
		assertEquals(expected.length, headers.size());
		Iterator it = headers.entrySet().iterator();
		for (int i = 0; i < expected.length; i++) {
			Map.Entry entry = (Map.Entry) it.next();
			assertEquals(expected[i][0], entry.getKey());
			assertEquals(expected[i][1], entry.getValue());
			assertEquals(expected[i][0], headers.keyAt(i));
			assertEquals(expected[i][1], headers.valueAt(i));
		}
		assertEquals("a", headers.get("item"));
		assertFalse(headers.contains("CMD"));

		headers.remove("item");
		assertEquals(2, headers.size());
		assertFalse(headers.contains("item"));
	}
}
