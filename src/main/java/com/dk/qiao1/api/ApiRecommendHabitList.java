/*
 * Fetches habit icon entries by POST with the stored userId and token and a fixed iconTypeId of 0,
 * and parses data.list into HabitIcon objects. A reply without data gives an empty list, and an
 * exception while reading returns the icons gathered before it.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.HabitIcon;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRecommendHabitList extends AbsApi {
	
	public ApiRecommendHabitList() {
		super();
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
		params.add("token", HabitSharedPre.instance().getString("token"));
		// Always 0 here; the constructor takes no type.
		params.add("iconTypeId", "0");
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
		return "habit/getHabitIconList";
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
			List<HabitIcon> list = new ArrayList<HabitIcon>();
			try {
				if (!jo.has(DATA)) {
					return list;
				}
				list=new ArrayList<HabitIcon>();
				// data and its list are both re-parsed from their text form. An element that is
				// not an object fails the cast, and the loop ends in the catch.
				JSONObject jsonObject=new JSONObject(getString(DATA));
				String listJsonStr=getStringByJSONObject(jsonObject,"list");
				JSONArray iconArr = new JSONArray(listJsonStr);
			    int count = iconArr.length();
			    for(int i=0; i < count; i++) {
			    	JSONObject c = (JSONObject) iconArr.get(i);
					HabitIcon habitIcon = parseModel(c);
					list.add(habitIcon);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		/**
		 * The parameter shadows the inherited jo field, so the getters here read the list element,
		 * not the whole reply.
		 */
		private HabitIcon parseModel(JSONObject jo) {
			HabitIcon habitIcon=new HabitIcon();
			try {
				habitIcon.setIconId(getIntByJSONObject(jo,"iconId"));
				habitIcon.setIconTypeId(getIntByJSONObject(jo,"iconTypeId"));
				habitIcon.setIconType(getIntByJSONObject(jo,"iconType"));
				habitIcon.setIconUrl(getStringByJSONObject(jo,"iconUrl"));
				habitIcon.setIconDescribe(getStringByJSONObject(jo,"iconDescribe"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return habitIcon;
		}

	}

}
