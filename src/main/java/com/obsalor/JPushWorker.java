package com.obsalor;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.obnerel.commonsurport.MLog;

/**
 * Starts the push service; messages arrive as broadcasts handled by MyReceiver.
 */
public class JPushWorker {
	private static final String TAG = "JPushWorker";
	private Context mContext;

	public JPushWorker(Context context) {
		mContext = context;
	}

	public void initPush() {
		MLog.i(TAG, "initPush()");
		// Uses the context given to the constructor; this has to run before any push can be
		// received.
		JPushInterface.init(mContext);
	}
}
