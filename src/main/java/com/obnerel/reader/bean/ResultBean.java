package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of a change request (comment, favourite).
 * sample Json:
 * {"message":"success","reason":"ok"} or {"message":"fail","reason":"..."}
 */
public class ResultBean {
	public String message = "";
	public String reason = "";

	/**
	 * Returns the parsed answer; both fields stay empty when the text is not valid JSON.
	 */
	public static ResultBean paraseJsonStr(String jsonStr) {
		ResultBean result = new ResultBean();
		try {
			JSONObject object = new JSONObject(jsonStr);
			// An unreadable answer leaves message empty, which matches neither "success" nor
			// "fail".
			result.message = object.optString("message");
			result.reason = object.optString("reason");
		} catch (JSONException e) {
			MLog.w("ResultBean", e.getMessage(), e);
		}
		return result;
	}
}
