/*
 * Handles JPush broadcasts: registration and notification events are logged, an opened
 * notification starts ActMain, and a custom message is parsed into fields that drive a local
 * notification. The message is a semicolon-separated list of key=value parts; content, title and
 * url fill the notification, while other, recommend and update_host are also saved through
 * SPDataUtil. Tapping the built notification opens the url with ACTION_VIEW.
 */
package com.obsalor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cc.briralix.A834.R;

import cn.jpush.android.api.JPushInterface;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.ui.ActMain;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Notification id, incremented per message so a second message handled by the same receiver
	 * object does not replace the first.
	 */
	int msgID = 100;
	/**
	 * These fields keep their last parsed values, so a part missing from a message leaves the
	 * earlier value or the empty default.
	 */
	String mContentStr = "";
	String mTitleStr = "";
	String mDownloadUrl = "";
	String mOtherStr = "";
	String mUpdate = "";
	String mRecommend = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MLog.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MLog.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			MLog.d(TAG,
					"接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			showNotify(context, bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			MLog.d(TAG, "接收到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			MLog.d(TAG, "用户点击打开了通知");
			// 打开自定义的Activity
			Intent i = new Intent(context, ActMain.class);
			// NEW_TASK is needed because a receiver context has no activity task to start into.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			MLog.d(TAG,
					"用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			MLog.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void showNotify(Context context, String msgStr) {
		parseMsg(context, msgStr);
		MLog.d(TAG, "mContent=" + mContentStr + " mTitle=" + mTitleStr
				+ " mDownloadUrl=" + mDownloadUrl);

		Uri url = Uri.parse(mDownloadUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, url);
		// The app_name resource id serves only as the request code for this PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context,
				R.string.app_name, it, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = R.drawable.notice_weibo;
		notification.tickerText = mTitleStr;
		notification.setLatestEventInfo(context, mTitleStr, mContentStr, pi);
		NotificationManager ntfManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ntfManager.notify(msgID++, notification);

	}

	private void parseMsg(Context context, String strMsg) {
		SPDataUtil spDataUtil = new SPDataUtil(context);

		// Example: "title=Hi;content=New;url=u1" gives title "Hi", content "New" and url "u1"; a
		// value containing ";" would be cut at it.
		String[] msgs = strMsg.split(";");
		int size = msgs.length;
		for (int i = 0; i < size; i++) {
			if (msgs[i].startsWith("content=")) {
				// Substring offsets equal each prefix length, e.g. 8 for "content=" and 12 for
				// "update_host=".
				mContentStr = msgs[i].substring(8);
			}
			if (msgs[i].startsWith("title=")) {
				mTitleStr = msgs[i].substring(6);
			}
			if (msgs[i].startsWith("url=")) {
				mDownloadUrl = msgs[i].substring(4);
			}

			if (msgs[i].startsWith("other=")) {
				mOtherStr = msgs[i].substring(6);
				spDataUtil.saveStringValue("other", mOtherStr);
			}
			if (msgs[i].startsWith("recommend=")) {
				mRecommend = msgs[i].substring(10);
				spDataUtil.saveStringValue("recommend", mRecommend);
			}

			if (msgs[i].startsWith("update_host=")) {
				mUpdate = msgs[i].substring(12);
				spDataUtil.saveStringValue("update_host", mUpdate);

			}
		}
	}

}
