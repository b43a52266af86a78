package com.obsalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cc.briralix.A834.R;

import cn.jpush.android.api.JPushInterface;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.ui.ActMain;
import com.obnerel.reader.util.NetWorkSetting;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Push messages through the push SDK's broadcasts. */
public class MyReceiverTest extends AppTestBase {
	@Test
	public void customMessageNotifiesAndSavesHostsThatTheAppThenUses() throws Exception {
		// Opening a notification brings up the splash.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertEquals(ActMain.class.getName(), waitStarted().getComponent().getClassName());

		// A second server, so that hosts taken from the message can be told apart from the default
		// one.
		StubServer other = StubServer.start(0);
		try {
			// Fields are ";"-separated "key=value" pairs. The url value holds a "=" of its own, so
			// each pair splits at its first "=" only.
			String msg = "content=新书《青云灯录》上架;title=今日推荐;url=http://news.example/a?b=1;other=" + other.url()
					+ ";recommend=" + other.url() + ";update_host=" + other.url();
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
					.putExtra(JPushInterface.EXTRA_MESSAGE, msg));
			waitUntil(() -> true);

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(1, shadowOf(nm).getAllNotifications().size());
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(R.drawable.notice_weibo, n.icon);
			assertEquals("今日推荐", shadowOf(n).getContentTitle().toString());
			assertEquals("新书《青云灯录》上架", shadowOf(n).getContentText().toString());
			// Tapping the notification opens the message's url.
			assertEquals("http://news.example/a?b=1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
			SPDataUtil sp = new SPDataUtil(app);
			assertEquals(other.url(), sp.getStringValue("other"));
			assertEquals(other.url(), sp.getStringValue("recommend"));
			assertEquals(other.url(), sp.getStringValue("update_host"));

			// The next start asks the new update host for its config (its plug url is its own url)
			// and points the book API at "other".
			Robolectric.buildActivity(ActMain.class).setup();
			// the splash's thread saves the plug url first, then sets the book API's URLs, then saves
			// the splash url
			waitUntil(() -> other.url().equals(sp.getStringValue("plug_url"))
					&& (other.url() + "/img/splash.png").equals(sp.getStringValue("SPLASH_URL")));
			assertEquals(other.url() + "/gallarylist.php", NetWorkSetting.GALLERY_URL);
			// Drains started intents until the tab host, so that no splash work is still running
			// when the server stops.
			while (!waitStarted().getComponent().getClassName().endsWith("ActTabhost"))
				; // the splash's work is over
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server running.
			other.stop();
		}
	}
}
