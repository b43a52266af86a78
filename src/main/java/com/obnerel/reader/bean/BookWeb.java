package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;
import com.sybera.Ad.bean.AdInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of the web store. Ad rows share the lists: they carry adtype "ad".
 * sample Json:
 * {"group":[{"articleid":1,"articlename":"...","author":"...","intro":"...","size":1200,"sortid":1,
 * "caption":"玄幻","shortname":"xuanhuan","lastchapter":"...","picurl":"http://.../img/book1.png"}]}
 */
public class BookWeb extends AdInfo {
	public int articleID;
	public String articlename = "";
	public String author = "";
	public String intro = "";
	public long size;
	public int sortid;
	public String caption = "";
	public String shortname = "";
	public String lastchapter = "";
	public String picUrl = "";

	/**
	 * Returns the books of the "group" array; empty when the text is not valid JSON.
	 */
	public static ArrayList<BookWeb> paraseJsonStr(String jsonStr) {
		ArrayList<BookWeb> books = new ArrayList<BookWeb>();
		try {
			// A missing or non-array "group" gives no books rather than an error.
			JSONArray array = new JSONObject(jsonStr).optJSONArray("group");
			for (int i = 0; array != null && i < array.length(); i++) {
				// getJSONObject throws when an element is not an object; the books parsed before
				// it are still returned.
				JSONObject object = array.getJSONObject(i);
				BookWeb book = new BookWeb();
				// Missing keys give 0 or an empty string instead of an exception.
				book.articleID = object.optInt("articleid");
				book.articlename = object.optString("articlename");
				book.author = object.optString("author");
				book.intro = object.optString("intro");
				book.size = object.optLong("size");
				book.sortid = object.optInt("sortid");
				book.caption = object.optString("caption");
				book.shortname = object.optString("shortname");
				book.lastchapter = object.optString("lastchapter");
				book.picUrl = object.optString("picurl");
				books.add(book);
			}
		} catch (JSONException e) {
			MLog.w("BookWeb", e.getMessage(), e);
		}
		return books;
	}
}
