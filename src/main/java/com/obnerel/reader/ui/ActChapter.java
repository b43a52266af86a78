/*
 * Shows one book's detail screen with its cover, metadata, up to five comments, related books and
 * chapter list, and lets the user start reading or download every chapter to files. Database and
 * network loads run on plain background threads and hand their results back through mHandler, so
 * views and the adapter's list change on the UI thread. Chapters come from the local database when
 * stored, else from the network, and scrolling to the list footer fetches any chapters beyond the
 * stored count. A read or download tap made before the chapter list arrives is kept in a flag and
 * replayed when requestChapters sends WAIT_NOTIFY_MSG. The book record is created when a full
 * download starts, and its metadata is written back in onDestroy.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.android.core.models.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.imgload.MyFilesManager;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.ChapterAdapter;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.bean.AdPosition;
import com.sybera.Ad.views.ADViewGallery;
import com.sybera.widget.TextProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 书籍章节界面
 */
public class ActChapter extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener,AbsListView.OnScrollListener {

	private static final String TAG = "ActChapter";
	private ListView mChapterListview;// 章节列表
	private ProgressBar mProgressBar;// 进度条显示
	private TextProgressBar mDownloadProgressBar;// 下载进度条显示
	private ChapterAdapter mChapterAdapter;
	/**
	 * Backing list shared with mChapterAdapter. It is replaced only in initViews before the
	 * adapter is built, and after that it is cleared and refilled in place so the adapter keeps
	 * the same instance.
	 */
	private ArrayList<Chapter> mChapters = new ArrayList<Chapter>();// 书籍章节

	private ProviderChapters mProviderChapters;
	private ProviderBooks mProviderBooks;
	private BookWeb mBookWeb;
	/**
	 * Adapter position of the last tapped chapter. 0 means none has been tapped yet, as
	 * setListSelection expects.
	 */
	private int mSelectPosition = 0;
	private SPDataUtil mSpDataUtil;
	/**
	 * bWaitRead and bWaitDownload record a read or download tap made while mChapters was still
	 * empty. The handler replays them once chapters load.
	 */
	private boolean bWaitRead = false;
	private boolean bWaitDownload = false;
	private RelativeLayout mContextLayout;
	private ScrollView mChapterScrollView;
	/**
	 * Sent after every chapter load to dismiss the waiting dialog and replay pending taps.
	 */
	private final static int WAIT_NOTIFY_MSG = 1000;
	/**
	 * Taken from the intent extra bShowContext. A value of 1 makes each chapter load switch to
	 * mContextLayout.
	 */
	private int m_iShowContext = 0;
	private ImgCacheManager mImgCacheManager;
	private ProgressDialog mProgressDialog;
	private Button downloadBtn;
	private TextView mFootTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chapters);
		PhoneParams.keepScreenOn(this);
		mProviderChapters = new ProviderChapters(getApplicationContext());
		mProviderBooks = new ProviderBooks(getApplicationContext());
		mSpDataUtil = new SPDataUtil(getApplicationContext());
		// Three workers fetch chapter contents in parallel during a full download, and the pool is
		// shut down in onDestroy.
		executorService = Executors.newFixedThreadPool(3);
		mInflater = LayoutInflater.from(this);
		// Order matters here. The image cache and mBookWeb must exist before initViews reads them,
		// and mInflater above is needed for the list footer.
		initImageCache();
		getIntentDatas();
		initViews();
		initBottomAd();
		UiHelper.showBaiDuIconAD(this);
		// Related books are requested once per creation, while chapters and comments are fetched
		// again in onResume.
		String userID = mSpDataUtil.getStringValue("userId");
		if(mBookWeb != null) {
			requestRelativeData(userID, mBookWeb.articleID, mBookWeb.sortid);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		YJRAnalysis.addActBegin();
		// Chapters and comments are fetched again on every resume, not only on first creation.
		requestChapters();
		requestCommentData(""+mBookWeb.articleID);
	}
	
	/**
	 * mSelectPosition is 0 until a chapter is tapped, and then falls back to the number of chapters
	 * already read. The list is scrolled three rows above it so the target row appears lower on screen.
	 */
	private void setListSelection(){
		if (mSelectPosition==0){
			mSelectPosition = mProviderChapters.queryReadedChaptersCount(mBookWeb.articleID);
		}
		mChapterListview.setSelection(mSelectPosition-3);//自动将选部位居中
	}
	
	/**
	 * Sets up the cover loader so that loading and failed images both show the default cover, with
	 * scaling turned off.
	 */
	private void initImageCache(){
		mImgCacheManager = ImgCacheManager.create(getApplicationContext());
		mImgCacheManager.configLoadingImage(R.drawable.book_cover_no);
		mImgCacheManager.configLoadfailImage(R.drawable.book_cover_no);
		mImgCacheManager.configIsScale(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}

	/**
	 * 获取当前书籍及Intent传递过来的值
	 */
	private void getIntentDatas() {
		// The book comes from application state rather than the intent. Without it the activity
		// finishes.
		mBookWeb = ((MyApplication) getApplicationContext()).getCurrentBook();
		if(mBookWeb == null) {
			finish();
		}else {
			// queryDBBook runs only when a book is present, since it reads fields of mBookWeb.
			m_iShowContext = getIntent().getIntExtra("bShowContext", 0);
			queryDBBook();
		}
	}

	/**
	 * 初始化数据显示
	 */
	public void initViews() {
		TextView contextTV       = (TextView) findViewById(R.id.context_tv);
		ImageView bookImg        = (ImageView) findViewById(R.id.book_img);
		TextView nameTV          = (TextView) findViewById(R.id.head_content_TV);
		Button backBtn           = (Button) findViewById(R.id.head_recomment_Btn);
		Button settingBtn        = (Button) findViewById(R.id.head_setting_Btn);
		TextView descTV          = (TextView) findViewById(R.id.book_desc_TV);
		TextView comment_TV          = (TextView) findViewById(R.id.comment_TV);
		TextView bookAuthorTV    = (TextView) findViewById(R.id.book_author_TV); 
		mDownloadProgressBar     = (TextProgressBar) findViewById(R.id.download_progressBar); 
		TextView sizeTV          = (TextView) findViewById(R.id.book_size_TV);
		TextView stateTV         = (TextView) findViewById(R.id.state_TV);
		TextView classTV         = (TextView) findViewById(R.id.class_TV);
		
		backBtn.setOnClickListener(this);
		findViewById(R.id.reader_btn).setOnClickListener(this);
		findViewById(R.id.context_btn).setOnClickListener(this);
		downloadBtn = (Button) findViewById(R.id.download_book_btn);
	    downloadBtn.setOnClickListener(this);
	    findViewById(R.id.more_comment_btn).setOnClickListener(this);
		
		mContextLayout = (RelativeLayout) findViewById(R.id.context_layout);
		mChapterScrollView = (ScrollView) findViewById(R.id.chapter_scrollview);
		
		// Without the header text view or a current book the screen cannot be filled, so the
		// activity finishes instead.
		if (contextTV != null && mBookWeb != null) {
			contextTV.setText("目录");
			backBtn.setText("返回");
			settingBtn.setVisibility(View.GONE);
			nameTV.setText(mBookWeb.articlename);
			// The four metadata lines are filled only when author is set and is not the literal
			// text "null"; otherwise those views keep their layout text.
			if(!NullUtil.isNull(mBookWeb.author) && !"null".equals(mBookWeb.author.trim())) {
				bookAuthorTV.setText("\t作者："+mBookWeb.author);
				sizeTV.setText("\t字数："+StringUtil.formatBookSize(mBookWeb.size));
				classTV.setText("\t类别："+mBookWeb.caption);
				stateTV.setText("\t最新："+mBookWeb.lastchapter);
			}
			descTV.setText(mBookWeb.intro);
			comment_TV.setText("更多书评");
			comment_TV.setOnClickListener(this);
			// When the PREFERENCE_SAVE_FLUX setting is true, no cover is fetched and the default
			// image is shown.
			if (!mSpDataUtil.getBooleanValue("PREFERENCE_SAVE_FLUX")) {
				mImgCacheManager.display(bookImg, mBookWeb.picUrl);
		     } else {
		    	bookImg.setImageResource(R.drawable.book_cover_no);
		     } 		
			
			mProgressBar       = (ProgressBar) findViewById(R.id.chapter_progressBar);
			mChapterListview   = (ListView) findViewById(R.id.chapter_listview);
			
			// The footer is added before setAdapter and stays after the last chapter row.
			// onScrollStateChanged counts it as one extra position.
			mFootTextView = (TextView) mInflater.inflate(R.layout.foot_view, null);
			mChapterListview.addFooterView(mFootTextView, null, true);
			mFootTextView.setText("获取最新章节中...");
			mChapterListview.setOnScrollListener(this);
			
			mChapterListview.setSelected(true);
			mChapterListview.setOnItemClickListener(this);
			// A fresh list is made here so that mChapterAdapter and requestChapters share exactly
			// this instance.
			mChapters = new ArrayList<Chapter>();
			mChapterAdapter    = new ChapterAdapter(this, mChapters);
			mChapterListview.setAdapter(mChapterAdapter);
			
			// The list stays hidden behind the spinner until requestChapters fills it.
			showProgressBar();

		} else {
			finish();
		}
	}
	
	/**
	 * Shows the context panel in place of the scrolling detail view, and back() reverses this.
	 */
	private void showContextLayout(){
		mContextLayout.setVisibility(View.VISIBLE);
		mChapterScrollView.setVisibility(View.GONE);
	}
	
	private void showScrollView(){
		mContextLayout.setVisibility(View.GONE);
		mChapterScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the comment area with at most the first five comments. For example, twelve comments
	 * give five rows and three comments give three.
	 */
	void addComment(ArrayList<CommentBean> comments ){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout  parentLayout = (LinearLayout) findViewById(R.id.comment_parent_layout);
		parentLayout.removeAllViews();
		int size= 0;
		if(comments.size() > 5) {
			size = 5;
		}else {
			size = comments.size();
		}
		for(int i = 0; i < size; i ++) {
			// Inflating with a parent attaches the row, so the new row is the parent's last child,
			// which the next line fetches.
			inflater.inflate(R.layout.item_comment, parentLayout);
			View childView = parentLayout.getChildAt(parentLayout.getChildCount()-1);
			
			TextView authorTV = (TextView) childView.findViewById(R.id.comment_author_TV);
			TextView commentTimeTV = (TextView) childView.findViewById(R.id.comment_time_TV);
			TextView commentContentTV = (TextView) childView.findViewById(R.id.comment_content_TV);
			TextView comeFromTV = (TextView) childView.findViewById(R.id.comefrom_TV);
			
			ImageView commentIcon = (ImageView) childView.findViewById(R.id.comment_icon);
			
			CommentBean commentBean = comments.get(i);
			authorTV.setText(commentBean.poster);
			// posttime is in seconds and is converted to milliseconds.
			commentTimeTV.setText(StringUtil.getFormatDateTime_HH_MM(commentBean.posttime*1000L));
			comeFromTV.setText("");
			commentContentTV.setText(commentBean.posttext);
			// Commenter icons are loaded only when the PREFERENCE_SAVE_FLUX setting is false.
			if (!mSpDataUtil.getBooleanValue("PREFERENCE_SAVE_FLUX")) {
				mImgCacheManager.display(commentIcon, commentBean.picUrl);
		     } 
		}
	}
	
	/**
	 * Appends up to five related books to the recommend area. Each row opens that book's chapter
	 * screen and closes this one.
	 */
	private void addRelativeBook(ArrayList<BookWeb> relativeBooks) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout  relativeParentLayout = (LinearLayout) findViewById(R.id.recommend_parent_layout);
		int size;
		if(relativeBooks.size() > 5){
			size = 5;
		}else {
			size = relativeBooks.size();
		}
		for(int i = 0; i < size; i++) {
			final BookWeb bookWeb = relativeBooks.get(i); 
			inflater.inflate(R.layout.item_listview, relativeParentLayout);
			View childView = relativeParentLayout.getChildAt(relativeParentLayout.getChildCount()-1);
			childView.setClickable(true);
			TextView bookNameTV =(TextView) childView.findViewById(R.id.book_name_TV);
			TextView authorNameTV =(TextView) childView.findViewById(R.id.author_name_TV);
			TextView classTV =(TextView) childView.findViewById(R.id.book_class_TV);
			TextView briefTV =(TextView) childView.findViewById(R.id.brief_TV);
			ImageView bookIcon =(ImageView) childView.findViewById(R.id.book_cover_img);

			bookNameTV.setText(bookWeb.articlename);
			authorNameTV.setText(bookWeb.author);
			classTV.setText("["+bookWeb.shortname+"]");
			briefTV.setText(bookWeb.intro);
			// The default cover is set first so that a row whose image is skipped or still loading
			// still shows one.
			bookIcon.setImageResource(R.drawable.book_cover_no);
			if (!mSpDataUtil.getBooleanValue("PREFERENCE_SAVE_FLUX")) {
				mImgCacheManager.display(bookIcon, bookWeb.picUrl);
		     } 
			// bookWeb is final per loop pass, so each row's listener opens its own book.
			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiHelper.startChapterActivity(getApplicationContext(), bookWeb);
					finish();
				}
			});
		}
	}
	
	/**
	 * Fills metadata from the stored book record when the current book lacks author or intro. The
	 * five fields are copied together, and nothing changes when no record is returned.
	 */
	private void queryDBBook() {
		if(NullUtil.isNull(mBookWeb.author) || NullUtil.isNull(mBookWeb.intro)) {
			Book book = mProviderBooks.queryBook(mBookWeb.articleID);
			if(book != null) {
				mBookWeb.author = book.author;
				mBookWeb.intro = book.intro;
				mBookWeb.size = book.bookSize;
				mBookWeb.caption = book.caption;
				mBookWeb.lastchapter = book.last_chapter;
			}
		}
	}
	
	/**
	 * Shows the bottom banner with the ad of one bottom position picked at random. When there are
	 * no positions the banner keeps its layout visibility.
	 */
	private void initBottomAd() {
		ADViewGallery adviewGallery                 = (ADViewGallery)findViewById(R.id.ad_banner_layout);
		ArrayList<AdPosition> bottomAds = AdStroeDatas.getBottomAds();
		if(!NullUtil.isNull(bottomAds)) {//信息不为空
			AdInfo adInfo = new AdInfo();
			int index = MathUtil.getRandomInt(bottomAds.size());
			adInfo.adid = bottomAds.get(index).getPositionShowAdId();
			adviewGallery.setVisibility(View.VISIBLE);
			adviewGallery.showAd(getApplicationContext(), adInfo, "list_bottom");
		}
	}
	
	/**
	 * Background work posts back through this handler, so its Runnables and WAIT_NOTIFY_MSG run on
	 * the main thread in the order they were queued.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.d(TAG, "handleMessage() what = "+msg.what);
			// The loading dialog is dismissed first. Each replay method clears its own flag and
			// may show a new dialog and set the flag again if chapters are still empty.
			if (msg.what == WAIT_NOTIFY_MSG) {
				hideDialog();
				if (bWaitDownload) {
					downloadBtnClick();
				}
				if (bWaitRead) {
					readBtnClick();
				}
			}
		}
	};
	
	/**
	 * Runs on every onResume, so the list is cleared first and refilled on the UI thread with
	 * what this run loaded; otherwise each return to this screen would append the whole chapter
	 * list again. The database copy wins when present, and the network is asked only when it is
	 * empty, with the result stored for next time.
	 */
	private void requestChapters() {
		mChapters.clear();
		showProgressBar();
		new Thread(){
			@Override
			public void run() {
				super.run();
				final ArrayList<Chapter> chapters = new ArrayList<Chapter>();
				// The database query and any network call run off the UI thread, and only the
				// local chapters list is filled here.
				ArrayList<Chapter> dbDatas = mProviderChapters.queryChapterList(mBookWeb.articleID);
				//如果数据库为空，从网上获取,并保存到数据库
				if(NullUtil.isNull(dbDatas)) {
					//访问服务器获取
					ArrayList<Chapter> webDatas = NetDataUtil.getChapters(getApplicationContext(), NetWorkSetting.CHAPTER_URL, mBookWeb.articleID);
					chapters.addAll(webDatas);
					//保存到数据库
					mProviderChapters.insertChapterListToDB(chapters);
				} else {
					//如果数据库有值，显示到界面
					chapters.addAll(dbDatas);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mChapters.clear();
						mChapters.addAll(chapters);
						// An empty result leaves the spinner showing and only reports it with a
						// toast.
						if (NullUtil.isNull(mChapters)){
							UIUtil.showToast(ActChapter.this, "对不起，暂没有目录信息!");
						} else {
							mChapterAdapter.notifyDataSetChanged();
							showChapterListView();
						}
						
						if (1 == m_iShowContext) {
							showContextLayout();
						}
					}
				});
				// Sent after the post above on the same queue, so a pending read or download
				// replays only after mChapters is refilled. It is sent even when no chapters were
				// found.
				mHandler.sendEmptyMessage(WAIT_NOTIFY_MSG);
			};
		}.start();
	}


	/**
	 * Fetches comments for the article on a new thread and hands the list to addComment on the UI
	 * thread, which rebuilds the comment area each time.
	 */
	private void requestCommentData(final String articleID) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				final ArrayList<CommentBean> comments = NetDataUtil.getBookComments(ActChapter.this, NetWorkSetting.GET_COMMENT_URL, articleID);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						addComment(comments);
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches related books for the user, article and sort id on a new thread, then passes the
	 * list to addRelativeBook on the UI thread.
	 */
	private void requestRelativeData(final String userId,final int articleID,final int sortID){
		new Thread(){
			@Override
			public void run() {
				super.run();
				final ArrayList<BookWeb> relativeBooks = NetDataUtil.getGuess(ActChapter.this, NetWorkSetting.GUESS_URL, userId, ""+articleID, sortID, 0);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						addRelativeBook(relativeBooks);
					}
				});
			}
		}.start();
	}		
	
	/**
	 * Called once chapters arrive: it shows the list, hides the spinner and restores the scroll
	 * position.
	 */
	private void showChapterListView() {
		if (mChapterListview != null && mProgressBar != null) {
			mChapterListview.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			setListSelection();
		}
	}

	private void showProgressBar() {
		mChapterListview.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check drops taps on the footer row, whose position equals mChapters.size().
		if (position >= 0 && position < mChapters.size()) {
			UiHelper.startReadWebBook(ActChapter.this, mBookWeb, mChapters.get(position).chapterId);
			// Marks the chapter read in memory so its row redraws at once, and mSelectPosition
			// keeps it for the next setListSelection.
			mChapters.get(position).isRead = 1;
			mChapterAdapter.notifyDataSetChanged();
			mSelectPosition = position;
		}
	}
	
	/**
	 * Opens the stored local copy when the book record has a non-zero id; an id of 0 is taken to
	 * mean no record. Otherwise it opens the first chapter online, and with no chapters yet it
	 * shows a wait dialog and sets bWaitRead so the handler calls back here.
	 */
	private void readBtnClick() {
		bWaitRead = false;
		Book book = mProviderBooks.queryBook(mBookWeb.articleID);
		if (book.id != 0) {
			UiHelper.startReadLocalBook(ActChapter.this, book, null);
		} else {// 数据库无此书信息，从网上获取
			if (!NullUtil.isNull(mChapters)){
				UiHelper.startReadWebBook(ActChapter.this, mBookWeb, mChapters.get(0).chapterId);
				Chapter chapter = mChapters.get(0);
				chapter.isRead = 1;
				mChapterAdapter.notifyDataSetChanged();
			}else{
				hideDialog();
				mProgressDialog = ProgressDialog.show(ActChapter.this, null, "正在加载目录信息，请稍候！");
				mProgressDialog.setCancelable(true);
				bWaitRead = true;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The loading dialog is closed before the panels switch or the activity finishes.
			hideDialog();
			return back();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		// The comment text and the more-comments button both open the comment screen, and the
		// header button labelled as back acts as back.
		switch (v.getId()) {
		case R.id.reader_btn: {
			readBtnClick();
			break;
		}

		case R.id.download_book_btn: {
			downloadBtnClick();
			break;
		}
		case R.id.context_btn: {
			showContextLayout();
			break;
		}
		case R.id.comment_TV: {
			startActComment();
			break;
		}
		case R.id.more_comment_btn: {
			startActComment();
			break;
		}
		case R.id.head_recomment_Btn: {
			back();
			break;
		}
		}
	}

	/**
	 * mIsDownloading tracks the button's toggle state. mNeedStopDownload is read by each queued
	 * task before it does any work, so setting it makes the remaining chapters skip.
	 */
	private boolean mIsDownloading = false;
	private boolean mNeedStopDownload = true;
	private ExecutorService executorService;
	LayoutInflater mInflater;

	/**
	 * Toggles a full download: the first tap starts it and relabels the button, and the next sets
	 * the stop flag and hides the progress bar. With no chapters loaded it shows a wait dialog and
	 * sets bWaitDownload instead, leaving the toggle state unchanged.
	 */
	private void downloadBtnClick() {
		bWaitDownload = false;
		if (NullUtil.isNull(mChapters)){
			hideDialog();
			mProgressDialog = ProgressDialog.show(ActChapter.this, null, "正在加载目录信息，请稍候！");
			mProgressDialog.setCancelable(true);
			bWaitDownload = true;
		}else{
			if (!mIsDownloading) {
				mNeedStopDownload = false;
				downloadAllBook();
				downloadBtn.setText("停止下载");
			} else {
				mNeedStopDownload = true;
				downloadBtn.setText("全本下载");
				mDownloadProgressBar.setVisibility(View.GONE);
			}
			// Flipped after either branch, whether or not downloadAllBook queued any task.
			mIsDownloading = !mIsDownloading;
		}
	}

	/**
	 * Held true by appendNewChapters while its thread runs, so repeated scrolls to the footer
	 * start only one fetch. It is volatile because the worker thread clears it.
	 */
	private volatile boolean isRequesting = false;
	/**
	 * 下载全本
	 */
	private void downloadAllBook() {
		//网络错误，不下载，给出提示
		if(!ConnectChecker.getInstance().isConnected(getApplicationContext())) {
			UIUtil.showToast(getApplicationContext(), "网络未连接，请连接网络！");
		}else {//加载数据
			if(!NullUtil.isNull(mChapters)) {
				// Both counters restart for each run. downloadCount counts chapters handled,
				// whether already stored or fetched, and downNetNum counts those that needed a
				// network fetch.
				downloadCount = 0;
				downNetNum = 0;
				UIUtil.showToast(getApplicationContext(), "开始下载...");
				mDownloadProgressBar.setVisibility(View.VISIBLE);
				// The progress maximum is the chapter count, so progress reaches it when every
				// task has reported.
				mDownloadProgressBar.setMax(mChapters.size());
				final String fileDir = MyFilesManager.getBookidDir(getApplicationContext(), ""+mBookWeb.articleID);
				// One task per chapter is queued on the pool. Each task checks the stop flag and
				// connectivity when it starts, so a stopped run skips the rest.
				for(final Chapter chapter : mChapters){
					executorService.submit(new Runnable() {
						@Override
						public void run() {
							if (!mNeedStopDownload && ConnectChecker.getInstance().isConnected(getApplicationContext())){
								// File names join the article id and chapter id, so article 12 and
								// chapter 345 give 12345.txt in the book directory. saveBookToDB
								// builds the first chapter's path the same way.
								String filePath = fileDir + mBookWeb.articleID
										+ chapter.chapterId + ".txt";
								File sdFile = new File(filePath);
								// An existing file counts as done without a network call. An empty
								// response writes no file but is still counted in downNetNum.
								if (!sdFile.exists()){
									String content = NetDataUtil.getBookContents(getApplicationContext(), NetWorkSetting.CHAPTER_CONTENT_URL,mBookWeb.articleID,chapter.chapterId);
									if (!NullUtil.isNull(content)){
										FileUtil.saveAsFile(content, filePath);
									}
									// Counters are increased under the activity lock because
									// several pool threads can finish at once.
									synchronized (ActChapter.this) {
										downNetNum ++;
									}
								}
								synchronized (ActChapter.this) {
									downloadCount ++;
								}
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The bar moves only after some chapter was fetched or
										// every chapter is counted. For example, a book of 100
										// chapters already on disk keeps the bar at 0 until the
										// 100th task reports.
										if (downNetNum > 0 || downloadCount >= mChapters.size()) {
											mDownloadProgressBar.setProgress(downloadCount);
										}
										// Reaching the chapter count ends the run, and the stop
										// flag is set so later tasks do no work; the button offers
										// a new download again.
										if (downloadCount >= mChapters.size()){
											downloadCount = mChapters.size();
											mIsDownloading = false;
											downloadBtn.setText("全本下载");
											
											UIUtil.showToast(getApplicationContext(), "全本下载\""+mBookWeb.articlename+"\"完成!");
											mNeedStopDownload = true;
										}
									}
								});
							}
						}
					});
				}
				// Runs right after queueing, not after the tasks finish, so the book record exists
				// while chapters are still downloading.
				saveBookToDB();
			}
		}
	}
	
	/**
	 * Written by pool threads under the activity lock and read by posted Runnables on the UI
	 * thread.
	 */
	int downloadCount = 0;
	int downNetNum = 0;
	
	/**
	 * Creates the book record only when the stored one has id 0, pointing its file path and
	 * chapter id at the first chapter. With no chapters it logs and stores nothing.
	 */
	private void saveBookToDB(){
		//保存到数据库
		Book bookDB = mProviderBooks.queryBook(mBookWeb.articleID);
		if(bookDB.id==0) {
			Book book = new Book();
			book.id = mBookWeb.articleID;
			book.name = mBookWeb.articlename;
			book.rawFilePath = "";
			book.isAddBtn = false;
			book.readPercent = 0;
			book.pic_url = mBookWeb.picUrl;
			book.author = mBookWeb.author;
			book.intro = mBookWeb.intro;
			book.bookSize = mBookWeb.size;
			book.caption = mBookWeb.caption;
			book.last_chapter = mBookWeb.lastchapter;
			if(!NullUtil.isNull(mChapters)) {
				book.filePath = MyFilesManager.getBookidDir(getApplicationContext(),""+mBookWeb.articleID)+mBookWeb.articleID+mChapters.get(0).chapterId+".txt";
				book.chapterID = mChapters.get(0).chapterId;
				mProviderBooks.insertBookToDB(book);
			}else {
				MLog.d(TAG,"未取到目录信息，无法保存");
			}
		}
	}

	/**
	 * The comment screen receives the article id and name through intent extras.
	 */
	private void startActComment(){
		Intent intent = new Intent(this, ActBookComment.class);
		intent.putExtra("book_article_Id", mBookWeb.articleID);
		intent.putExtra("book_article_name", mBookWeb.articlename);
		startActivity(intent);
	}
	
	/**
	 * From the context panel it returns to the detail view and reports true, so the back key is
	 * consumed. Otherwise it finishes the activity and reports false.
	 */
	private boolean back() {
		boolean result = true;
		if (mChapterScrollView.getVisibility() == View.GONE) {
			showScrollView();
		} else {
			ActChapter.this.finish();
			result = false;
		}
		return result;
	}
	
	/**
	 * Dismisses and drops the wait dialog and does nothing when none is shown, so it can run
	 * before every new dialog.
	 */
	private void hideDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideDialog();
		// Writes the metadata back before the pool stops. shutdown lets already queued chapter
		// tasks run rather than interrupting them.
		updateBookDB();
		executorService.shutdown();
	}
	
	/**
	 * Copies the in-memory metadata onto the stored record when its id is non-zero, so later loads
	 * of this book see it.
	 */
	private void updateBookDB() {
		//保存到数据库
		if(mProviderBooks != null && mBookWeb != null){
			Book book = mProviderBooks.queryBook(mBookWeb.articleID);
			if(book.id!=0) {
				book.intro = mBookWeb.intro;
				book.author = mBookWeb.author;
				book.bookSize = mBookWeb.size;
				book.caption = mBookWeb.caption;
				book.last_chapter = mBookWeb.lastchapter;
				mProviderBooks.updateBookToDB(book);
			} 
		}
	}
	
	/**
	 * Index of the last visible row, footer included, kept by onScroll for onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;   //最后的可视项索引
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 40 with 11 rows on screen gives 50.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * The footer view sits right after the last adapter item. Reaching it while scrolling is idle
	 * triggers a fetch of new chapters.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// For example, 50 chapters give adapterLastIndex 49 and lastIndex 50, the footer's
		// position, so going idle with visibleLastIndex at 50 loads more.
		int adapterLastIndex = mChapterAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = adapterLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex >= lastIndex) {
			//说明滚动到底了
			appendNewChapters();
		}
	}

	/**
	 * Compares the stored chapter list with a fresh network list and appends only the extra web
	 * entries, both to the database and to mChapters.
	 */
	private void appendNewChapters() {
		if(!isRequesting) {
			isRequesting = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					ArrayList<Chapter> dbDatas = mProviderChapters.queryChapterList(mBookWeb.articleID);
					//访问服务器获取
					ArrayList<Chapter> webDatas = NetDataUtil.getChapters(getApplicationContext(), NetWorkSetting.CHAPTER_URL, mBookWeb.articleID);
					// When nothing is stored yet, the web list is saved and the thread returns
					// here, before anything is posted to the UI.
					if(NullUtil.isNull(dbDatas)) {
						//保存到数据库
						mProviderChapters.insertChapterListToDB(webDatas);
						isRequesting = false;
						return;
					}
					MLog.d(TAG, "refreshDBChapters() dbDatas.size()="+dbDatas.size()+" webDatas.size()"+webDatas.size());
					final ArrayList<Chapter> appendDatas = new ArrayList<Chapter>();
					// Only entries past the stored count are treated as new, which relies on the
					// web list starting with the stored chapters in the same order.
					if(dbDatas.size() < webDatas.size()) {//有新章节时，需要更新
						appendDatas.clear();
						// For example, 120 stored and 123 from the web append indices 120 to 122.
						for(int i = dbDatas.size(); i < webDatas.size(); ++ i) {
							appendDatas.add(webDatas.get(i));
							MLog.d(TAG, "appendDatas i="+i+" webDatas.get(i)="+webDatas.get(i).chapterName);
						}
						//保存到数据库
						mProviderChapters.insertChapterListToDB(appendDatas);
					}
					// Cleared before posting, so a new scroll can start another fetch while the UI
					// update is still pending.
					isRequesting = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// With nothing new, the footer text says all chapters are loaded.
							// Otherwise the new rows are added below the existing ones.
							if(appendDatas.size() == 0) {
								mFootTextView.setText("已加载完最新章节");
							}else {
								mChapters.addAll(appendDatas);
								mChapterAdapter.notifyDataSetChanged();
								appendDatas.clear();
							}
						}
					});
				};
			}.start();
		}
	}
}
