/*
 * setAlarm registers a repeating broadcast to AlarmReceiver and keeps its PendingIntent. stopAlarm
 * cancels through that same instance, so it must follow setAlarm on the same AlarmStart object.
 */
package com.obnerel.commonsurport.componet.postreport.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Wakes AlarmReceiver every fifteen minutes to send the usage reports.
 */
public class AlarmStart {
	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	private Context mContext;
	private PendingIntent mPendingIntent;

	public void setAlarm(Context context) {
		mContext = context.getApplicationContext();
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// An ELAPSED_REALTIME alarm does not wake a sleeping device, and the first report comes
		// one interval after this call, not at once.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, mPendingIntent);
	}

	public void stopAlarm() {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(mPendingIntent);
	}
}
