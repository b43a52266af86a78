/*
 * Hosts a four-page swipeable book browser whose tab headings and sliding cursor image follow the
 * current page. onCreate inflates the four page layouts into a CustomViewPager, wires each heading
 * to jump to its page, and builds only the first page's helper at once. Every other helper is
 * built in switchTab the first time its page is selected, and a helper that holds no data is asked
 * to reload. The cursor is measured 1.5 s after creation, and each page change animates it from
 * the stored fromMovePos to the new tab. The back key first unwinds an inner list state on the
 * category and search pages, then offers the exit dialog.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.commonsurport.viewpager.CustomViewPager;
import com.obnerel.commonsurport.viewpager.ViewPagerAdapter;
import com.obnerel.reader.ui.viewpagerview.CategoryViewUtil;
import com.obnerel.reader.ui.viewpagerview.RecommendViewUtil;
import com.obnerel.reader.ui.viewpagerview.SearchViewUtil;
import com.obnerel.reader.ui.viewpagerview.TopViewUtil;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ActWeb extends Activity implements View.OnClickListener {
	private final static String TAG = "ActWeb";
	/**
	 * X offset where the cursor was last left; each animation starts here and then stores its end
	 * point, so successive moves chain from tab to tab.
	 */
	private int fromMovePos = 0;
	private int toMovePos = 0;
	/**
	 * Both widths stay 0 until initCursor runs, so a page change before then computes toMovePos =
	 * 0 * position + (0 - 0) / 2 + 1 = 1.
	 */
	private int mCursorWidth = 0;
	private int tabWidth = 0;
	private CustomViewPager mPager;
	private LayoutInflater mInflater;
	private View mRecommendView;
	private View mCategoryView;
	private View mTopView;
	private View mSearchView;
	private ImageView mCursorImg;
	private TextView titleRecommendTV;
	private TextView titleSortTV;
	private TextView titleTopTV;
	private TextView titleSearchTv;

	/**
	 * One helper per page; only recommendViewUtil is created in onCreate, and the others stay null
	 * until switchTab first meets their page.
	 */
	private RecommendViewUtil recommendViewUtil;
	private CategoryViewUtil categoryViewUtil;
	private TopViewUtil topViewUtil;
	private SearchViewUtil searchViewUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		mInflater = LayoutInflater.from(getApplicationContext());
		// initViewPager must run before the RecommendViewUtil below is built, because it is what
		// inflates mRecommendView.
		initTabHeadOnClick();
		initViewPager();

		// 初始化第一个Tab推荐view
		recommendViewUtil = new RecommendViewUtil(mRecommendView,
				getApplicationContext());
		recommendViewUtil.init();

		// The handler is created on the UI thread, and the delay lets the headings be laid out so
		// that getWidth in initCursor returns a real width instead of 0.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initCursor();
				UiHelper.showBaiDuIconAD(ActWeb.this);
			}
		}, 1500);// 延时初始化Cursor
	}

	@Override
	public void onClick(View v) {
		// Selecting a page through the pager fires onPageSelected, which moves the cursor and runs
		// switchTab, so a tap and a swipe take the same path.
		switch (v.getId()) {
		case R.id.tab_recomment_TV:
			mPager.setCurrentItem(Constants.TAB_RECOMMEND);
			break;
		case R.id.tab_top_TV:
			mPager.setCurrentItem(Constants.TAB_TOPIC);
			break;
		case R.id.tab_sort_TV:
			mPager.setCurrentItem(Constants.TAB_CATEGORY);
			break;
		case R.id.tab_search_TV:
			mPager.setCurrentItem(Constants.TAB_SEARCH);
			break;
		default:
			break;
		}

	}

	/** 初始化TabHead的onclik监听器 **/
	private void initTabHeadOnClick() {
		titleRecommendTV = (TextView) findViewById(R.id.tab_recomment_TV);
		titleTopTV = (TextView) findViewById(R.id.tab_top_TV);
		titleSortTV = (TextView) findViewById(R.id.tab_sort_TV);
		titleSearchTv = (TextView) findViewById(R.id.tab_search_TV);
		titleRecommendTV.setOnClickListener(this);
		titleTopTV.setOnClickListener(this);
		titleSortTV.setOnClickListener(this);
		titleSearchTv.setOnClickListener(this);
	}

	/** 初始化ViewPager **/
	private void initViewPager() {
		// Pages are added in the order recommend, top, category, search, so the Constants TAB
		// values used in onClick, switchTab and onKeyDown must match these positions.
		ArrayList<View> pagerViews = new ArrayList<View>();
		mRecommendView = mInflater.inflate(R.layout.viewpager_recommend, null);
		mCategoryView = mInflater.inflate(R.layout.viewpager_category, null);
		mTopView = mInflater.inflate(R.layout.viewpager_topic, null);
		mSearchView = mInflater.inflate(R.layout.viewpager_search, null);
		pagerViews.add(mRecommendView);
		pagerViews.add(mTopView);
		pagerViews.add(mCategoryView);
		pagerViews.add(mSearchView);
		mPager = (CustomViewPager) findViewById(R.id.web_viewpager);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pagerViews);
		mPager.setAdapter(pagerAdapter);
		// The listener is attached only after this call, so the first page gets no onPageSelected;
		// that is why onCreate builds the recommend helper itself.
		mPager.setCurrentItem(Constants.TAB_RECOMMEND);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Centres the cursor under tab position with a 1px offset.
				toMovePos = tabWidth * position + (tabWidth - mCursorWidth) / 2 + 1;
				// The animation only shifts where the view is drawn, and fillAfter keeps it at the
				// end offset, so the real position has to be tracked by hand in fromMovePos.
				TranslateAnimation ani = new TranslateAnimation(fromMovePos, toMovePos, 0, 0);
				fromMovePos = toMovePos;
				ani.setDuration(300);
				ani.setFillAfter(true);
				// mCursorImg is null during the first 1.5 s; a swipe then skips the animation but
				// still updates fromMovePos.
				if (mCursorImg != null)
					mCursorImg.startAnimation(ani);

				switchTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		/** 设置推荐的 Galery View id **/
		mPager.setChildId(R.id.recommendGallery);
	}

	private void switchTab(int position) {
		switch (position) {
		case Constants.TAB_RECOMMEND:
			if (recommendViewUtil == null) {
				// 若不存在要初始化
				recommendViewUtil = new RecommendViewUtil(mRecommendView, getApplicationContext());
				recommendViewUtil.init();
			} else if (recommendViewUtil.getDataCount() == 0) {
				recommendViewUtil.requestRecommendData(0);
			}

			break;
		case Constants.TAB_TOPIC:
			if (topViewUtil == null) {
				topViewUtil = new TopViewUtil(mTopView, getApplicationContext());
				topViewUtil.init();
			} else if (topViewUtil.getDataCount() == 0) {
				topViewUtil.requestData(0);
			}
			break;
		case Constants.TAB_CATEGORY:
			if (categoryViewUtil == null) {
				categoryViewUtil = new CategoryViewUtil(mCategoryView, getApplicationContext());
				categoryViewUtil.init();
			} else if (categoryViewUtil.getDataCount() == 0) {
				categoryViewUtil.requestCategoryData();
			}
			break;
		case Constants.TAB_SEARCH:
			// The search page is only created; it has no data reload.
			if (searchViewUtil == null) {
				searchViewUtil = new SearchViewUtil(mSearchView, getApplicationContext());
				searchViewUtil.init();
			}
			break;
		default:
			break;
		}
	}

	/** 初始化cursor **/
	private void initCursor() {
		titleRecommendTV = (TextView) findViewById(R.id.tab_recomment_TV);
		mCursorImg = (ImageView) findViewById(R.id.cursor);
		// The cursor is 1.6 times the drawn width of the first heading's label, e.g. 40 px of text
		// gives a 64 px cursor.
		mCursorWidth = (int) (titleRecommendTV.getPaint().measureText(
				"推荐") * 1.6);
		// Every heading is taken to be as wide as the first one plus 4 px; with 100 px tabs and a
		// 64 px cursor the first position is (100 - 64) / 2 + 1 = 19.
		tabWidth = titleRecommendTV.getWidth() + 4;
		toMovePos = (tabWidth - mCursorWidth) / 2 + 1;
		mCursorImg.setVisibility(View.VISIBLE);
		mCursorImg.setMinimumWidth(mCursorWidth);
		mCursorImg.setMaxWidth(mCursorWidth);
		mCursorImg.bringToFront();

		// Zero duration places the cursor under the current tab at once.
		TranslateAnimation ani = new TranslateAnimation(fromMovePos, toMovePos, 0, 0);
		fromMovePos = toMovePos;
		ani.setDuration(0);
		ani.setFillAfter(true);
		mCursorImg.startAnimation(ani);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished here; leaving goes
		// through the dialog.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int currentItem = mPager.getCurrentItem();
			switch (currentItem) {
			case Constants.TAB_CATEGORY:
				// When the category list is hidden, back shows it again instead of exiting.
				if (categoryViewUtil != null && !categoryViewUtil.isCategorysListShow()) {
					categoryViewUtil.showCategoryList();
					return flag;
				}
				break;
			case Constants.TAB_SEARCH:
				// When search results are showing, back returns to the hot-words layout.
				if (searchViewUtil != null && searchViewUtil.isResultListShow()) {
					searchViewUtil.showHotWordsLayout();
					return flag;
				}
				break;
			default:
				break;
			}
			UIUtil.showFinishDialog(this, R.drawable.ic_launcher);
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and end calls pair with the resume and begin calls in onResume.
		MobclickAgent.onPause(this);
		YJRAnalysis.addActEnd(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the recommend helper is stopped, since it is the only one that is always created.
		if (recommendViewUtil != null) {
			recommendViewUtil.stopGallery();
		}
	}
}
