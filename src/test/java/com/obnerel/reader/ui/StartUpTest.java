/*
 * Tests the start-up sequence. `ActMain` downloads the splash, saves the share barcode, fetches
 * the config that sets the book API URLs and the splash URL, then finishes and starts the tab
 * host. The tab host opens on the store tab and may show update and welcome-registration dialogs.
 * The dialog tests depend on the version the server reports and on the saved login state. The
 * server version is recorded when the test object is built and restored after each test.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.componet.update.UpdateBean;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.util.NetDataUtil;
import com.obnerel.reader.util.NetWorkSetting;
import com.obnerel.reader.util.UiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The start-up job: splash (ActMain), config from the stand-in, then the tab host. */
public class StartUpTest extends AppTestBase {
	/**
	 * Captured when the test object is built, before any test changes it, so `restoreServer` can
	 * put it back.
	 */
	private final int catalogueVersion = server.latestVersionCode;

	@After
	public void restoreServer() {
		server.latestVersionCode = catalogueVersion;
	}

	@Test
	public void splashFetchesConfigThenTabHostOpensOnStoreWithUpdateAndWelcomeDialogs() throws Exception {
		server.latestVersionCode = catalogueVersion + 1;
		// Points the book API at an unused host, so the URL checks below prove that start-up
		// replaced it with the server's.
		NetWorkSetting.setUrl(app, "http://unset.example", "php");
		final ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		final ImageView splash = (ImageView) main.findViewById(R.id.welcome_image);
		assertTrue(splash.getDrawable() instanceof BitmapDrawable); // welcome_bg
		// The splash first shows the bundled bitmap, then a downloaded one that is 240 pixels
		// wide.
		waitUntil(() -> ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth() == 240); // splash.png
		Intent barcode = waitStarted(); // the share barcode, saved once
		assertEquals(ActSaveBarcode.class.getName(), barcode.getComponent().getClassName());
		launch(ActSaveBarcode.class, barcode);
		assertTrue(new File(ActSaveBarcode.getBarcodeImgSavePath(app)).length() > 0);
		Intent next = waitStarted();
		assertTrue(main.isFinishing());
		assertEquals(ActTabhost.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/img/splash.png", new SPDataUtil(app).getStringValue("SPLASH_URL"));
		assertEquals(server.url() + "/gallarylist.php", NetWorkSetting.GALLERY_URL);
		assertEquals(server.url() + "/userreg.php", NetWorkSetting.REGISTER_URL);

		ActTabhost host = launch(ActTabhost.class, next);
		TabHost tabHost = host.getTabHost();
		// Each of the four tab specs is looked up by its name and must carry that title and an
		// icon.
		String[] names = { "本地书架", "网络书城", "个人中心", "更多" };
		for (String name : names) {
			View tab = shadowOf(shadowOf(tabHost).getSpecByTag(name)).getIndicatorAsView();
			assertEquals(name, ((TextView) tab.findViewById(R.id.tab_title_tv)).getText().toString());
			assertNotNull(((ImageView) tab.findViewById(R.id.tab_title_imgView)).getDrawable());
		}
		assertEquals(1, tabHost.getCurrentTab());
		assertEquals(ActWeb.class.getName(), shadowOf(shadowOf(tabHost).getCurrentTabSpec())
				.getContentAsIntent().getComponent().getClassName());

		// Two dialogs are expected, the update notice and the welcome. Their order is not fixed,
		// so the welcome one is picked by its prefix.
		waitUntil(() -> messages().size() == 2);
		String welcome = messages().get(0).startsWith("欢迎") ? messages().get(0) : messages().get(1);
		assertTrue(messages().toString(), messages().toString().contains("发现新版本"));
		// The account and password are cut from the welcome text. Logging in with them must
		// succeed on the server.
		Matcher m = Pattern.compile("帐号：(\\S+)\n密码：(\\S+)").matcher(welcome);
		assertTrue(welcome, m.find());
		assertTrue(UiHelper.isLogined(app));
		assertEquals("success", NetDataUtil.login(app, m.group(1), m.group(2)).status);
	}

	@Test
	public void noDialogWhenVersionIsLatestAndUserLoggedIn() throws Exception {
		// A default config with no newer version, together with a saved login, should raise
		// neither an update nor a registration dialog.
		app.setPlugConfig(new UpdateBean()); // regflag 1
		UiHelper.saveLoginStates(app, true);
		// Clearing the log first means only this start's requests can satisfy the wait below.
		ShadowLog.clear();
		Robolectric.buildActivity(ActTabhost.class).setup();
		waitUntil(() -> ShadowLog.getLogsForTag("HttpDoRequest").stream()
				.anyMatch(l -> l.msg.contains("\"updateinfo\":\"N\"")));
		Thread.sleep(200); // a registration, were one wrongly started, answers within this
		waitUntil(() -> true);
		// The shown messages are the failure text, so a stray dialog names itself.
		assertEquals(messages().toString(), 0, messages().size());
	}

	@Test
	public void configServerDownStillOpensTabHostWithLastPlugUrl() throws Exception {
		SPDataUtil sp = new SPDataUtil(app);
		sp.saveStringValue("plug_url", server.url()); // saved by an earlier start
		// Update-host requests fail here, so the plug URL saved earlier must be kept and used.
		sp.saveStringValue("update_host", server.url() + "/down"); // answers 404
		NetWorkSetting.setUrl(app, "http://unset.example", "php");
		Robolectric.buildActivity(ActMain.class).setup();
		// Discards started activities such as the barcode one until the tab host starts.
		while (!waitStarted().getComponent().getClassName().equals(ActTabhost.class.getName()))
			;
		assertEquals(server.url() + "/gallarylist.php", NetWorkSetting.GALLERY_URL);
		assertEquals(server.url(), sp.getStringValue("plug_url"));
	}

	/** The messages of the alert dialogs shown so far. */
	private static List<String> messages() {
		// Collects only `AlertDialog` messages, in the order the dialogs were shown.
		List<String> list = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				list.add(shadowOf((AlertDialog) d).getMessage().toString());
		return list;
	}
}
