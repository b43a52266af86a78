/*
 * Runs a recommend screen: a ListView with a gallery header and a loading footer is filled page by
 * page, and the gallery advances by itself. One main-looper handler both receives the results that
 * worker threads post and handles the timer message that steps the gallery. Each timer message
 * schedules the next one 5 seconds later. The cycle starts 8 seconds after the gallery data
 * arrives and ends with stopGallery. init must run after construction: it inflates the header,
 * sets up the list and requests page 0 and the gallery data.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.adapter.RecommendGalleryAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.AdUtil;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;

import java.util.ArrayList;

public class RecommendViewUtil implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


	private View mRecommendView;
	LayoutInflater mInflater;
	private Gallery mGallery;
	private ProgressBar recommendProgressBar;
	private ListView recommendListView;
	private Handler mHandler;
	private View headGalleryView;
	private RecommendGalleryAdapter mGalleryAdapter;
	private ArrayList<BookWeb> mGalleryBookList;
	/**
	 * Index the next timer tick selects; it is post-incremented after each use and wraps in
	 * handleMessage.
	 */
	private int gallery_selection = 1;
	private RecommendAdapter recommendAdapter;
	private ArrayList<BookWeb> mRecommendList = new ArrayList<BookWeb>();
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private Context mContext;
	/**
	 * Number of the next list page; calls pass mPage++, so after the first request it is 1.
	 */
	private int mPage = 0;
	/**
	 * Set when a page request starts and cleared only when a batch that is not the last one
	 * arrives, so scrolling cannot start a second request while one runs.
	 */
	private boolean mIsLoading = false;
	private TextView mFootTextView;
	public RecommendViewUtil(View recommendView,Context context) {
		mRecommendView = recommendView;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Built on the main Looper, so runnables posted from worker threads touch views on the UI
		// thread whatever thread constructs this object. handleMessage ignores msg.what, so any
		// message steps the gallery.
		mHandler = new Handler(context.getMainLooper()) { 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// It wraps to 0 after the last item.
				if (gallery_selection > mGalleryBookList.size() - 1)
					gallery_selection = 0;
				mGallery.setSelection(gallery_selection++);
				// Each tick schedules the next, so stepping continues until removeMessages(1)
				// runs.
				mHandler.sendEmptyMessageDelayed(1, 5000);
			}
		};
	}
	public void init(){
		headGalleryView = mInflater.inflate(R.layout.recommend_gallery, null);
		recommendProgressBar = (ProgressBar) mRecommendView.findViewById(R.id.recommend_progressBar);
		initListview();
		initGallery(headGalleryView);
	}
	private void initListview(){
		recommendListView = (ListView) mRecommendView.findViewById(R.id.recommend_listview);
		recommendListView.setOnItemClickListener(this);
		recommendListView.setOnScrollListener(this);
		// The header and footer are added before setAdapter. The header takes position 0, so list
		// item i shows at position i + 1 and the footer at size + 1.
		recommendListView.addHeaderView(headGalleryView, null, true);
		mFootTextView = (TextView) mInflater.inflate(R.layout.foot_view, null);
		recommendListView.addFooterView(mFootTextView,null,true);
		recommendAdapter = new RecommendAdapter(mContext, mRecommendList);
		recommendListView.setAdapter(recommendAdapter);
		// Requests page 0 and leaves mPage at 1.
		requestRecommendData(mPage++);//初始化执行第一次
	}

	public void requestRecommendData(final int page) {
		if (page == 0) {
			showRecommendBar();
		}
		mIsLoading = true;
		new Thread() { 
			public void run() {
				final ArrayList<BookWeb> webDatas = NetDataUtil
						.getIndexList(mContext,NetWorkSetting.INDEX_PAGE_URL, page);
				if (page <= 0) {
					AdUtil.insertAdPos(webDatas,AdStroeDatas.getFirstShowAds(), "list_first");
				} else {
					AdUtil.insertAdPos(webDatas,AdStroeDatas.getNotFirstShowAds(), "list_notfirst");
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mRecommendList.addAll(webDatas);
						// An empty batch after earlier data marks the last page, and mIsLoading
						// stays set so no further page is asked for. Otherwise the footer keeps
						// the loading text.
						if (mRecommendList.size() > 0&& webDatas.size() == 0) {
							mFootTextView.setText("已加载到最后一页");
						} else {
							mFootTextView.setText("加载中...");
							mIsLoading = false;
						}
						recommendAdapter.notifyDataSetChanged();
						showRecommendListView();
					}
				});

			};
		}.start();
	}

	private void showRecommendListView() {
		recommendProgressBar.setVisibility(View.GONE);
		recommendListView.setVisibility(View.VISIBLE);
		/**
		 * baidu */
		UpdateBean config = ((MyApplication) mContext).getPlugConfig();
		if (config != null && config.madlist.contains("key_first_bottom") && config.bShowBaiduAD) {

		}
	}

	private void showRecommendBar() {
		recommendProgressBar.setVisibility(View.VISIBLE);
		recommendListView.setVisibility(View.GONE);
	}

	private void initGallery(View headGallView) {
		mGallery = (Gallery) headGallView.findViewById(R.id.recommendGallery);
		mGalleryBookList = new ArrayList<BookWeb>();
		mGalleryAdapter = new RecommendGalleryAdapter(mContext,mGalleryBookList);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery has no header, so position indexes mGalleryBookList directly. Ad
				// items open their adactionurl in a browser, and all others open the chapter
				// screen.
				BookWeb bookWeb=mGalleryBookList.get(position);
				if(bookWeb!=null&&"ad".equals(bookWeb.adtype)){
					SystemUitl.gotoBrowser(mContext, bookWeb.adactionurl);
				}else{
				UiHelper.startChapterActivity(mContext,mGalleryBookList.get(position));
				}
			}
		});
		requestGalleryData();
	}

	public void requestGalleryData(){
		new Thread(){
			public void run() {
				super.run();
				final ArrayList<BookWeb> webDatas = NetDataUtil.getGalleryList(NetWorkSetting.GALLERY_URL, mContext);
				// Gallery ads are merged on the worker thread, before the post.
				AdUtil.insertAdPos(webDatas,AdStroeDatas.getGalleryShowAds(), "list_gallery");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mGalleryBookList.addAll(webDatas);
						mGalleryAdapter.notifyDataSetChanged();
						// Shows item 1 at once; the first timer message then follows 8 seconds
						// later.
						mGallery.setSelection(gallery_selection);
						// 8秒后发送第一条Handler消息，之后每5秒切换一次
						// Gallery的页面
						mHandler.sendEmptyMessageDelayed(1, 8000);
					}
				});
			}
		}.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position > 0 leaves out the header and position - 1 < size leaves out the footer. For
		// example, with 10 items the footer at position 11 fails 10 < 10.
		if(!NullUtil.isNull(mRecommendList)&&position>0&&position-1<mRecommendList.size()){
			BookWeb bookWeb=mRecommendList.get(position-1);
			if(!"ad".equals(bookWeb.adtype.trim()))
			UiHelper.startChapterActivity(mContext, bookWeb);
		} 
	}
	/** Stops the gallery's timed advance, for a screen that is going away. */
	public void stopGallery() {
		mHandler.removeMessages(1);
	}
	public int getDataCount() {
		// Returns 0 when NullUtil.isNull flags the list, otherwise its size.
		return  (NullUtil.isNull(mRecommendList)) ? 0 : mRecommendList.size();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount; 
		// For example, 5 visible rows starting at row 7 give visibleLastIndex 11.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int adapterLastIndex=recommendAdapter.getCount() - 1;
		// The header shifts the footer to count+1; stopping with it visible requests the next page.
		int lastIndex=adapterLastIndex + 2;
		// For example, with an adapter count of 10 the footer is row 11, so a stop with row 11 in
		// view requests page mPage and advances it.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !mIsLoading) {
			requestRecommendData(mPage++);//定义执行其他页
		}
	}
	
}
