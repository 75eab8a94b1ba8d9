/*
 * Base parser for server replies. parse loads the reply text into jo, fills ret from the boolean
 * "ret" key, and fills message from "msg" or a fixed fallback text. Subclasses call super.parse
 * first and then read the payload under DATA with the protected getters, which return 0, false or
 * null when a key is missing or has the wrong type. getRet and getMessage expose the outcome after
 * parsing.
 */
package com.dk.qiao1.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiParser {
	
	/**
	 * Key that holds the payload; subclasses check jo.has(DATA) before reading it.
	 */
	public String DATA = "data";
	
	private boolean ret;
	private String message;

	/**
	 * Starts as an empty object so that has checks work even before a successful parse.
	 */
	protected JSONObject jo = new JSONObject();
	
	protected ApiParser() {}
	
	public Object parse(String json) {
		try {
			// An unparseable body leaves jo as it was and ret unset, and the message is the
			// fallback; the exception is only printed.
			jo = new JSONObject(json);
			parserRet();
			parserMessage();
		} catch (Exception e) {
			e.printStackTrace();
			parserMessage();
		}
		// Always null here; subclasses return their own model object.
		return null;
	}
	
	/**
	 * After this call jo is null, so any getter that reads jo must be called before release.
	 */
	public void release() {
		jo = null;
	}
	
	public boolean parserRet() {
		try {
			ret = getBoolean("ret");
		} catch (Exception e) {
			e.printStackTrace();
			ret=false;
		}
		return ret;
	}
	
	public String parserMessage() {
		// The fallback is set first so that a missing, empty or unreadable msg still leaves a
		// non-null message.
		message = "服务器开了个小差";
		try {
			if (jo.has("msg") && !TextUtils.isEmpty(jo.getString("msg"))) {
				message = getString("msg");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public boolean getRet() {
		return ret;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Reads a key of jo like the other getters, and turns absence or a conversion error into the
	 * default, here 0. The error is only printed.
	 */
	protected int getInt(String key) {
		int i = 0;
		if (jo.has(key)) {
			try {
				i = jo.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	protected String getString(String key) {
		String i = null;
		if (jo.has(key)) {
			try {
				i = jo.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return i;
	}
	
	protected boolean getBoolean(String key) {
		boolean i = false;
		if (jo.has(key)) {
			try {
				i = jo.getBoolean(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	protected long getLong(String key) {
		long i = 0;
		if (jo.has(key)) {
			try {
				i = jo.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	
	/**
	 * The ByJSONObject variants do the same on a nested object that the caller passes in, such as
	 * a payload re-parsed from DATA.
	 */
	protected int getIntByJSONObject(JSONObject jsonObject,String key) {
		int i = 0;
		if (jsonObject.has(key)) {
			try {
				i = jsonObject.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	protected boolean getBooleanByJSONObject(JSONObject jsonObject,String key) {
		boolean i = false;
		if (jsonObject.has(key)) {
			try {
				i = jsonObject.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	protected String getStringByJSONObject(JSONObject jsonObject,
			String key) {
		String i = null;
		if (jsonObject.has(key)) {
			try {
				i = jsonObject.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return i;
	}

	protected long getLongByJSONObject(JSONObject jsonObject,String key) {
		long i = 0;
		if (jsonObject.has(key)) {
			try {
				i = jsonObject.getLong(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	protected double getDoubleByJSONObject(JSONObject jsonObject,String key) {
		double i = 0;
		if (jsonObject.has(key)) {
			try {
				i = jsonObject.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
}
