/*
 * Describes the POST to habit/addSignDiary that adds a diary entry, with text and an optional
 * image, to one habit of the stored user. thisParser maps the returned data object onto a
 * SignDiary. It leaves the SignDiary empty when data is absent or the text null.
 */
package com.dk.qiao1.api;

import android.text.TextUtils;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.SignDiary;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 添加日记
 *
 */
public class ApiAddSignDiary extends AbsApi {
	private int habitId;
	private String diaryContent;
	private String diaryImage;
	
	public ApiAddSignDiary(int habitId, String diaryContent, String diaryImage) {
		super();
		this.habitId = habitId;
		this.diaryContent = diaryContent;
		this.diaryImage = diaryImage;
	}




	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitId", "" + habitId);
		params.add("diaryContent", diaryContent);
		// diaryImage is added only when it is neither null nor empty, since TextUtils.isEmpty
		// covers both cases. diaryContent gets no such check.
		if(!TextUtils.isEmpty(diaryImage)){
			params.add("diaryImage", diaryImage);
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
			SignDiary m = new SignDiary();
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					JSONObject data_jo = new JSONObject(data_jo_str);
					m.setDiaryId(getIntByJSONObject(data_jo, "diaryId"));
					m.setHabitId(getIntByJSONObject(data_jo, "habitId"));
					m.setTime(getLongByJSONObject(data_jo, "time"));
					m.setUserId(getIntByJSONObject(data_jo, "userId"));
					m.setDiaryContent(getStringByJSONObject(data_jo, "diaryContent"));
					m.setDiaryImage(getStringByJSONObject(data_jo, "diaryImage"));
					m.setDelete(getBooleanByJSONObject(data_jo, "delete"));
				}
			} catch (Exception e) {
				// A failure part way leaves the later fields unset, and the SignDiary is still
				// returned.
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
		return "habit/addSignDiary";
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
