/*
 * Shows a paged list of the current user's cloud-shelf books inside a given page view. The
 * constructor binds the list, a footer row and a progress bar, then refresh loads page 0.
 * requestData fetches a page on a new thread and posts the result to the Handler made on the
 * constructing thread, where it is appended and the visible state is updated. When scrolling stops
 * with the footer in view, the next page is requested, so mPage holds the number of the next page
 * to fetch. Ad rows open a browser, and all other rows open the chapter screen.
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
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import java.util.ArrayList;

public class Center_viewCloudShelf implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{

	private ListView cloudShelfListview;
	private TextView mFootView;
	private ProgressBar mProgressBar;
	
	/**
	 * Index of the last visible row, footer included, as last reported by onScroll.
	 */
	private int visibleLastIndex = 0;
	private int mPage=0;
	private int visibleItemCount;
	private String mUserId;
	private ArrayList<BookWeb> mBooks;
	private RecommendAdapter mAdapter;
	private View mCloudshelfView;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * Must be called on a thread with a Looper, because the Handler made here is where every
	 * network result is delivered.
	 */
	public Center_viewCloudShelf(View cloudShelfView,Context context) {
		mCloudshelfView=cloudShelfView;
		mContext=context;
		mHandler=new Handler();
		mInflater=LayoutInflater.from(mContext);
		init();
	}
	
	private void init() {
		cloudShelfListview=(ListView) mCloudshelfView.findViewById(R.id.cloud_shelf_listview);
		mProgressBar=(ProgressBar) mCloudshelfView.findViewById(R.id.cloud_shelf_progressBar);
		
		cloudShelfListview.setOnItemClickListener(this);
		cloudShelfListview.setOnScrollListener(this);
		
		mFootView=(TextView)mInflater.inflate(R.layout.foot_view,null);
		// The footer takes the row just after the books, so clicks on it reach onItemClick with
		// position equal to mBooks.size().
		cloudShelfListview.addFooterView(mFootView,null,true);
		
		mBooks=new ArrayList<BookWeb>();
		mAdapter=new RecommendAdapter(mContext, mBooks);
		cloudShelfListview.setAdapter(mAdapter);
		mUserId=new SPDataUtil(mContext).getStringValue("userId");
		refresh();
	}
	
	/** 刷新数据 */
	public void refresh() {
		showProgressBar();
		mBooks.clear();
		mPage=0;
		mUserId=new SPDataUtil(mContext).getStringValue("userId");	// the user may have changed since init (logout, other login)
		// Post-increment sends page 0 and leaves mPage at 1 for the next scroll load.
		requestData(mUserId, mPage++);
	}

	/**
	 * 请求数据
	 * @param userId 
	 * @param page
	 */
	private void requestData(final String userId,final int page){
		new Thread(){
			public void run() {
				super.run();
				// Runs off the UI thread; mBooks and the views are only touched inside the posted
				// Runnable.
				final ArrayList<BookWeb> webDatas=NetDataUtil.
						getCenterCloudShelfBooks(mContext, NetWorkSetting.CLOUD_SHELF_URL, mUserId, page);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// An empty or null page is what puts the end-of-list text in the footer.
						if (NullUtil.isNull(webDatas)) {
							mFootView.setText("已加载到最后一页！");
						}
						if (page == 0) mBooks.clear();	// page 0 replaces the list: overlapping refreshes (login broadcast, then resume) each answer it
						mBooks.addAll(webDatas);
						mAdapter.notifyDataSetChanged();
						showCloudShelfListview();
					}
				});
			}
		}.start();
	}
	
	private void showCloudShelfListview(){
		mProgressBar.setVisibility(View.GONE);
		// With no books, the empty-result text replaces the footer.
		if (NullUtil.isNull(mBooks)) {
			mCloudshelfView.findViewById(R.id.shelf_result_TV).setVisibility(View.VISIBLE);
			mFootView.setVisibility(View.GONE);
		}else{
			mCloudshelfView.findViewById(R.id.shelf_result_TV).setVisibility(View.GONE);
			mFootView.setVisibility(View.VISIBLE);
		}
		cloudShelfListview.setVisibility(View.VISIBLE);
	}
	private void showProgressBar(){
		mProgressBar.setVisibility(View.VISIBLE);
		mCloudshelfView.findViewById(R.id.shelf_result_TV).setVisibility(View.GONE);
		cloudShelfListview.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check keeps footer clicks out.
		if(!NullUtil.isNull(mBooks)&&position<mBooks.size()){
			BookWeb bookWeb = mBooks.get(position);
			// Rows whose trimmed adtype is "ad" open their adactionurl in a browser.
			if ("ad".equals(bookWeb.adtype.trim())) {
				SystemUitl.gotoBrowser(mContext, bookWeb.adactionurl);
			} else {
				UiHelper.startChapterActivity(mContext, bookWeb);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, first row 5 with 8 rows visible gives a last index of 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 books the footer sits at index 20, so lastIndex is 20 and the last visible row
		// must reach the footer before the next page loads.
		int adapterLastIndex = mAdapter.getCount() - 1;
		int lastIndex = adapterLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex >= lastIndex) {
			requestData(mUserId, mPage++);
		}
	}
}
