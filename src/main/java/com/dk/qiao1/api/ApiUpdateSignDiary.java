/*
 * Sends an edited diary text and image address for one sign-in entry as a form POST to
 * habit/updateSignDiary, along with the stored userId and token. HttpRestClient reads the params,
 * method and key URL from this object and hands the response to its parser.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改签到的日记
 */
public class ApiUpdateSignDiary extends AbsApi {
    private int diaryId;
    private String diaryContent;
    private String diaryImage; //日记图片地址

    public ApiUpdateSignDiary(int diaryId,String diaryContent,String diaryImage){
        this.diaryId = diaryId;
        this.diaryContent = diaryContent;
        this.diaryImage = diaryImage;
    }


    @Override
    public RequestParams getParams() {
        // A new RequestParams is built on each call because HttpRestClient adds its common fields
        // to whatever object this returns.
        RequestParams params = new RequestParams();
        params.add("userId", ""+ HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("diaryId",""+diaryId);
        params.add("diaryContent",diaryContent);
        params.add("diaryImage",diaryImage);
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
        return "habit/updateSignDiary";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {
        @Override
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            // Success always receives an empty string; only the status read by the base parse
            // decides between success and failure.
            return "";
        }
    }
}
