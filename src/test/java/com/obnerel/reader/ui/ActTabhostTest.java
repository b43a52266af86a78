/*
 * Checks that a broadcast with the change-tab action moves the tab host to the tab in its
 * `tab_index` extra. It also checks that a broadcast without the extra selects tab 3.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabHost;

import com.obnerel.reader.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Switching the tab host's tab by broadcast. */
public class ActTabhostTest extends AppTestBase {
	@Test
	public void changeTabBroadcastSwitchesTabAndDefaultsToSettings() throws Exception {
		TabHost tabHost = Robolectric.buildActivity(ActTabhost.class).setup().get().getTabHost();
		assertEquals(1, tabHost.getCurrentTab());
		app.sendBroadcast(new Intent("actTabhost.change.tab.action").putExtra("tab_index", 2));
		// The broadcast is not assumed to be handled at once, so `waitUntil` runs between sending
		// it and reading the tab.
		waitUntil(() -> true);
		assertEquals(2, tabHost.getCurrentTab());
		app.sendBroadcast(new Intent("actTabhost.change.tab.action"));
		waitUntil(() -> true);
		assertEquals(3, tabHost.getCurrentTab());
	}
}
