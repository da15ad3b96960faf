/*
 * Read-only script view of a push notification held in pushInfo, a PushMessage that callers fill
 * or replace. Most getters pass a field through. A few derive values: doctype is fixed, hasattach
 * and isread turn string flags into booleans, and several property names share one field.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.model.PushMessage;

import org.mozilla.javascript.ScriptableObject;

/***
 * 推送消息
 *
 */
public class JSPushInfo extends ScriptableObject{
	
	private static final long serialVersionUID = 1117211799187911059L;
	public PushMessage pushInfo = new PushMessage();
	
	public JSPushInfo()
	{
		
	}
	
	public JSPushInfo(JSWindowValue glob, Object[] params)
	{
	}

	
	public String jsGet_docid(){
		// docId is turned into text with String.valueOf before it reaches the script.
		return String.valueOf(pushInfo.docId);
	}
	
	public String jsGet_doctype(){
		return "form_gaea";
	}
	
	public String jsGet_operator(){
		return pushInfo.operator;
	}
	
	public String jsGet_updated(){
		return pushInfo.updated;
	}
	
	public String jsGet_title(){
		return pushInfo.title;
	}
	
	public String jsGet_updatetime(){
		// updatetime and updated read the same field, and so do channelid and channel.
		return pushInfo.updated;
	}
	
	public boolean jsGet_hasattach(){
		// True only for "true" in any letter case. Null or any other text gives false.
		return "true".equalsIgnoreCase(pushInfo.hasAttach);
	}
	
	public String jsGet_appid(){
		return pushInfo.appId;
	}
	
	public String jsGet_nextaction(){
		return pushInfo.nextAction;
	}
	
	public String jsGet_parameter(){
		return pushInfo.param;
	}
	
	public String jsGet_channelid(){
		return pushInfo.channel;
	}
	
	public String jsGet_channel(){
		return pushInfo.channel;
	}
	
	public String jsGet_rid(){
		return pushInfo.rid;
	}
	
	public String jsGet_identifier(){
		return pushInfo.id;
	}
	
	@Override
	public String getClassName(){
		return "PushInfo";
	}
	
	public String jsGet_objName() {
		return "pushinfo";
	}
	
	public boolean jsGet_isread(){
		// Treated as read unless readState is exactly "false". For example, null or "FALSE" both
		// give true.
		return !"false".equals(pushInfo.readState);
	}
}
