/*
 * Tests the settings screen. Its switches and size choice are written to preferences, read back by
 * a freshly built screen and applied to the reader's page. The update check shows a toast or an
 * update dialog, depending on the version the test server reports. The barcode and share entries
 * are covered, and the recommendation entry follows the ad-list switch fetched from the server.
 * The tests share the `app` and `server` fixtures, and any server value a test changes is put back
 * in a `finally` block.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.briralix.A834.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnerel.commonsurport.barcode.ActSaveBarcode;
import com.obnerel.commonsurport.componet.plugurl.PlugUrlGetter;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.AppTestBase;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.util.Constants;
import com.sybera.actvity.recommend.ActRecommend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActSettingTest extends AppTestBase {

	/**
	 * Builds a new activity through its full lifecycle on each call, so every call reads the
	 * current preferences and plug config again.
	 */
	private ActSetting settings() {
		return Robolectric.buildActivity(ActSetting.class).setup().get();
	}

	@Test
	public void switchesAndFontSizeAreKeptAndApplied() throws Exception {
		ActSetting act = settings();
		act.findViewById(R.id.checkbox_notify).performClick();
		act.findViewById(R.id.checkbox_save_flux).performClick();
		act.findViewById(R.id.clear).performClick();
		// The view with id `clear` opens a list dialog. Item index 2 is its third choice, which
		// the next line expects to label the size "大号".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("大号", ((TextView) act.findViewById(R.id.cache_size)).getText().toString());

		// Rebuilding the screen proves that the choices were saved, not just held in the first
		// activity's views.
		act = settings(); // the screen again, from the preferences
		assertTrue(((CheckBox) act.findViewById(R.id.checkbox_notify)).isChecked());
		assertTrue(((CheckBox) act.findViewById(R.id.checkbox_save_flux)).isChecked());
		assertEquals("大号", ((TextView) act.findViewById(R.id.cache_size)).getText().toString());
		SPDataUtil sp = new SPDataUtil(app);
		// The stored size is derived from screen density. For a density of 240 it is 8 * (240 /
		// 40) = 48.
		assertEquals(8 * (PhoneParams.getPhoneDensity(app) / 40), sp.getIntValue("font_size", 0));
		// The checked index is stored as chosen, 2. The default of 1 passed here makes a missing
		// key fail the check.
		assertEquals(2, sp.getIntValue("font_size_checked", 1));

		// night reading: the bundled book's page is drawn in the night colours
		Intent read = new Intent(app, ActReading.class).putExtra("bookid", -10)
				.putExtra("bookName", "book").putExtra("filePath", "")
				.putExtra("raw_filePath", "raw/book.txt").putExtra("chapter", -1);
		// Bookid -10 with an empty `filePath` and a `raw/` path opens the bundled book, so no
		// download is needed.
		ActReading reading = launch(ActReading.class, read);
		Bitmap page = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		reading.findViewById(R.id.pageWidget).draw(new Canvas(page));
		// A single pixel near the corner of the 20×20 render must equal the expected night
		// background colour.
		assertEquals(0xff1c1c1c, page.getPixel(1, 1));
	}

	@Test
	public void updateCheckAnswersBothWays() throws Exception {
		ActSetting act = settings();
		act.findViewById(R.id.update).performClick();
		// With the server's current version, the check must end in the no-new-version toast. The
		// next assertion also confirms that no dialog was raised.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没发现新版本！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		int latest = server.latestVersionCode;
		// Reporting one version above the current one makes the app offer an update.
		server.latestVersionCode = latest + 1;
		try {
			act.findViewById(R.id.update).performClick();
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
		} finally {
			// The value is restored even if no dialog appears, so later tests see the original
			// version.
			server.latestVersionCode = latest;
		}
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dlg).getTitle().toString());
		// The positive button hands the download URL to a browser as an `ACTION_VIEW` intent.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent browser = waitStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://download.example/reader.apk", browser.getDataString());
	}

	@Test
	public void startUpBarcodeIsShownAndShareOpensChooser() throws Exception {
		launch(ActMain.class, new Intent(app, ActMain.class));
		Intent barcode = null;
		boolean tabs = false;
		// The splash starts both activities in either order. The loop keeps reading started
		// intents until it has seen the barcode and the tab host.
		while (barcode == null || !tabs) { // the splash starts the barcode and the tab host
			Intent started = waitStarted();
			tabs |= started.getComponent().getClassName().equals(ActTabhost.class.getName());
			if (started.getComponent().getClassName().equals(ActSaveBarcode.class.getName()))
				barcode = started;
		}
		launch(ActSaveBarcode.class, barcode);

		// Reads back the PNG that the barcode activity saved and decodes it as a QR code. `getRGB`
		// returns row-major ARGB ints with a scan size of `w`, which is the layout
		// `RGBLuminanceSource` takes.
		BufferedImage png = ImageIO.read(new File(ActSaveBarcode.getBarcodeImgSavePath(app)));
		int w = png.getWidth(), h = png.getHeight();
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, png.getRGB(0, 0, w, h, null, 0, w))))).getText();
		assertEquals(app.getString(R.string.share_download_url), text);

		ActSetting act = settings();
		// Once the barcode file exists, the settings screen shows it together with the download
		// URL text.
		assertNotNull(((ImageView) act.findViewById(R.id.barcode_img)).getDrawable());
		assertTrue(act.findViewById(R.id.download_url_tV).isShown());

		act.findViewById(R.id.friend_recommendation).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent under `EXTRA_INTENT`, and its text must end with the
		// URL encoded in the QR code.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(text));
	}

	@Test
	public void recommendEntryFollowsAdListSwitchAndLinksOpenBrowser() throws Exception {
		// With `adlistswitch` set to "0" on the server, the config fetched next hides the
		// recommendation entry. The switch goes back to "1" straight after the fetch.
		server.config.put("adlistswitch", "0");
		try {
			app.setPlugConfig(PlugUrlGetter.requestPlugUrlAndSave(app, Constants.APPOID));
		} finally {
			server.config.put("adlistswitch", "1");
		}
		assertFalse(settings().findViewById(R.id.app_recommendation).isShown());
		// Fetching again with the switch on, then building a new screen, shows the entry. The
		// app's plug config is read when the screen is created.
		app.setPlugConfig(PlugUrlGetter.requestPlugUrlAndSave(app, Constants.APPOID));
		ActSetting act = settings();
		assertTrue(act.findViewById(R.id.app_recommendation).isShown());

		act.findViewById(R.id.app_recommendation).performClick();
		assertEquals(ActRecommend.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.app_web_TV).performClick();
		assertEquals(app.getString(R.string.app_web_url_host),
				shadowOf(app).getNextStartedActivity().getDataString());
		act.findViewById(R.id.product_by_TV).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}
}
