/*
 * Fetches chart points for one habit. The habitId given to the constructor is sent with the stored
 * userId and token as a POST to habit/getHabitChart. thisParser turns the list array inside the
 * DATA object into ChartPoint items, one per element, each holding a label and a float value.
 * Parse errors are printed, and the list built so far is returned.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.ChartPoint;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiHabitChart extends AbsApi {
	private int habitId;

	public ApiHabitChart(int habitId) {
		this.habitId = habitId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		params.add("token", HabitSharedPre.instance().getString("token"));
		// habitId is fixed at construction, so a given instance always asks for the same habit.
		params.add("habitId", habitId + "");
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
		return "habit/getHabitChart";
	}

	public class thisParser extends ApiParser {

		/**
		 * Always returns a List<ChartPoint>. It is empty when DATA is absent, and it is cut short
		 * at the first element that is not a JSON object.
		 */
		public Object parse(String responseString) {
			super.parse(responseString);
			List<ChartPoint> list = new ArrayList<ChartPoint>();
			try {
				if (jo.has(DATA)) {
					list = new ArrayList<ChartPoint>();
					JSONObject object = new JSONObject(getString(DATA));
					String list_string = getStringByJSONObject(object, "list");
					JSONArray ja = new JSONArray(list_string);
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						list.add(parseModel((JSONObject) ja.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		private ChartPoint parseModel(JSONObject object) {
			ChartPoint point = new ChartPoint();
			try {
				point.setLabel(getStringByJSONObject(object, "label"));
				// value is read as text and then parsed as a float; for example, "3.5" gives 3.5f.
				// Non-numeric text throws, and the catch leaves the point with its label set but
				// no value assigned.
				point.setValue(Float.parseFloat(getStringByJSONObject(object,
						"value")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return point;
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
