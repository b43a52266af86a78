package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chapter of a web book; isRead is 1 once it was opened.
 * sample Json:
 * {"group":[{"chapterid":101,"chaptername":"第一章 ...","articleid":1}]}
 */
public class Chapter {
	public int chapterId;
	public String chapterName = "";
	public int bookId;
	/**
	 * The parser never sets this, so freshly parsed chapters start unread.
	 */
	public int isRead = 0;

	/**
	 * Returns the chapters of the "group" array in their order; empty when the text is not valid JSON.
	 */
	public static ArrayList<Chapter> paraseJsonStr(String jsonStr) {
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		try {
			JSONArray array = new JSONObject(jsonStr).optJSONArray("group");
			for (int i = 0; array != null && i < array.length(); i++) {
				// A non-object element stops parsing; chapters read before it are kept in order.
				JSONObject object = array.getJSONObject(i);
				Chapter chapter = new Chapter();
				chapter.chapterId = object.optInt("chapterid");
				chapter.chapterName = object.optString("chaptername");
				// articleid links the chapter to its book, as BookWeb.articleID.
				chapter.bookId = object.optInt("articleid");
				chapters.add(chapter);
			}
		} catch (JSONException e) {
			MLog.w("Chapter", e.getMessage(), e);
		}
		return chapters;
	}
}
