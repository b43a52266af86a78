package com.obnerel.commonsurport.componet.postreport.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tap on a game offered by the app, sent with the game click report.
 */
public class ClickBean {
	public String gameid = "";
	/**
	 * Set at creation, in ms since the epoch, so create the bean when the tap happens.
	 */
	public long clicktime = System.currentTimeMillis();

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("gameid", gameid);
		object.put("clicktime", clicktime);
		return object;
	}
}
