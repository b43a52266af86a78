/*
 * Turns the category list answer into beans, one for each element of the "group" array.
 */
package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sample Json:
 * {"group":[{"sortid":1,"caption":"玄幻","shortname":"xuanhuan"}]}
 */
public class CategoryBean {
	public int categoryID;
	public String caption = "";
	public String shortName = "";

	/**
	 * Returns the categories of the "group" array; empty when the text is not valid JSON.
	 */
	public static ArrayList<CategoryBean> paraseJsonStr(String jsonStr) {
		ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
		try {
			// optJSONArray gives null when "group" is missing or not an array; the loop's null
			// check then returns an empty list.
			JSONArray array = new JSONObject(jsonStr).optJSONArray("group");
			for (int i = 0; array != null && i < array.length(); i++) {
				// A non-object element throws JSONException, which ends parsing and keeps the
				// categories already added.
				JSONObject object = array.getJSONObject(i);
				CategoryBean category = new CategoryBean();
				// A missing key yields optInt's default of 0; the optString calls yield "".
				category.categoryID = object.optInt("sortid");
				category.caption = object.optString("caption");
				category.shortName = object.optString("shortname");
				categories.add(category);
			}
		} catch (JSONException e) {
			MLog.w("CategoryBean", e.getMessage(), e);
		}
		return categories;
	}
}
