package com.welmerex.gaea.client.html;

/**
 * The window style of a popup page (HtmlPage.layoutRect): size, place and look, as
 * AppUtils.parseWindowStyle reads them from the page's window style text.
 */
public class WindowStyle
{
	final HtmlPage owner;
	
	public String position;
	public int width, height;
	public int x, y;
	public int marginTop;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	public boolean isModal;
	public boolean followCursor;
	public double alpha;
	
	/**
	 * Every size, place and margin starts at -1, meaning not set; alpha starts at 0.7.
	 */
	public WindowStyle(HtmlPage owner)
	{
		this.owner = owner;
		
		this.position = "normal";
		
		this.width = -1;
		this.height = -1;
		this.x = -1;
		this.y = -1;
		this.marginTop = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
		this.marginRight = -1;
		
		this.isModal = false;
		this.followCursor = false;
		
		this.alpha = 0.7;
	}
}
