package com.obnerel.commonsurport.componet.postreport.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.componet.postreport.util.YJRAnalysis;

/**
 * Sends the usage reports when AlarmStart's alarm goes off, unless the server's strategy turned
 * them off: the current use of the app, game clicks, and ad installs whose report failed.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the application context, since the receiver's own context is only valid during
		// onReceive.
		Context appContext = context.getApplicationContext();
		// The strategy is asked on every alarm, so the server can turn reports off or on between
		// runs.
		if (!YJRAnalysis.initStrategy(appContext).report) {
			MLog.i(TAG, "reports are off");
			return;
		}
		// The current use is added first, so sendCommonData includes it.
		YJRAnalysis.addDataList();
		YJRAnalysis.sendCommonData(appContext);
		YJRAnalysis.sendGameData(appContext);
		YJRAnalysis.resendFailedAdApks(appContext);
	}
}
