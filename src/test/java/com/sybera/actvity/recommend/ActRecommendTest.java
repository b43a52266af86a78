package com.sybera.actvity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.resource.ResourceUtil;
import com.obnerel.reader.AppTestBase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActRecommendTest extends AppTestBase {

	private static View find(View root, String name) {
		return root.findViewById(ResourceUtil.getId(root.getContext(), name));
	}

	private static ListView waitForList(final ActRecommend act) throws Exception {
		final ListView list = (ListView) find(act.getWindow().getDecorView(), "recommendList");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	@Test
	public void listsTheStandInsAppsAndOpensTheirDownload() throws Exception {
		ActRecommend act = Robolectric.buildActivity(ActRecommend.class).setup().get();
		ListView list = waitForList(act);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, find(act.getWindow().getDecorView(), "noNetWaring_Tv").getVisibility());
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(1, null, list);
		assertEquals("随手记账", ((TextView) find(row, "recommend_name")).getText().toString());
		assertEquals("一笔一笔记下日常开销。", ((TextView) find(row, "recommend_desc")).getText().toString());
		find(row, "recommend_btn").performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://apps.example/ledger.apk", browser.getDataString());
	}

	@Test
	public void withoutNetworkWarnsAndRefetchesAfterWifiSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ActRecommend> ctl = Robolectric.buildActivity(ActRecommend.class).setup();
		ActRecommend act = ctl.get();
		final ListView list = waitForList(act);
		View root = act.getWindow().getDecorView();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, find(root, "noNetWaring_Tv").getVisibility());
		find(root, "connectNetBtn").performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

		list.setAdapter(null);
		shadowOf(cm).setActiveNetworkInfo(connected);
		ctl.pause().resume();
		waitForList(act);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertFalse(find(root, "connectNetBtn").isShown());
		assertTrue(list.getAdapter().getCount() > 0);
	}
}
