/*
 * Describes the POST to habit/getAllSignDiary that fetches the stored user's diary entries,
 * optionally filtered by a state value. thisParser reads the list array from the data object and
 * hands each element to parseModel. parseModel builds one SignDiary, including the habit's icon,
 * name and state.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.SignDiary;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取所有日记
 *
 */
public class ApiAllSignDiaryList extends AbsApi {
	/**
	 * -2 is a sentinel meaning no state parameter. The no-argument constructor leaves it, so only
	 * values above -2 reach the request.
	 */
	private int state = -2;//-2.不传state参数

	public ApiAllSignDiaryList() {
		super();
	}

	public ApiAllSignDiaryList(int state) {
		super();
		this.state = state;
	}



	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		// For example, state 0 or -1 is sent as "0" or "-1", while -2 or lower sends nothing.
		if(state > -2){
			params.add("state", "" + state);
		}	
		return params;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	/**
	 * 解析类
	 */
	public class thisParser extends ApiParser {
		@Override
		public Object parse(String json) {
			super.parse(json);
			ArrayList<SignDiary> list = new ArrayList<SignDiary>();
			try {
				if (jo.has(DATA)) {
					list =  new ArrayList<SignDiary>();
					String data_jo_str = getString(DATA);
					// If data is the text null or not object text, this throws and the caller gets
					// an empty list.
					JSONObject data_jo = new JSONObject(data_jo_str);
					String listStr = getStringByJSONObject(data_jo, "list");
					JSONArray arr = new JSONArray(listStr);
					int l = arr.length();
					for(int i = 0; i < l; i++){
						// Each element must be a JSONObject. Any other element throws out of the
						// loop, returning only the diaries added before it.
						list.add(parseModel((JSONObject) arr.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private SignDiary parseModel(JSONObject jo){
			SignDiary m = new SignDiary();
			try {
				m.setDiaryId(getIntByJSONObject(jo, "diaryId"));
				m.setHabitId(getIntByJSONObject(jo, "habitId"));
				m.setTime(getLongByJSONObject(jo, "time"));
				m.setUserId(getIntByJSONObject(jo, "userId"));
				m.setDiaryContent(getStringByJSONObject(jo, "diaryContent"));
				m.setDiaryImage(getStringByJSONObject(jo, "diaryImage"));
				m.setDelete(getBooleanByJSONObject(jo, "delete"));
				m.setHabitIcon(getStringByJSONObject(jo, "habitIcon"));
				m.setHabitName(getStringByJSONObject(jo, "habitName"));
				m.setState(getIntByJSONObject(jo, "state"));
				return m;
			} catch (Exception e) {
				// parseModel passes no exception on: it prints the error and returns the partly
				// filled SignDiary, so one bad field does not drop an entry.
				e.printStackTrace();
			}
			return m;
		}
	}

	/**
	 * 网络访问需要
	 */
	@Override
	public String getKeyUrl() {
		return "habit/getAllSignDiary";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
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
