/*
 * Runs a search screen that shows one of four things: a hot-word area, a progress bar, a result
 * list or a no-result text. Network calls run on worker threads and post their results through
 * mHandler, so the views are only changed on the handler's thread. init finds the views, sets up
 * the adapter and buttons, shows the progress bar and fetches the hot words, which are then built
 * into clickable words and shown. A search from the button or from a hot word replaces the results
 * and shows either the list or the no-result text. The delete area returns to the hot words.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import java.util.ArrayList;

public class SearchViewUtil implements  AdapterView.OnItemClickListener {

	View mSearchView;
	private LinearLayout hotWordsParentLayout;
	TextView noResultTV;
	private AutoCompleteTextView autoComTV;
	ListView searchResultListview;
	private ProgressBar searchProgressBar;
	private RecommendAdapter mSearchAdapter;
	private ArrayList<BookWeb> mSearchResultList;
	private Handler mHandler;
	private Context mContext;
	private View mBaiduAdView;
	
	public SearchViewUtil(View searchView,Context context) {
		mSearchView = searchView;
		mContext = context;
		// new Handler() binds to the constructing thread's Looper, so the constructor must run on
		// a thread that has one, normally the UI thread.
		mHandler=new Handler();
	}
	public void init(){
		hotWordsParentLayout =(LinearLayout) mSearchView.findViewById(R.id.hot_words_layout);
		noResultTV=(TextView) mSearchView.findViewById(R.id.no_search_result_TV);
		searchResultListview=(ListView) mSearchView.findViewById(R.id.search_result_listview);
		searchProgressBar = (ProgressBar) mSearchView.findViewById(R.id.search_progressBar);
		mBaiduAdView=mSearchView.findViewById(com.sybera.R.id.adView);
		mBaiduAdView.setVisibility(View.GONE);
		searchResultListview.setOnItemClickListener(this);
		
		mSearchResultList=new ArrayList<BookWeb>();
		mSearchAdapter=new RecommendAdapter(mContext, mSearchResultList);
		searchResultListview.setAdapter(mSearchAdapter);
		// The listeners are set up before requestHotWord, so autoComTV is assigned before hot
		// words can be clicked or showHotWordsLayout clears it.
		setListener();
		showSearchProgressBar();
		requestHotWord();
	}

	public void setListener() {
		ImageButton searchBtn = (ImageButton) mSearchView.findViewById(R.id.search_button);
		
		autoComTV = (AutoCompleteTextView) mSearchView.findViewById(R.id.searchText);
		RelativeLayout delLayout = (RelativeLayout) mSearchView.findViewById(R.id.searchDelete_layout);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchKey = autoComTV.getText().toString();
				// No search starts when NullUtil.isNull flags the typed text.
				if (!NullUtil.isNull(searchKey)) {
					doSearch(searchKey);
				}
			}
		});
		delLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoComTV.setText("");
				showHotWordsLayout();
			}
		});
	}
	
	private void requestHotWord(){
		new Thread(){
			public void run() {
				super.run();
				final String webHotWords=NetDataUtil.getSearchHotWords(NetWorkSetting.Hot_search_URL, mContext);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						initHotWordsLayout(webHotWords);
						showHotWordsLayout();
					}
				});
			}
		}.start();
	}
	
	private void initHotWordsLayout(String hotwordStr) {
		// Each comma-separated piece becomes one TextView, added in order; for example "a,b" gives
		// two words. Text without a comma gives a single word.
		String[] hotwords = hotwordStr.split(",");
		int len=hotwords.length;
		for (int i = 0; i < len; i++) {
			final TextView tv = new TextView(mContext);
			int r = MathUtil.getRandomInt(i, 255);
			int b = MathUtil.getRandomInt(i + 1, 255);
			int g = MathUtil.getRandomInt(i + 2, 255);
			tv.setBackgroundResource(R.drawable.reader_text_selector);
			// The size is 15 plus a random amount, and the color and left margin also come from
			// MathUtil.getRandomInt, so the words look scattered.
			tv.setTextSize(15 + MathUtil.getRandomInt(15));
			tv.setTextColor(Color.rgb(r, g, b));
			tv.setText(hotwords[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a word fills the search box with it and searches at once.
					autoComTV.setText(tv.getText().toString());
					doSearch(tv.getText().toString());
				}
			});
			int randomMarginLeft = MathUtil.getRandomInt(240);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);// 设置textview的左边距为randomMagrinLeft像素
			params.setMargins(randomMarginLeft, 0, 0, 0);
			hotWordsParentLayout.addView(tv, params);
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header or footer, so position < size is the only bound needed. Rows
		// whose adtype is "ad" do not open a chapter.
		if(!NullUtil.isNull(mSearchResultList)&&position<mSearchResultList.size()){
			BookWeb bookWeb = mSearchResultList.get(position);
			if(!"ad".equals(bookWeb.adtype.trim()))
			UiHelper.startChapterActivity(mContext, bookWeb);
		}
		
	}
	private void doSearch(final String searchKey) {
		showSearchProgressBar();
		new Thread(){
			public void run() {
				super.run();
				final ArrayList<BookWeb> webDatas=NetDataUtil.getSearchList(NetWorkSetting.search_URl, mContext, searchKey);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Clearing before adding makes each search replace the previous results
						// instead of adding to them.
						mSearchResultList.clear();
						mSearchResultList.addAll(webDatas);
						mSearchAdapter.notifyDataSetChanged();
						showSearchResult();
					}
				});
			}
		}.start();
	}
	private void showSearchResult() {
		// doSearch hid both the list and the no-result text through showSearchProgressBar, so
		// exactly one of them becomes visible here.
		if(!NullUtil.isNull(mSearchResultList)){
			searchResultListview.setVisibility(View.VISIBLE);
		}else{
			noResultTV.setVisibility(View.VISIBLE);
		}
		hotWordsParentLayout.setVisibility(View.GONE);
		searchProgressBar.setVisibility(View.GONE);

	}

	public void showHotWordsLayout() {
		// Clears the search box each time the hot words are shown, including when they first
		// arrive after init.
		autoComTV.setText("");
		noResultTV.setVisibility(View.GONE);
		searchResultListview.setVisibility(View.GONE);
		hotWordsParentLayout.setVisibility(View.VISIBLE);
		searchProgressBar.setVisibility(View.GONE);
		/**baidu*/
		UpdateBean config = ((MyApplication) mContext).getPlugConfig();
		if (config != null&& config.madlist.contains("key_second_bottom") && config.bShowBaiduAD) {
			mBaiduAdView.setVisibility(View.VISIBLE);// 展示流量广告
		}
	}
	public void showSearchProgressBar(){
		noResultTV.setVisibility(View.GONE);
		searchResultListview.setVisibility(View.GONE);
		hotWordsParentLayout.setVisibility(View.GONE);
		searchProgressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * True only while the result list is visible; false while the no-result text, the progress bar
	 * or the hot words show.
	 */
	public boolean isResultListShow() {
		return searchResultListview.getVisibility() == View.VISIBLE;
	}

}
