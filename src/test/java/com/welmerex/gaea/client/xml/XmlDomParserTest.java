package com.welmerex.gaea.client.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlDomParserTest {

	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<config scope=\"all\" theme=\"blue\">\r\n"
			+ "  <appid>crm</appid>\r\n"
			+ "  <appname>客户 &amp; 订单</appname>\r\n"
			+ "  <page name=\"a\"/>\r\n"
			+ "  <page name=\"b\"><title><![CDATA[<b>B</b>]]></title></page>\r\n"
			+ "</config>";

	@Test
	public void parsedTreeFindsChildrenTextAndAttributes() {
		DomElement root = XmlDomParser.parse(CONFIG);
		assertEquals("config", root.getName());
		assertEquals("blue", root.getAttribute("theme"));
		assertEquals("", root.getAttribute("missing"));
		assertEquals("crm", root.findChild("appid").getText());
		assertEquals("客户 & 订单", root.findChild("appname").getText());
		assertNull(root.findChild("version"));

		ArrayList pages = root.getChildrenByName("page");
		assertEquals(2, pages.size());
		assertEquals("a", ((DomElement) pages.get(0)).getAttribute("name"));
		DomElement second = (DomElement) pages.get(1);
		assertEquals("<b>B</b>", second.findChild("title").getText());
		assertEquals(second, second.findChild("title").parent);

		// a file that cannot be read gives no tree (setting.xml then comes from the assets)
		assertNull(XmlDomParser.parseFile("/no/such/dir/setting.xml", null));
	}

	/** toXmlString (a script's xml.toXml()) writes a tree the parser reads back into the same tree. */
	@Test
	public void toXmlStringParsesBackToTheSameTree() {
		DomElement root = XmlDomParser.parse("<setting><ip>127.0.0.1</ip><port ishttps=\"false\">"
				+ "<normalport>8001</normalport></port><screencapture issupport=\"true\"/></setting>");
		root.findChild("ip").setText("10.1.2.3");
		root.findChild("port").setAttribute("ishttps", "true");
		String xml = root.toXmlString();

		DomElement again = XmlDomParser.parse(xml);
		assertEquals("10.1.2.3", again.findChild("ip").getText());
		assertEquals("true", again.findChild("port").getAttribute("ishttps"));
		assertEquals("8001", again.findChild("port").findChild("normalport").getText());
		assertEquals("true", again.findChild("screencapture").getAttribute("issupport"));
		assertEquals(xml, again.toXmlString());
	}
}
