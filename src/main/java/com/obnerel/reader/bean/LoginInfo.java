package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of login and registration: status "success" or "fail", message says why it failed.
 * sample Json:
 * {"status":"success","message":"","userid":"10001","uname":"...","scores":"0","token":"...","secret":"..."}
 */
public class LoginInfo {
	public String status = "";
	public String message = "";
	public String userid = "";
	public String uname = "";
	public String scores = "";
	public String token = "";
	public String secret = "";
	/** The password sent with the request, not part of the answer. */
	public String password = "";

	/**
	 * Returns the parsed answer; status stays empty when the text is not valid JSON.
	 */
	public static LoginInfo paraseJsonStr(String jsonStr) {
		LoginInfo info = new LoginInfo();
		try {
			JSONObject object = new JSONObject(jsonStr);
			// An empty status means the answer could not be read, which matches neither "success"
			// nor "fail".
			info.status = object.optString("status");
			info.message = object.optString("message");
			info.userid = object.optString("userid");
			info.uname = object.optString("uname");
			// optString turns a number into text too, so userid and scores work whether the server
			// sends them quoted or not.
			info.scores = object.optString("scores");
			info.token = object.optString("token");
			info.secret = object.optString("secret");
		} catch (JSONException e) {
			MLog.w("LoginInfo", e.getMessage(), e);
		}
		return info;
	}
}
