/*
 * Loads the soup list for the stored user and maps each entry of the nested list array to a Soup.
 * Parsing is guarded at two levels. A failure in the list structure stops the loop and returns the
 * items collected so far. A failure inside one entry only leaves that entry partly filled.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Soup;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetSoupList extends AbsApi {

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
		return "habit/getSoupList";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// This list is returned in every case. It is empty when data is missing or malformed.
			ArrayList<Soup> arr = new ArrayList<Soup>();
			try {
				if(jo.has(DATA)){
					JSONObject jo_data = new JSONObject(getString(DATA));
					String jo_list = getStringByJSONObject(jo_data,"list");
					JSONArray array= new JSONArray(jo_list);
					int len = array.length();
					for (int i = 0; i < len; i++) {
						arr.add(parseModel((JSONObject)array.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}
	
		/**
		 * Fields are read in order inside one try. If a read throws, the fields after it keep the
		 * defaults of a fresh Soup, yet the model is still returned and added to the list.
		 */
		private Soup parseModel(JSONObject jo) {
			Soup model = new Soup();
			try {
				model.setSoupId(getIntByJSONObject(jo,"soupId"));
				model.setUserId(getIntByJSONObject(jo,"userId"));
				model.setUserName(getStringByJSONObject(jo,"userName"));
				model.setHead(getStringByJSONObject(jo,"head"));
				// createTime is read as a long, unlike the int fields around it.
				model.setCreateTime(getLongByJSONObject(jo,"createTime"));
				model.setType(getIntByJSONObject(jo,"type"));
				model.setImage(getStringByJSONObject(jo,"image"));
				model.setUrl(getStringByJSONObject(jo,"url"));
				model.setTitle(getStringByJSONObject(jo,"title"));
				model.setSubTitle(getStringByJSONObject(jo,"subTitle"));
				model.setPv(getIntByJSONObject(jo,"pv"));
				model.setSortId(getIntByJSONObject(jo,"sortId"));
				model.setShow(getBooleanByJSONObject(jo,"isShow"));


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
