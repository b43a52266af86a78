/*
 * Turns the comment list answer into beans, one for each element of the "group" array. Each bean
 * holds the comment's own fields next to the fields of the book it was written on.
 */
package com.obnerel.reader.bean;

import com.obnerel.commonsurport.MLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment with the book it was written on; posttime is in seconds.
 * sample Json:
 * {"group":[{"poster":"...","posttime":1700000000,"posttext":"...","articleid":1,"articlename":"...",
 * "picurl":"...","intro":"...","author":"...","size":1200,"caption":"...","lastchapter":"..."}]}
 */
public class CommentBean {
	public String poster = "";
	public long posttime;
	public String posttext = "";
	public int articleid;
	public String articlename = "";
	public String picUrl = "";
	public String intro = "";
	public String author = "";
	public long size;
	public String caption = "";
	public String lastchapter = "";

	/**
	 * Returns the comments of the "group" array; empty when the text is not valid JSON.
	 */
	public static ArrayList<CommentBean> paraseJsonStr(String jsonStr) {
		ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
		try {
			// optJSONArray gives null when "group" is missing or not an array, so the loop's null
			// check returns an empty list.
			JSONArray array = new JSONObject(jsonStr).optJSONArray("group");
			for (int i = 0; array != null && i < array.length(); i++) {
				// A non-object element throws JSONException, which stops the loop and keeps the
				// comments already parsed.
				JSONObject object = array.getJSONObject(i);
				CommentBean comment = new CommentBean();
				comment.poster = object.optString("poster");
				// The value stays in seconds; a millisecond formatter such as
				// StringUtil.getFormatDateTime_HH_MM needs it times 1000, for example 1700000000
				// becomes 1700000000000.
				comment.posttime = object.optLong("posttime");
				comment.posttext = object.optString("posttext");
				comment.articleid = object.optInt("articleid");
				comment.articlename = object.optString("articlename");
				// The lowercase key "picurl" fills the field picUrl.
				comment.picUrl = object.optString("picurl");
				comment.intro = object.optString("intro");
				comment.author = object.optString("author");
				// A missing size gives 0, and a missing text field gives "".
				comment.size = object.optLong("size");
				comment.caption = object.optString("caption");
				comment.lastchapter = object.optString("lastchapter");
				comments.add(comment);
			}
		} catch (JSONException e) {
			// On malformed text, the error is logged and the list as parsed so far is returned,
			// possibly empty.
			MLog.w("CommentBean", e.getMessage(), e);
		}
		return comments;
	}
}
