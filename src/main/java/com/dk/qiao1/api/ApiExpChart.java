/*
 * Requests the stored user's experience chart from habit/getExpChart and converts the reply into a
 * list of ChartPoint label and value pairs. parse walks the list array inside the data object and
 * passes each element to parseModel. parseModel reads the label, then reads the value as text and
 * converts it to a float. Errors inside one point are absorbed there, while structural errors stop
 * the walk and return the points gathered so far.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.ChartPoint;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiExpChart extends AbsApi {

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
        return "habit/getExpChart";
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
            List<ChartPoint> list = new ArrayList<ChartPoint>();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    list = new ArrayList<ChartPoint>();
                    JSONObject jo2 = new JSONObject(s);
                    String s2 = getStringByJSONObject(jo2, "list");
                    JSONArray ja = new JSONArray(s2);
                    int len = ja.length();
                    // Points keep the order of the server's array; nothing here sorts them.
                    for (int i = 0; i < len; i++) {
                        JSONObject jo3 = (JSONObject) ja.get(i);
                        ChartPoint point = parseModel(jo3);
                        list.add(point);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        private ChartPoint parseModel(JSONObject jo) {
            ChartPoint point = new ChartPoint();
            try {
                point.setLabel(getStringByJSONObject(jo, "label"));
                // The value arrives through the string getter and goes through Float.parseFloat,
                // so "12.5" becomes 12.5f. Text that is not a number throws; the catch prints it
                // and the point keeps its label with the value unset.
                point.setValue(Float.parseFloat(getStringByJSONObject(jo, "value")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return point;
        }
    }
}
