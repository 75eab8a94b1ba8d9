/*
 * Fetches the new-feature list for the stored user and turns it into NewFeature objects. getParams
 * reads userId and token from HabitSharedPre on each call, so the request carries whatever is
 * stored at that moment. The parser takes the list array nested in the data object and maps each
 * entry through parseModel.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.NewFeature;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetNewFeature extends AbsApi {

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
		return "habit/getNewFeature";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// Starts empty, so a response without data, or one that fails to parse, yields an
			// empty list and never null.
			ArrayList<NewFeature> arr = new ArrayList<NewFeature>();
			try {
				if(jo.has(DATA)){
					arr = new ArrayList<NewFeature>();
					JSONObject jo_data = new JSONObject(getString(DATA));
					String jo_list = getStringByJSONObject(jo_data,"list");
					JSONArray array= new JSONArray(jo_list);
					int len = array.length();
					for (int i = 0; i < len; i++) {
						// If any entry throws here, the loop ends and the catch returns only the
						// entries added before it.
						arr.add(parseModel((JSONObject)array.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}
	
		private NewFeature parseModel(JSONObject jo) {
			NewFeature model = new NewFeature();
			try {
				model.setId(getIntByJSONObject(jo,"id"));
				model.setFeatureText(getStringByJSONObject(jo,"featureText"));
				model.setFeatureText2(getStringByJSONObject(jo,"featureText2"));
				model.setLikeNum(getIntByJSONObject(jo,"likeNum"));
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
