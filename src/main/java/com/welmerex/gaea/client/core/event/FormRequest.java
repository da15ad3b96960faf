package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.js.JSFormResponse;

/**
 * 表单请求：headers为请求头，params为表单字段，cookies为上传文件项。
 */
public class FormRequest extends BaseEvent
{
    public HeaderMap headers = new HeaderMap();
    public HeaderMap params = new HeaderMap();
    public HeaderMap cookies = new HeaderMap();
    public String contentType = "";
    public int encoding;
    public boolean retried;
    public boolean failed;
    public JSFormResponse formResponse;

    public FormRequest()
    {
        super(30);
    }

    /**
     * 浅拷贝：请求头、参数和文件项与原请求共用。
     */
    public FormRequest(FormRequest request)
    {
        super(30);
        this.headers = request.headers;
        this.params = request.params;
        this.cookies = request.cookies;
        this.contentType = request.contentType;
        this.encoding = request.encoding;
        this.retried = request.retried;
        this.failed = request.failed;
        this.formResponse = request.formResponse;
    }
}
