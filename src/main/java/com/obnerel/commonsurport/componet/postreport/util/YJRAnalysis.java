/*
 * Collects app usage data in static state and reports it to a server on background threads. init
 * must run first: it creates the shared PostData, starts a strategy fetch and an alarm, and opens
 * a StartTimeBean session. Later calls append activity durations, custom strings and click beans
 * to that data, and the send methods post it, clearing lists when the reply's returnstate is
 * "200". Clicked ad packages are stored in a database, rechecked after five minutes and reported
 * through a five-thread pool.
 */
package com.obnerel.commonsurport.componet.postreport.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.bean.AdApk;
import com.obnerel.commonsurport.componet.postreport.bean.ClickBean;
import com.obnerel.commonsurport.componet.postreport.bean.PostData;
import com.obnerel.commonsurport.componet.postreport.bean.StartTimeBean;
import com.obnerel.commonsurport.componet.postreport.bean.Strategy;
import com.obnerel.commonsurport.componet.postreport.http.NetDataUtil;
import com.obnerel.commonsurport.componet.postreport.service.AlarmStart;
import com.obnerel.commonsurport.componet.postreport.sqlite.ProviderAdApk;
import com.obnerel.commonsurport.util.AppUtil;
import com.obnerel.commonsurport.util.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class YJRAnalysis {
	private static final String TAG = "YJRAnalysis";
	private static PostData mPostData;
	private static StartTimeBean startTimeBean;
	/**
	 * Start time of the current activity, reset by addActBegin and read by addActEnd; before any
	 * addActBegin it is the class-load time.
	 */
	private static long actBegin = System.currentTimeMillis();
	private static Strategy mStrategy = null;
	private static AlarmStart mAlarmStart = null;
	static Handler mHandler = new Handler(Looper.getMainLooper());

	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	public static void init(Context context, String userId) {
		// PostData is created once per process; later init calls reuse it with the first userId,
		// but still restart the alarm and open a new session.
		if (mPostData == null) {
			mPostData = new PostData();
			mPostData.init(context.getApplicationContext(), userId);
		}

		initStrategy(context);
		openAnalysisAlarm(context);

		startTimeBean = new StartTimeBean();
		startTimeBean.starttime = System.currentTimeMillis() + "";
	}

	/**
	 * Returns at once with an empty Strategy on the first call; a background thread later replaces
	 * mStrategy with the parsed reply, so a caller holding the returned object does not see that
	 * update.
	 */
	public static Strategy initStrategy(final Context context) {
		if (mStrategy == null) {
			mStrategy = new Strategy();
			new Thread() {
				@Override
				public void run() {
					super.run();

					String strategy_str = NetDataUtil.getNetStrategy(context);
					mStrategy = Strategy.paraseJsonStr(strategy_str);
				}
			}.start();
		}
		return mStrategy;
	}

	public static void openAnalysisAlarm(Context context) {
		// Cancels any previous alarm first so repeated init calls keep a single alarm.
		stopAnalysisAlarm();
		mAlarmStart = new AlarmStart();
		mAlarmStart.setAlarm(context);
	}

	public static void stopAnalysisAlarm() {
		if (mAlarmStart != null) {
			mAlarmStart.stopAlarm();
			mAlarmStart = null;
		}
	}

	public static void addActBegin() {
		actBegin = System.currentTimeMillis();
	};

	public static void addActEnd(Activity act) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("classname", act.getClass().getName());
		// Milliseconds since the last addActBegin, e.g. begin at 1000 and end at 4500 gives 3500.
		map.put("duration", System.currentTimeMillis() - actBegin);
		if (startTimeBean != null) {
			startTimeBean.classlist.add(map);
		}
	};

	public static void addDataList() {
		if (mPostData != null) {
			// Appends the session object itself, so later addActEnd calls still change the entry
			// already queued.
			mPostData.datalist.add(startTimeBean);
		}
	};

	public static void addCustomStr(String str) {
		if (mPostData != null) {
			mPostData.custom_strs.add(str);
		}
	};

	public static void sendCommonData(final Context context) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = NetDataUtil.postCommonDataToServer(context, mPostData);
				try {
					String return_code = new JSONObject(result).optString("returnstate").trim();
					// Lists are cleared only on a "200" reply; any other reply keeps the data for
					// the next send.
					if ("200".equalsIgnoreCase(return_code) && mPostData != null && mPostData.datalist != null) {
						mPostData.datalist.clear();
						mPostData.custom_strs.clear();
					}
				} catch (JSONException e) {

				}
			}
		}.start();
	};

	public static void addAdClick(String ad_pkg_name, final Context context) {
		if (NullUtil.isNull(ad_pkg_name)) {
			return;
		}
		final ProviderAdApk providerAdApk = new ProviderAdApk(context);

		final AdApk adApk = new AdApk(context);
		adApk.ad_pkg_name = ad_pkg_name;
		// state_before records the app state at click time, to be compared later with state_after.
		adApk.state_before = AppUtil.getAppState(ad_pkg_name, context);
		adApk.state_after = 0;
		adApk.hasSend = 0;
		AdApk adApk_inDB = providerAdApk.queryAdApk(ad_pkg_name);
		// Only a package not yet in the database is inserted and scheduled; a repeat click is
		// logged and ignored.
		if (adApk_inDB == null) {
			providerAdApk.insertToDB(adApk);
			/**
			 * 5分钟后检查这个apk价安装结果
			 */
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (adApk != null) {
						sendAdInstallData(context, adApk);
					}
				}
			}, 5 * 60 * 1000);
		} else {
			MLog.i("addAdClick", ad_pkg_name + " alleady in DB, not send to server");
		}
	}

	private static void sendAdInstallData(final Context context, final AdApk adApk) {

		MLog.i(TAG, "sendAdInstallData()");
		if (adApk == null) {
			return;
		}
		// state_after is read on the calling thread before the network post is queued on the pool.
		adApk.state_after = AppUtil.getAppState(adApk.ad_pkg_name, context);
		final ProviderAdApk providerAdApk = new ProviderAdApk(context);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (!NullUtil.isNull(adApk.ad_pkg_name)) {
					String result = NetDataUtil.postAdClickData(context, adApk);
					try {
						String return_code = new JSONObject(result).optString("returnstate").trim();
						// On "200" the row is deleted; otherwise hasSend becomes 1 and the row is
						// updated so it is marked for a later resend.
						if ("200".equalsIgnoreCase(return_code)) {
							/**
							 * 上传成功后去除该apk
							 */
							providerAdApk.deleteAdApk(adApk.ad_pkg_name);

						} else {
							adApk.hasSend = 1;
							/**
							 * 未成功则设置一下标记，并放入DB,好让下次处理
							 */
							providerAdApk.updateToDB(adApk);
						}
					} catch (JSONException e) {

					}
				}
			}
		});
	}

	/**
	 * 发送尚未发送成功的apk数据，并在回调中做记号
	 * 
	 * @param context
	 */
	public static void resendFailedAdApks(Context context) {
		ProviderAdApk providerAdApk = new ProviderAdApk(context);
		ArrayList<AdApk> ad_apks = providerAdApk.queryFailedAdApks();
		int size = ad_apks.size();
		for (int i = 0; i < size; i++) {
			// Builds fresh AdApk objects with the current app state as state_after, leaving stored
			// rows untouched until the send result updates or deletes them.
			AdApk adApk = new AdApk(context);
			adApk.ad_pkg_name = ad_apks.get(i).ad_pkg_name;
			adApk.state_before = ad_apks.get(i).state_before;
			adApk.state_after = AppUtil.getAppState(ad_apks.get(i).ad_pkg_name, context);
			adApk.hasSend = 1;
			sendAdInstallData(context, adApk);
		}
	}

	public static void addClickBean(ClickBean clickBean) {
		if (mPostData != null) {
			mPostData.clickbeanlist.add(clickBean);
		}
	};

	public static void sendGameData(final Context context) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Skips the post when init never ran or NullUtil reports the click list as null.
				if (mPostData != null && !NullUtil.isNull(mPostData.clickbeanlist)) {
					String result = NetDataUtil.postGameClickData(context, mPostData.clickbeanlist);
					try {
						String return_code = new JSONObject(result).optString("returnstate").trim();
						if ("200".equalsIgnoreCase(return_code) && mPostData != null && mPostData.clickbeanlist != null) {
							mPostData.clickbeanlist.clear();
						}
					} catch (JSONException e) {

					}
				}
			}
		}.start();
	};

}
