/*
 * Holds one recommended app as public fields and turns the server's JSON reply into a list of
 * these beans. paraseJsonStr reads the "applist" array from the reply object and hands it to
 * parseJsonArray, which maps each element to a bean. On a parse error either method logs it and
 * returns what it has; neither returns null.
 */
package com.sybera.actvity.recommend;

import com.obnerel.commonsurport.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppBean {
	public int type;
	/** 广告描述信息 */
	public String describle;
	public String appoid;
	public int post;
	public int allpost;
	public String logourl;
	/** 应用下载路径 **/
	public String appurl;
	public String appname;
	public String ad_pkg_name;

	/**
	 * json解析
	 */
	public static ArrayList<RecommendAppBean> paraseJsonStr(
			String jsonStr) {
		ArrayList<RecommendAppBean> apps = new ArrayList<RecommendAppBean>();

		try {
			// A reply that is not a JSON object throws here and yields an empty list; a valid
			// object without "applist" also yields an empty list.
			JSONObject json = new JSONObject(jsonStr);
			JSONArray appJsonArray = json.optJSONArray("applist");
			if (appJsonArray != null) {
				apps = parseJsonArray(appJsonArray);
			}
		} catch (JSONException e) {
			MLog.e("RecommendAppInfo", "", e);
		}
		return apps;
	}

	/**
	 * json解析
	 */
	public static ArrayList<RecommendAppBean> parseJsonArray(
			JSONArray appJsonArray) {
		ArrayList<RecommendAppBean> apps = new ArrayList<RecommendAppBean>();
		try {
			for (int i = 0; i < appJsonArray.length(); i++) {
				// If an element is not a JSON object this throws, and the loop stops with only the
				// beans parsed before it.
				JSONObject jsonObject = appJsonArray.getJSONObject(i);
				RecommendAppBean appInfo = new RecommendAppBean();
				// type is read from the "largeurl" key and defaults to 0. Missing string keys give
				// "" and missing int keys give 0, so absent fields never produce nulls.
				appInfo.type = jsonObject.optInt("largeurl", 0);
				appInfo.describle = jsonObject.optString("describle");
				appInfo.appoid = jsonObject.optString("appoid");
				appInfo.post = jsonObject.optInt("post");
				appInfo.allpost = jsonObject.optInt("allpost");
				appInfo.logourl = jsonObject.optString("logourl");
				appInfo.appurl = jsonObject.optString("appurl");
				appInfo.appname = jsonObject.optString("appname");
				appInfo.ad_pkg_name=jsonObject.optString("ad_pkg_name");
				apps.add(appInfo);
			}
		} catch (JSONException e) {
			MLog.e("RecommendAppinfo", "", e);
		}
		return apps;
	}
}
