/*
 * Parses a JSON rule into a default score and free value plus per-category and per-item overrides,
 * then answers lookups against them. pareseJson builds the model once; queryScore and queryFree
 * read it, checking items first, then categories, then the top-level defaults.
 */
package com.obnerel.commonsurport.componet.jifeng;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.NullUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiFeng {
	public int all = 0;
	/**
	 * Default free value kept when the JSON lacks "allf"; all instead defaults to 0.
	 */
	public int allFree = 100000;
	public ArrayList<JCategory> jCategories = new ArrayList<JCategory>();
	public ArrayList<JItem> jItems = new ArrayList<JItem>();
	
	public static JiFeng pareseJson(String source) {
		if (NullUtil.isNull(source)) {
			return null;
		}

		// A parse failure before construction returns null; a bad array element later returns a
		// partly filled model with all and allFree already set.
		JiFeng jfModel = null;
		try {
			JSONObject oRule = new JSONObject(source);
			jfModel = new JiFeng();
			jfModel.all = oRule.optInt("all");
			jfModel.allFree = oRule.optInt("allf", jfModel.allFree);
			JSONArray oCate = oRule.optJSONArray("cate");
			jfModel.jCategories = getCates(oCate);

			JSONArray oItems = oRule.optJSONArray("info");
			jfModel.jItems = getItems(oItems);

		} catch (JSONException e) {
			MLog.w("JiFeng", "", e);
		} catch (Exception e) {
			MLog.w("JiFeng", "", e);
		}
		return jfModel;
	}

	private static ArrayList<JCategory> getCates(JSONArray oCate) throws JSONException {
		ArrayList<JCategory> jCategories = new ArrayList<JCategory>();
		// A missing array yields an empty list rather than null, so the lookup loops need no null
		// check.
		int len = oCate == null ? 0 : oCate.length();
		 
		for (int i = 0; i < len; i++) {
			JSONObject forObj = oCate.getJSONObject(i);
			JCategory c = new JCategory();
			c.cateID = forObj.optInt("id");
			c.score = forObj.optInt("s");
			c.free = forObj.optInt("f");
			jCategories.add(c);
		}
		return jCategories;
	}
	
	private static ArrayList<JItem> getItems(JSONArray oItems) throws JSONException {
		ArrayList<JItem> jItems = new ArrayList<JItem>();
		int len = oItems == null ? 0 : oItems.length();
		 
		for (int i = 0; i < len; i++) {
			JSONObject forObj = oItems.getJSONObject(i);
			JItem it = new JItem();
			it.itemID = forObj.optInt("id");
			it.score = forObj.optInt("s");
			it.free = forObj.optInt("f");
			jItems.add(it);
		}
		return jItems;
	}

	public int queryScore(String categoryID, String itemID) {
		for (JItem it : jItems) {
			// Ids are compared as decimal text, so itemID 7 matches "7" but not "07"; a matching
			// item wins over a matching category.
			if (("" + it.itemID).equals(itemID)) {
				return it.score;
			}
		}
		for (JCategory c : jCategories) {
			if (("" + c.cateID).equals(categoryID)) {
				return c.score;
			}
		}
		
		// Example: with no item 3 and category 5 scoring 20, queryScore("5","3") returns 20; with
		// neither match it returns all.
		return all;
	}

	public int queryFree(String categoryID, String itemID) {
		for (JItem it : jItems) {
			if (("" + it.itemID).equals(itemID)) {
				return it.free;
			}
		}
		for (JCategory c : jCategories) {
			if (("" + c.cateID).equals(categoryID)) {
				return c.free;
			}
		}
		
		return allFree;
	}


}
