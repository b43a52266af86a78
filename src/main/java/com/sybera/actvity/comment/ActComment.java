/*
 * Comment screen for one article: it reads the article id and name from the launching intent,
 * loads that article's comments on a background thread and lets the user post a new comment.
 * Network calls run on plain threads, and their results return to the main thread through
 * mHandler, which is the only place the comment list, adapter and views are changed. onCreate
 * creates the handler, the stored-data helper and the list before requestData starts, because the
 * worker posts into them. A reply the server reports as successful closes the screen, and
 * bSummiting keeps only one send in flight.
 */
package com.sybera.actvity.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.sybera.Ad.AdStroeDatas;
import com.sybera.Ad.bean.AdInfo;
import com.sybera.Ad.bean.AdPosition;
import com.sybera.Ad.views.ADViewGallery;
import com.sybera.R;
import com.obnerel.reader.adapter.CommentAdapter;
import com.obnerel.reader.bean.CommentBean;
import com.obnerel.reader.bean.ResultBean;
import com.obnerel.reader.bean.SendCommentInfo;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;

import java.util.ArrayList;

public class ActComment extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private LayoutInflater mInflater;
	private String mArticleID;
	private String mArticleName;
	private ListView mCommentListview;
	private CommentAdapter mAdapter;
	private ArrayList<CommentBean> mComments;
	
	private ProgressBar mProgressBar;
	
	EditText mCommentEdit;

	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private Handler mHandler;
	private int mPage = 0;
	SPDataUtil mSpDataUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_comment);
		mInflater = LayoutInflater.from(this);
		mHandler = new Handler();
		mSpDataUtil = new SPDataUtil(this);
		getIntentData();
		init();
		initAd();
		requestData(mArticleID);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}

	private void getIntentData() {
		// The id arrives as an int extra and is kept as a string; when the extra is absent, the
		// default 1012 becomes "1012".
		mArticleID = getIntent().getIntExtra("book_article_Id", 1012) + "";
		mArticleName = getIntent().getStringExtra("book_article_name");
	}

	public void init() {
		mCommentListview = (ListView) findViewById(R.id.book_comment_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.book_comment_progressBar);

		Button summitBtn = (Button) findViewById(R.id.summit_comment_btn);
		TextView bookNameTV = (TextView) findViewById(R.id.artcile_name_TV);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		
		// If no name extra was given, string concatenation shows the word null between the
		// brackets.
		bookNameTV.setText("《"+mArticleName+"》");
		
		summitBtn.setOnClickListener(this);

		mCommentListview.setOnScrollListener(this);
		TextView footTextView = (TextView) mInflater.inflate(R.layout.ui_foot_view, null);
		// The footer is added before setAdapter because older platform versions reject
		// addFooterView once an adapter is set.
		mCommentListview.addFooterView(footTextView, null, true);

		mComments = new ArrayList<CommentBean>();
		// The adapter shares mComments, so later additions to that list appear after
		// notifyDataSetChanged.
		mAdapter = new CommentAdapter(this,mComments);
		mCommentListview.setAdapter(mAdapter);
		
	}
	
	private void initAd(){
		
		ADViewGallery adviewGallery = (ADViewGallery)findViewById(R.id.ad_banner_layout);
		ArrayList<AdPosition> ads = AdStroeDatas.getBottomAds();
		// With no ads, the method returns and the banner keeps whatever visibility the layout
		// gives it.
		if (NullUtil.isNull(ads)) {
			return;
		}
		AdInfo adinfo = new AdInfo();
		// Picks one position at random by list size.
		int index = MathUtil.getRandomInt(ads.size());
		adinfo.adid = ads.get(index).getPositionShowAdId();
		adviewGallery.setVisibility(View.VISIBLE);
		adviewGallery.showAd(getApplicationContext(), adinfo, "list_bottom");
	}

	private void requestData(final String articleID) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Runs on the worker thread, so this network fetch never blocks the UI.
				final ArrayList<CommentBean> comments = NetDataUtil.getBookComments(ActComment.this, NetWorkSetting.GET_COMMENT_URL, articleID);
				// mHandler was created on the main thread in onCreate, so this runnable runs
				// there, where the list and views may be changed.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Results are appended rather than replacing the list, so each call adds
						// to the rows already shown.
						mComments.addAll(comments);
						mAdapter.notifyDataSetChanged();
						// The progress bar stays up until this first result arrives, and the list
						// is shown only then.
						showCommentListview();
					}
				});
			}
		}.start();
	}

	/**
	 * 显示评论列表
	 */
	private void showCommentListview() {
		mProgressBar.setVisibility(View.GONE);
		mCommentListview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		final int viewID = v.getId();
		if (R.id.summit_comment_btn == viewID) {
			// The raw text is passed without trimming, so surrounding spaces are kept in the
			// posted comment.
			summit(mCommentEdit.getText().toString());
		} 
	}

	/**
	 * 点击提交按钮,提交评论
	 */
	private void summit(String msg){
		// An empty message shows a toast and no request is built.
		if(NullUtil.isNull(msg)){
			UIUtil.showToast(getApplicationContext(), "评论内容不能为空！");
			return;
		}else{
			SendCommentInfo sendCommentInfo  = new SendCommentInfo();
			sendCommentInfo.arcid = mArticleID;
			sendCommentInfo.arctitle = mArticleName;
			sendCommentInfo.msg = msg;
			doSummit(sendCommentInfo); 
		}
	}
	
	boolean bSummiting = false;
	private void doSummit(final SendCommentInfo sendCommentInfo){
		// A tap while a send is in flight is ignored; the flag is cleared on the main thread after
		// any reply, so a failed send allows another try.
		if (!bSummiting) {
		bSummiting = true;
		new Thread(){
			@Override
			public void run() {
				super.run();
				// User id and name are read from stored data at send time, on the worker thread,
				// not when the screen opens.
				sendCommentInfo.userid = mSpDataUtil.getStringValue("userId");
				sendCommentInfo.uname = mSpDataUtil.getStringValue("userName");
				final ResultBean resultBean = NetDataUtil.sendComment(ActComment.this, NetWorkSetting.ADD_COMMENT_URL, sendCommentInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Either field can signal success, compared case-insensitively; for
						// example, message "SUCCESS" or reason "OK" passes, and a null field just
						// fails its own test.
						if ("success".equalsIgnoreCase(resultBean.message) || "ok".equalsIgnoreCase(resultBean.reason)) {
							UIUtil.showToast(ActComment.this, "评论成功!");
							// The screen closes without adding the new comment to the local list.
							finish();
						}
						bSummiting = false;
					}
				});
			}
		}.start();
		}
		
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, with firstVisibleItem 3 and 5 rows visible, the last visible index is 3 + 5
		// - 1 = 7, counting the footer row.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex >= lastIndex) {
		}
	}
	
	
}
