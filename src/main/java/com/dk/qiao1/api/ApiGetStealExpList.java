/*
 * Fetches the stolen-experience records for the stored user as a list of ExpNotes. data must hold
 * an object whose list key is a JSON array. Each element goes through parseModel, and any
 * structural failure stops the loop and leaves the items parsed so far.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.ExpNotes;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetStealExpList extends AbsApi {

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		params.add("token",HabitSharedPre.instance().getString("token"));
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
		return "habit/getStealExpList";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// An empty list is returned, never null, when data is missing or cannot be parsed.
			ArrayList<ExpNotes> arr = new ArrayList<ExpNotes>();
			try {
				if(jo.has(DATA)){
					JSONObject jo_data = new JSONObject(getString(DATA));
					String jo_list = getStringByJSONObject(jo_data,"list");
					JSONArray array= new JSONArray(jo_list);
					int len = array.length();
					for (int i = 0; i < len; i++) {
						// The cast assumes each array element is a JSON object. Any other element
						// throws and ends the loop.
						arr.add(parseModel((JSONObject)array.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}
	
		/**
		 * A failing field read skips the remaining fields of this record but still returns it.
		 * Both time and stealTime are read as long values.
		 */
		private ExpNotes parseModel(JSONObject jo) {
			ExpNotes model = new ExpNotes();
			try {
				model.setId(getIntByJSONObject(jo,"id"));
				model.setUserId(getIntByJSONObject(jo,"userId"));
				model.setType(getIntByJSONObject(jo,"type"));
				model.setTime(getLongByJSONObject(jo,"time"));
				model.setNotes(getIntByJSONObject(jo,"notes"));
				model.setHabitId(getIntByJSONObject(jo,"habitId"));
				model.setStealUserId(getIntByJSONObject(jo,"stealUserId"));
				model.setStealUserName(getStringByJSONObject(jo,"stealUserName"));
				model.setStealUserHead(getStringByJSONObject(jo,"stealUserHead"));
				model.setStealTime(getLongByJSONObject(jo,"stealTime"));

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
