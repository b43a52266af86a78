package com.obnerel.commonsurport.componet.postreport.bean;

import com.obnerel.commonsurport.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report server's strategy. sample Json: {"returnstate":"200","report":true}
 */
public class Strategy {
	/** Whether the timed reports are sent; on when the server can't be read. */
	public boolean report = true;

	public static Strategy paraseJsonStr(String jsonStr) {
		Strategy strategy = new Strategy();
		try {
			// Bad JSON or a missing "report" key leaves reports on; only an explicit false turns
			// them off.
			strategy.report = new JSONObject(jsonStr).optBoolean("report", true);
		} catch (JSONException e) {
			MLog.w("Strategy", "", e);
		}
		return strategy;
	}
}
