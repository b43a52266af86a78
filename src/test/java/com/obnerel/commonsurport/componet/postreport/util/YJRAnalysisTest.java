/*
 * Two Robolectric tests drive the app against AppTestBase's server and read what Reports recorded.
 * The first runs the launch screen through to the tab host, fires the app's repeating alarm and
 * checks the JSON report of screen times, then waits for the collected data to empty. The second
 * points the report host at a failing path and records an ad click. It lets the delayed report
 * fail, restores the host and sends AlarmReceiver's broadcast, then checks that the click is sent
 * exactly once and its row removed.
 */
package com.obnerel.commonsurport.componet.postreport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnerel.commonsurport.componet.postreport.bean.PostData;
import com.obnerel.commonsurport.componet.postreport.service.AlarmReceiver;
import com.obnerel.commonsurport.componet.postreport.sqlite.ProviderAdApk;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.ui.ActMain;
import com.obnerel.reader.ui.ActTabhost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Reports;

/** Usage reports: screens' times collected, sent by the alarm to the report server. */
public class YJRAnalysisTest extends AppTestBase {
	@Test
	public void alarmSendsScreenTimesAndA200AnswerClearsThem() throws Exception {
		// Taken before setup, so resumed minus created bounds the gap between onCreate and
		// onResume.
		long created = System.currentTimeMillis();
		ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
		long resumed = System.currentTimeMillis();
		Intent next;
		// Started intents are drained until the one for ActTabhost appears, so that intent, with
		// its extras, can build the tab host.
		while (!(next = waitStarted()).getComponent().getClassName().equals(ActTabhost.class.getName()))
			;
		// Main is paused, stopped and destroyed before the tab host is built and paused, which
		// leaves two screens with finished times.
		main.pause().stop().destroy();
		Robolectric.buildActivity(ActTabhost.class, next).setup().pause();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm the app scheduled is read from the shadow.
		PendingIntent alarm = shadowOf(am).peekNextScheduledAlarm().operation;
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, shadowOf(am).peekNextScheduledAlarm().interval);
		// Earlier reports are counted so the wait looks only for a new one.
		int before = Reports.received().size();
		alarm.send();
		waitUntil(() -> Reports.received().size() > before);
		List<String> received = Reports.received();
		JSONObject report = new JSONObject(received.get(received.size() - 1));
		assertEquals(app.getPackageName(), report.getString("pkgname"));
		JSONArray screens = report.getJSONArray("datalist").getJSONObject(0).getJSONArray("classlist");
		assertEquals(2, screens.length());
		assertEquals(ActMain.class.getName(), screens.getJSONObject(0).getString("classname"));
		// the splash stays 2 s from its start in onCreate; the screen's time counts from onResume
		assertTrue(screens.getJSONObject(0).getLong("duration") >= 2000 - (resumed - created));
		assertEquals(ActTabhost.class.getName(), screens.getJSONObject(1).getString("classname"));
		assertTrue(screens.getJSONObject(1).getLong("duration") >= 0);
		// The collected list, read by reflection, must empty after the server's answer.
		waitUntil(() -> postData().datalist.isEmpty());
	}

	@Test
	public void adClickIsReportedLaterAndAFailedReportIsResentByTheAlarm() throws Exception {
		ProviderAdApk apks = new ProviderAdApk(app);
		SPDataUtil sp = new SPDataUtil(app);
		sp.saveStringValue("update_host", server.url() + "/down"); // the report fails (404)
		YJRAnalysis.addAdClick("com.example.weather", app);
		YJRAnalysis.addAdClick("com.example.weather", app); // already in the DB: no second report
		assertEquals(0, apks.queryAdApk("com.example.weather").hasSend);
		// Idling the main looper five minutes runs the delayed report, which hits the 404 path.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitUntil(() -> apks.queryFailedAdApks().size() == 1);

		sp.saveStringValue("update_host", server.url());
		int before = Reports.received().size();
		// The broadcast goes straight to AlarmReceiver instead of waiting for the alarm.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		// The row is gone once the resend succeeds.
		waitUntil(() -> apks.queryAdApk("com.example.weather") == null);
		List<String> sent = Reports.received().subList(before, Reports.received().size());
		// Exactly one of the new reports is an ad click; on failure the message lists them all.
		assertEquals(sent.toString(), 1, sent.stream().filter(r -> r.contains("ad_pkg_name")).count());
		JSONObject report = new JSONObject(sent.stream().filter(r -> r.contains("ad_pkg_name")).findFirst().get());
		assertEquals("com.example.weather", report.getString("ad_pkg_name"));
		assertEquals(0, report.getInt("state_before"));
		assertEquals(1, report.getInt("hasSend"));
	}

	private static PostData postData() throws Exception {
		// mPostData is private and static, so it is read by reflection with a null target.
		Field f = YJRAnalysis.class.getDeclaredField("mPostData");
		f.setAccessible(true);
		return (PostData) f.get(null);
	}
}
