/*
 * Shows a paged list of guessed books for the user inside a given page view, with ad entries
 * inserted into every non-empty page. The constructor binds the list, footer and progress bar,
 * reads the user id once, then refresh loads page 0. requestData fetches a page on a new thread,
 * inserts the ads there, and posts the result to the Handler made on the constructing thread,
 * where it is appended and shown. When scrolling stops with the footer in view, the next page is
 * requested, and mPage stays one ahead of the last page asked for. Taps on ad rows are ignored,
 * and other rows open the chapter screen.
 */
package com.obnerel.reader.ui.centerviewpager;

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

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.AdUtil;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;

import java.util.ArrayList;

public class Center_viewGuess implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	private ListView mGuessListView;
	private TextView mFootView;
	private ProgressBar mProgressBar;
	
	/**
	 * Index of the last visible row, footer included, set in onScroll.
	 */
	private int visibleLastIndex = 0;
	private int mPage=0;
	private int visibleItemCount;
	/**
	 * Read once in init and reused by every refresh and page load.
	 */
	String mUserId;
	private ArrayList<BookWeb> mBooks;
	private RecommendAdapter mAdapter;
	private View mGuessView;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	
	/**
	 * Must run on a thread with a Looper, because results come back through the Handler made here.
	 */
	public Center_viewGuess(View guessView,Context context) {
		mGuessView=guessView;
		mContext=context;
		mHandler=new Handler();
		mInflater=LayoutInflater.from(mContext);
		init();
	}
	
	private void init() {
		mGuessListView=(ListView) mGuessView.findViewById(R.id.guess_listview);
		mProgressBar=(ProgressBar) mGuessView.findViewById(R.id.guess_progressBar);
		
		mGuessListView.setOnItemClickListener(this);
		mGuessListView.setOnScrollListener(this);
		
		mFootView=(TextView)mInflater.inflate(R.layout.foot_view,null);
		// The footer takes the row after the books, so a footer tap has position equal to
		// mBooks.size().
		mGuessListView.addFooterView(mFootView,null,true);
		
		mBooks=new ArrayList<BookWeb>();
		mAdapter=new RecommendAdapter(mContext, mBooks);
		mGuessListView.setAdapter(mAdapter);
		mUserId=new SPDataUtil(mContext).getStringValue("userId");
		
		refresh();
	}
	
	/** 刷新数据 */
	public void refresh() {
		showProgressBar();
		mBooks.clear();
		mPage=0;
		// Sends page 0 and leaves mPage at 1.
		requestData(mUserId, mPage++);
	}

	/** 请求数据 */
	private void requestData(final String userId, final int page) {
		new Thread() {
			public void run() {
				super.run();
				final ArrayList<BookWeb> webDatas = NetDataUtil.getGuess(
						mContext, NetWorkSetting.GUESS_URL, userId, null, 1,
						page);

				// 有数据时插入广告位
				if (!NullUtil.isNull(webDatas)) {
					// Ads are inserted on the worker thread before posting, so only the finished
					// list reaches the UI thread.
					AdUtil.insertAdPos(webDatas, AdStroeDatas.getFirstShowAds(),
							"list_first");
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// An empty or null page marks the end of the list in the footer text.
						if (NullUtil.isNull(webDatas)) {
							mFootView.setText("已加载到最后一页！");
						}
						if (page == 0) mBooks.clear();	// page 0 replaces the list: overlapping refreshes (Refresh tapped twice) each answer it
						mBooks.addAll(webDatas);
						mAdapter.notifyDataSetChanged();
						showGuessListView();
					}
				});
			}
		}.start();
	}

	private void showGuessListView(){
		// Unlike the other list pages, there is no empty-result text here; the list is simply
		// shown.
		mProgressBar.setVisibility(View.GONE);
		mGuessListView.setVisibility(View.VISIBLE);
	}
	public void showProgressBar(){
		mProgressBar.setVisibility(View.VISIBLE);
		mGuessListView.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!NullUtil.isNull(mBooks)&&position<mBooks.size()){
			BookWeb bookWeb = mBooks.get(position);
			// Ad rows with a trimmed adtype of "ad" do nothing when tapped.
			if (!"ad".equals(bookWeb.adtype.trim())) {
				UiHelper.startChapterActivity(mContext, bookWeb);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 12 rows the footer is at index 12, so a page loads only when visibleLastIndex
		// reaches 12 and the scroll state is idle.
		int adapterLastIndex = mAdapter.getCount() - 1;
		int lastIndex = adapterLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex >= lastIndex) {
			requestData(mUserId, mPage++);
		}
	}
}
