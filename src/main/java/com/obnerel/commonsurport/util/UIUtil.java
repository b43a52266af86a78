package com.obnerel.commonsurport.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Toasts, the app's dialogs and the status bar.
 */
public class UIUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A message with an OK button; iconId 0 shows no icon. */
	public static void showWarningDlg(Activity activity, int iconId, String msg) {
		// A positive button with a null listener only dismisses the dialog.
		new AlertDialog.Builder(dialogOwner(activity)).setIcon(iconId).setTitle("提示")
				.setMessage(msg).setPositiveButton("确定", null).show();
	}

	/** Asks whether to quit; on yes the activity and the one holding it (the tab host) finish. */
	public static void showFinishDialog(final Activity activity, int iconId) {
		new AlertDialog.Builder(dialogOwner(activity)).setIcon(iconId).setTitle("退出")
				.setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// In a tab host the parent is finished as well, so the whole tab screen
						// closes, not just this tab.
						if (activity.getParent() != null) {
							activity.getParent().finish();
						}
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Offers the new version; on yes its download url opens in the browser. */
	public static void showUpdateDialog(Activity activity, int iconId, String url) {
		showUpdateDialog(activity, iconId, url, "");
	}

	/** Same, showing the version's notes (info) when there are any. */
	public static void showUpdateDialog(final Activity activity, int iconId, final String url,
			String info) {
		String msg = "发现新版本，是否更新？";
		// Blank info (null, empty or only spaces) adds no line.
		if (!NullUtil.isNull(info)) {
			msg = msg + "\n" + info;
		}
		new AlertDialog.Builder(dialogOwner(activity)).setIcon(iconId).setTitle("版本更新")
				.setMessage(msg)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// gotoBrowser sets NEW_TASK, so the application context is enough and the
						// activity is not held by the listener.
						SystemUitl.gotoBrowser(activity.getApplicationContext(), url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	public static void hideStatuBar(Activity activity) {
		// Hides the status bar for this window only; showStatuBar clears the same flag.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void showStatuBar(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** A tab's activity shows its dialogs on the window of the activity holding it (the tab host). */
	private static Activity dialogOwner(Activity activity) {
		// Only the direct parent is used, one level up.
		return activity.getParent() != null ? activity.getParent() : activity;
	}
}
