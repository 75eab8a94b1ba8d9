/*
 * Retrieves the stored user's experience notes from habit/getExpNotes and parses them into
 * ExpNotes objects. The reply's data object carries a list array, and parse visits each element in
 * order. parseModel copies the id, type, time and integer notes field, the habitId, and the steal
 * user's id, name, head and time. Partial results are possible at both levels, because each method
 * catches and prints its own exceptions instead of passing them on.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.ExpNotes;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetExpNotes extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        return p;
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
        return "habit/getExpNotes";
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
        public Object parse(String src) {
            super.parse(src);
            // Starts empty and is replaced before the walk, so a missing data key and a failure
            // before the first element both give an empty list.
            List<ExpNotes> list = new ArrayList<ExpNotes>();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    list = new ArrayList<ExpNotes>();
                    JSONObject jo2 = new JSONObject(s);
                    String s2 = getStringByJSONObject(jo2, "list");
                    JSONArray ja = new JSONArray(s2);
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo3 = (JSONObject) ja.get(i);
                        ExpNotes note = parseModel(jo3);
                        list.add(note);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Returns a note even when a read fails, so every element reached before any structural
         * error adds exactly one entry to the list.
         */
        private ExpNotes parseModel(JSONObject jo) {
            ExpNotes note = new ExpNotes();
            try {
               note.setId(getIntByJSONObject(jo,"id"));
               note.setUserId(getIntByJSONObject(jo,"userId"));
               note.setType(getIntByJSONObject(jo,"type"));
               note.setTime(getLongByJSONObject(jo,"time"));
               // notes is read through the int getter, not the string one. If this read throws,
               // habitId and the steal fields stay unset.
               note.setNotes(getIntByJSONObject(jo,"notes"));
               note.setHabitId(getIntByJSONObject(jo,"habitId"));
               note.setStealUserId(getIntByJSONObject(jo,"stealUserId"));
               note.setStealUserName(getStringByJSONObject(jo,"stealUserName"));
               note.setStealUserHead(getStringByJSONObject(jo,"stealUserHead"));
               note.setStealTime(getLongByJSONObject(jo,"stealTime"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return note;
        }
    }
}
