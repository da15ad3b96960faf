/*
 * General command event whose many optional fields a sender fills as needed. The no-argument
 * constructor sets strings to empty, sets from, to, level and count to -1, and creates fresh
 * header maps and a fresh item list. It leaves data, target, handler, extra and view null, enabled
 * true, and timeout and sendMode at 0.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.http.HttpMethod;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 命令消息
 * 
 * 
 */
public class CommandMessage extends BaseEvent
{
    public HeaderMap bounds;
    public byte data[];
    public String name;
    public String path;
    public HeaderMap origin;
    public HttpMethod target;
    public int from;
    public int to;
    public String text;
    public ViewAction handler;
    public int level;
    public String message;
    public String json;
    public int count;
    public ArrayList items;
    public ModuleBase view;
    public boolean enabled;
    public JSONObject extra;
    public int timeout;
    public int sendMode;

    public CommandMessage()
    {
        super(64);
        this.data = null;
        this.origin = new HeaderMap();
        this.bounds = new HeaderMap();
        this.name = "";
        this.path = "";
        this.from = -1;
        this.to = -1;
        this.text = "";
        this.level = -1;
        this.message = "";
        this.json = "";
        this.count = -1;
        this.items = new ArrayList();
        this.view = null;
        this.enabled = true;
    }

    /**
     * Copies each field declared here by reference, so the new message shares the byte array,
     * header maps, item list and JSON object with msg, and changing one affects both. Inherited
     * BaseEvent state is built anew by the super call rather than taken from msg.
     */
    public CommandMessage(CommandMessage msg)
    {
        super(64);
        this.bounds = msg.bounds;
        this.data = msg.data;
        this.name = msg.name;
        this.path = msg.path;
        this.origin = msg.origin;
        this.target = msg.target;
        this.from = msg.from;
        this.to = msg.to;
        this.text = msg.text;
        this.handler = msg.handler;
        this.level = msg.level;
        this.message = msg.message;
        this.json = msg.json;
        this.count = msg.count;
        this.items = msg.items;
        this.view = msg.view;
        this.extra = msg.extra;
        this.enabled = msg.enabled;
        this.timeout = msg.timeout;
        this.sendMode = msg.sendMode;
    }
}
