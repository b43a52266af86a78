/*
 * Hosts four tabs, each running its own activity from an Intent, and opens on index 1 rather than
 * the first tab. A receiver registered in onCreate and unregistered in onDestroy lets any sender
 * switch tabs by broadcasting actTabhost.change.tab.action with a tab_index extra. At startup it
 * checks for updates. When the plug config has autoRegister 1 and no one is logged in, it also
 * registers an account on a background thread and applies the result on the main thread.
 */
package com.obnerel.reader.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.componet.update.UpdateInfoGetter;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.LoginInfo;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 存放几个tab页面的管理类
 */
public class ActTabhost extends TabActivity {
	private static final String TAG = "ActTabhost";
	private TabHost mTabHost;
	/**
	 * A broadcast without a tab_index extra defaults to 3, the fourth tab, which is ActSetting in
	 * creation order.
	 */
	private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("actTabhost.change.tab.action".equals(action)) {
				int tab_index = intent.getIntExtra("tab_index", 3);
				changeTab(tab_index);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_main);
		
		// The start and end timestamps bracket the whole setup so that the second log shows its
		// duration in milliseconds.
		long start = System.currentTimeMillis();
		MLog.d(TAG, "ActTabhost start()=" + start);

		mTabHost = getTabHost();

		// Tab indexes follow addTab order: 0 shelf, 1 web store, 2 center, 3 settings.
		// setCurrentTab, changeTab and the receiver's default all depend on this order.
		Intent intent0 = new Intent(this, ActBookShelf.class);
		createTab("本地书架", R.drawable.tab_four_selector, intent0);
		
		Intent intent1 = new Intent(this, ActWeb.class);
		createTab("网络书城", R.drawable.tab_second_selector, intent1);

		Intent intent2 = new Intent(this, ActCenter.class);
		createTab("个人中心", R.drawable.tab_three_selector, intent2);

		Intent intent3 = new Intent(this, ActSetting.class);
		createTab("更多", R.drawable.tab_five_selector, intent3);

		// Index 1 makes the ActWeb tab the start page.
		mTabHost.setCurrentTab(1);
		// Registered after all tabs are added, so a received index is applied to a populated host.
		registerTABReceiver();

		UpdateInfoGetter.checkUpdate(ActTabhost.this, Constants.APPOID);

		// 配置开启自动注册且尚未登录时，自动注册一个账号
		UpdateBean config = ((MyApplication) getApplicationContext())
				.getPlugConfig();
		// Both conditions must hold; a null config skips auto-registration entirely.
		if (config != null && 1 == config.autoRegister) {
			if (!UiHelper.isLogined(getApplicationContext())) {
				requestRandomLoginInfo();
			}
		}
		long end = System.currentTimeMillis();
		MLog.d(TAG, "ActTabhost end()=" + (end - start));
	}

	private void requestRandomLoginInfo() {
		// Bound to the main looper so that the result is handled on the UI thread, where dialogs
		// and broadcasts from the activity are issued.
		final Handler handler = new Handler(
				Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread; a null result is treated as failure
				// by the check below.
				final LoginInfo loginInfo = NetDataUtil
						.registerAuto(ActTabhost.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success needs a non-null status that equals success after trimming,
						// ignoring case, so " SUCCESS " passes. Any other response changes nothing
						// and shows nothing.
						if (loginInfo != null
								&& !NullUtil.isNull(loginInfo.status)
								&& "success".equalsIgnoreCase(loginInfo.status
										.trim())) {
							UiHelper.saveLoginStates(
									getApplicationContext(), true); // 保存登录状态
							UiHelper.saveUserInfo(
									getApplicationContext(), loginInfo,
									loginInfo.password); // 保存账号

							// The generated account name and password are shown once in this
							// dialog.
							UIUtil.showWarningDlg(
									ActTabhost.this,
									0,
									"欢迎您!\n帐号："
											+ loginInfo.uname
											+ "\n密码："
											+ loginInfo.password);

							Intent intent = new Intent(
									"android.obnerel.action.logined.refresh");
							sendBroadcast(intent); // 发送登录刷新的广播
						}
					}
				});

			}

		}.start();

	}

	/**
	 * The tab label is also used as the tab's tag.
	 */
	private void createTab(String tabName, int tabIconId, Intent intent) {
		mTabHost.addTab(mTabHost.newTabSpec(tabName)
				.setIndicator(createTabView(tabName, tabIconId))
				.setContent(intent));
	}

	private View createTabView(String tabName, int tabIconId) {
		// Inflated with a null parent; the view is returned and handed to setIndicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_title_tv);
		tv.setText(tabName);
		ImageView imgview = (ImageView) view.findViewById(R.id.tab_title_imgView);
		imgview.setImageResource(tabIconId);
		return view;
	}


	/**
	 * 
	 * @param tab_index
	 *            页面的下标值
	 */
	public void changeTab(int tab_index) {
		// Guards against a call before onCreate has assigned mTabHost.
		if (mTabHost != null) {
			mTabHost.setCurrentTab(tab_index);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// Unregisters the receiver registered in onCreate before super.onDestroy, so it is
		// released together with the activity.
		unregisterReceiver(changeTabReceiver);
		super.onDestroy();
	}

	private void registerTABReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("actTabhost.change.tab.action");
		registerReceiver(changeTabReceiver, intentFilter);
	}

}
