package com.obnerel.commonsurport.componet.postreport.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One use of the app: when it started and the screens shown since, each a map of
 * "classname" and "duration" (ms).
 */
public class StartTimeBean {
	/**
	 * Kept as given; "" when never set.
	 */
	public String starttime = "";
	public ArrayList<HashMap<String, Object>> classlist = new ArrayList<HashMap<String, Object>>();

	public JSONObject toJson() throws JSONException {
		JSONArray classes = new JSONArray();
		for (HashMap<String, Object> map : classlist) {
			// Each map becomes one JSON object with the same keys, so "duration" stays a number.
			classes.put(new JSONObject(map));
		}
		JSONObject object = new JSONObject();
		object.put("starttime", starttime);
		object.put("classlist", classes);
		return object;
	}
}
