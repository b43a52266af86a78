/*
 * Holds shared constant ids, tab indices, SharedPreferences keys, intent extra keys, broadcast
 * names and the default server host used across the reader. NetWorkSetting builds its first URLs
 * from DEFAULT_URL_HOST, and UiHelper uses the preference keys and LOCAL_CHAPTER_ID.
 */
package com.obnerel.reader.util;

public class Constants {

	/**
	 * Negative ids are used as markers that sit outside the range of ids from the server or
	 * database.
	 */
	public static final int ADD_BOOK_IMG_ID = -2;
	/**
	 * UiHelper.startReadLocalBook passes this as the chapter when the book is not yet in the local
	 * database.
	 */
	public static final int LOCAL_CHAPTER_ID = -1;
	public static final int MAIN_BOOK_ID =-10;
	
	//切换标签
	public final static int TAB_RECOMMEND=0;
	/**
	 * Tab indices follow the order recommend, topic, category, search, from 0 to 3.
	 */
	public final static int TAB_TOPIC = 1;
	public final static int TAB_CATEGORY=2;
	public final static int TAB_SEARCH=3;
	
	//本地书原始路径
	public final static String RAW_PATH = "raw/book.txt";
    public static final String INTENT_KEY_TYPE = "app_type";
    
    /**
     * Name of the preference file; the keys below are entries in it.
     */
    public static final String PREFERENCE_NIGHT = "sharePreference_reader_single";
    public static final String PREFERENCE_KEY_FONT_SIZE = "font_size";
    public static final String PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM = "font_size_checked";
    public static final String PREFERENCE_KEY_COLOR_INDEX = "color_index";
    public static final String PREFERENCE_KEY_LINE_SPACE = "linse_space";
    
    //用户信息
    public static final String PREFERENCE_KEY_userId = "userId";
    public static final String PREFERENCE_KEY_userName = "userName";
    public static final String PREFERENCE_KEY_userScore = "user_score";
    public static final String PREFERENCE_KEY_userPassward = "user_passward";
    
    public static final String PREFERENCE_KEY_token = "token";
    public static final String PREFERENCE_KEY_secret = "secret";
    
    //登录状态
    public static final String PREFERENCE_KEY_login_states = "login_states";
    
    //设置
    public static final String PREFERENCE_SAVE_liuliang = "PREFERENCE_SAVE_FLUX";
    
    
    /**
     * Broadcast that asks for a tab switch; BROADCAST_KEY carries one of the TAB_ indices.
     */
    public static final String BROADCAST_ACTION = "actTabhost.change.tab.action";  
    public static final String BROADCAST_KEY = "tab_index";
    
    public static final String BOOK_ARTICLE_ID = "book_article_Id";
    public static final String BOOK_ARTICLE_NAME = "book_article_name";
    
    public static final String INTENT_KEY_IMGURL = "imgUrl";
    public static final String INTENT_KEY_INDEX ="index";
    

    public static final String PREFERENCE_KEY_URL_HOST = "url_host";
    
    public static final String PREFERENCE_KEY_SPLASH_URL = "SPLASH_URL";
    
    public static final String SP_KEY_PLUGURL = "plug_url";

    /**
     * These are not final, so code can reassign them at run time, unlike the constants above.
     */
    public static String APPOID = "yjr_appoid";
    public static String APPID = "yjr_appid";
    public static String USERID = "yjr_userid";

    public static String SHARE_DOWNLOAD_URL = "yjr_share_download_url";
    
    
    //默认网址
    public static String DEFAULT_URL_HOST ="http://api.example/app_interface";
   
}
