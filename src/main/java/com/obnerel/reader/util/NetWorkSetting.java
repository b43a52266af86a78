/*
 * Holds the server endpoint URLs as mutable static strings, each built from a host plus a script
 * name. The field initializers use the default host with a ".php" suffix. setUrl rebuilds every
 * URL from a new host and suffix. A URL read before setUrl runs keeps the old string, so setUrl
 * should run before any request reads these fields.
 */
package com.obnerel.reader.util;

import android.content.Context;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;

public class  NetWorkSetting {
    
	/**
	 * Base for every URL below; initialized from Constants.DEFAULT_URL_HOST when the class loads.
	 */
	public static String URL_HOST = Constants.DEFAULT_URL_HOST;        //应该为顶级目录
	public static String GALLERY_URL=URL_HOST + "/gallarylist.php";              //画廊
	public static String INDEX_PAGE_URL = URL_HOST + "/indexlist.php";            //主页 
	public static String TOPIC_URL = URL_HOST + "/toplist.php";                  //排行榜
	public static String category_URL = URL_HOST + "/category.php";              //分类
	public static String category_detail_URL=URL_HOST + "/categorylist.php";       //某一分类下的小说列表
	public static String CHAPTER_URL =URL_HOST + "/detail.php";                   //  根据小说 id,显示小说目录列表    
	public static String CHAPTER_CONTENT_URL = URL_HOST + "/zhangjie.php";          //根据小说章节id 读取章节内容     
	public static String Hot_search_URL =URL_HOST + "/hotsearchlist.php";          // 热门搜索                 
	public static String search_URl = URL_HOST + "/searchlist.php";                 //搜索
	public static String CLOUD_SHELF_URL = URL_HOST + "/favlist.php";                          //收藏列表
	public static String ADD_CLOUD_SHELF_URL = URL_HOST + "/addfav.php";                       //增加网络收藏                                         
	public static String DEL_CLOUD_SHELF_URL = URL_HOST + "/delfav.php";                       //删除网络收藏
	public static String LOGIN_URL = URL_HOST + "/userlogin.php";                              //登陆
	public static String REGISTER_URL = URL_HOST + "/userreg.php";                             //注册
	public static String GUESS_URL = URL_HOST + "/randomlist.php";                               //猜你喜欢
	public static String GET_COMMENT_URL = URL_HOST + "/feedback.php";                              //读取评论
	public static String ADD_COMMENT_URL = URL_HOST + "/addfeedback.php";                            //提交评论
	/**
	 * Points at the same script as ADD_CLOUD_SHELF_URL, and DEL_FAV_URL at the same script as
	 * DEL_CLOUD_SHELF_URL.
	 */
	public static String ADD_FAV_URL = URL_HOST + "/addfav.php";                                 //加入收藏
	public static String DEL_FAV_URL = URL_HOST + "/delfav.php";                                 //取消收藏

	
	/**
	 * The urlHost argument is only a fallback: a stored "other" preference that is non-empty and
	 * not the literal text "null" replaces it.
	 */
	public static void setUrl(Context context, String urlHost, String urlSuffix){
		URL_HOST = urlHost;
		String urlfromSp = new SPDataUtil(context).getStringValue("other");
		
		if( !NullUtil.isNull(urlfromSp) && !urlfromSp.equals("null")){
			URL_HOST = urlfromSp;
			
		}
		// With suffix "php", for example, each URL becomes host + "/gallarylist.php", which
		// matches the initializers. Only the suffix and host change.
		GALLERY_URL =URL_HOST +"/gallarylist." + urlSuffix;              //画廊
		INDEX_PAGE_URL = URL_HOST+"/indexlist." + urlSuffix;             //主页
		TOPIC_URL =URL_HOST + "/toplist." + urlSuffix ;                        //排行榜
		category_URL = URL_HOST + "/category." + urlSuffix;                 //分类
		category_detail_URL=URL_HOST + "/categorylist." + urlSuffix;        //某一分类下的小说列表
		
		CHAPTER_URL =URL_HOST + "/detail." + urlSuffix;                     //  根据小说 id,显示小说目录列表    
	    CHAPTER_CONTENT_URL = URL_HOST + "/zhangjie." + urlSuffix;          //根据小说章节id 读取章节内容     
		
		Hot_search_URL =URL_HOST + "/hotsearchlist." + urlSuffix;          // 热门搜索                 
	    search_URl = URL_HOST + "/searchlist." + urlSuffix;                 //搜索
	    
	    CLOUD_SHELF_URL = URL_HOST + "/favlist." + urlSuffix;                               //收藏列表
	    ADD_CLOUD_SHELF_URL = URL_HOST + "/addfav." + urlSuffix;                            //增加网络收藏                                         
		// Same path as DEL_FAV_URL below, rebuilt with the same host and suffix.
		DEL_CLOUD_SHELF_URL = URL_HOST + "/delfav." + urlSuffix;     
		LOGIN_URL = URL_HOST + "/userlogin." + urlSuffix;                              //登陆
		REGISTER_URL = URL_HOST + "/userreg." + urlSuffix;                             //注册
		GUESS_URL = URL_HOST + "/randomlist." + urlSuffix;              //猜你喜欢
		GET_COMMENT_URL = URL_HOST + "/feedback." + urlSuffix;           //读取评论
		ADD_COMMENT_URL  =URL_HOST + "/addfeedback." + urlSuffix ;         //提交评论
		ADD_FAV_URL = URL_HOST + "/addfav." + urlSuffix;                       //加入收藏
	    DEL_FAV_URL = URL_HOST + "/delfav." + urlSuffix;                       //取消收藏
	    
	}

	
}
