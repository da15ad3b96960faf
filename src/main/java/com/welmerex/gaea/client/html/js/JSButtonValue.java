/*
 * Script wrapper around a ButtonView. Each property and method reads or writes the view stored by
 * setView, so setView has to run before any of them. Focus and blur toggle whether the button
 * takes touches. Click clears the document's lastLink before firing the view's click, and target
 * is normalized before being stored in the view's attributes.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.ViewElement;

public class JSButtonValue extends JSCtrlValue{

	private static final long serialVersionUID = 3558511492531147003L;

	private ButtonView button_;
	
    @Override
	public String getClassName(){
		return "JSButtonValue";
	}
    
    public ButtonView getView() {
    	return this.button_;
    }

	public void jsFunction_blur(){
		// Blur only makes the button ignore touches; focus sets it touchable again.
		button_.setTouchable(false);
	}
	
	public void jsFunction_click(){
		// Clearing comes first, so lastLink is null when the click runs unless the click itself
		// sets it.
		button_.getDocument().lastLink = null;
		button_.performClick();
	}
	
	public void jsFunction_focus(){
		button_.setTouchable(true);
	}

	/**
	 * 获取Code的样式表
	 *
	 * @return Code的样式表ID
	 */
	public String jsGet_className(){
		return button_.getTitle();
	}
	
	/**
	 * 获取button是否禁用
	 * @return 是否禁用
	 */
	public boolean jsGet_disabled(){
		return button_.isDisabled();
	}

	/**
	 * 获取button的ID
	 *
	 * @return button的ID
	 */
	public String jsGet_id(){
		// The id is the view's group name.
		return button_.getGroupName();
	}

	/**
	 * 获取button的name
	 *
	 * @return button的name
	 */
	public String jsGet_name(){
		return button_.getName();
	}
	
	public String jsGet_objName(){
		// objName and type both return getType().
		return button_.getType();
	}
	
	/**
	 * jsGet_onclick
	 * @return onclick脚本
	 */
	public String jsGet_onclick(){
		// The onclick script text lives in the view's value2 slot, which jsSet_onclick writes.
		return button_.getValue2();
	}

	@Override
	public Object jsGet_style(){
		return super.jsGet_style();
	}
	
	/**
	 * 获取button的target
	 *
	 * @return button的target
	 */
	public String jsGet_target(){
		// Reads the same attribute key that jsSet_target writes, returning "_blank" when it is
		// unset.
		return button_.getAttrs().getString(234, "_blank");
	}
	
	/**
	 * 获取button的type
	 *
	 * @return button的type
	 */
	public String jsGet_type(){
		return button_.getType();
	}
	
	/**
	 * 获取button的value
	 *
	 * @return buttonInfo button的value
	 */
	public String jsGet_value(){
		return button_.getValue();
	}
	

	/**
	 * 设置Code的样式表
	 * @param classValue 样式表
	 */
	public void jsSet_className(String classValue){
		button_.reloadWithValue(classValue);
	}
	
	/**
	 * 设置button是否禁用
	 * @param disable 是否禁用
	 */
	public void jsSet_disabled(boolean disable){
		button_.setDisabled(disable);
	}
	
	/**
	 * jsSet_onclick
	 * @param val onclick脚本
	 */
	public void jsSet_onclick(String val){
		button_.setValue2(val);
	}
	
	/**
	 * 设置button的target
	 *
	 * @param target target
	 */
	public void jsSet_target(String target){
		AttributeMap attributes = button_.getAttrs();
		// Anything other than _self, _parent or _top, including null, becomes _blank; for example
		// "main" is stored as "_blank".
		if(!"_self".equals(target) && !"_parent".equals(target) && !"_top".equals(target)){

			target = "_blank";
		}
		attributes.put(Integer.valueOf(234), target);
		// The button's width field is set from AppUtils.parseTarget of the normalized target.
		button_.width= AppUtils.parseTarget(target);
		
	}
	
	
	/**
	 * 设置button的value
	 *
	 * @param infoValue button的value
	 */
	public void jsSet_value(String infoValue){
		// Writing value sets the label, while reading uses getValue.
		button_.setLabel(infoValue);
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		button_ = (ButtonView) view;
	}
	
}
