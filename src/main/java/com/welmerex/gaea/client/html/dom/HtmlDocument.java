package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.parser.HtmlParser;

/**
 * A page text parsed into HtmlElements by HtmlParser, with the page that shows it.
 */
public class HtmlDocument
{
	private HtmlPage page;

	private HtmlElement root;

	private String source;

	public HtmlDocument(HtmlPage page)
	{
		this.page = page;
	}

	/**
	 * Parses the text and keeps it as this document's source. Returns false, with no root, when the
	 * text is null or is not well-formed markup.
	 */
	public boolean parse(String text)
	{
		source = text;
		root = new HtmlParser().parse(text, this);
		return root != null;
	}

	public void attachPage(HtmlPage page)
	{
		this.page = page;
	}

	public HtmlPage getPage()
	{
		return page;
	}

	public HtmlElement getRoot()
	{
		return root;
	}

	/**
	 * The body (tag 3) of an html root (tag 1), or null when it has none; for any other root, the
	 * root itself.
	 */
	public HtmlElement getBody()
	{
		if (root == null || root.getTagId() != 1)
		{
			return root;
		}
		for (int i = 0, n = root.getChildCount(); i < n; i++)
		{
			HtmlElement child = root.getChild(i);
			if (child.getTagId() == 3)
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * The text last parsed.
	 */
	public String getSource()
	{
		return source;
	}
}
