/*
 * Extracts the "group" string from a JSON object, returning an empty string when parsing fails or
 * the key is absent.
 */
package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterContent {
	public String content;
	
	public static String paraseJsonStr(String jsonStr) {
		String chapterContent = "";
		
		try {
			JSONObject object = new JSONObject(jsonStr);
			chapterContent = object.optString("group");
			
		} catch (JSONException e) {
			MLog.w("IndexItem", e.getMessage(), e);
		}
		
		return chapterContent;
	}
}
