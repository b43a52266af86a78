/*
 * Shows one chapter of a book as full-screen pages with a page-curl widget, saving the reading
 * position and moving to neighbouring chapters. On create and on each new intent, the book fields
 * are read from the intent, the views and page bitmaps are rebuilt, and the text is opened from a
 * local file, a copy of the bundled raw book, or a chapter download. Touch events drive the page
 * factory, which draws into two bitmaps that the widget swaps between. At either end of a chapter
 * this activity finishes and starts another for the neighbouring chapter, after storing the
 * position in the book table. The next chapter is prefetched on a worker thread, with a volatile
 * flag stopping prefetches from piling up.
 */
package com.obnerel.reader.pageturn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.imgload.MyFilesManager;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.FirstEndChapter;
import com.obnerel.reader.bean.ResultBean;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.bean.AdPosition;
import com.sybera.Ad.views.ADViewPageCenter;
import com.sybera.actvity.ActMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ActReading extends ActMenu implements View.OnTouchListener,View.OnClickListener{
	private static final String TAG = "ActReading";

	/**
	 * Static, so both bitmaps are created once at the screen size of the first instance and then
	 * reused by later instances and new intents.
	 */
	private static Bitmap mCurPageBmp,mNextPageBmp;
	private PageWidget mPageWidget;
	private BookPageFactory pagefactory;
	private FirstEndChapter mFirstEndChapter;

	/**
	 * Zero, so the page factory gets exactly the screen height.
	 */
	private static final int TITLE_HEIGHT = 0;

	/**
	 * -1 means the next chapter id has not been looked up yet for the open chapter.
	 */
	private int mNextChapterId=-1;

	private Handler mHandler ;
	private ProgressDialog progressDialog;

	private Book mBook = new Book();
	private Chapter mChapter;
	private Canvas mCurPageCanvas,mNextPageCanvas;
	/**
	 * When true, the chapter opens near its end, because the user paged backward into it.
	 */
	private boolean mIsForward = false;
	private ProviderChapters mProviderChapters;

	private String mTempFilePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate()");

		mTempFilePath = MyFilesManager.getBookidDir(getApplicationContext(), "rawfile")+"yjr_temp_book.txt";

		getIntentData(getIntent());
		init();
		showAD();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MLog.d(TAG, "onNewIntent()");
		getIntentData(intent);
		init();
		showAD();
	}
	private void showAD() {
		UpdateBean config = ((MyApplication)getApplicationContext()).getPlugConfig();
		if( null != config && config.madlist.contains("key_internal_ad") && config.bShowBaiduAD){
			// An ad is shown only when the random draw is above adPercent, so a higher adPercent
			// means fewer ads.
			if(config.adPercent < MathUtil.getRandomInt(100)){
				MLog.d(TAG, "config.adPercent ="+config.adPercent);
				if(MathUtil.getRandomInt(100) % 2 == 1){
					UiHelper.showBaiduInternalAD(this,mHandler);
				}else{
					initYjrAD();
				}
			}
		}
	}

	private void init() {
		// Runs again on each new intent, so the handler, provider, layout and chapter bounds all
		// belong to the latest book and chapter.
		mHandler  = new Handler();
		mProviderChapters = new ProviderChapters(getApplicationContext());
		mFirstEndChapter = mProviderChapters.queryFirstEndChapter(mBook.id);
		// Reset so the next chapter id is looked up again for the newly opened chapter.
		mNextChapterId = -1;
		// Dismissed by openBookFile, by the download-failure path, or by back and exit.
		progressDialog = ProgressDialog.show(this, "", "加载中...");
		progressDialog.setCancelable(true);
		PhoneParams.keepScreenOn(this);
		final int screenWidth = PhoneParams.getScreenWidth(this);
		final int screenHeight = PhoneParams.getScreenHeight(this);

		setContentView(R.layout.act_reading);

		initViews();

		UIUtil.hideStatuBar(this);

		mPageWidget = (PageWidget) findViewById(R.id.pageWidget);

		mPageWidget.init(screenWidth,screenHeight);

		if(mCurPageBmp ==null){
			mCurPageBmp = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.ARGB_8888);
		}
		if(mNextPageBmp ==null){
			mNextPageBmp = Bitmap.createBitmap(screenWidth, screenHeight,
					Bitmap.Config.ARGB_8888);
		}

		mCurPageCanvas = new Canvas(mCurPageBmp);
		mNextPageCanvas = new Canvas(mNextPageBmp);
		mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
		mPageWidget.setOnTouchListener(this);

		pagefactory = new BookPageFactory(getApplicationContext(), screenWidth, screenHeight+TITLE_HEIGHT);
		pagefactory.setCanvas(mCurPageCanvas);
		pagefactory.invalidateContent();
		// Three sources are tried in order: an existing non-empty file, the bundled raw book
		// copied to the temp file, then a download.
		if(!NullUtil.isNull(mBook.filePath) && new File(mBook.filePath).length()>0){
			openBookFile();
		}else{
			if(Constants.RAW_PATH.equals(mBook.rawFilePath)){
				rawfile2File();
				mBook.filePath = mTempFilePath;
				openBookFile();
			}else{
				loadWebContent();
			}
		}

	}

	private void initViews() {
		findViewById(R.id.menuZone).setOnClickListener(this);
	}

	private void initYjrAD() {
		MLog.d(TAG, "initYjrAD()");
		ADViewPageCenter pagecenterAdView = (ADViewPageCenter) findViewById(R.id.ad_pagecenter);
		ArrayList<AdPosition> pageCenterShowAds = AdStroeDatas.getPagecenterShowAds();
		if(!NullUtil.isNull(pageCenterShowAds)){
			AdInfo adInfo = new AdInfo();
			int nPos = MathUtil.getRandomInt(pageCenterShowAds.size());
			adInfo.adid = pageCenterShowAds.get(nPos).getPositionShowAdId();
			pagecenterAdView.setVisibility(View.VISIBLE);
			pagecenterAdView.showAd(getApplicationContext(), adInfo , "list_page_center");
		}
	}

	private void rawfile2File(){
		// Deletes any old temp copy and writes the raw resource fresh, so the temp file always
		// holds the whole bundled text.
		InputStream ins = getResources().openRawResource(R.raw.raw_book);
		FileUtil.deleteFile(new File(mTempFilePath));
		FileUtil.saveAsFile(ins, mTempFilePath);
	}

	private void getIntentData(Intent intent){
		// A null intent falls back to the one that started the activity.
		if(intent == null){
			intent = getIntent();
		}
		//从Intent获得初始化参数
		mBook.id = intent.getIntExtra("bookid", Constants.MAIN_BOOK_ID);
		mBook.name = intent.getStringExtra("bookName");
		mBook.filePath = intent.getStringExtra("filePath");
		mBook.rawFilePath = intent.getStringExtra("raw_filePath");
		// readedCount holds the offset saved by saveCurrentChapter and defaults to 0, the start of
		// the file.
		mBook.readPercent = intent.getIntExtra("readedCount", 0);
		mBook.chapterID = intent.getIntExtra("chapter", 1);
		mBook.pic_url = intent.getStringExtra("pic_url");
		mIsForward = intent.getBooleanExtra("go_forward", false);
	}
	private void openBookFile(){
		try {
			pagefactory.setBook(mBook);
			long fileSize = pagefactory.openbook(mBook.filePath);
			// When entering a chapter by paging backward, start 200 bytes before the end so the
			// reader lands on its last page. Files of 200 bytes or less fall back to the saved offset.
			if(mIsForward && fileSize > 200)
				pagefactory.setEndPost((int)(fileSize-200));
			else
				pagefactory.setEndPost(mBook.readPercent);

			// After the first draw, the chapter row is marked read and written back.
			mChapter = mProviderChapters.queryChapter(mBook.id,mBook.chapterID);
			pagefactory.setChapter(mChapter);
			pagefactory.drawContentsToBmp();
			mPageWidget.invalidate();
			mChapter.isRead=1;
			mProviderChapters.updateChapterToDB(mChapter);

		} catch (IOException e) {
			Toast.makeText(this, "电子书不存在", Toast.LENGTH_SHORT).show();
			// When the temp copy of the raw book fails to open, it is copied again so a later open
			// can find it.
			if(mBook.filePath.equals(mTempFilePath)){
				rawfile2File();
			}
		}
		// Runs after both success and failure, so the loading dialog never stays up after an open
		// attempt.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	private void loadWebContent() {

		// The listener posts to the main-thread handler, so the field is already assigned by the
		// time the runnable reads it, even when a cache hit calls loadSuccess before load returns.
		filePath = load(mBook.id, mBook.chapterID,new LoadBookLisenter() {
			@Override
			public void loadSuccess() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mBook.filePath = filePath;
						openBookFile();
					}
				});

			}

			@Override
			public void loadFailed() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
						UIUtil.showToast(getApplicationContext(), "载入内容失败，请检查网络连接！");
					}
				});
			}

		});
	}

	/**
	 * Set when a download starts and cleared when the worker ends, after both success and failure.
	 */
	volatile boolean mIsLoading = false;
	String filePath = null;
	/**
	 * Returns the cache path at once; the download, if any, finishes later on a worker thread.
	 * While a download is running, further prefetches (no listener) start nothing; a call with a
	 * listener always gets its answer.
	 */
	private synchronized String load(final int bookid, final int chapterID,final LoadBookLisenter loadBookLisenter) {
		// The name joins the two ids with no separator, in the book's directory.
		final String filePath = MyFilesManager.getBookidDir(getApplicationContext(), bookid+"") + bookid+chapterID+ ".txt";
		// A listener call always goes through, while a prefetch with no listener starts nothing
		// while another download is running.
		if(!mIsLoading || loadBookLisenter != null){
			File sdFile =new File(filePath);
			// A cached file needs more than one byte to count as present, and a hit then starts no
			// download.
			if(sdFile.exists() &&  sdFile.length() >1){
				if(loadBookLisenter!=null)
					loadBookLisenter.loadSuccess();
			}else{
				mIsLoading = true;
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							String contents = NetDataUtil.getBookContents(getApplicationContext(), NetWorkSetting.CHAPTER_CONTENT_URL, bookid, chapterID);
							if(!NullUtil.isNull(contents)){
								FileUtil.saveAsFile(contents, filePath);
								if(loadBookLisenter!=null)
									loadBookLisenter.loadSuccess();
							}else{
								if(loadBookLisenter!=null)
									loadBookLisenter.loadFailed();
							}
						} catch (Exception e) {
							if(loadBookLisenter!=null)
								loadBookLisenter.loadFailed();
						}
						// Cleared only after the callback, so a prefetch arriving during a
						// callback is still skipped.
						mIsLoading= false;
					}
				}.start();
			}
		}

		return filePath;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Every touch hides the status bar again, in case a menu showed it.
		UIUtil.hideStatuBar(this);
		if(v==mPageWidget){
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				// Render the page being left into the current bitmap before moving, so the turn
				// animation starts from what is on screen.
				pagefactory.setCanvas(mCurPageCanvas);
				pagefactory.drawContentsToBmp();
				mPageWidget.calcCornerXY(e.getX(), e.getY());
				if (mPageWidget.DragToRight()) {
					pagefactory.getPrePageContents();
					if (pagefactory.isFirstPage()) {
						// The local book has one chapter, so its ends show a toast instead of
						// moving to another chapter.
						if(Constants.LOCAL_CHAPTER_ID == mBook.chapterID){
							UIUtil.showToast(this, "已到达第一页!");
							return false;
						}
						// When chapter bounds are unknown, moving back is always tried; otherwise
						// only when this is not the first chapter.
						if(null == mFirstEndChapter || mFirstEndChapter.firstChapterId < mBook.chapterID){
							// This activity is finished and a new one is started for the previous
							// chapter with go_forward true, so that chapter opens on its last
							// page.
							finish();
							UIUtil.showToast(this, "载入上一章节...");
							int  preChapterId = mProviderChapters.queryPreChapterId(mBook.id,mBook.chapterID);
							startOtherChapter(preChapterId,true);
						}
						else
							UIUtil.showToast(this, "已到达第一页!");
						return false;
					}
				}else{
					pagefactory.getNextPageContents();
					// Each forward drag also prefetches the next chapter, so it is often cached
					// before the last page is reached.
					loadNextChapterContent();
					if (pagefactory.isLastPage()){
						if(Constants.LOCAL_CHAPTER_ID == mBook.chapterID){
							UIUtil.showToast(this, "已到达最后一页!");
							return false;
						}
						if(null == mFirstEndChapter || mFirstEndChapter.endChapterId > mBook.chapterID){
							finish();
							UIUtil.showToast(this, "载入下一章节...");
							// loadNextChapterContent fills mNextChapterId only when the chapter
							// bounds are known, so otherwise it is looked up here.
							if(!isNextChapterIdKnown())
								mNextChapterId = mProviderChapters.queryNextChapterId(mBook.id,mBook.chapterID);
							startOtherChapter(mNextChapterId,false);
						}
						else
							UIUtil.showToast(this, "已到达最后一页!");
						return false;
					}
				}

				// The page being moved to is drawn into the second bitmap, giving the widget both
				// sides of the turn.
				pagefactory.setCanvas(mNextPageCanvas);
				pagefactory.drawContentsToBmp();
				mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
			}
			if(e.getAction() == MotionEvent.ACTION_UP){
				// After the turn has had 300 ms to play out, the current bitmap is redrawn with
				// the new page, and the next canvas is left selected, as after menu style changes.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pagefactory.setCanvas(mCurPageCanvas);
						pagefactory.drawContentsToBmp();
						pagefactory.setCanvas(mNextPageCanvas);
					}
				}, 300);
			}

			// Any running animation is stopped before the widget handles the event, so a fresh
			// drag starts from a still page.
			mPageWidget.abortAnimation();
			mPageWidget.doTouchEvent(e);
			// Returning true for widget events keeps the move and up events coming to this
			// listener.
			return true;
		}else
			return super.onTouchEvent(e);
	}
	// Prefetches the next chapter's text into the local cache
	private void loadNextChapterContent() {
		// Prefetching is skipped when the bounds are unknown or this is already the last chapter.
		if(null != mFirstEndChapter && mFirstEndChapter.endChapterId > mBook.chapterID){
			// The next id is queried once per opened chapter and then reused for later prefetches.
			if(!isNextChapterIdKnown())
				mNextChapterId = mProviderChapters.queryNextChapterId(mBook.id,mBook.chapterID);
			load(mBook.id,mNextChapterId,null);
		}
	}
	private boolean isNextChapterIdKnown() {
		return -1 != mNextChapterId;
	}
	private void startOtherChapter(int chapterId,boolean isGoForward){
		// The position is stored first, so returning to this book resumes on the current page.
		saveCurrentChapter();
		UiHelper.startReadOtherChapter(this, mBook, chapterId, isGoForward);
	}
	private void startActChapter(){
		saveCurrentChapter();
		// The chapter list screen takes a BookWeb, so only the id, name and cover URL are copied
		// over.
		BookWeb book = new BookWeb();
		book.articleID=mBook.id;
		book.articlename=mBook.name;
		book.picUrl=mBook.pic_url;
		UiHelper.startChapterActShowContext(getApplicationContext(), book);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The position is saved and the dialog dismissed before the default back handling
			// finishes the activity.
			saveCurrentChapter();
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void saveCurrentChapter(){
		ProviderBooks providerBooks = new ProviderBooks(getApplicationContext());
		// The start offset of the page on screen becomes the stored progress, which openBookFile
		// later passes to setEndPost.
		mBook.readPercent = pagefactory.getBeginPos();
		Book bookDB = providerBooks.queryBook(mBook.id);
		// An id of 0 means no row was found, so a new row is inserted. Otherwise the stored
		// author, intro, size, caption and last chapter are copied in, so the update carries them
		// along with the new position.
		if(bookDB.id!=0){
			mBook.author =bookDB.author;
			mBook.intro  =bookDB.intro;
			mBook.bookSize =bookDB.bookSize;
			mBook.caption=bookDB.caption;
			mBook.last_chapter=bookDB.last_chapter;
			providerBooks.updateBookToDB(mBook);
		}else{
			providerBooks.insertBookToDB(mBook);
		}
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		UIUtil.showStatuBar(this);
		// Returning false suppresses the system menu panel, leaving the custom dialog opened from
		// menuZone.
		return false;
	}
	@Override
	public void onMenuClose(DialogInterface dialog) {
		UIUtil.hideStatuBar(this);
	}

	@Override
	public void onCustomMenuItemSelected(AlertDialog dlg,int appMenuItemId) {
		// Every style change below rebuilds the content on both canvases, ending with the next
		// canvas selected, then redraws the widget.
		switch (appMenuItemId) {
		// Items 0, 1, 2 and 8 close the dialog, while 3 to 7 leave it open so a size or spacing
		// step can be repeated.
		case 0:
			startActChapter();
			dlg.dismiss();
			break;
		case 1:
			addFav();
			dlg.dismiss();
			break;
		case 2:
			// Flips the stored boolean, then setBgBmp loads the background that matches the new
			// value.
			SPDataUtil dataUtil = new SPDataUtil(getApplicationContext());
			boolean isNight = dataUtil.getBooleanValue("sharePreference_reader_single");
			dataUtil.saveBooleanValue("sharePreference_reader_single", !isNight);
			pagefactory.setBgBmp();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			dlg.dismiss();
			break;
		case 3:
			pagefactory.changeBgBmp();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			break;
		case 4:
			pagefactory.nativeFontSize();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			break;
		case 5:
			pagefactory.addFontSize();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			break;
		case 6:
			pagefactory.addLineSpace();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			break;
		case 7:
			pagefactory.nativeLineSpace();
			pagefactory.setCanvas(mCurPageCanvas);
			pagefactory.invalidateContent();
			pagefactory.setCanvas(mNextPageCanvas);
			pagefactory.invalidateContent();
			mPageWidget.invalidate();
			break;
		case 8:
			// Exit saves the position and dismisses the dialog before finishing.
			saveCurrentChapter();
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			dlg.dismiss();
			finish();
			break;
		default:
			break;
		}
		UIUtil.hideStatuBar(this);

	}

	private void addFav() {
		// Adding to the cloud shelf requires a logged-in user and reads the stored userId.
		if(!UiHelper.isLogined(getApplicationContext())){
			UIUtil.showToast(this, "请先登录");
		}else{
			final String userId = new SPDataUtil(getApplicationContext()).getStringValue("userId");
			new Thread(){
				@Override
				public void run() {
					// The network call runs on a worker thread, and its result is shown on the
					// main thread through mHandler.
					final ResultBean resultBean = NetDataUtil.addFav(getApplicationContext(), NetWorkSetting.ADD_FAV_URL, userId,""+mBook.id, mChapter);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Either a message of "success" or a reason of "ok", ignoring case,
							// counts as added. Otherwise the server's reason is shown.
							if("success".equalsIgnoreCase(resultBean.message) || "ok".equalsIgnoreCase(resultBean.reason)){
								UIUtil.showToast(ActReading.this,"添加到云书架成功!");
							}else{
								UIUtil.showToast(ActReading.this,"添加到云书架失败,"+resultBean.reason);
							}
						}
					});

				}
			}.start();
		}

	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// The tap zone opens the custom menu dialog and shows the status bar, which onMenuClose
		// hides again.
		if(R.id.menuZone == viewID){
			showMenuDlg();
			UIUtil.showStatuBar(this);
		}

	}

}
