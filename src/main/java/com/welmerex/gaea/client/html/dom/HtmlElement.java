package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One node of a parsed page: a tag with its attributes and children, or a text node (tag 45)
 * whose text is kept under attribute 201.
 */
public class HtmlElement
{
	/**
	 * The document the node was parsed into.
	 */
	public HtmlDocument pageSource;

	public HtmlElement parent;

	public ArrayList<HtmlElement> children;

	/**
	 * Attribute values by attribute id.
	 */
	public AttributeMap attributes;

	/**
	 * Attribute values by their names as written, kept for forms (tag 140), native
	 * components (tag 125), which hand them to their plugin, and unknown tags.
	 */
	public HashMap rawAttributes;

	/**
	 * Lowercased tag name as written; null for text nodes and nodes made in code.
	 */
	public String tagName;

	/**
	 * Tag id from TagIds; -1 for an unknown tag.
	 */
	public int tagId;

	public int startLine;

	public int endLine;

	/**
	 * Text of the element when set directly; otherwise getInnerText gathers it from the tree.
	 */
	public String innerText;

	/**
	 * Path key from computeKey.
	 */
	public String key;

	/**
	 * Position among the siblings with the same tag id, from getSameTagIndex.
	 */
	public int sameTagIndex;

	public int contentId;

	public HtmlElement(HtmlDocument document, HtmlElement parent, int startLine, int endLine)
	{
		this.pageSource = document;
		this.parent = parent;
		this.startLine = startLine;
		this.endLine = endLine;
		this.children = new ArrayList<HtmlElement>(0);
		this.attributes = new AttributeMap();
		this.tagId = -1;
	}

	public int getTagId()
	{
		return tagId;
	}

	public String getTagName()
	{
		return tagName;
	}

	/**
	 * The name as written, or the table name of the tag id when none was written.
	 */
	private String nameForMarkup()
	{
		return tagName != null ? tagName : TagIds.getTagName(tagId);
	}

	public AttributeMap getAttributes()
	{
		return attributes;
	}

	public int getChildCount()
	{
		return children == null ? 0 : children.size();
	}

	/**
	 * Child at index, or null outside the list.
	 */
	public HtmlElement getChild(int index)
	{
		if (children == null || index < 0 || index >= children.size())
		{
			return null;
		}
		return (HtmlElement) children.get(index);
	}

	/**
	 * Count of the element nodes in this subtree, this one included; text nodes are not counted.
	 */
	public int getTagCount()
	{
		int count = (tagId == 45) ? 0 : 1;
		for (int i = 0, n = getChildCount(); i < n; i++)
		{
			count += getChild(i).getTagCount();
		}
		return count;
	}

	/**
	 * Number of earlier siblings with the same tag id; 0 without a parent.
	 */
	public int getSameTagIndex()
	{
		int index = 0;
		if (parent != null && parent.children != null)
		{
			for (int i = 0, n = parent.children.size(); i < n; i++)
			{
				HtmlElement sibling = (HtmlElement) parent.children.get(i);
				if (sibling == this)
				{
					break;
				}
				if (sibling.tagId == tagId)
				{
					index++;
				}
			}
		}
		return index;
	}

	/**
	 * Path of tag names from the root with each step's same-tag index, for example
	 * "html[0]/body[0]/div[2]".
	 */
	public String computeKey()
	{
		StringBuffer sb = new StringBuffer();
		if (parent != null)
		{
			sb.append(parent.computeKey()).append('/');
		}
		sb.append(nameForMarkup()).append('[').append(getSameTagIndex()).append(']');
		return sb.toString();
	}

	/**
	 * The text set on the element, else the text it holds itself (text nodes and the tags that keep
	 * their text as attribute 201), else its children's text joined in order.
	 */
	public String getInnerText()
	{
		if (innerText != null)
		{
			return innerText;
		}
		if (TagIds.keepsOwnText(tagId))
		{
			return attributes.getString(201, "");
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0, n = getChildCount(); i < n; i++)
		{
			sb.append(getChild(i).getInnerText());
		}
		return sb.toString();
	}

	/**
	 * Markup of the element and its subtree. Forms and unknown tags write their attributes as read;
	 * others write each attribute under its table name.
	 */
	public String toHtml()
	{
		if (tagId == 45)
		{
			return AppUtils.escapeXml(attributes.getString(201, ""));
		}
		String name = nameForMarkup();
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(name);
		boolean ownText = TagIds.keepsOwnText(tagId);
		if (rawAttributes != null)
		{
			Iterator it = rawAttributes.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				appendAttribute(sb, String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		else if (attributes != null)
		{
			Iterator it = attributes.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				int id = ((Integer) entry.getKey()).intValue();
				if (ownText && id == 201)
				{
					continue;
				}
				String attrName = TagIds.getAttributeName(id);
				if (attrName != null)
				{
					appendAttribute(sb, attrName, entry.getValue());
				}
			}
		}
		String text = ownText ? attributes.getString(201, "") : null;
		if (getChildCount() == 0 && (text == null || text.length() == 0))
		{
			return sb.append("/>").toString();
		}
		sb.append('>');
		if (text != null)
		{
			sb.append(AppUtils.escapeXml(text));
		}
		for (int i = 0, n = getChildCount(); i < n; i++)
		{
			sb.append(getChild(i).toHtml());
		}
		return sb.append("</").append(name).append('>').toString();
	}

	private static void appendAttribute(StringBuffer sb, String name, Object value)
	{
		if (value != null)
		{
			sb.append(' ').append(name).append("=\"")
					.append(AppUtils.escapeXml(String.valueOf(value))).append('"');
		}
	}

	/**
	 * Binds the element to the document the page shows, so its styles and its views resolve
	 * against that page. A null page, or one without a document, leaves the binding as it is.
	 */
	public void bindDocument(HtmlPage page)
	{
		if (page != null && page.getPageSource() != null)
		{
			pageSource = page.getPageSource();
		}
	}

	/**
	 * Releases the subtree: children first, then this node's maps and links.
	 */
	public void release()
	{
		if (children != null)
		{
			for (int i = 0, n = children.size(); i < n; i++)
			{
				((HtmlElement) children.get(i)).release();
			}
			children.clear();
		}
		if (attributes != null)
		{
			attributes.clear();
		}
		if (rawAttributes != null)
		{
			rawAttributes.clear();
		}
		parent = null;
		pageSource = null;
	}
}
