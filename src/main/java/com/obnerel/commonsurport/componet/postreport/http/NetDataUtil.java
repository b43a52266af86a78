/*
 * Each request URL is the host from getHost plus a fixed /GameServer/ path. getNetStrategy sends a
 * GET with the package name, while the three post methods turn their bean into JSON and send it
 * through post. A JSONException is logged and turned into an empty string, and a null PostData
 * gives an empty string without any request. Callers therefore get "" in those cases and whatever
 * HttpDoRequest returns otherwise.
 */
package com.obnerel.commonsurport.componet.postreport.http;

import android.content.Context;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.bean.AdApk;
import com.obnerel.commonsurport.componet.postreport.bean.ClickBean;
import com.obnerel.commonsurport.componet.postreport.bean.PostData;
import com.obnerel.commonsurport.componet.update.UpdateInfoGetter;
import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the usage-report server, which is the config/update server. Reports are posted as
 * URL-encoded JSON bodies (HttpDoRequest.doPostRequest); the answers are JSON with "returnstate"
 * ("200" when stored).
 */
public class NetDataUtil {
	private static final String TAG = "postreport.NetDataUtil";
	private static final String STRATEGY_PATH = "/GameServer/strategy!strategy.action";
	private static final String COMMON_DATA_PATH = "/GameServer/postdata!common.action";
	private static final String AD_CLICK_PATH = "/GameServer/postdata!adclick.action";
	private static final String GAME_CLICK_PATH = "/GameServer/postdata!gameclick.action";

	/** The host UpdateInfoGetter uses: the "update_host" preference, else its default. */
	private static String getHost(Context context) {
		String host = new SPDataUtil(context).getStringValue("update_host");
		if (NullUtil.isNull(host) || host.equals("null")) {
			String url = UpdateInfoGetter.UPDATE_URL;
			host = url.substring(0, url.indexOf("/GameServer/"));
		}
		return host;
	}

	public static String getNetStrategy(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("packagename", context.getPackageName());
		return HttpDoRequest.getInstance(context).doGetRequest(getHost(context) + STRATEGY_PATH, map);
	}

	public static String postCommonDataToServer(Context context, PostData postData) {
		if (postData == null) {
			return "";
		}
		try {
			return post(context, COMMON_DATA_PATH, postData.toJson());
		} catch (JSONException e) {
			MLog.e(TAG, "postCommonDataToServer()", e);
			return "";
		}
	}

	public static String postAdClickData(Context context, AdApk adApk) {
		try {
			return post(context, AD_CLICK_PATH, adApk.toJson());
		} catch (JSONException e) {
			MLog.e(TAG, "postAdClickData()", e);
			return "";
		}
	}

	/** Body: {"pkgname": ..., "clicklist": [ClickBean, ...]} */
	public static String postGameClickData(Context context, ArrayList<ClickBean> clickBeans) {
		try {
			JSONArray clicks = new JSONArray();
			// Clicks keep their list order, and an empty list still sends a body with an empty
			// clicklist array.
			for (ClickBean clickBean : clickBeans) {
				clicks.put(clickBean.toJson());
			}
			JSONObject object = new JSONObject();
			object.put("pkgname", context.getPackageName());
			object.put("clicklist", clicks);
			return post(context, GAME_CLICK_PATH, object);
		} catch (JSONException e) {
			MLog.e(TAG, "postGameClickData()", e);
			return "";
		}
	}

	private static String post(Context context, String path, JSONObject body) {
		// The host is looked up again on every request, so a changed update_host preference
		// applies to the next report.
		return HttpDoRequest.getInstance(context).doPostRequest(getHost(context) + path, body.toString());
	}
}
