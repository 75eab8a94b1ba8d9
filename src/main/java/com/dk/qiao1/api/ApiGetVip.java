/*
 * Sends a month count with the stored userId and token to the getVip endpoint. The parser's only
 * response check is whether data is present.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetVip extends AbsApi {

	/**
	 * Fixed at construction and sent as the monNum request field.
	 */
	private int monNum;

	public ApiGetVip(int monNum) {
		this.monNum = monNum;
	}

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		params.add("token",HabitSharedPre.instance().getString("token"));
		params.add("monNum",monNum+"");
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
		return "habit/getVip";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// the response data is not read; an empty VipSet is always returned
			VipSet model = new VipSet();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					if(joString==null||joString.equals("null")){
						return model;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}
	}

	@Override
	public JSONObject getParamsJson() {
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

}
