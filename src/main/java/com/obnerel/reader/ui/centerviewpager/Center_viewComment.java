/*
 * Shows the user's own comments as a paged list inside a given page view. The constructor binds
 * the list, footer and progress bar, then refresh loads page 0. requestData fetches one page on a
 * new thread, passing the page number as a string, and posts the result to the Handler made on the
 * constructing thread, where it is appended and the empty or list state is shown. When scrolling
 * stops with the footer in view, the next page is loaded, so mPage is always the next page to
 * fetch. Tapping a comment copies its book fields into a BookWeb and opens the chapter screen for
 * that book.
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

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.adapter.CommentAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import java.util.ArrayList;

public class Center_viewComment implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	
	private ListView mCommentListview;
	private TextView mFootView;
	private ProgressBar mProgressBar;
	/**
	 * Last visible row index, footer included, kept up to date by onScroll.
	 */
	private int visibleLastIndex = 0;
	private int mPage=0;
	private int visibleItemCount;
	private ArrayList<CommentBean> mComments;
	private CommentAdapter mAdapter;
	private View mCommentView;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	
	/**
	 * Must be called on a Looper thread, because network results are posted back through the
	 * Handler created here.
	 */
	public Center_viewComment(View commentView,Context context) {
		mCommentView=commentView;
		mContext=context;
		mHandler=new Handler();
		mInflater=LayoutInflater.from(mContext);
		init();
	}
	
	private void init(){
		mCommentListview=(ListView) mCommentView.findViewById(R.id.comment_listview);
		mProgressBar=(ProgressBar) mCommentView.findViewById(R.id.comment_progressBar);
		
		mCommentListview.setOnItemClickListener(this);
		mCommentListview.setOnScrollListener(this);
		
		mFootView=(TextView)mInflater.inflate(R.layout.foot_view,null);
		// The footer takes the row after the comments, so a tap on it reaches onItemClick with
		// position equal to mComments.size().
		mCommentListview.addFooterView(mFootView,null,true);
		
		mComments=new ArrayList<CommentBean>();
		mAdapter=new CommentAdapter(mContext, mComments);
		mCommentListview.setAdapter(mAdapter);
		
		refresh();
	}
	
	/** 刷新数据 */
	public void refresh() {
		showProgressBar();
		mComments.clear();
		mPage=0;
		// Page 0 is sent as the string "0" and mPage moves on to 1; the page-0 check in
		// requestData compares that same string.
		requestData(mPage++ + "");
	}

	/** 请求数据 */
	private void requestData(final String page) {
		new Thread() {
			public void run() {
				super.run();
				// Runs on the worker thread; the comment list and views change only inside the
				// posted Runnable on the Handler's thread.
				final ArrayList<CommentBean> comments = NetDataUtil.getMyComments(
						mContext, NetWorkSetting.GET_COMMENT_URL, page);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// An empty or null page marks the end of the list by changing the footer
						// text.
						if (NullUtil.isNull(comments)) {
							mFootView.setText("已加载到最后一页");
						}
						if ("0".equals(page)) mComments.clear();	// page 0 replaces the list: overlapping refreshes (login broadcast, then resume) each answer it
						mComments.addAll(comments);
						mAdapter.notifyDataSetChanged();
						showCommentListview();
					}
				});
			}
		}.start();
	}

	private void showCommentListview(){
		mProgressBar.setVisibility(View.GONE);
		// No comments shows the no-content text and hides the footer; otherwise the footer is
		// shown.
		if (NullUtil.isNull(mComments)) {
			mCommentView.findViewById(R.id.comment_no_content_TV).setVisibility(View.VISIBLE);
			mFootView.setVisibility(View.GONE);
		}else{
			mCommentView.findViewById(R.id.comment_no_content_TV).setVisibility(View.GONE);
			mFootView.setVisibility(View.VISIBLE);
		}
		mCommentListview.setVisibility(View.VISIBLE);
	}
	private void showProgressBar(){
		mProgressBar.setVisibility(View.VISIBLE);
		mCommentView.findViewById(R.id.comment_no_content_TV).setVisibility(View.GONE);
		mCommentListview.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check filters out taps on the footer.
		if (!NullUtil.isNull(mComments) && position < mComments.size()) {
			CommentBean commentItem = mComments.get(position);
			// Only book fields are copied from the comment, because the chapter screen is opened
			// with a BookWeb.
			BookWeb bookWeb = new BookWeb();
			bookWeb.articleID = commentItem.articleid;
			bookWeb.articlename = commentItem.articlename;
			bookWeb.picUrl = commentItem.picUrl;
			bookWeb.intro = commentItem.intro;
			bookWeb.author = commentItem.author;
			bookWeb.size = commentItem.size;
			bookWeb.caption = commentItem.caption;
			bookWeb.lastchapter = commentItem.lastchapter;
			UiHelper.startChapterActivity(mContext, bookWeb);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, first row 10 with 7 rows visible gives 16.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		MLog.i("Center_viewComment", "onScrollStateChanged()");
		// Example: 15 comments put the footer at index 15, so loading starts once visibleLastIndex
		// reaches 15 and the scrolling has stopped.
		int adapterLastIndex = mAdapter.getCount() - 1;
		// The footer sits at the adapter count, so the last visible index must reach it before
		// page mPage loads.
		int lastIndex = adapterLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex >= lastIndex) {
			requestData(mPage++ + "");
		}
	}
}
