/*
 * Describes the POST to habit/getBasicChart that fetches two summary counts for the stored user,
 * okHabitNum and signTotal, and wraps them in a BasicChart. getParams sends only the stored user
 * id and token.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.BasicChart;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 获取基本数据
 *
 */
public class ApiBasicChart extends AbsApi {


	public ApiBasicChart() {
		super();
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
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
			BasicChart m = new BasicChart();
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					// If data is the text null or not object text, the constructor throws and the
					// BasicChart is returned with neither count set.
					JSONObject data_jo = new JSONObject(data_jo_str);
					m.setOkHabitNum(getIntByJSONObject(data_jo, "okHabitNum"));
					m.setSignTotal(getIntByJSONObject(data_jo, "signTotal"));
				}
			} catch (Exception e) {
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
		return "habit/getBasicChart";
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
