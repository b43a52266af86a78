/*
 * Parses a JSON reply into a return state and a download URL string, logging and keeping the
 * defaults when the text is not valid JSON.
 */
package com.obnerel.commonsurport.componet.mp3Url;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3Bean {
	public int returnstate;
	public String mp3_download_url="";

	public static Mp3Bean paraseJsonStr(String jsonStr) {
		Mp3Bean mp3 = new Mp3Bean();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			mp3.returnstate = jsonObject.optInt("returnstate");
			mp3.mp3_download_url = jsonObject.optString("talkurl");
		} catch (JSONException e) {
			MLog.w("Mp3Bean paraseJsonStr() e=", e.getMessage());
		}
		return mp3;
	}

}
