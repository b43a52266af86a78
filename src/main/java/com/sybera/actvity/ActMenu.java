package com.sybera.actvity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.sybera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading screen with a grid menu of nine items in a dialog, opened by showMenuDlg() or the menu
 * key. A tap on item i calls onCustomMenuItemSelected(dialog, i); the subclass decides whether the
 * dialog closes. onMenuClose is called when it closes.
 */
public abstract class ActMenu extends Activity {
	/**
	 * Grid position i uses MENU_ICONS[i] and MENU_TEXTS[i], and that position is what
	 * onCustomMenuItemSelected gets. Both arrays must keep the same length and order.
	 */
	private static final int[] MENU_ICONS = { R.drawable.menu_context, R.drawable.menu_add_fav,
			R.drawable.menu_day_night, R.drawable.menu_change_bg, R.drawable.menu_native_font,
			R.drawable.menu_add_font, R.drawable.menu_add_linespace, R.drawable.menu_native_linespace,
			R.drawable.menu_quit };
	private static final String[] MENU_TEXTS = { "目录", "加入云书架", "日间/夜间", "换背景", "字体缩小",
			"字体放大", "行距增大", "行距减小", "退出" };

	/**
	 * Gets the dialog so the subclass can dismiss it; otherwise the dialog stays open after a tap.
	 */
	public abstract void onCustomMenuItemSelected(AlertDialog dlg, int appMenuItemId);

	public abstract void onMenuClose(DialogInterface dialog);

	public void showMenuDlg() {
		ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < MENU_ICONS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", MENU_ICONS[i]);
			item.put("text", MENU_TEXTS[i]);
			items.add(item);
		}
		View view = View.inflate(this, R.layout.gridview_menu, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.item_menu, new String[] { "image",
				"text" }, new int[] { R.id.item_image, R.id.item_text }));
		// Final, so the click listener hands this same dialog to the subclass.
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onCustomMenuItemSelected(dialog, position);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs on every dismissal, whether from the subclass's dismiss() or the back key.
				onMenuClose(d);
			}
		});
		dialog.show();
	}

	/** The menu key opens the grid menu instead of the options panel. */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId != Window.FEATURE_OPTIONS_PANEL) {
			return super.onMenuOpened(featureId, menu);
		}
		showMenuDlg();
		// Returning false keeps the options panel from opening.
		return false;
	}
}
