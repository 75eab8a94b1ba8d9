/*
 * Reports one display of a note card, with the caller's click count, to the server by POST, and
 * sends the stored userId and token with it. The parser only lets ApiParser read ret and message,
 * and it returns a new empty VipSet whatever data holds.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiNoteCardShow extends AbsApi {
	private int cardId;
	private int clickNum;
	public ApiNoteCardShow(int cardId,int clickNum) {
		super();
		this.cardId=cardId;
		this.clickNum=clickNum;
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("cardId",cardId+"");
		// showNum is always sent as 1, so each request counts a single showing, while clickNum
		// comes from the constructor.
		params.add("showNum","1");
		params.add("clickNum",clickNum+"");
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
		return "habit/noteCardShow";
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
			VipSet vipSet = new VipSet();
			try {
				if (jo.has(DATA)) {
					String jsonStr = getString(DATA);
					// getString gives back the text "null" for a JSON null in data, hence the
					// string comparison.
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
