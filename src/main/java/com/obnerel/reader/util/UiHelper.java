/*
 * Holds static helpers used by the screens: starting the chapter-list and reading activities with
 * their intent extras, saving login data to shared preferences through SPDataUtil, creating the
 * share barcode once, and showing ads when the application's plug config allows them. Several
 * helpers cast a Context to MyApplication, so callers must pass the application context. Every
 * activity start adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a
 * non-Activity context.
 */
package com.obnerel.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cc.briralix.A834.R;

import com.baidu.mobads.IconsAd;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.obnerel.barcodeencode.BarcodeUtil;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.ui.ActChapter;

import java.io.File;

public class UiHelper {

	/**
	 * Creates the share barcode only while no saved image exists and fewer than 3 attempts have
	 * been counted. The counter goes up on each attempt, so after 3 tries with no file the method
	 * stops trying.
	 */
	public static void createBarcodeToSave(Activity activity) {
	    String path = ActSaveBarcode.getBarcodeImgSavePath(activity.getApplicationContext());
	    File file = new File(path);
        SPDataUtil sp = new SPDataUtil(activity.getApplicationContext());
        int times = sp.getIntValue("barcode_creat_times", 0);
        if(!file.exists() && times < 3){
            BarcodeUtil barcodeUtil = new BarcodeUtil();
        
            barcodeUtil.encodeBarcode("TEXT_TYPE", activity.getResources().getString(R.string.share_download_url), activity);
        
            sp.saveIntValue("barcode_creat_times", ++times);
         }	
	}
	
	/**
	 * Stores the chosen book on the application object before the start, so the chapter screen can
	 * read it from there.
	 */
	public static void startChapterActivity(Context context, BookWeb bookWeb){
		((MyApplication)context).setCurrentBook(bookWeb);
		Intent intent = new Intent(context, ActChapter.class);  //某本小说的目录
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startChapterActShowContext(Context context, BookWeb bookWeb){
		((MyApplication)context).setCurrentBook(bookWeb);
		Intent intent = new Intent(context, ActChapter.class);  //某本小说的目录  显示介绍
		// Same as startChapterActivity, plus the bShowContext extra set to 1.
		intent.putExtra("bShowContext", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startReadOtherChapter(Context context, Book book, int chapterId, boolean bGoForward){
		Intent intent = new Intent(context, ActReading.class);
		intent.putExtra("bookid", book.id);
		intent.putExtra("bookName", book.name);
		// Empty file paths and a readedCount of 0 start the chosen chapter from its beginning;
		// go_forward passes the direction of travel.
		intent.putExtra("filePath",  "");
		intent.putExtra("raw_filePath",  "");
		intent.putExtra("chapter",  chapterId);
		intent.putExtra("pic_url",  book.pic_url);
		intent.putExtra("readedCount",  0);
		intent.putExtra("go_forward",  bGoForward);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startReadLocalBook(Context context, Book book, String rawfilePath){
	    Intent intent = new Intent(context,ActReading.class);
	    ProviderBooks providerBooks =  new ProviderBooks(context);
	    final Book dbBook = providerBooks.queryBook(book.id);
	    // queryBook must return an object, since its id is read directly. An id of 0 means the
	    // book is not in the database. A stored book resumes from its saved chapter and
	    // percentage, and a new one opens at LOCAL_CHAPTER_ID with 0 progress.
	    if(dbBook.id != 0){            //本地书籍已上架，从数据库中获取阅读信息；
	       intent.putExtra("bookid", dbBook.id);
	       intent.putExtra("bookName", dbBook.name);
	       intent.putExtra("filePath", dbBook.filePath);
	       intent.putExtra("raw_filePath", rawfilePath);
	       intent.putExtra("chapter", dbBook.chapterID);
	       intent.putExtra("pic_url", dbBook.pic_url);
	       intent.putExtra("readedCount", dbBook.readPercent);
	    }
	    else{
	    	   intent.putExtra("bookid", book.id);
	           intent.putExtra("bookName", book.name);
	           intent.putExtra("filePath", book.filePath);
		       intent.putExtra("raw_filePath", rawfilePath);
	           intent.putExtra("chapter", Constants.LOCAL_CHAPTER_ID);
	           intent.putExtra("pic_url", book.pic_url);
	           intent.putExtra("readedCount", 0);

	    }
	 
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
	    context.startActivity(intent);
	 
	}
	/**
	 * Unlike the local-book path, no filePath or raw_filePath extras are set here; the book is
	 * identified by its web article id.
	 */
	public static void startReadWebBook(Context context, BookWeb bookWeb, int chapterID){
		Intent intent = new Intent(context, ActReading.class);
		intent.putExtra("bookid", bookWeb.articleID);
		intent.putExtra("bookName", bookWeb.articlename);
		intent.putExtra("readedCount", 0);
		intent.putExtra("pic_url", bookWeb.picUrl);
		intent.putExtra("chapter", chapterID);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
    }
	
	
	
    
    /**
     * Writes the user fields and the token/secret pair under the Constants keys; the login flag is
     * set separately through saveLoginStates.
     */
    public static void saveUserInfo(Context context, LoginInfo userInfo, String passward){
    	SPDataUtil spUtil = new SPDataUtil(context);
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userId, userInfo.userid);
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userName, userInfo.uname);
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userScore, userInfo.scores);
    	// The password is not kept on the device; any stored earlier is cleared.
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userPassward, "");
    	
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_token, userInfo.token);
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_secret, userInfo.secret);
    	
    }
	
	//登出
    public static void clearUserInfo(Context context){
    	SPDataUtil spUtil = new SPDataUtil(context);
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userId, "");
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userScore, "");
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_userPassward, "");
    	
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_token, "");
    	spUtil.saveStringValue(Constants.PREFERENCE_KEY_secret, "");
    	
    }
    
    public static void saveLoginStates(Context context, boolean bLogined){
    	SPDataUtil spUtil = new SPDataUtil(context);
		spUtil.saveBooleanValue(Constants.PREFERENCE_KEY_login_states, bLogined);
    }
    
    public static boolean isLogined(Context context){
    	SPDataUtil spUtil = new SPDataUtil(context);
    	return spUtil.getBooleanValue(Constants.PREFERENCE_KEY_login_states);

    }
    
    public static void showBaiDuIconAD(final Activity act){
    	UpdateBean config = ((MyApplication)act.getApplicationContext()).getPlugConfig();
    	
        // The icon ad loads only when the config exists, its madlist contains "key_icon_ad" and
        // bShowBaiduAD is set.
        if(config != null && config.madlist.contains("key_icon_ad") && config.bShowBaiduAD){
        	IconsAd iconAd = new IconsAd(act);
        	iconAd.loadAd(act);
        }
	
    }
    
   
    /**
     * The ad starts loading right away and is shown later on the given handler's thread. The
     * listener callbacks are empty, so ad events have no effect here.
     */
    public static void showBaiduInternalAD(final Activity activity, Handler handler){
    	final InterstitialAd interAd = new InterstitialAd(activity);
    	
      	interAd.setListener(new InterstitialAdListener() {

    		@Override
    		public void onAdDismissed() {

    		}

    		@Override
    		public void onAdFailed(String reason) {

    		}

    		@Override
    		public void onAdPresent() {
    			
    		}

    		@Override
    		public void onAdReady() {
    			
    		}

    		@Override
    		public void onAdClick(InterstitialAd arg0) {
    			
    		}

    	});
        
        UpdateBean config = ((MyApplication)activity.getApplicationContext()).getPlugConfig();
        if(config != null && config.madlist.contains("key_internal_ad") && config.bShowBaiduAD){
        	// The delay is the random value from adPercent times 35 milliseconds; a value of 20,
        	// for example, waits 700 ms.
        	int delayTime = MathUtil.getRandomInt(config.adPercent);
        	MLog.d("", "delayTime=" + delayTime);
        	interAd.loadAd();
        	handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				 // If loading has not finished by then, the ad is loaded again but not shown on
				 // this call.
				 if (interAd.isAdReady()) {
					    interAd.showAd(activity);
					} else {
					    interAd.loadAd();
					}
					
				}
			}, delayTime * 35);
        }
        

    }

}
