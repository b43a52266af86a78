package com.obnerel.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.util.Constants;
import com.obnerel.reader.util.NetWorkSetting;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared set-up of the app's tests: the server stand-in on a free local port, the app's own
 * preferences and URLs pointed at it, and waiting for the app's threads by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so that one server serves every test class in the run; port 0 lets the system pick a
	 * free local port.
	 */
	protected static StubServer server;
	protected MyApplication app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check starts the server only for the first test class; it is never stopped
		// here, so data it keeps lasts the whole run.
		if (server == null)
			server = StubServer.start(0);
	}

	@Before
	public void pointAppAtServer() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		SPDataUtil sp = new SPDataUtil(app);
		// Both preference keys and the static host are set before every test, since each test gets
		// a fresh application and its preferences.
		sp.saveStringValue("update_host", server.url());
		sp.saveStringValue("recommend", server.url());
		Constants.DEFAULT_URL_HOST = server.url();
		// Runs before each test, so a test that points one URL elsewhere, as a reader test does
		// with CHAPTER_CONTENT_URL, leaves no trace in the next.
		NetWorkSetting.setUrl(app, server.url(), "php");
	}

	/**
	 * Decodes an image file on the test's own thread first, so that the native graphics runtime
	 * looks up its JNI classes here and not on one of the app's worker threads, where that lookup
	 * can abort the JVM ("Class not found: java/nio/FloatBuffer"). A device does it at boot.
	 */
	@Before
	public void initNativeGraphicsHere() throws Exception {
		initNativeGraphics();
	}

	public static void initNativeGraphics() throws Exception {
		// An empty file is enough: the decode result is ignored, only the lookup on this thread
		// matters.
		File file = File.createTempFile("empty", ".png");
		FileInputStream in = new FileInputStream(file);
		BitmapFactory.decodeFileDescriptor(in.getFD());
		in.close();
		file.delete();
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, because worker threads run in real time and not on the
		// looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs what worker threads posted to the main thread; the sleep gives those
			// threads real time to get further.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle, so callbacks posted along with the change the condition saw run before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent waitStarted() throws Exception {
		// getNextStartedActivity removes the intent it returns, so the one that ended the wait is
		// kept here; the array lets the callback write it.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Starts the activity of an intent the app sent, as the system would. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
