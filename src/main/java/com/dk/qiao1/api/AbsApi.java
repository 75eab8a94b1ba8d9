/*
 * Abstract contract each request class fills in: URL key, form or JSON parameters, HTTP method,
 * response parser and whether to post JSON.
 */
package com.dk.qiao1.api;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * api基类，用于封装获取参数
 * 
 */
public abstract class AbsApi {
	public abstract String getKeyUrl();

	public abstract RequestParams getParams();

	public abstract JSONObject getParamsJson();

	public abstract HttpType getHttpType();

	public abstract ApiParser getParser();

	public abstract boolean isJsonPost();

}
