/*
 * Builds DomElement trees from XML text with a pull parser. parse and parseLenient walk the events
 * with curParent as the open element: each start tag becomes its child and then the new curParent,
 * and each end tag steps back to the parent. They differ only on text: parse stores it in the open
 * element's text field, while parseLenient adds it as an unnamed child. The stream and file entry
 * points read the text through FileUtil and hand it to parse, returning null when reading fails.
 */
package com.welmerex.gaea.client.xml;

import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xml.pull.XmlPullReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Dom型解析xml
 */
public class XmlDomParser {

	/**
	 * XML解析方法
	 * @param xmlString
	 * @return 根节点，解析失败时返回null
	 */
	public static DomElement parse(String xmlString) {
		DomElement rootElement = null;

		// 去除开始标签
		int begin = xmlString.indexOf("?>");
		// Example: <?xml version="1.0"?><a/> becomes <a/>. A "?>" at index 0 is left in place.
		if (begin > 0) {
			xmlString = xmlString.substring(begin + 2).trim();
		}

		XmlPullReader parser = new XmlPullReader();

		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
		Reader reader = new InputStreamReader(inputStream);
		try {
			parser.setInput(reader);

			DomElement curParent = null, curElement = null;
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (eventType == XmlPullParser.START_TAG) {
					// 解析开始标签属性
					curElement = new DomElement(curParent);

					HashMap attrHashMap = readAttributes(parser);
					curElement.attributes = attrHashMap;

					curElement.name = parser.getName();
					// curParent is null only before the first element opens, so that element
					// becomes rootElement with a null parent.
					if (curParent == null) {
						rootElement = curElement;
					} else {// 添加到节点的children集合中
						curParent.children.add(curElement);
					}
					curParent = curElement;

				} else if (eventType == XmlPullParser.END_TAG) {
					if (curParent != null) {
						curParent = curParent.parent;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Each TEXT event overwrites the field. For <a>x<b/>y</a>, a keeps only y,
					// after convertText.
					if (curParent != null)
						curParent.text = AppUtils.convertText(parser.getText());
				}
			}
		} catch (XmlPullParserException e) {
			// A parse error discards the partial tree.
			return null;
		} catch (IOException e) {
			return null;
		}
		return rootElement;
	}

	/**
	 * Parses XML read from a stream as UTF-8; the stream is closed afterwards.
	 * @param input
	 * @return 根节点，读取或解析失败时返回null
	 */
	public static DomElement parse(InputStream input) {
		String text = FileUtil.readText(input);
		if (text == null)
			return null;
		return parse(text);
	}

	/**
	 * Xml解析文件
	 *
	 */
	public static DomElement parseFile(String xmlFile, Context context) {
		String text = FileUtil.readText(xmlFile, context);
		if (text == null)
			return null;
		return parse(text);
	}

	/**
	 * 解析属性
	 * @param parser
	 * @return 属性名到属性值的映射
	 */
	private static HashMap readAttributes(XmlPullReader parser) {
		// Keys are the names the parser reports; put keeps the last value for a repeated name.
		int count = parser.getAttributeCount();
		HashMap map = new HashMap(count);
		for (int i = 0; i < count; i++) {
			String qname = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			map.put(qname, value);
		}
		return map;
	}

	/**
	 * 容错解析xml
	 * @param xmlString
	 * @return 根节点，解析失败时返回null
	 */
	public static DomElement parseLenient(String xmlString) {
		DomElement rootElement = null;

		// 去除开始标签
		int begin = xmlString.indexOf("?>");
		if (begin > 0) {
			xmlString = xmlString.substring(begin + 2).trim();
		}
		XmlPullReader parser = new XmlPullReader();

		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
		Reader reader = new InputStreamReader(inputStream);
		try {
			parser.setInput(reader);

			DomElement curParent = null, curElement = null;
			while (true) {
				int eventType = parser.next();

				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (eventType == XmlPullParser.START_TAG) {
					// 解析开始标签属性
					curElement = new DomElement(curParent);

					HashMap attrHashMap = readAttributes(parser);
					curElement.attributes = attrHashMap;

					curElement.name = parser.getName();

					if (curParent == null) {
						rootElement = curElement;
					} else {// 添加到节点的children集合中
						curParent.children.add(curElement);
					}
					curParent = curElement;

				} else if (eventType == XmlPullParser.END_TAG) {

					if (curParent != null) {
						curParent = curParent.parent;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// 文本作为无名子节点加入当前父节点
					if (curParent != null) {
						// Every text run is kept, in order and without convertText. <a>x<b/>y</a>
						// gives a three children: text x, element b, text y. DomElement.getText
						// then returns x, taken from the first unnamed child.
						DomElement textElement = new DomElement(curParent);
						textElement.name = "";
						textElement.text = parser.getText();
						curParent.children.add(textElement);
					}
				}
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return rootElement;
	}
	
	/**
	 * 读文件
	 * @param filePath
	 * @return 文件内容，文件不存在或读取失败时返回null
	 */
	public static String readFile(String filePath) {
		// Reads the file with one read sized by available() and decodes it with the default
		// charset. A missing path or a directory gives null, as does an IOException.
		try {
			String strXmlFile = null;
			File fileTmp = new File(filePath);
			if (fileTmp.exists() && !fileTmp.isDirectory()) {
				FileInputStream input = new FileInputStream(fileTmp);
				byte[] buf = new byte[input.available()];
				input.read(buf);
				input.close();
				strXmlFile = new String(buf);
			}

			return strXmlFile;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
