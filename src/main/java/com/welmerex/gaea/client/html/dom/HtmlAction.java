package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * A link to open: its url, how to open it (mode, a target code) and the app it belongs to, with
 * the extra values a view adds before handing it to HtmlPage.openLink.
 */
public class HtmlAction
{
	public String url;

	/**
	 * Target code: 0 _self, 1 _blank, 2 _parent, 3 _top.
	 */
	public Short mode;

	public String appName;

	/**
	 * Text after "script:" for a script link, else null.
	 */
	public String script;

	/**
	 * Download file name (attribute 357).
	 */
	public String fileName;

	/**
	 * Url type (attribute 287).
	 */
	public String urlType;

	public String message;

	public String signatureCall;

	public String style;

	public String pageParam;

	public boolean autoFlag;

	public HtmlAction(String url, short mode, String appName)
	{
		this.url = url;
		this.mode = Short.valueOf(mode);
		this.appName = appName;
		if (url != null && url.startsWith("script:"))
		{
			this.script = url.substring(7);
		}
	}

	/**
	 * The target name ("_self", "_blank", ...) is read into its code.
	 */
	public HtmlAction(String url, String target, String appName)
	{
		this(url, AppUtils.parseTarget(target), appName);
	}

	/**
	 * Two actions are the same link when url, mode and app agree.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof HtmlAction))
		{
			return false;
		}
		HtmlAction other = (HtmlAction) o;
		return same(url, other.url) && same(mode, other.mode) && same(appName, other.appName);
	}

	@Override
	public int hashCode()
	{
		return (url == null ? 0 : url.hashCode()) * 31 + (mode == null ? 0 : mode.intValue());
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
