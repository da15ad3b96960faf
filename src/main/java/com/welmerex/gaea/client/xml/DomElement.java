package com.welmerex.gaea.client.xml;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.ScriptableObject;

/**
 * Xml类
 * 
 */
public class DomElement extends ScriptableObject {

	/**
	 * 属性 Dom 节点属性集合
	 */
	public HashMap attributes;
	/**
	 * name 节点名
	 */
	public String name;
	/**
	 * text 节点值
	 */
	public String text;
	/**
	 * parent 父节点
	 */
	public DomElement parent;
	/**
	 * 存该节点的自节点 children 集合
	 */
	public ArrayList children;

	/**
	 * extras Dom扩展属性集合
	 */
	public HashMap extras;
	
	/**
	 * Xml类 构造函数
	 * 
	 * @param parent
	 *            parent的类型为DomElement。参见:{@link DomElement}
	 */
	public DomElement(DomElement parent) {
		// Every collection starts empty, never null, until release() sets children and attributes
		// to null.
		this.parent = parent;
		this.children = new ArrayList(0);
		this.attributes = new HashMap();
		this.extras = new HashMap();

	}
	/**
	 * 获得当前类
	 */
	@Override
	public String getClassName() {
		return "DomElement";
	}

	/**
	 * 转xml字符串
	 * @return xml字符串
	 */
	public String toXmlString() {
		StringBuffer xml = new StringBuffer();
		int len = children.size();
		// A node with an empty or null name, which is a text node, writes only its text and
		// children, with no tag.
		if (name != null && name.length() > 0) {
			xml.append("<").append(this.name).append(" ");
			Object[] keys = attributes.keySet().toArray();
			int size = keys.length;
			for (int i = 0; i < size; i++) {
				final String key = (String) keys[i];
				final String value = (String) attributes.get(key);
				// Markup characters in attribute values and text are written as entities.
				xml.append(key).append("=\"").append(AppUtils.escapeXml(value)).append("\" ");
			}
			// With no children and no text the element closes itself, as in <a x="1" />.
			if (len <= 0) {// 没有子节点
				if (this.text != null && this.text.length() > 0) {
					xml.append(">");
				} else {
					xml.append("/>");
					return xml.toString();
				}
			} else {
				xml.append(">");
			}
		}
		if (this.text != null) {
			xml.append(AppUtils.escapeXml(text));
		}
		// A line break follows the opening tag only when there are children.
		if(len!=0){
			xml.append("\r\n");
		}

		for (int i = 0; i < len; i++) {
			DomElement child = (DomElement) children.get(i);
			xml.append(child.toXmlString());
		}

		if (name != null && name.length() > 0) {
			xml.append("</").append(this.name).append(">\n");
		}
		
		String result = xml.toString();
		return result;
	}

	/**
	 * 根据节点名 查询 children里面的结点
	 * @param name
	 *            节点名
	 * @return 返回结点集合
	 */
	public ArrayList getChildrenByName(String name) {
		ArrayList result = new ArrayList(0);
		int len = children.size();
		for (int i = 0; i < len; i++) {
			DomElement node = (DomElement) children.get(i);
			// Children must have a non-null name, which holds for nodes built by the parser.
			if (node.name.equals(name)) {
				result.add(node);
			}
		}
		return result;
	}

	
	/**
	 * 设置属性
	 * @param name
	 *            name 属性名
	 * @param value
	 *            value 属性值
	 */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/**
	 * 移除节点
	 * 
	 * @param child
	 *            子节点
	 * @return 是否移除成功
	 */
	public boolean removeChild(DomElement child) {
		return children.remove(child);
	}

	/**
	 * 寻找节点
	 * 
	 * @param name
	 *            子节点名字
	 * @return 子节点
	 */
	public DomElement findChild(String name) {
		DomElement result = null;
		int len = children.size();
		for (int i = 0; i < len; i++) {
			DomElement node = (DomElement) children.get(i);
			if (node.name.equals(name)) {
				result = node;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取节点名称
	 * 
	 * @return 节点名称
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	/**
	 * 获取属性
	 * 
	 * @param name
	 *            属性名
	 * @return 节点属性
	 */
	public String getAttribute(String name) {
		// A missing attribute gives "" rather than null.
		return (String) attributes.get(name) == null?"": (String) attributes.get(name);
	}

	/**
	 * 资源释放
	 */
	public void release() {
		// Children are released recursively; afterwards this node must not be used again, because
		// children and attributes are null.
		int len = children.size();
		for (int i = 0; i < len; i++) {
			DomElement child = (DomElement) children.get(i);
			child.release();
		}
		children.clear();
		children = null;
		attributes.clear();
		attributes = null;
		text = null;
	}

	/**
	 * 获取text 节点值
	 * @return text text 节点值
	 */
	public String getText() {
		String result;
		if (this.text != null) {
			result = this.text;
		}
		else {// 当前节点的text为null时。读第一个子节点name==""情况下的text值。
			// With no own text, the text comes from the first unnamed child only; later text
			// children are ignored.
			if (children.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < children.size(); i++) {
					DomElement child = (DomElement) children.get(i);
					if (child.name != null && child.name.length() <= 0) {
						sb.append(child.getText());
						break;
					}
				}
				result = sb.toString();
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * 移除单个属性
	 * @param name
	 *            属性名
	 */
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	

	/**
	 * Boolean类型 xml字符串比较
	 * @param xmlString
	 *            xml字符串
	 * @return true/false
	 */
	public boolean matches(String xmlString) {
		// Compared against the serialized form, so attribute order and line breaks affect the
		// result.
		return FileUtil.compare(xmlString, toXmlString());
	}

	/**
	 * 将节点的xml字符串写入文件
	 * @param path
	 *            文件路径
	 * @return 是否写入成功
	 */
	public boolean saveToFile(String path) {
		return FileUtil.writeFile(path, toXmlString());
	}

	/**
	 * 给 节点text赋值 
	 * @param text
	 *            text 节点值
	 */
	public void setText(String text) {
		this.text =text;
	}

}
