/*
 * Extracts the "group" string from a JSON object, as in the sample above, returning an empty
 * string when parsing fails or the key is absent.
 */
package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sample Json:
 * {"group":"免费小说"}
 */
public class HotWords {
	public String hotwords;
	
	public static String paraseJsonStr(String jsonStr) {
		String hotWords = "";
		
		try {
			JSONObject object = new JSONObject(jsonStr);
			hotWords = object.optString("group");
			
		} catch (JSONException e) {
			MLog.w("IndexItem", e.getMessage(), e);
		}
		
		return hotWords;
	}
}
