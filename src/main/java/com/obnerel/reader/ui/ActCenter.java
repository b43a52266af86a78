/*
 * Shows the user centre screen, which is either a login prompt or a logged-in panel with a
 * three-page pager. onResume and a broadcast with the action
 * "android.obnerel.action.logined.refresh" both call refreshActivity. refreshActivity reads the
 * saved login flag and user fields and then picks a panel. The comment, cloud shelf and guess page
 * helpers are created on first need, by switchTab or loadLoginedData, and kept in fields, so later
 * refreshes reuse the same instances. The login, register and submit actions all open
 * ActLoginChild, and the back key shows a finish dialog instead of closing.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.commonsurport.viewpager.CustomViewPager;
import com.obnerel.commonsurport.viewpager.ViewPagerAdapter;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.ui.centerviewpager.Center_viewCloudShelf;
import com.obnerel.reader.ui.centerviewpager.Center_viewComment;
import com.obnerel.reader.ui.centerviewpager.Center_viewGuess;
import com.obnerel.reader.util.UiHelper;

import java.util.ArrayList;

public class ActCenter extends Activity implements View.OnClickListener{
	private static final String TAG = "ActCenter";

	/**
	 * These indexes are also ViewPager positions, so they must match the order in which
	 * initViewPager adds the pages: comment, cloud shelf, guess.
	 */
	private static final int TAB_COMMENT=0;
	private static final int TAB_CLOUD_SHELF=1;
	private static final int TAB_GUESS=2;
	
	private Button mLoginBtn;
	private Button mRegisterBtn;
	private Button mSubmitBtn;
	private TextView mLoginOutTV;
	private TextView mRefreshTV;//刷新

	private EditText mUsernameEdit;
	private EditText mPasswardEdit;
	private EditText mpasswardAgainEdit;
	private EditText mEmailEdit;
	private TextView mWaringTV;	
	private TextView mUserTV;//用户名
	private TextView mScoresTV;//积分
	private RelativeLayout mNotLoginedLayout;
	private RelativeLayout mLoginedLayout;
	private RelativeLayout mRegisterLayout;
	
	/**
	 * The page helpers stay null until their tab is selected or logged-in data loads, and
	 * refreshBtnClick skips any that are still null.
	 */
	private Center_viewCloudShelf mCloudshelfViewUtil;
	private Center_viewComment mCommentViewUtil;
	private Center_viewGuess mGuessViewUtil;
	private Button mGuessBtn;
	private Button mCollectBtn;
	private Button mCloudShelfBtn;
	private View mGuessView;
	private View mCommentView;
	private View mCloudShelfView;
	private CustomViewPager mPager;

	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_center);
		// The inflater is built before initViews because initViewPager uses it to inflate the
		// three pages.
		mInflater=LayoutInflater.from(getApplicationContext());
		initViews();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("android.obnerel.action.logined.refresh");
		// The receiver stays attached for the activity's whole life; onDestroy unregisters it.
		registerReceiver(mLoginedReceiver, intentFilter);
		UiHelper.showBaiDuIconAD(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state is re-checked every time the screen comes back to the foreground, for
		// example after ActLoginChild closes.
		refreshActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginedReceiver);
	}
	/**
	 * When logged in, a LoginInfo is rebuilt from the saved strings "userId", "user_score" and
	 * "userName" and passed to showLogined.
	 */
	private void refreshActivity(){
		if (!UiHelper.isLogined(getApplicationContext())){
			showNotLogined();
		}else{
			SPDataUtil spDataUtil=new SPDataUtil(getApplicationContext());
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.userid=spDataUtil.getStringValue("userId");
			loginInfo.scores=spDataUtil.getStringValue("user_score");
			loginInfo.uname=spDataUtil.getStringValue("userName");
			showLogined(loginInfo );
		}
	}
	private void initViews() {
		// The login views are set up first so that showNotLogined can touch every field it hides
		// or clears.
		initLoginRegisterViews();
		initLoginedViews();
		
	}

	private void initLoginRegisterViews() {
		//未登录布局初始化
		mNotLoginedLayout=(RelativeLayout) findViewById(R.id.center_login_register_layout);
		mRegisterLayout=(RelativeLayout) findViewById(R.id.register_layout);
		
		mLoginBtn=(Button) findViewById(R.id.login_btn);
		mRegisterBtn=(Button) findViewById(R.id.register_btn);
		mSubmitBtn=(Button) findViewById(R.id.submit_btn);
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mWaringTV=(TextView) findViewById(R.id.warning_TV);
		mUsernameEdit=(EditText) findViewById(R.id.username_edit);
		mPasswardEdit=(EditText) findViewById(R.id.passward_edit);
		mpasswardAgainEdit=(EditText) findViewById(R.id.passward_again_edit);
		mEmailEdit=(EditText) findViewById(R.id.email_edit);
	}

	private void initLoginedViews() {
		//登录布局初始化
		mLoginedLayout=(RelativeLayout) findViewById(R.id.center_logined_layout);
		mCollectBtn=(Button) findViewById(R.id.collect_btn);//收藏
		mCloudShelfBtn=(Button) findViewById(R.id.cloud_shelf_btn);//云书架
		mGuessBtn=(Button) findViewById(R.id.guess_btn);//猜你喜欢
		mLoginOutTV=(TextView) findViewById(R.id.login_out_TV);//退出
		mRefreshTV=(TextView) findViewById(R.id.refresh_TV);//刷新
		mLoginOutTV.setOnClickListener(this);
		mRefreshTV.setOnClickListener(this);
		
		mCloudShelfBtn.setOnClickListener(this);
		mGuessBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mUserTV=(TextView) findViewById(R.id.account_username_TV);
		mScoresTV=(TextView) findViewById(R.id.scores_TV);
		
		// The pager is set up last because it calls switchTab, which needs the three tab buttons
		// found above.
		initViewPager();
	}


	/**
	 * The first call creates the cloud shelf helper and later calls refresh it. initViewPager has
	 * already created the comment helper through switchTab(TAB_COMMENT), so that helper normally
	 * takes the refresh branch. The guess helper is left alone here.
	 */
	private void loadLoginedData(LoginInfo loginInfo){
		mUserTV.setText("用户名:" + loginInfo.uname);
		mScoresTV.setText("积    分:" + loginInfo.scores);
		if (mCloudshelfViewUtil==null){
			mCloudshelfViewUtil=new Center_viewCloudShelf(mCloudShelfView,getApplicationContext());
		}else{
			mCloudshelfViewUtil.refresh();
		}
		if (mCommentViewUtil==null){
			mCommentViewUtil=new Center_viewComment(mCommentView,getApplicationContext());
		}
		else{
			mCommentViewUtil.refresh();
		}
	}	
	private void showNotLogined() {
		mLoginedLayout.setVisibility(View.GONE);
		mNotLoginedLayout.setVisibility(View.VISIBLE);
		showLoginText();
	}

	private void showLogined(LoginInfo loginInfo) {
		mLoginedLayout.setVisibility(View.VISIBLE);
		mNotLoginedLayout.setVisibility(View.GONE);
		loadLoginedData(loginInfo);
	}

	/**
	 * Puts the form in login mode: the registration-only fields are hidden and the password is
	 * cleared, while the username text is kept.
	 */
	private void showLoginText() {

		mpasswardAgainEdit.setVisibility(View.GONE);
		mEmailEdit.setVisibility(View.GONE);
		mSubmitBtn.setVisibility(View.GONE);
		mRegisterLayout.setVisibility(View.GONE);

		mWaringTV.setText("登录");
		mPasswardEdit.setText("");

		mLoginBtn.setVisibility(View.VISIBLE);
		mRegisterBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * Puts the form in register mode, the mirror of showLoginText: the confirm-password, email and
	 * submit controls appear, and the login and register buttons are hidden.
	 */
	private void showSubmit() {
		mpasswardAgainEdit.setVisibility(View.VISIBLE);
		mEmailEdit.setVisibility(View.VISIBLE);
		mSubmitBtn.setVisibility(View.VISIBLE);
		mRegisterLayout.setVisibility(View.VISIBLE);

		mWaringTV.setText("注册");

		mLoginBtn.setVisibility(View.GONE);
		mRegisterBtn.setVisibility(View.GONE);
	}
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		ArrayList<View>pagerViews=new ArrayList<View>();
		mCommentView=mInflater.inflate(R.layout.center_viewpager_comment, null);
		mCloudShelfView=mInflater.inflate(R.layout.center_viewpager_shelf, null);
		mGuessView=mInflater.inflate(R.layout.center_viewpager_guess, null);
		pagerViews.add(mCommentView);
		pagerViews.add(mCloudShelfView);
		pagerViews.add(mGuessView);
		mPager=(CustomViewPager) findViewById(R.id.center_viewpager);
    	// Adapter positions follow the list order: 0 is comment, 1 is cloud shelf, 2 is guess.
    	ViewPagerAdapter pagerAdapter=new ViewPagerAdapter(pagerViews);
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(TAB_COMMENT);
        // switchTab is called directly because the page listener is only attached below. This
        // highlights the collect button and creates the comment helper at start.
        switchTab(TAB_COMMENT);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Both swipes and button taps, which call setCurrentItem, arrive here, so the
				// button highlight and helper creation follow the visible page.
				switchTab(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.register_btn:
			startActLogin();
			break;
		case R.id.submit_btn:
			register();
			break;
		case R.id.login_out_TV://注销登录
			loginOut();
			break;	
		case R.id.refresh_TV://刷新
			refreshBtnClick();
			break;	
		case R.id.collect_btn://收藏按钮
			// The tab buttons only move the pager; highlighting and helper creation happen in
			// onPageSelected.
			mPager.setCurrentItem(TAB_COMMENT);
			break;
		case R.id.cloud_shelf_btn://云书架按钮
			mPager.setCurrentItem(TAB_CLOUD_SHELF);
			break;
		case R.id.guess_btn://猜你喜欢按钮
			mPager.setCurrentItem(TAB_GUESS);
			break;
		default:
			break;
		}
	}
	/**
	 * Only helpers that already exist are refreshed, so pages the user never visited stay
	 * unloaded.
	 */
	private void refreshBtnClick() {
		if (mCloudshelfViewUtil!=null){
			mCloudshelfViewUtil.refresh();
		}
		if (mCommentViewUtil!=null){
			mCommentViewUtil.refresh();
		}
		if (mGuessViewUtil!=null){
			mGuessViewUtil.refresh();
		}
	}
	private void loginOut() {
		// The flag is saved as false and user info is cleared before the panel switch, so a later
		// onResume or broadcast also finds the user logged out.
		UiHelper.saveLoginStates(getApplicationContext(),false);
		UiHelper.clearUserInfo(getApplicationContext());
		showNotLogined();

	}

	private void login() {
		startActLogin();
	}

	private void startActLogin() {
		Intent intent=new Intent(this,ActLoginChild.class);
		startActivity(intent);
	}

	private void register() {
		startActLogin();
	}
	
	/**
	 * An index outside 0 to 2 changes nothing.
	 */
	private void switchTab(int index) {
		switch (index) {
		case TAB_COMMENT://收藏tab
			changeBtnColor(R.id.collect_btn);
			if (mCommentViewUtil==null){
				mCommentViewUtil=new Center_viewComment(mCommentView,getApplicationContext());
			}
			break;
		case TAB_CLOUD_SHELF://云书架tab
			changeBtnColor(R.id.cloud_shelf_btn);
			if (mCloudshelfViewUtil==null){
				mCloudshelfViewUtil=new Center_viewCloudShelf(mCloudShelfView,getApplicationContext());
			}
			break;
		case TAB_GUESS://猜你喜欢
			changeBtnColor(R.id.guess_btn);
			if (mGuessViewUtil==null){
				mGuessViewUtil=new Center_viewGuess(mGuessView,getApplicationContext());
			}
			break;
		default:
			break;
		}
	
	}

	/**
	 * All three tab buttons are reset to white_gray, then the one whose id was passed is set to
	 * light_gray. The id has to belong to a view in this layout.
	 */
	private void changeBtnColor(int selectBtnResId) {
		mCloudShelfBtn.setBackgroundResource(com.sybera.R.drawable.white_gray);
		mCollectBtn.setBackgroundResource(com.sybera.R.drawable.white_gray);
		mGuessBtn.setBackgroundResource(com.sybera.R.drawable.white_gray);
		findViewById(selectBtnResId).setBackgroundResource(com.sybera.R.drawable.light_gray);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Returning true consumes BACK, so the default handling does not finish the activity and
		// leaving goes through the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监控BACK键  
			UIUtil.showFinishDialog(this, R.drawable.ic_launcher);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	
	/**
	 * Any broadcast that matches the filter set in onCreate reruns refreshActivity, so another
	 * screen can update this one after a login.
	 */
	private BroadcastReceiver mLoginedReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshActivity();
		}
	};
}
