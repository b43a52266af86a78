package com.sybera.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obnerel.commonsurport.util.AppUtil;
import com.obnerel.commonsurport.util.SystemUitl;

/**
 * The page's "appmgr" object: lets it download, check and open apps.
 */
public class AppMgrJavascriptInterface {
	private Activity mActivity;

	public AppMgrJavascriptInterface(Activity activity) {
		mActivity = activity;
	}

	/** Opens an app's download url in the browser. */
	@JavascriptInterface
	public void downloadApp(String url) {
		SystemUitl.gotoBrowser(mActivity.getApplicationContext(), url);
	}

	@JavascriptInterface
	public boolean isAppInstalled(String packageName) {
		return AppUtil.getAppState(packageName, mActivity) == 1;
	}

	/** Starts an installed app; does nothing when it is not installed. */
	@JavascriptInterface
	public void openApp(String packageName) {
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}
}
