package com.obnerel.reader.util;

import android.content.Context;

import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.CategoryBean;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.ChapterContent;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.bean.HotWords;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.bean.ResultBean;
import com.obnerel.reader.bean.SendCommentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Requests to the book API (the URLs of NetWorkSetting). Reads go as GET with query parameters,
 * changes (login, registration, comments, favourites) as POST with a form body. Lists come back
 * as {"group":[...]}, pages are numbered from 0 and hold ten entries; a failed request gives an
 * empty list, an empty string or a bean with empty fields.
 */
public class NetDataUtil {

	/**
	 * Both answer synchronously with the response body, so callers run them off the main thread,
	 * as ActLoginChild does.
	 */
	private static String get(Context context, String url, HashMap<String, String> params) {
		return HttpDoRequest.getInstance(context).doGetRequest(url, params);
	}

	private static String post(Context context, String url, HashMap<String, String> params) {
		return HttpDoRequest.getInstance(context).doPostRequest(url, params);
	}

	/**
	 * Base map for paged lists; callers add their own parameters to it.
	 */
	private static HashMap<String, String> pageParams(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		return params;
	}

	/** Books of the store's gallery. */
	public static ArrayList<BookWeb> getGalleryList(String url, Context context) {
		return BookWeb.paraseJsonStr(get(context, url, new HashMap<String, String>()));
	}

	/** One page of the store's recommended books. */
	public static ArrayList<BookWeb> getIndexList(Context context, String url, int page) {
		return BookWeb.paraseJsonStr(get(context, url, pageParams(page)));
	}

	/** One page of the top list. */
	public static ArrayList<BookWeb> getTopicList(Context context, String url, int page) {
		return BookWeb.paraseJsonStr(get(context, url, pageParams(page)));
	}

	public static ArrayList<CategoryBean> getCategorys(String url, Context context) {
		return CategoryBean.paraseJsonStr(get(context, url, new HashMap<String, String>()));
	}

	/** One page of the books of a category. */
	public static ArrayList<BookWeb> getCategoryDetailList(String url, Context context, int categoryID, int page) {
		HashMap<String, String> params = pageParams(page);
		params.put("sortid", "" + categoryID);
		return BookWeb.paraseJsonStr(get(context, url, params));
	}

	/** Hot search words, separated by commas. */
	public static String getSearchHotWords(String url, Context context) {
		return HotWords.paraseJsonStr(get(context, url, new HashMap<String, String>()));
	}

	/** Books whose name or author holds the key (first page). */
	public static ArrayList<BookWeb> getSearchList(String url, Context context, String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", key);
		return BookWeb.paraseJsonStr(get(context, url, params));
	}

	/** All chapters of a book, in reading order. */
	public static ArrayList<Chapter> getChapters(Context context, String url, int articleID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleid", "" + articleID);
		return Chapter.paraseJsonStr(get(context, url, params));
	}

	/** The text of one chapter, empty when it can't be had. */
	public static String getBookContents(Context context, String url, int articleID, int chapterID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleid", "" + articleID);
		params.put("chapterid", "" + chapterID);
		return ChapterContent.paraseJsonStr(get(context, url, params));
	}

	/** Comments of a book, newest first (first page). */
	public static ArrayList<CommentBean> getBookComments(Context context, String url, String articleID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleid", articleID);
		return CommentBean.paraseJsonStr(get(context, url, params));
	}

	/** One page of the logged-in user's comments, newest first. */
	public static ArrayList<CommentBean> getMyComments(Context context, String url, String page) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is read from preferences under PREFERENCE_KEY_userId, not passed in.
		params.put("userid", new SPDataUtil(context).getStringValue(Constants.PREFERENCE_KEY_userId));
		// Unlike the other paged calls, the page number arrives here as a string and is sent as
		// given.
		params.put("page", page);
		return CommentBean.paraseJsonStr(get(context, url, params));
	}

	public static ResultBean sendComment(Context context, String url, SendCommentInfo info) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("arcid", info.arcid);
		params.put("arctitle", info.arctitle);
		params.put("userid", info.userid);
		params.put("uname", info.uname);
		params.put("msg", info.msg);
		return ResultBean.paraseJsonStr(post(context, url, params));
	}

	/** One page of the user's favourites (cloud shelf). */
	public static ArrayList<BookWeb> getCenterCloudShelfBooks(Context context, String url, String userId, int page) {
		HashMap<String, String> params = pageParams(page);
		params.put("userid", userId);
		return BookWeb.paraseJsonStr(get(context, url, params));
	}

	/** Puts a book on the user's cloud shelf; chapter is the one being read, may be null. */
	public static ResultBean addFav(Context context, String url, String userId, String articleID, Chapter chapter) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("articleid", articleID);
		if (chapter != null) {
			// Without a chapter, chapterid is left out of the body entirely.
			params.put("chapterid", "" + chapter.chapterId);
		}
		return ResultBean.paraseJsonStr(post(context, url, params));
	}

	/**
	 * One page of books to guess: the books of the category of articleID (when given) or of
	 * sortID, without articleID itself.
	 */
	public static ArrayList<BookWeb> getGuess(Context context, String url, String userId, String articleID, int sortID, int page) {
		HashMap<String, String> params = pageParams(page);
		params.put("userid", userId);
		// Without articleID, only sortid picks the category.
		if (articleID != null) {
			params.put("articleid", articleID);
		}
		params.put("sortid", "" + sortID);
		return BookWeb.paraseJsonStr(get(context, url, params));
	}

	/** Logs in; status "success" with the user's data, or "fail" with the reason in message. */
	public static LoginInfo login(Context context, String name, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("password", password);
		LoginInfo info = LoginInfo.paraseJsonStr(post(context, NetWorkSetting.LOGIN_URL, params));
		// Overwrites any parsed value with the password that was sent, so the caller can save the
		// account with it.
		info.password = password;
		return info;
	}

	/** Registers and logs in the new user; answers like login (a taken name fails). */
	public static LoginInfo register(Context context, String name, String password, String email) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("password", password);
		params.put("email", email);
		LoginInfo info = LoginInfo.paraseJsonStr(post(context, NetWorkSetting.REGISTER_URL, params));
		info.password = password;
		return info;
	}

	/** Registers an account with a random name and password. */
	public static LoginInfo registerAuto(Context context) {
		Random random = new Random();
		// Name and password each get six digits from 100000 to 999999. For example, nextInt giving
		// 23456 makes the name "yjr123456".
		String name = "yjr" + (100000 + random.nextInt(900000));
		String password = "" + (100000 + random.nextInt(900000));
		// The account is registered with an empty email.
		return register(context, name, password, "");
	}
}
