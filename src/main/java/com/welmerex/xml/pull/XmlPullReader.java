package com.welmerex.xml.pull;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lenient pull reader over Android's XmlPullParser. next() returns the XmlPullParser event codes
 * (1 end of document, 2 start tag, 3 end tag, 4 text, 9 comment, ...); adjacent text, CDATA and
 * entity tokens come back as one text event. Each event also records the lines it starts and ends
 * on.
 */
public class XmlPullReader {

	/**
	 * Line the current event starts on.
	 */
	public int startLine;
	/**
	 * Line the current event ends on.
	 */
	public int endLine;

	private XmlPullParser parser;

	private int eventType = XmlPullParser.START_DOCUMENT;
	private String name;
	private String text;
	private ArrayList attributeNames = new ArrayList(0);
	private ArrayList attributeValues = new ArrayList(0);

	/**
	 * A token read ahead while gathering text, handed out by the next call.
	 */
	private int pendingType = -1;
	private int pendingStartLine;

	public XmlPullReader() {
	}

	/**
	 * Starts reading from the given reader. Relaxed mode lets pages keep HTML habits such as
	 * undeclared entities and unquoted attribute values.
	 */
	public void setInput(Reader reader) throws XmlPullParserException {
		parser = Xml.newPullParser();
		try {
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (XmlPullParserException e) {
			// The strict parser is used when relaxed mode is not offered.
		}
		parser.setInput(reader);
		eventType = XmlPullParser.START_DOCUMENT;
		pendingType = -1;
		startLine = 1;
		endLine = 1;
	}

	/**
	 * Reads the next event and returns its code.
	 */
	public int next() throws XmlPullParserException, IOException {
		int type;
		int lineBefore;
		if (pendingType != -1) {
			type = pendingType;
			lineBefore = pendingStartLine;
			pendingType = -1;
		} else {
			lineBefore = parser.getLineNumber();
			type = parser.nextToken();
		}
		if (isText(type)) {
			StringBuffer sb = new StringBuffer();
			appendText(sb, type);
			int line = parser.getLineNumber();
			while (true) {
				int following = parser.nextToken();
				if (isText(following)) {
					appendText(sb, following);
					line = parser.getLineNumber();
				} else {
					// The token after the text is kept with its own state until the next call.
					pendingType = following;
					pendingStartLine = line;
					break;
				}
			}
			eventType = XmlPullParser.TEXT;
			text = sb.toString();
			name = null;
			attributeNames.clear();
			attributeValues.clear();
			startLine = Math.max(lineBefore, 1);
			endLine = Math.max(line, 1);
			return eventType;
		}
		setEvent(type, lineBefore);
		return eventType;
	}

	private static boolean isText(int type) {
		return type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT
				|| type == XmlPullParser.ENTITY_REF;
	}

	private void appendText(StringBuffer sb, int type) {
		String part = parser.getText();
		if (part == null && type == XmlPullParser.ENTITY_REF) {
			part = "&" + parser.getName() + ";";
		}
		if (part != null) {
			sb.append(part);
		}
	}

	private void setEvent(int type, int lineBefore) {
		eventType = type;
		name = parser.getName();
		text = parser.getText();
		attributeNames.clear();
		attributeValues.clear();
		if (type == XmlPullParser.START_TAG) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				attributeNames.add(parser.getAttributeName(i));
				attributeValues.add(parser.getAttributeValue(i));
			}
		}
		startLine = Math.max(lineBefore, 1);
		endLine = Math.max(parser.getLineNumber(), 1);
	}

	/**
	 * Tag name of a start or end tag, otherwise null.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Text of a text or comment event.
	 */
	public String getText() {
		return text;
	}

	public int getAttributeCount() {
		return attributeNames.size();
	}

	public String getAttributeName(int index) {
		return (String) attributeNames.get(index);
	}

	public String getAttributeValue(int index) {
		return (String) attributeValues.get(index);
	}
}
