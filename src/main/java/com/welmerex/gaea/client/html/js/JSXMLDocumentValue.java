/*
 * Gives scripts an XML document object, class XMLDocument, built around a single root DomElement.
 * The root is replaced by parsing a file or a string, or by appending an element made with
 * createElement. Lookups search the tree from that root and return new JSXMLElementValue wrappers
 * that share the underlying DomElement nodes, so edits made through a wrapper change this
 * document.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSXMLDocumentValue extends ScriptableObject{
	private static final long serialVersionUID = -7860126319165399058L;
	
	/**
	 * Root of the document; it stays null until a parse or appendRootElement sets it.
	 */
	public DomElement domElement_;
	private JSWindowValue glob_;
	
	public JSXMLDocumentValue() {
		
	}
	
	public JSXMLDocumentValue(JSWindowValue glob_, Object[] args) {
		this.glob_ = glob_;
	}
	
	public JSXMLDocumentValue(JSWindowValue glob_, DomElement domElement) {
		this.domElement_ = domElement;
	}
	
	@Override
	public String getClassName() {
		return "XMLDocument";
	}
	
	public DomElement getDomElement() {
		return domElement_;
	}
	
	
	/**
	 * Depth-first search in document order: a node is checked before its children, and the first
	 * node whose id attribute equals id is returned, or null when none matches.
	 */
	DomElement getDomWithId(DomElement domElement, String id) {
		if (domElement != null) {
			String idString = domElement.getAttribute("id");
			if (idString.equals(id)) {
				return domElement;
			}
			int childCount = domElement.children.size();
			if (childCount > 0) {
				DomElement childDomElement;
				
				for (int i = 0; i < childCount; i++) 
				{
					childDomElement = (DomElement)domElement.children.get(i);
					DomElement retDomElement = this.getDomWithId(childDomElement,id);
					if (retDomElement != null) {
						return retDomElement;
					}
				}
			}
			
		}

		return null;
	}
	
	/**
	 * Adds every node in the subtree whose name equals nameString to listElements, in document
	 * order, and keeps descending into matching nodes as well. For example, searching a in
	 * <a><a/></a> collects both nodes; results come back only through the list.
	 */
	DomElement getDomWithName(DomElement domElement, String nameString, ArrayList listElements) {
		if (domElement != null) {
			String nodeName = domElement.getName();
			if (nodeName.equals(nameString)) {
				listElements.add(domElement);
			}
			
			int childCount = domElement.children.size();
			DomElement childDomElement;
			for (int i = 0; i < childCount; i++) 
			{
				childDomElement = (DomElement)domElement.children.get(i);
				this.getDomWithName(childDomElement, nameString,listElements);
			}
			
		}

		return null;
	}
	
    /**
     * 添加根节点
     */
	public void jsFunction_appendRootElement(Object[] args) {
		// Stores the element's own node as the root, so later edits through that element object
		// show up in this document.
		JSXMLElementValue jsElement = (JSXMLElementValue)args[0];
		DomElement domElement = jsElement.getDomElement();
		
		this.domElement_ = domElement;		
	}
	/**
     * 创建一个节点
     */
	public JSXMLElementValue jsFunction_createElement(Object[] args) {		
		String nameString = JSUtil.getParamString(args, 0);
		// The new node has no parent and stays outside any tree until it is appended.
		DomElement domElement = new DomElement(null);
		domElement.name = nameString;

		JSXMLElementValue jsElement = new JSXMLElementValue(domElement);
		return jsElement;
		
	}
	
	/**
     * 根据ID获取元素
     */
	public JSXMLElementValue jsFunction_getElementById(Object[] args) {
		// Returns null instead of a wrapper when there is no root or no node in the tree has that
		// id.
		String idString = JSUtil.getParamString(args, 0);
		DomElement domElement = getDomWithId(domElement_, idString);
		
		JSXMLElementValue jsElement = null;
		if (domElement != null) {
			jsElement = new JSXMLElementValue(domElement);
		} 
		
		return jsElement;
	}
	/**
     * 根据元素名获取元素列表
     */
	public Object jsFunction_getElementsByName(Object[] args) {
		// Returns null rather than an empty array when there is no root or nothing matches; a root
		// without children can only match itself.
		String nameString = JSUtil.getParamString(args, 0);
		DomElement domElement = domElement_;
		ArrayList listElements = new ArrayList();
		
		NativeArray listElement = null;
		if (domElement != null) {
			/**若当前节点有子节点*/
			if(domElement.children.size() > 0)
			{
				ArrayList listDomElements = new ArrayList();
				getDomWithName(domElement, nameString,listDomElements);
				for (int i = 0; i < listDomElements.size(); i++) {
					DomElement childElement = (DomElement)listDomElements.get(i);
					JSXMLElementValue jsElement = new JSXMLElementValue(childElement);
					listElements.add(jsElement);
				}
				
				if (listDomElements.size() <= 0) {
					return null;
				}
				listElement = new NativeArray(listElements.toArray());
			}
			else 
			{
				/**当前节点就是所要获取的元素*/
				String nodeName = domElement.getName();
				if (nodeName.equals(nameString)) {
					JSXMLElementValue jsElement = new JSXMLElementValue(domElement);
					listElements.add(jsElement);
					listElement = new NativeArray(listElements.toArray());
				}
			}
		}
		
		return listElement;
	}
	/**
     * 获取根元素
     */
	public JSXMLElementValue jsFunction_getRootElement(Object[] args) {
		DomElement domElement = getDomElement();
		
		JSXMLElementValue jsElement = null;
		if (domElement != null) {
			jsElement = new JSXMLElementValue(domElement);
		}
		return jsElement;
		
	}
	
	/**
     * xml文件转xml文档
     */
	public boolean jsFunction_parseXmlFile(Object[] args) {
		String fileName = JSUtil.getParamString(args, 0);
		boolean flag = false;

		// The file name is resolved with the global app id plus the page's token and push
		// identifier. The root is replaced only when file text was read, and the result is true
		// only when text was read and parsed into a non-null root.
		HtmlPage htmlPage = glob_.getPageWindow();
		String fileNameString = AppUtils.resolveUrl(GlobalConfig.getInstance().appId,
				fileName, htmlPage.pageToken, htmlPage.pushIdentifier);
		try {
			String xmlDataString = FileUtil.readText(fileNameString, GaeaMain.getAppContext());
			if (xmlDataString != null) {
				domElement_ = XmlDomParser.parse(xmlDataString);
			}
			flag = xmlDataString != null && domElement_ != null;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
     * xml文本转xml文档
     */
	public boolean jsFunction_parseXmlText(Object[] args) {
		String xmlText = JSUtil.getParamString(args, 0);
		boolean flag = false;

		try {
			// A parse that throws keeps the previous root; a parse that returns null clears the
			// root and yields false.
			domElement_ = XmlDomParser.parse(xmlText);
			flag = domElement_ != null;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
     * xml文档转xml文本
     */
	public String jsFunction_toXml() {

		if (domElement_ != null) {
			return domElement_.toXmlString();
		} else {
			return null;
		}
	}
	/**
     * 获取对象名
     */
	public String jsGet_objName() {
		return "xmldocument";
	}
	/**
     * 获取根元素
     */
	public JSXMLElementValue jsGet_rootElement() {
		// Unlike getRootElement, this always returns a wrapper, even around a null root.
		DomElement domElement = domElement_;

		JSXMLElementValue jsElement = new JSXMLElementValue(domElement);
		return jsElement;
	}
}
