/*
 * Gives scripts an XML element object, class XMLElement, that wraps one DomElement and edits it in
 * place. Queries create new wrappers around nodes of the same tree, so several wrappers can point
 * at one node and changes made through any of them are shared. appendChild keeps the node's parent
 * link and its parent's children list in step. The readers expose names, text, attributes and
 * children as plain strings or NativeArray values.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeArray;

/**
 * glob_ and getWindow are inherited from JSCtrlValue; toXmlFile uses the window to get the app id.
 */
public class JSXMLElementValue extends com.welmerex.gaea.client.html.js.JSCtrlValue {
	private static final long serialVersionUID = -5116453444939727041L;
	private DomElement domElement_;
	
	
	public JSXMLElementValue() {
		
	}
	
	public JSXMLElementValue(DomElement domElement) {
		this.domElement_ = domElement;
	}
	
	/**
	 * Used when a script constructs the object: args[0] must already be a DomElement, or the cast
	 * throws ClassCastException.
	 */
	public JSXMLElementValue(JSWindowValue glob_, Object[] args) {
		this.glob_ = glob_;
		this.domElement_ = (DomElement) args[0];
	}
	
	@Override
	public String getClassName() {
		return "XMLElement";
	}
	
	DomElement getDomElement() {
		return domElement_;
	}
	
	/**
	 * Pre-order depth-first search that starts with domElement itself; it returns the first node
	 * whose id attribute equals tagid, or null.
	 */
	DomElement getDomWithId(DomElement domElement, String tagid) {
		if (domElement == null)
			return null;
		
		String childTagID = domElement.getAttribute("id");
		if (childTagID.equals(tagid)) {
			return domElement;
		}
				
		int childCount = 0;
		childCount = domElement.children.size();
		if (childCount > 0) {
			DomElement childDomElement;
			for (int i = 0; i < childCount; i++) {
				childDomElement = (DomElement)domElement.children.get(i);
				DomElement retDomElement = this.getDomWithId(childDomElement, tagid);
				if (retDomElement != null) {
					return retDomElement;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Collects matching nodes into listElements in document order, but stops descending at a
	 * match, so nested same-named nodes are skipped. For example, searching b in
	 * <a><b><b/></b></a> yields only the outer b.
	 */
	DomElement getDomWithName(DomElement domElement, String nodeNameString, ArrayList listElements) {
		if (domElement == null)
			return null;

		String nodeName = domElement.getName();
		if (nodeName.equals(nodeNameString)) {
			listElements.add(domElement);
			return null;
		}
		
		int childCount = 0;
		childCount = domElement.children.size();
		if (childCount > 0) {
			DomElement childDomElement;
			for (int i = 0; i < domElement.children.size(); i++) {
				childDomElement = (DomElement)domElement.children.get(i);
				DomElement retDomElement = this.getDomWithName(childDomElement, nodeNameString, listElements);
				if (retDomElement != null) {
					listElements.add(retDomElement);
				}
			}
		}
		return null;
	}
	
	
	/**
     * 在当前节点添加一个子节点xmlelement
     */
	public void jsFunction_appendChild(Object[] args) {	
		// The node is detached from its current parent first, so it never sits in two children
		// lists; it is then added at the end of this element's children.
		JSXMLElementValue jsElement = (JSXMLElementValue)args[0];
		DomElement domElement = jsElement.domElement_;
		if (domElement.parent != null) {
			domElement.parent.removeChild(domElement);
		}
		domElement.parent = this.domElement_;
		this.domElement_.children.add(domElement);
	}
	/**
     * 获取元素的属性值
     */
	public String jsFunction_getAttribute(Object[] args) {
		String attrNameString = JSUtil.getParamString(args, 0);
		
		if (domElement_ != null) {
			return domElement_.getAttribute(attrNameString);
		}
		return null;
	}

	/**
     * 根据id查找子元素
     */
	public JSXMLElementValue jsFunction_getElementById(Object[] args) {
		 // The search starts at this element, so it can return a wrapper of the element itself; it
		 // returns null when nothing matches.
		 String tagid = JSUtil.getParamString(args, 0);
		
		JSXMLElementValue jsElement = null;
		DomElement retDomElement = getDomWithId(this.domElement_, tagid);
		if (retDomElement != null) {
			jsElement = new JSXMLElementValue(retDomElement);
		} else {
			jsElement = null;
		}
		return jsElement;
		
	}
	
	/**
     * 根据name查找子元素
     */
	public Object jsFunction_getElementsByName(Object[] args) {
		// Returns null rather than an empty array when nothing matches; an element without
		// children can only match itself.
		String nodeNameString = JSUtil.getParamString(args, 0);
		DomElement domElement = domElement_;
		ArrayList listElements = new ArrayList();
		
		if (domElement != null) {
			/**若当前节点有子节点*/
			if(domElement.children.size() > 0)
			{
				ArrayList listDomElements = new ArrayList();
				getDomWithName(domElement, nodeNameString,listDomElements);
				for (int i = 0; i < listDomElements.size(); i++) {
					DomElement childElement = (DomElement)listDomElements.get(i);
					JSXMLElementValue jsElement = new JSXMLElementValue(childElement);
					listElements.add(jsElement);
				}
			}
			else 
			{
				/**当前节点就是所要获取的元素*/
				String nodeName = domElement.getName();
				if (nodeName.equals(nodeNameString)) {
					JSXMLElementValue jsElement = new JSXMLElementValue(domElement);
					listElements.add(jsElement);
				}
			}
		}
		
		NativeArray listElement = null;
		if (listElements.size() > 0) {
			listElement = new NativeArray(listElements.toArray());
		} else {
			return null;
		}
		return listElement;
	}
	/**
     * 获取元素名
     */
	public String jsFunction_getName() {
		return domElement_.getName();
	}
	/**
     * 获取元素的文本
     */
	public String jsFunction_getText() {
		return domElement_.getText();
	}
	/**
     * 删除元素属性
     */
	public void jsFunction_removeAttribute(Object[] args) {
		if (domElement_ != null) {
			String attrNameString = JSUtil.getParamString(args, 0);
			domElement_.removeAttribute(attrNameString);
		} 
	}
	/**
     * 删除子元素
     */
	public void jsFunction_removeChild(Object[] args) {
		if (domElement_ != null) {
			JSXMLElementValue jsElement = (JSXMLElementValue) args[0];
			DomElement domElement = jsElement.getDomElement();
			domElement_.removeChild(domElement);
		}
	}
	/**
     * 设置元素属性值
     */
	public void jsFunction_setAttribute(Object[] args) {
		if (domElement_ != null) {
			String nameString = JSUtil.getParamString(args, 0);
			String valueString = JSUtil.getParamString(args, 1);
			domElement_.setAttribute(nameString, valueString);
		}
	}
	/**
     * 设置元素文本
     */
	public void jsFunction_setText(Object[] args) {
		// The first unnamed child with non-empty text is treated as this element's text node, and
		// its text is replaced in place, keeping its position among named siblings. For example,
		// setting x on <p>hi<b/></p> changes the child that held hi. When no such child exists,
		// the text goes through DomElement.setText.
		String childText =  JSUtil.getParamString(args, 0);
		if(domElement_.children != null && domElement_.children.size() > 0) {
			DomElement dmElement = null;
			boolean textSet = false;
			for (int i = 0; i < domElement_.children.size(); i++) {
				dmElement = (DomElement) domElement_.children.get(i);
				if (dmElement.name == null || dmElement.name.length() <= 0) {
					if (dmElement.text != null && dmElement.text.length() > 0) {
						dmElement.text = childText;
						textSet = true;
						break;
					}
				}
			}
			if (!textSet) {
				domElement_.setText(childText);
			}
		
		} else {
			domElement_.setText(childText);
		}
		
	}
	
	/**
     * 获取元素的文档
     */
	public String jsFunction_toXml() {
		if (domElement_ != null) {
			return domElement_.toXmlString();
		}
		return "";
	}
	/**
     * 获取元素保存到文件
     */
	public void jsFunction_toXmlFile(Object[] args) {
		String fileName = JSUtil.getParamString(args, 0);
		
		String appid;
		appid = getWindow().appId;
		
		// The name is resolved against the window's app id with an empty token and a null push
		// identifier; nothing is written when no node is wrapped.
		String fileNameString = AppUtils.resolveUrl(appid, fileName, "", null);
		if (domElement_ != null) {
			domElement_.saveToFile(fileNameString);
		}
	}

	/**
     * 获取元素的属性列表
     */
	public Object jsGet_attributes() {
		// Wraps each attribute as a JSXMLAttributeValue in the map's iteration order; an element
		// without attributes yields an empty array, not null.
		NativeArray listAtts = null;
		int count = domElement_.attributes.size();
		if(count > 0)
		{
			Set entryset = domElement_.attributes.entrySet();
			Iterator it = entryset.iterator();
			Object[] elements = new Object[count];
			for (int i = 0; i < count; i++) {
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				
				JSXMLAttributeValue jsAtt = new JSXMLAttributeValue(key, value);
				elements[i] = jsAtt;
			}
			listAtts = new NativeArray(elements);
		} else {
			listAtts = new NativeArray(new Object[0]);
		}
		return listAtts;
	}
	/**
     * 获取元素的子元素列表
     */
	public Object jsGet_childNodes() {
		// Only named children are returned and unnamed children such as text are skipped, so
		// children text, <b>, text give a one-item array.
		NativeArray listDoms= null;
		int domCount = domElement_.children.size();
		if(domCount > 0)
		{
			ArrayList listDoms_ = new ArrayList();
			Iterator it = domElement_.children.iterator();
			for (int i = 0; i < domCount; i++) 
			{
				DomElement domElement = (DomElement)it.next();
				if (domElement.name != null && domElement.name.length() > 0) {
					listDoms_.add(domElement);
					continue;
				}
				
			}
			
			Object[] elements = new Object[listDoms_.size()];
			for (int i = 0; i < listDoms_.size(); i++) 
			{
				DomElement domElement = (DomElement)listDoms_.get(i);
				JSXMLElementValue xmlelement = new JSXMLElementValue(domElement);
				elements[i] = xmlelement;
			}
			listDoms = new NativeArray(elements);
		} else {
			Object[] args2 = new Object[0];
			listDoms = new NativeArray(args2);
		}		
		
		return listDoms;
	}
	
	/**
     * 获取元素的id属性值
     */
	public String jsGet_id() {
		
		return domElement_.getAttribute("id");	
	}
	/**
     * 获取元素名
     */
	public String jsGet_name() {
		
		// A missing node or an unnamed node gives an empty string rather than null.
		if (domElement_ != null && domElement_.name != null) {
			return domElement_.name;
		}
		
		return "";
					
	}
	/**
     * 获取对象名
     */
	public String jsGet_objName() {
		
		return "xmlelement";
	}
	
	/**
     * 获取父元素
     */
	public Object jsGet_parentNode() {		
		JSXMLElementValue jsElement = null;
		// Null for a node with no parent, such as the root or a node made by createElement.
		if(domElement_.parent != null) {
			jsElement = new JSXMLElementValue(domElement_.parent);
		}
		return jsElement;
	}
	/**
     * 获取元素的text属性值
     */
	public String jsGet_text() {
		// A missing node or null text gives an empty string.
		if (domElement_ != null && domElement_.getText() != null) {
			return domElement_.getText();
		}
		return "";							
	}
	
	
	/**
     * 获取第一个名为nodeName的子元素，没有时为null
     */
	public Object jsFunction_selectChildNode(String nodeName) {
		// Returns the first wrapper from selectChildNodes, or null when that list is empty.
		Object[] nodes = ((NativeArray) jsFunction_selectChildNodes(nodeName)).toArray();
		return nodes.length > 0 ? nodes[0] : null;
	}

	/**
     * 获取名为nodeName的子元素列表
     */
	public Object jsFunction_selectChildNodes(String nodeName) {
		// Wraps each node from getChildrenByName in order; with no wrapped node the result is an
		// empty array rather than null.
		ArrayList nodes = new ArrayList();
		if (domElement_ != null) {
			ArrayList childNodeList = domElement_.getChildrenByName(nodeName);
			
			for (int i = 0; i < childNodeList.size(); i++) {
				nodes.add(new JSXMLElementValue((DomElement) childNodeList.get(i)));
			}
		}
		return new NativeArray(nodes.toArray());
	}
	
	/**
	 * Returns a fixed string whatever the element holds; the element's content comes from toXml.
	 */
	@Override
	public String toString() {
		return "<root/>";
	}
}
