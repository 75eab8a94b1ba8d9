/*
 * Posts greeting card content by POST with the stored userId and token. The parser ignores any
 * payload: after ApiParser records ret and message, it returns a new empty VipSet on every path,
 * including a missing or JSON-null data.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSendGreetingCard extends AbsApi {
	private String cardContent;
	public ApiSendGreetingCard(String cardContent) {
		super();
		this.cardContent=cardContent;
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("cardContent",cardContent);
		return params;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
	}

	@Override
	public String getKeyUrl() {
		return "habit/sendGreetingCard";
	}
	
	@Override
	public boolean isJsonPost() {
		return false;
	}
	
	@Override
	public JSONObject getParamsJson() {
		return null;
	}



	public class thisParser extends ApiParser {
		@Override
		public Object parse(String json) {
			super.parse(json);
			// The VipSet is never filled; the outcome of the request is read through getRet and
			// getMessage.
			VipSet vipSet = new VipSet();
			try {
				if (jo.has(DATA)) {
					String jsonStr = getString(DATA);
					if(jsonStr == null || jsonStr.equals("null")) {
						return vipSet;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return vipSet;
		}

	}

}
