package com.obnerel.commonsurport.componet.postreport.bean;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advertised apk the user tapped: its install state (AppUtil.getAppState) when tapped and
 * some minutes later; hasSend is 1 once a report of it has failed and waits to be sent again.
 */
public class AdApk {
	private String pkgname;
	public String ad_pkg_name = "";
	public int state_before;
	public int state_after;
	public int hasSend;

	public AdApk(Context context) {
		// This is the reporting app's own package; the advertised one is ad_pkg_name.
		pkgname = context.getPackageName();
	}

	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("pkgname", pkgname);
		object.put("ad_pkg_name", ad_pkg_name);
		object.put("state_before", state_before);
		object.put("state_after", state_after);
		object.put("hasSend", hasSend);
		return object;
	}
}
