/*
 * Builds an HtmlElement tree from HTML text by reading it with an XmlPullReader and handling each
 * event in parse. A start tag creates an element under current and makes it current, and an end
 * tag steps current back to its parent. Text becomes either a child node with tag id 45 carrying
 * the text under attribute key 201, or, for a few tag ids, key 201 on current itself. root,
 * current and document are fields reset by each parse, so one instance must not parse two
 * documents at once.
 */
package com.welmerex.gaea.client.html.parser;

import com.welmerex.xloc.locate.Log2;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.xml.pull.XmlPullReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class HtmlParser
{
	private HtmlDocument document;
	
	private HtmlElement root;
	private HtmlElement current;

	private int overrideDepth = -1;

	private XmlPullReader xmlParser = null;
	
	
	public HtmlParser()
	{
		
	}
	
	/**
	 * Drops \r and \n, turns each tab into four spaces, then trims; for example " a\tb\r\n"
	 * becomes " a    b" and then "a    b". Null or empty input is returned as is.
	 */
	public static String trimText(String p_Text)
	{
		if (p_Text == null)
		{
			return p_Text;
		}

		int lenOfStr = p_Text.length();
		if (lenOfStr <= 0)
		{
			return p_Text;
		}

		char [] caseSource = p_Text.toCharArray();
		int bound = lenOfStr;

		StringBuffer trimSb = new StringBuffer(bound + 1);

		// 我们替换\t为四个空格，我们简单处理、不考虑对齐。
		boolean isTrimNecessary = false;

		for (int ii = 0; ii < bound; ++ii)
		{
			char elem = caseSource[ii];

			switch (elem)
			{
				case '\r':
					isTrimNecessary = true;

					// 我们忽略\r
					break;

				case '\n':
					isTrimNecessary = true;

					// 忽略换行
					break;

				case '\t':
					isTrimNecessary = true;
					trimSb.append("    ");
					break;

				default:
					trimSb.append(elem);
					break;
			}
		}

		// 生成新的字段。
		if (isTrimNecessary)
		{
			p_Text = trimSb.toString();
		}

		// 过滤开头和结尾的空格
		caseSource = p_Text.toCharArray();
		lenOfStr = p_Text.length();
		if (lenOfStr > 0)
		{
			// trim runs only when the first or last char is a space, so other leading control
			// characters survive unless a space sits at either end.
			if (caseSource[0] == ' ' || caseSource[lenOfStr - 1] == ' ')
			{
				p_Text = p_Text.trim();
			}
		}

		return p_Text;
	}
	
	/**
	 * Names unknown to TagIds (id -1) are dropped, and a repeated attribute id overwrites the
	 * earlier value.
	 */
	private void applyAttributes(ArrayList p_AttributeList, AttributeMap attrs)
	{
		int attrNum = p_AttributeList.size();

		for (int ii = 0; ii < attrNum; ++ii)
		{
			Attribute elem = (Attribute) p_AttributeList.get(ii);

			int attribId = TagIds.getAttributeId(elem.name);
			Object objVal = AttributeMap.parseValue(attribId, elem.value);

			if (attribId != -1)
			{
				attrs.put(Integer.valueOf(attribId), objVal);
			}
		}
	}
	
	private ArrayList readAttributes(XmlPullReader p_XmlParser)
	{
		int attrsNum = p_XmlParser.getAttributeCount();

		ArrayList attrList = new ArrayList(0);

		for (int ii = 0; ii < attrsNum; ++ii)
		{
			// Names are lowercased, so TagIds lookups ignore case; values keep their original
			// text.
			Attribute tmpAttribute = new Attribute(
					p_XmlParser.getAttributeName(ii).toLowerCase(),
					p_XmlParser.getAttributeValue(ii));

			attrList.add(tmpAttribute);
		}

		return attrList;
	}
	
	/**
	 * Returns null for null text or when the reader throws; otherwise returns root, which stays
	 * null if no start tag was seen.
	 */
	public HtmlElement parse(String p_HtmlText, HtmlDocument p_HtmlDoc)
	{
		if (p_HtmlText == null)
		{
			Log2.logError("HtmlParser this text is null!");

			return null;
		}

		long parserTimeBegin = System.currentTimeMillis();

		root = null;
		current = null;

		document = p_HtmlDoc;

		xmlParser = new XmlPullReader();

		InputStreamReader inputReader = null;
		ByteArrayInputStream inputStream = null;

		try
		{
			inputStream = new ByteArrayInputStream(p_HtmlText.getBytes("UTF-8"));
			inputReader = new InputStreamReader(inputStream, "UTF-8");
		}
		catch (UnsupportedEncodingException encodingEx)
		{
			// The fallback decodes with the platform default charset.
			inputStream = new ByteArrayInputStream(p_HtmlText.getBytes());
			inputReader = new InputStreamReader(inputStream);

			Log2.logError("HtmlParserUTF-8 decode failed!");
		}

		try
		{
			xmlParser.setInput(inputReader);

			boolean eof = false;

			while (!eof)
			{
				int nextEventType = xmlParser.next();

				switch (nextEventType)
				{
					// 开始标签
					case 2:
					{
						onStartTag(xmlParser);

						continue;
					}

					// 结束标签
					case 3:
					{
						onEndTag(xmlParser);

						continue;
					}
					
					// 文本
					case 4:
					{
						// current==null时防止程序异常,但可能出现丢数据
						if (current != null)
						{
							// Text events that arrive before the first start tag, or after the
							// root has closed, are dropped.
							onText(xmlParser);
						}
						
						continue;
					}
					
					case 9:
					{
						// script 标签的内容按原文保存
						if(current!=null&&current.tagName!=null&&current.tagName.equals("script")){
							
							// Comment text inside script becomes a text child, as onText stores
							// script text, so initScripts reads it.
							HtmlElement textNode = new HtmlElement(this.document, current,
									xmlParser.startLine, xmlParser.endLine);
							// Uses the same tag id and attribute key 201 as the text nodes that
							// onText builds.
							textNode.tagId = 45;
							textNode.attributes.put(Integer.valueOf(201), xmlParser.getText());
							this.appendNode(textNode);
						}
						continue;
					}

					// 文档结束
					case 1:
					{
						eof = true;
						continue;
					}
					
					default:
					{
						continue;
					}
				}
			}
		}
		catch (XmlPullParserException ex)
		{
			Log2.logError("HtmlParser XmlPullParserException with xmlpullparser!");
			return null;
		}
		catch (IOException ex)
		{
			Log2.logError("HtmlParser IOException with xmlpullparser!");
			return null;
		}
		finally
		{
			try
			{
				// Both streams are closed on every path, including the early returns from the
				// catch blocks.
				inputReader.close();
				inputStream.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				Log2.logError("HtmlParser IOException with input stream!");
			}
		}

		long parserTimeEnd = System.currentTimeMillis();

		Log2.logInfo("HtmlParser end to parser xml,time lapsed: "
				+ (parserTimeEnd - parserTimeBegin) + "ms");

		// 解析结束后释放解析器
		xmlParser = null;

		return root;
	}
	
	/**
	 * Both branches add node to current.children; only for text-container tags is node.parent set
	 * here. current must be non-null, which both callers check first.
	 */
	public void appendNode(HtmlElement node)
	{
		if(TagIds.isTextContainer(current.tagId)){
			node.parent = current;
			current.children.add(node);
		}else{
			current.children.add(node);
		}
	}
	
	public boolean onStartTag(XmlPullReader p_XmlParser)
	{
		String tagName = p_XmlParser.getName().toLowerCase();
		int tagId = TagIds.getTagId(tagName);

		// current is passed to the constructor; onEndTag later climbs through the element's parent
		// field.
		HtmlElement tmpElement = new HtmlElement(this.document, current, 0, 0);

		tmpElement.startLine = p_XmlParser.startLine;

		tmpElement.attributes = new AttributeMap();
		ArrayList attrList = readAttributes(p_XmlParser);
		applyAttributes(attrList, tmpElement.attributes);

		tmpElement.tagName = tagName;
		tmpElement.tagId = tagId;

		// 特定标签和未识别的标签保留所有原始属性
		if (tagId == 140 || tagId == 125 || tagId < 0)
		{
			// Raw names keep their original case here, unlike the lowercased names passed to
			// applyAttributes.
			tmpElement.rawAttributes = new HashMap();

			for (int ii = 0, attrNum = p_XmlParser.getAttributeCount(); ii < attrNum; ii++)
			{
				tmpElement.rawAttributes.put(p_XmlParser.getAttributeName(ii),
						p_XmlParser.getAttributeValue(ii));
			}
		}

		// current is null both before the first tag and after the root has closed, so a later
		// top-level element replaces root.
		if (current == null)
		{
			root = tmpElement;
			current = root;
		}
		else
		{
			current.children.add(tmpElement);
			current = tmpElement;
		}

		return true;
	}
	
	/**
	 * Turns each \n into \r\n and each tab into four spaces. For example "a\r\nb" gives "a\r\nb"
	 * with the old \r dropped, while "a\rb" has nothing to convert and is returned unchanged.
	 */
	public String normalizeNewlines(String p_Source)
	{
		if (p_Source == null)
		{
			return p_Source;
		}

		int lenOfStr = p_Source.length();
		if (lenOfStr <= 0)
		{
			return p_Source;
		}

		boolean isConversionNecessary = false;
		char [] caseSource = p_Source.toCharArray();
		int bound = lenOfStr;

		StringBuffer tmpSb = new StringBuffer(bound + 1);

		for (int ii = 0; ii < bound; ++ii)
		{
			char elem = caseSource[ii];

			switch (elem)
			{
				case '\r':
					// \r 只在发生其他替换时被去掉
					break;

				case '\n':
					isConversionNecessary = true;
					tmpSb.append("\r\n");
					break;

				case '\t':
					isConversionNecessary = true;
					tmpSb.append("    ");
					break;

				default:
					tmpSb.append(elem);
					break;
			}
		}

		// 生成新的字段。
		if (isConversionNecessary)
		{
			p_Source = tmpSb.toString();
		}

		return p_Source;
	}
	
	public boolean onEndTag(XmlPullReader p_XmlParser)
	{
		if (current != null)
		{
			// endLine comes from the end tag's reader position, pairing with the startLine set in
			// onStartTag.
			current.endLine = p_XmlParser.endLine;

			current = current.parent;
		}
		
		//current为空时，说明DOM已经遍历完毕，再结束标签不需要继续保存到DOM树中
		
		return true;
	}
	
	public boolean onText(XmlPullReader p_XmlParser)
	{
		String strTag = p_XmlParser.getText();
		// Tag 57 keeps its newlines, normalized, on current under key 201; a second text event for
		// the same element replaces the first.
		if (current.tagId == 57)
		{
			String strNew = normalizeNewlines(strTag);
			current.attributes.put(Integer.valueOf(201), strNew);
		}
		else if (current.tagId != 44
				&& current.tagId != 37
				&& current.tagId != 130)
		{
			// Text-container tags are trimmed here and, unless the tag is 87 or 103, trimmed again
			// below, which leaves the result unchanged. For 87 and 103 outside text containers,
			// the raw text is kept with its whitespace.
			if (TagIds.isTextContainer(current.tagId))
			{
				strTag = trimText(strTag);
			}

			boolean isMaxLength = true;
			if (current.tagId == 87
					|| current.tagId == 103)
			{
				isMaxLength = false;
			}

			if (isMaxLength)
			{
				strTag = trimText(strTag);
			}

			// 如果文本没内容，则不去再添加子节点
			if(strTag!=null&&strTag.length()!=0){
				HtmlElement tmpElement = new HtmlElement(this.document, current, 0, 0);
				// overrideDepth starts at -1, so the reader's line is used unless overrideDepth
				// has been set to a non-negative value.
				if (this.overrideDepth < 0)
				{
					tmpElement.startLine = p_XmlParser.startLine;
				}
				else
				{
					tmpElement.startLine = this.overrideDepth;
				}
				tmpElement.endLine = p_XmlParser.endLine;
				tmpElement.tagId = 45;
				
				tmpElement.attributes.put(Integer.valueOf(201), strTag);
				
				this.appendNode(tmpElement);
			}
		}
		else
		{
			// Tags 44, 37 and 130 store their trimmed text straight into key 201 on current, with
			// no child node; later text replaces earlier text.
			String strNew = trimText(strTag);
			current.attributes.put(Integer.valueOf(201), strNew);
		}

		return true;
	}
	
}
