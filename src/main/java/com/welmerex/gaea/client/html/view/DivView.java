/*
 * Turns a div element into a container view. Attributes and style sheet values become box offsets,
 * padding, background and border widths, and attach builds one child view per child element
 * through ViewFactory. Inner HTML can be replaced with setInnerHtml or spliced at the head or tail
 * with insertHtml. Each reparses the text with an HtmlDocument, hangs the new elements under
 * elementSource, creates their views, requests a refresh and rebuilds the page's element list and
 * tab groups. Child layout results are cached per timer sequence: a dirty onLayout stores copies
 * under currentSeq, and onTimer swaps the cached lists back in. setTouchable decides whether focus
 * stays on the div's own link or moves into its children.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Point3;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SizeMessage2;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DivView extends BlockView {
	
	/**
	 * Parser from the last setInnerHtml; once set, buildHtml and getSourceText take the opening
	 * tag from its source instead of the element's.
	 */
	private HtmlDocument parser2;
	/**
	 * Emptied by release; nothing else here reads or fills it.
	 */
	public HashMap cache = null;
	/**
	 * Checked by every branch of setTouchable; cleared there when no child accepts focus.
	 */
	public boolean pendingRefresh;
	/** Set while the div, having a link, holds the focus itself. */
	public boolean active;
	public int paddingValue;
	/** The style's source image path and whether it is a file that exists. */
	public String filePath;
	public boolean fileExists;
	/** Child positions and sizes kept per timer sequence, and the sequence laid out now. */
	public HashMap locationCache;
	public HashMap sizeCache;
	public int currentSeq;
	
	public DivView(HtmlElement e) {
		super(e);
		initFromStyle();
	}
	
	/**
	 * Returns the tag name after the first "<", ending at whichever of the first space or ">"
	 * comes first. For example, "<div id=a>" has its space at index 3 and ">" at 8, which gives
	 * "div". "<a>b c" has ">" at 1, before the space, which gives "a". Input that is null, empty
	 * or has no "<" yields "".
	 */
	private String extractTagName(String src){
		String src2 ="";
		if(src!=null&&src.length()>0){
			int l = src.indexOf("<");
			
			if(l>=0)
			{
				src2 = src.substring(l+1);
				
				if(src2.length()>0){
					l = src2.indexOf(" ");
					int g = src2.indexOf(">");
					// Use ">" when there is no space or ">" comes first; if neither exists, the
					// name runs to the end of the string.
					if(l<0||(g>=0&&g<l))
					{
						l = g;
						if(l<0)
						{
							l = src2.length();
						}
					}
					src2 = src2.substring(0, l).trim();
				}
			}
		}
		return src2;
	}
	
	/**
	 * Called from the constructor; bit 1 of flags marks a div whose url is non-empty.
	 */
	private void initFromStyle() {
		pendingRefresh = false;
		loadAttributes();
	
		url = getAttrs().getString(216, "");
		name = getAttrs().getString(200,"");
		if (url != null && url.length() > 0) {
			flags |= 1;
		}
		hidden = getAttrs().getBoolean(215, false);
		disabled = getAttrs().getBoolean(222, false);
		
		applyMenuTargets();
	}
	
	@Override
	public void onBeforeLayout2() {
		super.onBeforeLayout2();
		
		// init styles
		// init attributes
		readBoxOffsets();
		
		paddingValue = styleSheet.getPadding(paddingValue);
		backgroundColor = styleSheet.getBackgroundColor(backgroundColor, false);
		strokeWidth = styleSheet.getBorderWidth(strokeWidth);
		borderRight = styleSheet.getBorderRightWidth(borderRight);
		borderLeft = styleSheet.getBorderLeftWidth(borderLeft);
		borderBottom = styleSheet.getBorderBottomWidth(borderBottom);
		borderTop = styleSheet.getBorderTopWidth(borderTop);
	}
	
	@Override
    public String getInnerHtml()
    {
		if(hrefValue==null)
		{
			// hrefValue caches the inner HTML. It is built from elementSource only once and
			// afterwards kept in step as text by setInnerHtml and insertHtml.
			hrefValue = AppUtils.toHtml(elementSource);
		}
		
		return hrefValue;
    }
	
	@Override
    public String wrapInTag(String html) {
		StringBuffer styles=new StringBuffer();
		
		styles.append("<div>").append(html).append("</div>");
        return styles.toString();
    }
	
	@Override
    public void onLayout(int width, int height, int defaultWidth, int defaultHeight, Context cx)
    {
		if(dirty)
		{
			if(locationCache==null)
			{
				locationCache = new HashMap<String, ArrayList<Point3>>();
			}
			
			if(sizeCache==null)
			{
				sizeCache = new HashMap<String, ArrayList<Point3>>();
			}
			
			// Keys are the sequence as a decimal string, e.g. sequence 3 is stored under "3".
			if(locationCache.containsKey(""+currentSeq)&&sizeCache.containsKey(""+currentSeq))
			{
				return;
			}
		}
		
		super.onLayout(width, height, defaultWidth, defaultHeight, cx);
    
		// The content width is forced to the given width after the superclass layout.
		contentSize2.x = width;
		
		if(dirty)
		{
			// Fresh Point3 objects holding only x and y are cached, so cached entries share no
			// objects with the live childLocations and childSizes lists.
			ArrayList<Point3> nzps = new ArrayList<Point3>();
			for(Point3 cp : (ArrayList<Point3>)childLocations)
			{
				Point3 tmp = new Point3();
				tmp.x = cp.x;
				tmp.y = cp.y;
				nzps.add(tmp);
			}
			
			locationCache.put(""+currentSeq, nzps);
			
			ArrayList<Point3> szps = new ArrayList<Point3>();
			for(Point3 cp : (ArrayList<Point3>)childSizes)
			{
				Point3 tmp = new Point3();
				tmp.x = cp.x;
				tmp.y = cp.y;
				szps.add(tmp);
			}
			
			sizeCache.put(""+currentSeq, szps);
		}
    }
	
	/**
	 * Configures the style sheet, then fills the style fields, then builds children. In form mode,
	 * margin, align, width and height come first from the ViewManager node found by view id, app
	 * id and page attribute. The element's own attributes follow through putAll.
	 */
	public void attach(ViewElement parentView, Context cx, int vt) {
		this.parentView = parentView;
		
		styleSheet.setOwner(this);
		boolean formMode = this.isFormMode();
		styleSheet.setFormMode(formMode);
		styleSheet.setDisplayMode(getDisplayMode());
		
		HtmlPage page =getDocument();
		// Without a page, the node lookup uses an empty app id.
		String appId = page!=null?page.appId:"";
		
		//get style id from element
		int styleId = ViewManager.getInstance().getViewId(this);
		AttributeMap attrs = getAttrs();
		String pageId = attrs.getString(203, "");
		
		ViewNode vn = ViewManager.getInstance().findNode(styleId,appId,pageId);
		
		// Only node values that are non-empty are copied into the style sheet.
		if(vn!=null&&this.isFormMode()){
			String cssStyle = vn.attributes.get("margin");
			if(cssStyle!=null&&cssStyle.length()>0){
				styleSheet.put("margin", cssStyle);
			}
			cssStyle = vn.attributes.get("align");
		    if(cssStyle!=null&&cssStyle.length()>0){
		    	styleSheet.put("align", cssStyle);
		    }
		    cssStyle = vn.attributes.get("width");
		    if(cssStyle!=null&&cssStyle.length()>0){
		    	styleSheet.put("width", cssStyle);
		    }
		    cssStyle = vn.attributes.get("height");
		    if(cssStyle!=null&&cssStyle.length()>0){
		     styleSheet.put("height", cssStyle);
		    }
			
		}
				
		loadAttrs(elementSource);
		styleSheet.putAll(attrs);
				
		// init styles
		// init attributes
		readBoxOffsets();
		
		paddingValue = styleSheet.getPadding(paddingValue);
		backgroundColor = styleSheet.getBackgroundColor(backgroundColor, false);
		strokeWidth = styleSheet.getBorderWidth(strokeWidth);
		borderRight = styleSheet.getBorderRightWidth(borderRight);
		borderLeft = styleSheet.getBorderLeftWidth(borderLeft);
		borderBottom = styleSheet.getBorderBottomWidth(borderBottom);
		borderTop = styleSheet.getBorderTopWidth(borderTop);
		
		encoding = getAttrs().getString(234, "");
		url = attrs.getString(216, "");
		
		filePath = styleSheet.getSourcePath();
		filePath = resolveUrl(filePath);
		// fileExists refers to the resolved path, not the raw source path from the style.
		fileExists = (new File(filePath)).exists();
		
		// init children
		int count = elementSource.getChildCount();
		// The location and size lists are recreated empty here, even for a div with no children.
		if (count >= 0) {
			childLocations =new ArrayList<Point3>(count);
			childSizes = new ArrayList<Point3>(count);
			for (int index = 0; index < count; index++) {
				HtmlElement childData = elementSource.getChild(index);
				ViewElement child = ViewFactory.createView(childData);
				if (child != null) {
					// An elementKind of -1 lets each child keep its own kind.
					if(this.elementKind!=-1)
					    child.setElementKind(this.elementKind);
					child.attachToParent(this, cx);
					// Index -1 appends, the same way insertHtml's tail case adds children.
					insertChild(-1, child);
				}
			}
		}
	}
	
	/**
	 * 区别与insertHtml。
	 * 仅设值，不与原有子view及节点拼接
	 * @param text
	 */
	@Override
    public void setInnerHtml(String text, Context cx)
    {
		// A null text, or the literal "null" in any case, leaves the div untouched.
		if(text==null||text.equalsIgnoreCase("null"))
		{
			return;
		}
		
		this.onDetach();
		
		// Captured before the element's children are cleared, so setTouchable(true) below runs
		// only if the old content had children.
		boolean hadChildren = hasChildren();
		
		//clear
		this.elementSource.children.clear();
		this.hrefValue = text;
		
		// buildHtml wraps the text in this div's own opening and closing tags, so the parsed
		// root's children are the new top-level elements.
		String htmlStr = buildHtml(text);
		
		parser2 =new HtmlDocument(this.getDocument());
		
		// A parse failure is only logged; the null-root check below decides whether to stop.
		if(!this.parser2.parse(htmlStr))
		{
			Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
	    }
		
		HtmlElement root = parser2.getRoot();
		
		if(root==null)
		{
			return;
		}
		
	    // The new elements are reparented onto this div's element, so after the clear they are its
	    // only element children.
	    int cc = root.getChildCount();
	    for(int i=0; i<cc; i++)
	    {
	    	HtmlElement he = root.getChild(i);
	    	he.parent = this.elementSource;
	    	this.elementSource.children.add(he);
	    }
	    
	    HtmlElement elementSrc2 = this.elementSource;
	    
	    int count = elementSrc2.getChildCount();
	    getDocument().isPaused = true;
		// Every element child gets a fresh view; the loop covers only the newly parsed elements.
		if (count >= 0) {
			childLocations =new ArrayList<Point3>(count);
			childSizes = new ArrayList<Point3>(count);
			
			for (int index = 0; index < count; index++) {
				HtmlElement child = elementSrc2.getChild(index);
				
				ViewElement v = ViewFactory.createView(child);
				
				if (v != null) {
					if(this.elementKind!=-1)
					    v.setElementKind(this.elementKind);
					v.attachToParent(this, cx);
					insertChild(-1, v);
				}
			}
		}
		
	    // After the refresh the div is reported as visible and focused through handleViewState.
	    requestRefresh();
		ViewState vs = new ViewState();
		vs.visible = true;
		vs.focused = true;
		handleViewState(vs);
		
		if(hadChildren)
		{
			this.setTouchable(true);
		}
		
		//layout 后刷焦点菜单及tab组
		HtmlPage page = this.getDocument();
		// The focus list and tab groups are rebuilt after the children change, so that focus
		// navigation reaches the new views.
		if(page!=null){
			page.rebuildElementList();
			page.layoutTabGroups();
		}
    }
	/**
	 * 节点拼接，1 插入头部，0 插入尾部，其它值按 0 处理
	 * @param text
	 * @param param
	 */
	public boolean insertHtml(String text,int param){
		getDocument().isPaused = true;
		
		if(param!=0&&param!=1)
		{
			param = 0;
		}
		
		boolean rs = false;
		// The text is parsed inside a wrapping div, so the root's children are the fragments to
		// splice.
		String htmlStr = wrapInTag(text);
		
		HtmlDocument parser3ge = new HtmlDocument(getDocument());
		parser3ge.parse(htmlStr);
		HtmlElement root = parser3ge.getRoot();
		
		if(root==null)
		{
			return false;
		}
		
		int cc = root.getChildCount();
		HtmlElement he = null;
		// An empty parse returns false and leaves both the children and hrefValue as they were.
		if(cc>0)
		{
			// Builds hrefValue from the old elements before the new ones are added below, so the
			// text splice starts from the old content.
			if(this.hrefValue==null)
			{
				this.getInnerHtml();
			}
			
			if(param==1) //插入头部
			{
				// The loop runs backwards because each element goes to index 0. For fragments A
				// and B, B is inserted first and then A, leaving A, B ahead of the old children.
				for(int i=cc-1; i>=0; i--){
					he = root.getChild(i);
					he.key = he.computeKey();
					he.parent = elementSource;
			    	elementSource.children.add(0, he);
			    	
			    	
					ViewElement v = ViewFactory.createView(he);
					if (v != null) {
						if(this.elementKind!=-1)
						    v.setElementKind(this.elementKind);
						v.attachToParent(this, GaeaMain.getAppContext());
						insertChild(0, v);
					}
		    	}
				this.hrefValue = text+this.hrefValue;
			}else //插入尾部
			{
			    for(int i=0; i<cc; i++){
				  he = root.getChild(i);
				  he.key = he.computeKey();
				  he.parent = elementSource;
		    	  elementSource.children.add(he);
				
		    	  ViewElement v = ViewFactory.createView(he);
				  if (v != null) {
					  if(this.elementKind!=-1)
					    v.setElementKind(this.elementKind);
					  v.attachToParent(this, GaeaMain.getAppContext());
					  insertChild(-1, v);
				  }
		        }
			    this.hrefValue = this.hrefValue + text;
			}
			
			int count = this.elementSource.getChildCount();
			// The layout lists are recreated, sized to the new total number of element children.
			childLocations =new ArrayList<Point3>(count);
			childSizes = new ArrayList<Point3>(count);
			
			requestRefresh();
			ViewState vs = new ViewState();
			vs.visible = true;
			vs.focused = true;
			handleViewState(vs);
			
			rs = true;
			//layout 后刷焦点菜单及tab组
			HtmlPage page = this.getDocument();
			page.rebuildElementList();
			page.layoutTabGroups();
		}
		return rs;
	}
	
	/** A tap on the div itself, not on a child: it opens the div's link, when it has one. */
	public boolean handleTapSelf(CanvasUpdateMessage event) {
		if (url != null && url.length() > 0) {
			executeOnClick();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyEvent(int key, Context context) {
		executeOnClick();
		return true;
	}
	
	@Override
	public boolean onSize2(SizeMessage2 m) {
	  return submitPopMenu();
	}
	
	@Override
	public String buildHtml(String html){
		String srcString="";
		if(this.parser2!=null)
		{
			srcString = this.parser2.getSource();
		}else{
			srcString = super.getSourceText();
		}
		int l = srcString.indexOf(">");
		String str2 = extractTagName(srcString);
		srcString = srcString.substring(0, l+1);
		
		if(srcString.endsWith("/>"))
		{
			srcString = srcString.substring(0, srcString.length()-2)+">";
		}
		srcString += html;
	   
		if(str2==null||str2.length()<=0)
		  str2 = "div";
	    srcString += ("</"+str2+">");
		return srcString;
	}
	
	@Override
	public boolean setTouchable(boolean flag)
	{
		super.setTouchable(flag);
		
		// Example: active true, url "a.html", no pending refresh and flag false clears both fields
		// and still returns true.
		if(flag==false&&this.active==true&&url!=null&&url.length()>0&&(!pendingRefresh))
		{
			this.active = flag;
			this.focusFlag = flag;
		}else if(this.active==false&&url!=null&&url.length()>0&&(!pendingRefresh))
		{
			this.active = flag;
			this.focusFlag = flag;
		}else if(flag&&this.active==false&&url!=null&&url.length()>0&&pendingRefresh)
		{
			this.active = true;
			this.focusFlag = true;
		}else 
		{
			if((url==null||url.length()>0)&&(!pendingRefresh))
			{
				return false;
			}
			
			//无外链，检测子view
			if(this.active==true)
			{
				this.active = false;
				this.focusFlag = false;
			}
		
			int cc = getChildCount();
			for(int i=0; i<cc; i++)
			{
				ViewElement v = getChild(i);
				if(v.setTouchable(true))
				{
					return true;
				}
			}
			
			// No child took focus, so the pending refresh mark is dropped.
			pendingRefresh = false;
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onStart()
	{
		if(children!=null){
			int count = getChildCount();
			for(int i=0; i<count; i++)
			{
				ViewElement v = this.getChild(i);
				v.onStart();
			}
		}
	}
	
	@Override
	public void onStop()
	{
		if(children!=null){
			int count = getChildCount();
			for(int i=0; i<count; i++)
			{
				ViewElement v = this.getChild(i);
				v.onStop();
			}
		}
	}
	
	@Override
	public void onTimer(int seq)
	{
		currentSeq = seq;
		if(locationCache!=null)
		{
			childLocations = (ArrayList)locationCache.get(""+seq);
		}
		
		if(sizeCache!=null)
		{
			childSizes = (ArrayList)sizeCache.get(""+seq);
		}
		
		for(ViewElement cp : (ArrayList<ViewElement>)children)
		{
			cp.onTimer(seq);
		}
	}
	
	@Override
	public String getSourceText() {
		String srcString="";
		if(this.parser2!=null)
		{
			srcString = this.parser2.getSource();
		}else{
			srcString = super.getSourceText();
		}
		
		int l = srcString.indexOf(">");
		srcString = srcString.substring(0, l+1);
		
		if(srcString.endsWith("/>"))
		{
			srcString = srcString.substring(0, srcString.length()-2)+">";
		}
		
		int count = getChildCount();
		for (int index = 0; index < count; index++) {
			ViewElement v = getChild(index);
			srcString+= v.getSourceText();
		}
		srcString += "</div>";
		return srcString.toString();
	}
	
	@Override
	public boolean needsRefresh()
	{
		if(!dirty)
		{
			return super.needsRefresh();
		}else{
			return true;
		}
	}
	
	@Override
	public void onCleanup()
	{
		super.onCleanup();
	}
	
	@Override
    public void release()
	{
	   if(cache!=null)
	   {
		   cache.clear();
	   }
		
	   if(elementSource!=null && elementSource.children!=null){
		   int ccount = elementSource.children.size();
		   for(int i=0; i<ccount; i++)
		   {
			   HtmlElement cp = (HtmlElement)elementSource.children.get(i);
			   cp.release();
		   }
			
			elementSource.children.clear();
			elementSource.children = null;
			elementSource = null;
	   }
	   
	  if(children!=null){
		int ccount = getChildCount(); 
		for (int i = 0; i < ccount; i++)
		{
			ViewElement cp = getChild(i);
				
			cp.release();
		}
			
		clearChildren();
		children = null;
	  }
	}
	
	/**
	 * Rebuilds the inner HTML from the live child views' source text instead of the cached
	 * hrefValue.
	 */
	public String getInnerHtml2(){
		
		StringBuffer srcString=new StringBuffer();;
		int count = this.children.size();
		for (int index = 0; index < count; index++) {
			ViewElement v = (ViewElement)children.get(index);
			srcString.append(v.getSourceText());
		}

		return srcString.toString();
	}
	
	
}
