/*
 * Retrieves the current diary entry of one habit for the stored user and returns it as a
 * SignDiary. The habit id is fixed at construction and sent with the stored userId and token. The
 * model is filled only when data is present and is not the text "null".
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.SignDiary;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetTodaySignDiary extends AbsApi {

	/**
	 * Sent as the habitId request field. It cannot change after construction.
	 */
	private int habitId;

	public ApiGetTodaySignDiary(int habitId) {
		this.habitId = habitId;
	}

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		params.add("token",HabitSharedPre.instance().getString("token"));
		params.add("habitId",habitId+"");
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
		return "habit/getTodaySignDiary";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// This is returned unfilled when no diary comes back, so callers get an empty
			// SignDiary, not null.
			SignDiary model = new SignDiary();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					// A null or "null" data value is skipped here, since new JSONObject would
					// throw on it.
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);

						model.setDiaryId(getIntByJSONObject(jo_data,"diaryId"));
						model.setHabitId(getIntByJSONObject(jo_data,"habitId"));
						model.setTime(getLongByJSONObject(jo_data,"time"));
						model.setUserId(getIntByJSONObject(jo_data,"userId"));
						model.setDiaryContent(getStringByJSONObject(jo_data,"diaryContent"));
						model.setDiaryImage(getStringByJSONObject(jo_data,"diaryImage"));
						model.setDelete(getBooleanByJSONObject(jo_data,"delete"));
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
