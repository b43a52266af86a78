/*
 * Runs as a JUnit test under Robolectric with native graphics, walking at most ten screens in
 * queue order. Each screen is built through setup. The main looper is then idled until that screen
 * starts another activity or about six seconds pass. The tab host's current tab is queued after
 * its picture is taken.
 */
package com.obnerel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.ui.ActMain;

import java.io.File;
import java.util.ArrayDeque;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start (README: mvn test -Dtest=AppStart): does the host's part. Starts the server stand-in,
 * points the app's preferences at it, launches ActMain as the launcher would, follows each
 * activity the app starts (for a tab host, its current tab) and saves a picture of each screen
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AppTestBase.initNativeGraphics();
		// Port 0 lets the system pick a free port; url() gives the address used.
		StubServer server = StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		SPDataUtil sp = new SPDataUtil(app);
		// Both hosts point at the server before launch, so the first requests already go there.
		sp.saveStringValue("update_host", server.url());
		sp.saveStringValue("recommend", server.url());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null)
			intent = new Intent(app, ActMain.class);
		ArrayDeque<Intent> queue = new ArrayDeque<Intent>();
		queue.add(intent);
		// n numbers the screens and caps the walk at ten.
		for (int n = 1; !queue.isEmpty() && n <= 10; n++) {
			intent = queue.poll();
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			Activity act = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			int started = queue.size();
			// Polls up to 60 times at 100 ms, about six seconds, and stops as soon as a new intent
			// is queued.
			for (int i = 0; i < 60 && queue.size() == started; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				// Every intent started since the last poll is queued, not just the first.
				for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;)
					queue.add(next);
			}
			// Example: a second screen of type ActTabhost is saved as
			// target/screens/2-ActTabhost.png.
			save(act, new File("target/screens/" + n + "-" + act.getClass().getSimpleName() + ".png"));
			if (act instanceof TabActivity)
				queue.add(shadowOf(shadowOf(((TabActivity) act).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
			System.out.println("screen " + n + ": " + act.getClass().getName());
		}
		server.stop();
	}

	private static void save(Activity act, File file) throws Exception {
		View view = act.getWindow().getDecorView();
		// The decor view is laid out at a fixed 480 by 800 so every picture has the same size.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// mkdirs creates target/screens on the first save.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
