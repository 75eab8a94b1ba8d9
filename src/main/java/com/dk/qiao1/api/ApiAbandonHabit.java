/*
 * Describes a POST to habit/abandon that asks the server to abandon one habit for the user whose
 * id is stored in HabitSharedPre. getParams sends that stored user id and token plus the habit id.
 * thisParser looks at the response's data field but copies nothing from it, so it returns a Habit
 * with no fields set in every case.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 放弃习惯
 *
 */
public class ApiAbandonHabit extends AbsApi {
	private Context context;
	private int habitId;

	public ApiAbandonHabit(Context context, int habitId) {
		super();
		this.context = context;
		this.habitId = habitId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// Id and token are read from HabitSharedPre each time getParams runs. The int id becomes
		// text by string concatenation, so 7 gives "7".
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitId", "" + habitId);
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
			Habit m = new Habit();
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					// A missing payload, or the literal text null, ends parsing early with the
					// empty Habit.
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					JSONObject data_jo = new JSONObject(data_jo_str);
					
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
		return "habit/abandon";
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
