package com.sybera.widget.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.obnerel.reader.AppTestBase;
import com.sybera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class ActWebviewTest extends AppTestBase {

	@Test
	public void showsLocalPageAnswersAlertAndBackLeaves() throws Exception {
		File page = new File(app.getFilesDir(), "page.html");
		FileOutputStream out = new FileOutputStream(page);
		out.write("<html><body><a href=\"two.html\">2</a><script>alert('你好')</script></body></html>".getBytes("UTF-8"));
		out.close();
		String url = Uri.fromFile(page).toString();
		ActWebview act = Robolectric.buildActivity(ActWebview.class,
				new Intent(app, ActWebview.class).putExtra("webview_url", url)).setup().get();
		WebView web = (WebView) act.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(shadow.getJavascriptInterface("appmgr") instanceof AppMgrJavascriptInterface);

		// what the WebView does when the page's script calls alert()
		final boolean[] answered = new boolean[1];
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
				answered[0] = true;
			}
		});
		assertTrue(shadow.getWebChromeClient().onJsAlert(web, url, "你好", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你好", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the page's script waits for the answer", answered[0]);

		// a link opens in the view; Back goes back to the first page, then leaves
		KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		String two = Uri.fromFile(new File(page.getParentFile(), "two.html")).toString();
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, two);
		assertEquals(two, shadow.getLastLoadedUrl());
		// a link to another site opens in the browser, away from the page's "appmgr"
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
		assertEquals(two, shadow.getLastLoadedUrl());
		assertEquals("http://elsewhere.example/", shadowOf(app).getNextStartedActivity().getDataString());
		shadow.pushEntryToHistory(url); // the history the WebView keeps of loaded pages
		shadow.pushEntryToHistory(two);
		act.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		assertTrue(act.isFinishing());
	}
}
