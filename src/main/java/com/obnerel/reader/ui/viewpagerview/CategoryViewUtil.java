/*
 * Runs a category screen whose area holds either a category list or a paged book list for one
 * chosen category, with a progress bar shown in between. Each network call runs on a new thread
 * and posts its result through mHandler, so lists and adapters are only changed on the handler's
 * thread. init must run after construction: it finds the views, builds both lists and requests the
 * categories. Tapping a category clears the books, resets the page count and loads page 0.
 * Stopping a scroll with the footer in view loads the next page while mIsLoading is clear, and
 * each page gets ad rows from AdUtil.insertAdPos before it is posted.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.CategoryAdapter;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.CategoryBean;
import com.obnerel.reader.util.AdUtil;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;

import java.util.ArrayList;

public class CategoryViewUtil implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


	private View mCategoryView;
	private LayoutInflater mInflater;
	private ListView categoryListview;
	private ProgressBar categoryProgressBar;
	private ArrayList<CategoryBean> categoryList;
	private CategoryAdapter categoryAdapter;
	private RecommendAdapter mIndexItemsAdapter;
	private Handler mHandler;
	/**
	 * Position of the last visible row of the book list, footer included, written by onScroll and
	 * read when scrolling stops.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private ArrayList<BookWeb> mBookWebs;
	/**
	 * Number of the next page to request; calls pass mPage++, so after the first request of a
	 * category it holds 1.
	 */
	private int mPage = 0;
	/**
	 * Category whose pages are being shown; a posted batch tagged with another ID is dropped.
	 */
	private int mCategoryID = 1;
	/**
	 * Set when a page request starts and cleared only when a batch that is not the last one
	 * arrives, so at most one page request runs at a time.
	 */
	private boolean mIsLoading = false;
	private View mBaiduAdView;
	private ListView mBookWebListView;
	TextView mFootTextView;
	private Context mContext;
	
	public CategoryViewUtil(View categoryView,Context context) {
		mCategoryView = categoryView;
		mContext = context;
		// new Handler() binds to the constructing thread's Looper, so the constructor must run on
		// a thread that has one, normally the UI thread.
		mHandler=new Handler();
	}
	/**
	 * Views must be found before the two list setups run, and the ad view starts hidden until
	 * showCategoryList decides whether to show it.
	 */
	public void init(){
		 mInflater = LayoutInflater.from(mContext);
		 categoryProgressBar = (ProgressBar) mCategoryView.findViewById(R.id.category_progressBar);
		 categoryListview = (ListView) mCategoryView.findViewById(R.id.category_listview);
		 mBookWebListView = (ListView) mCategoryView.findViewById(R.id.category_detail_listview);
		 mBaiduAdView=mCategoryView.findViewById(com.sybera.R.id.adView);
		 mBaiduAdView.setVisibility(View.GONE);
		 showCategoryProgressBar();
		 initCategoryListview();
		 initBookWebListview();
		 requestCategoryData();
	}
	public void initCategoryListview(){
		categoryListview.setOnItemClickListener(this);
		categoryList=new ArrayList<CategoryBean>();
		categoryAdapter=new CategoryAdapter(mContext, categoryList);
		categoryListview.setAdapter(categoryAdapter);
	}
	public void initBookWebListview(){
		// The footer is added before setAdapter, as older ListView versions require, and it sits
		// at position mBookWebs.size(), after the last book.
		mFootTextView = (TextView) mInflater.inflate(R.layout.foot_view, null);
		mBookWebListView.addFooterView(mFootTextView,null,true);
		mBookWebs = new ArrayList<BookWeb>();
		mIndexItemsAdapter = new RecommendAdapter(mContext, mBookWebs);
		mBookWebListView.setAdapter(mIndexItemsAdapter);
		mBookWebListView.setOnScrollListener(this);
		mBookWebListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position < size leaves out the footer row, which sits at position size, and rows
				// whose adtype is "ad" do not open a chapter.
				if(!NullUtil.isNull(mBookWebs)&&position<mBookWebs.size()){
					if(!"ad".equals(mBookWebs.get(position).adtype.trim()))
					UiHelper.startChapterActivity(mContext, mBookWebs.get(position));
				}
			}
		});
	}
	public void requestCategoryData(){
		showCategoryBar();
		new Thread(){
			public void run() {
				super.run();
				final ArrayList<CategoryBean> categoryBeans=NetDataUtil.getCategorys(NetWorkSetting.category_URL, mContext);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Appends to the same list the adapter was built with, so
						// notifyDataSetChanged is enough to redraw it.
						categoryList.addAll(categoryBeans);
						categoryAdapter.notifyDataSetChanged();
						showCategoryList();
					}
				});
			}
		}.start();
	}
	/**
	 * Returns the number of categories, or 0 when NullUtil.isNull flags the list.
	 */
	public int getDataCount() {
		return  (NullUtil.isNull(categoryList)) ? 0 : categoryList.size();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing first means the new category's page 0 starts from an empty list. For example,
		// tapping a row with categoryID 7 requests (7, 0) and leaves mPage at 1.
		mBookWebs.clear();
		showCategoryProgressBar();
		mCategoryID = categoryList.get(position).categoryID;
		mPage = 0;
		requestCategoryDetailListDatas(mCategoryID, mPage++);
	}
	
	/**
	 * Page 0 hides both lists behind the progress bar. Later pages load quietly under the footer's
	 * "加载中..." text. A batch that arrives after another category was picked is dropped.
	 */
	private void requestCategoryDetailListDatas(final int categoryID,final int nPage){
		if(nPage == 0){
			showCategoryBar();
		}
		mIsLoading = true;
		new Thread(){
			public void run() {
				super.run();
				// Ads are merged into the batch on the worker thread, so ad rows arrive together
				// with the books they sit among.
				final ArrayList<BookWeb> netBookWebs=NetDataUtil.getCategoryDetailList(NetWorkSetting.category_detail_URL, mContext, categoryID, nPage);
				if(nPage <= 0) {
					AdUtil.insertAdPos(netBookWebs, AdStroeDatas.getFirstShowAds(), "list_first");
				} else {
					AdUtil.insertAdPos(netBookWebs, AdStroeDatas.getNotFirstShowAds(), "list_notfirst");
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (categoryID != mCategoryID) {
							return;
						}
						mBookWebs.addAll(netBookWebs);
						// An empty batch after earlier data means there are no more pages, so the
						// footer says so and mIsLoading stays set: no further page is asked for.
						// An empty first page keeps the loading text.
						if (mBookWebs.size() > 0 && netBookWebs.size() == 0) {
							mFootTextView.setText("已加载到最后一页");
						} else {
							mFootTextView.setText("加载中...");
							mIsLoading = false;
						}
						mIndexItemsAdapter.notifyDataSetChanged();
						showCategoryDetailList();
						
						
					}
				});
			}
		}.start();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount; 
		// For example, 6 visible rows starting at row 10 give visibleLastIndex 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter count, which is the footer's position; a stop with the
		// footer visible requests page mPage.
		int adapterLastIndex=mIndexItemsAdapter.getCount() - 1;
		int lastIndex=adapterLastIndex + 1;
		// For example, with 20 books the footer is row 20; a stop with rows 15 to 20 in view gives
		// visibleLastIndex 20 and requests page mPage, then advances it.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !mIsLoading) {
			requestCategoryDetailListDatas(mCategoryID,mPage++);
		}
	}
	/**
	 * True only while the category list shows, not while the progress bar or the book list does.
	 */
	public boolean isCategorysListShow() {
		return categoryListview.getVisibility() == View.VISIBLE;
	}
	public void showCategoryList() {
		categoryProgressBar.setVisibility(View.GONE);
		categoryListview.setVisibility(View.VISIBLE);
		mBookWebListView.setVisibility(View.GONE);
		/**
		 * baidu */
		UpdateBean config = ((MyApplication) mContext).getPlugConfig();
		// The ad view is shown only when a config exists, its madlist holds the key and
		// bShowBaiduAD is set. Otherwise it keeps its current visibility, which is GONE from init.
		if (config != null && config.madlist.contains("key_second_bottom") && config.bShowBaiduAD) {
			mBaiduAdView.setVisibility(View.VISIBLE);// 展示流量广告
		}
	}
	private void showCategoryDetailList() {
		categoryProgressBar.setVisibility(View.GONE);
		categoryListview.setVisibility(View.GONE);
		mBookWebListView.setVisibility(View.VISIBLE);
	}
	private void showCategoryBar() {
		categoryProgressBar.setVisibility(View.VISIBLE);
		categoryListview.setVisibility(View.GONE);
		mBookWebListView.setVisibility(View.GONE);
	}
	private void showCategoryProgressBar() {
		categoryProgressBar.setVisibility(View.VISIBLE);
		categoryListview.setVisibility(View.GONE);
		mBookWebListView.setVisibility(View.GONE);
	}
}
