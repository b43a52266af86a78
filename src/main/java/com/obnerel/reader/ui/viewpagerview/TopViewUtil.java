/*
 * Drives the ranked-book list: init wires the list view, footer, adapter and listeners, then
 * fetches page 0. requestData fetches a page on a background thread, inserts ad entries, and posts
 * the result to the main thread through mHandler. The scroll callbacks ask for the next page when
 * scrolling stops on the footer and no load is running. mPage, mIsLoading and mTopicBookList are
 * the shared state. init must run before any other call because every listener uses the views and
 * adapter it creates.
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
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.AdUtil;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;
import com.sybera.Ad.AdStroeDatas;

import java.util.ArrayList;

public class TopViewUtil implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private Context mContext;
	private View mTopView;
	private ProgressBar topicProgressBar;
	private ListView topListView;
	TextView mFootTextView;
	LayoutInflater mInflater;
	/**
	 * Position of the last row on screen, set by onScroll and compared with the footer position in
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private RecommendAdapter mTopicAdapter;
	/**
	 * Backing list of mTopicAdapter; only the Runnable posted to mHandler adds to it, so the
	 * adapter is updated on the handler's thread.
	 */
	private ArrayList<BookWeb> mTopicBookList;
	private View mBaiduAdView;
	/**
	 * Next page to request; each call site passes mPage++, so pages go 0, 1, 2 in order.
	 */
	private int mPage = 0;
	/**
	 * Set before a fetch starts so that a second idle scroll during the fetch does not start a
	 * parallel request.
	 */
	private boolean mIsLoading = false;
	
	public TopViewUtil(View topicView, Context context){
		mTopView = topicView;
		mContext = context;
	}
	
	
	public void init(){
		mInflater = LayoutInflater.from(mContext);
		topListView = (ListView) mTopView.findViewById(R.id.top_listview);
		topicProgressBar = (ProgressBar) mTopView.findViewById(R.id.topic_progressBar);
		mBaiduAdView = (View)mTopView.findViewById(com.sybera.R.id.adView);
		mBaiduAdView.setVisibility(View.GONE);
		topListView.setOnItemClickListener(this);
		topListView.setOnScrollListener(this);
		// The footer shows loading or end-of-list text; it is added as a selectable row after all
		// adapter rows.
		mFootTextView = (TextView) mInflater.inflate(R.layout.foot_view, null);
		topListView.addFooterView(mFootTextView, null, true);
		mTopicBookList = new ArrayList<BookWeb>();
		mTopicAdapter = new RecommendAdapter(mContext, mTopicBookList);
		topListView.setAdapter(mTopicAdapter);
		requestData(mPage++);
		
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * construct it on the main thread or posted UI updates run elsewhere.
	 */
	private Handler mHandler = new Handler();
	public void requestData(final int nPage){		
		// Only the first page swaps the list for the progress bar; later pages load behind the
		// footer.
		if(nPage == 0){
			showTopicBar();
		}
		mIsLoading = true;
					   
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Runs off the main thread; webDatas is only handed to the UI through
				// mHandler.post below.
				final ArrayList<BookWeb> webDatas = NetDataUtil.getTopicList(mContext,
						NetWorkSetting.TOPIC_URL, nPage);


								
				// Ad rows go into the fetched page before it reaches the list, so they take list
				// positions like books. The first page and later pages use different ad sets and
				// position tags.
				if(nPage <= 0){
					AdUtil.insertAdPos(webDatas, AdStroeDatas.getFirstShowAds(), "list_first");
				}else{
					AdUtil.insertAdPos(webDatas, AdStroeDatas.getNotFirstShowAds(),
							"list_notfirst");
				}
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mTopicBookList.addAll(webDatas);
						// After the last page mIsLoading stays set, so no further page is asked for.
						if(mTopicBookList.size() > 0 && webDatas.size() == 0){
							  mFootTextView.setText("已加载到最后一页");
						}else {
								// A non-empty page, or an empty first page, clears mIsLoading so
								// the next scroll to the footer can request more.
								mFootTextView.setText("加载中...");
								mIsLoading = false;
						}
						
						mTopicAdapter.notifyDataSetChanged();
						showTopicListView();
					}
				});
				
				
			   
			}
		}.start();

	}
	
	private void showTopicListView(){
		topicProgressBar.setVisibility(View.GONE);
		topListView.setVisibility(View.VISIBLE);	
		
        // Casts the context to MyApplication, so the Context given to the constructor must be that
        // application object.
        UpdateBean config = ((MyApplication)mContext).getPlugConfig();
        // The bottom ad view shows only if the config exists, lists "key_first_bottom" and has
        // bShowBaiduAD set; otherwise it stays hidden from init.
        if(config != null && config.madlist.contains("key_first_bottom") && config.bShowBaiduAD){
        	 mBaiduAdView.setVisibility(View.VISIBLE);
        }
	}
	
	private void showTopicBar(){
		topicProgressBar.setVisibility(View.VISIBLE);
		topListView.setVisibility(View.GONE);	
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(NullUtil.isNull(mTopicBookList))
			return;
		// Filters out the footer row, whose position comes right after the last data row.
		if(position < mTopicBookList.size()){
			BookWeb bookWeb = mTopicBookList.get(position);
			
			// Rows whose trimmed adtype is "ad" are inserted ads and do not open a book.
			if(!"ad".equals(bookWeb.adtype.trim())){
			   UiHelper.startChapterActivity(mContext, bookWeb);
			}		   
		}
		
	}
	public int getDataCount(){
		return NullUtil.isNull(mTopicBookList) ? 0 : mTopicBookList.size();
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
        // For example, firstVisibleItem 5 and visibleItemCount 6 give visibleLastIndex 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount -1;
		
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	   int itemsLastIndex = mTopicAdapter.getCount() -1; // 数据集最后一项的索引  
       int lastIndex = itemsLastIndex +1;                  // 加上底部的loadMoreView  项  
       // With 10 adapter rows, itemsLastIndex is 9 and lastIndex is 10, the footer's position. The
       // next page loads only when scrolling stops with the footer as the last visible row and no
       // load is running.
       if(scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !mIsLoading){
    	   requestData(mPage++);
       }		
	}

}
