/*
 * Sends the user's feedback text with type 1, plus the stored userId and token, by POST. The
 * parser only lets ApiParser fill ret and message, and it returns a new empty Habit in every case,
 * so callers learn the outcome from getRet and getMessage.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSendFeedback extends AbsApi {
	private String feedback;
	public ApiSendFeedback(String feedback) {
		super();
		this.feedback=feedback;
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
		params.add("token", HabitSharedPre.instance().getString("token"));
		// type is fixed at 1 for every feedback request.
		params.add("type","1");
		params.add("feedback",feedback);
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
		return "habit/sendFeedback";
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
			Habit habit = new Habit();
			try {
				if (jo.has(DATA)) {
					String jsonStr = getString(DATA);
					// A JSON null payload arrives as the text "null"; either way the empty Habit
					// is returned.
					if(jsonStr == null || jsonStr.equals("null")) {
						return habit;
					}else{
						// only checks that the payload is valid JSON
						new JSONObject(jsonStr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return habit;
		}

	}

}
