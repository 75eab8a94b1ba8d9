/*
 * Fetches the sign diaries of one habit from habit/signDiaryList with a form POST carrying the
 * stored user id and token. The parser takes the list array inside the DATA object and maps each
 * element to a SignDiary through parseModel. A missing DATA key gives an empty list. An error
 * partway through gives the entries added before it.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.SignDiary;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSignDiaryList extends AbsApi {

    private   int habitId;

    public ApiSignDiaryList(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        requestParams.add("habitId", habitId+"");
        return requestParams;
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
        return "habit/signDiaryList";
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
        public Object parse(String str) {
            super.parse(str);
            // Starts as an empty list, so the caller receives a list rather than null when DATA is
            // absent or the first parsing step throws.
            List<SignDiary> signDiaries = new ArrayList<>();
            try {
                if (jo.has(DATA)) {
                    signDiaries = new ArrayList<>();
                    // DATA is read as text and parsed into an object, its list field is taken as a
                    // string, and that string is parsed as an array. A failure at any of these
                    // steps leaves the list empty.
                    JSONArray diaryArr = new JSONArray(getStringByJSONObject(new JSONObject(getString(DATA)), "list"));
                    int len = diaryArr.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is cast to JSONObject. If one is not an object, the cast
                        // throws and the loop ends with the diaries already added.
                        JSONObject object = (JSONObject) diaryArr.get(i);
                        SignDiary signDiary = parseModel(object);
                        signDiaries.add(signDiary);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return signDiaries;
        }

        /**
         * The parameter jo hides the parser's jo field in this method. The method's own try means
         * a failure here returns a partly filled SignDiary and the caller's loop moves on to the
         * next element.
         */
        private SignDiary parseModel(JSONObject jo) {
            SignDiary signDiary = new SignDiary();
            try {
                signDiary.setDiaryId(getIntByJSONObject(jo, "diaryId"));
                signDiary.setHabitId(getIntByJSONObject(jo, "habitId"));
                signDiary.setTime(getLongByJSONObject(jo, "time"));
                signDiary.setUserId(getIntByJSONObject(jo, "userId"));
                signDiary.setDiaryContent(getStringByJSONObject(jo, "diaryContent"));
                signDiary.setDiaryImage(getStringByJSONObject(jo, "diaryImage"));
                signDiary.setDelete(getBooleanByJSONObject(jo, "delete"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return signDiary;
        }
    }

}
