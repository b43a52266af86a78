/*
 * Shows a list of recommended apps fetched from a server. onCreate builds the request URL from a
 * saved preference (or the default host), then binds views and finishes at once if the layout has
 * no list. When the list is there, it shows either the list or a no-network warning and starts a
 * fetch. The fetch runs on a worker thread, parses the JSON reply through RecommendAppBean, and
 * posts back through mHandler to install an adapter on the main thread. Opening Wi-Fi settings
 * from the warning sets a flag so that the next onResume fetches once more.
 */
package com.sybera.actvity.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.resource.ResourceUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActRecommend extends Activity{

	/**
	 * 服务地址
	 */
	private static String host = "http://recommend-server.example:9090";
	/**
	 * Both fields are static, so they are shared by every instance in the process; initHost
	 * rewrites them on each onCreate, and an override taken from preferences stays in host until
	 * another one replaces it.
	 */
	public static String RECOMMEND_URL = host
			+ "/GameServer/getapplist!apppushlist.action";

	private ListView mRecommendListView;
	private AdapterRecommend mAdapterRecommend;
	private ArrayList<RecommendAppBean> mRecommendApps;
	private Handler mHandler = new Handler();
	/**
	 * Static cache of installed package names, each followed by "#"; for packages a.b and c.d it
	 * holds "a.b#c.d#". Null and the empty string both mean "not built yet".
	 */
	private static String mInstalledApps = null;
	/**
	 * Set when the user leaves for Wi-Fi settings from the warning; onResume consumes it so the
	 * refetch happens once per trip.
	 */
	private boolean mIsSetNet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,
				"cs_activity_recommend"));
		initHost();
		initUI();
		// initUI closes the screen when the layout lacks the list; then there is nothing to fill.
		if (!isFinishing()) {
			getAppsFromWeb();
		}
	}

	private void initHost() {
		String recommend = new SPDataUtil(getApplicationContext())
				.getStringValue("recommend");
		// A missing value or the literal text "null" keeps the current host, which is the default
		// or an earlier override.
		if (!NullUtil.isNull(recommend)&&!recommend.equals("null")) {
			host = recommend;
		}
		// Rebuilt even when host did not change, so the URL always matches whatever host holds
		// now.
		RECOMMEND_URL= host+ "/GameServer/getapplist!apppushlist.action";
	}

	private void initUI() {
		mRecommendListView = (ListView) findViewById(ResourceUtil.getId(this,"recommendList"));
		if (mRecommendListView == null) {
			finish();
		} else {
			((TextView)findViewById(ResourceUtil.getId(this,"recommend_title_TV"))).setText("\u7cbe\u54c1\u63a8\u8350");
			Button backBtn=(Button) findViewById(ResourceUtil.getId(this,"recommend_backBtn"));
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 判断是否联网显示界面
			showNoNetWaring();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after the fetch starts, so later resumes without a visit to settings
		// do not fetch again.
		if (mIsSetNet) {
			getAppsFromWeb();
			mIsSetNet = false;
		}
		// Paired with addActEnd in onPause so each visible period is reported as a begin and end.
		YJRAnalysis.addActBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		YJRAnalysis.addActEnd(this);
	}

	private void showNoNetWaring() {
		TextView noNetWaringTv = (TextView) findViewById(
				ResourceUtil.getId(this,"noNetWaring_Tv"));
		Button netSettingBtn = (Button) findViewById(
				ResourceUtil.getId(this,"connectNetBtn"));
		// Connectivity is checked at call time; the result decides whether the warning and button
		// or the list are visible.
		if (ConnectChecker.getInstance().isConnected(this)) {
			noNetWaringTv.setVisibility(View.GONE);
			netSettingBtn.setVisibility(View.GONE);
			mRecommendListView.setVisibility(View.VISIBLE);
		} else {
			noNetWaringTv.setVisibility(View.VISIBLE);
			netSettingBtn.setVisibility(View.VISIBLE);
			mRecommendListView.setVisibility(View.GONE);
		}

		// The listener is set again on each call, which replaces the earlier one, because the
		// method also runs after every successful fetch.
		netSettingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSetNet = true;
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}

	private void getAppsFromWeb() {
		Thread getWebAppsThread = new Thread() {

			@Override
			public void run() {
				super.run();
				// Blocking request on the worker thread, sending the two parameters from
				// getRequestParamsMap to the current RECOMMEND_URL.
				String jsonStr = HttpDoRequest.getInstance(ActRecommend.this)
						.doGetRequest(RECOMMEND_URL, getRequestParamsMap(ActRecommend.this));
				// On a JSONException paraseJsonStr returns an empty list rather than null, so an
				// unparseable reply still installs an empty adapter.
				mRecommendApps = RecommendAppBean.paraseJsonStr(jsonStr);
				if (mRecommendApps != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mAdapterRecommend = new AdapterRecommend(
									ActRecommend.this, mRecommendApps);
							mRecommendListView.setAdapter(mAdapterRecommend);
							// Connectivity is checked again once data has arrived, so the list is
							// shown only if the device is still online.
							showNoNetWaring();
						}
					});
				}
			}
		};

		getWebAppsThread.start();
	}
	
	private HashMap<String,String> getRequestParamsMap(Context context){
		HashMap<String,String> paramsMap=new HashMap<String, String>();
		// The server gets the fixed list type "all" and this app's own package name.
		paramsMap.put("listtype", "all");
		paramsMap.put("pkgname", context.getPackageName());
		return paramsMap;
	}

	public String getInstallApps(Context ctx) {
		// 获取手机安装的应用
		if (mInstalledApps == null || "".equals(mInstalledApps)) {
			List<PackageInfo> packages = ctx.getPackageManager()
					.getInstalledPackages(0);
			mInstalledApps = "";
			for (PackageInfo packInfo : packages) {
				mInstalledApps = mInstalledApps + packInfo.packageName + "#";
			}
		}
		return mInstalledApps;
	}
}
